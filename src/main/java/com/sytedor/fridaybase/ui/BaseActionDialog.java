package com.sytedor.fridaybase.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * App-styled alert dialog: a message, two buttons, extra content and a close button.
 */
public abstract class BaseActionDialog extends Dialog {

	public BaseActionDialog(Context context, int theme) {
		super(context, theme);
	}

	public abstract void setMessage(String message);

	public abstract void setMessage(int id);

	public abstract void setPositiveButton(String text, View.OnClickListener listener);

	public abstract void setPositiveButton(int id, View.OnClickListener listener);

	public abstract void setNegativeButton(String text, View.OnClickListener listener);

	public abstract void setNegativeButton(int id, View.OnClickListener listener);

	public abstract void setView(int resource_id);

	public abstract void setView(View v);

	public abstract void setCloseButton(View.OnClickListener listener);
}
