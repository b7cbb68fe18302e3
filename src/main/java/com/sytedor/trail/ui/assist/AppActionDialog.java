/*
 * Popup dialog built on one fixed layout whose title, message, buttons, close button and
 * extra-content area are shown and filled only when their setter is called. The constructor
 * inflates the layout and applies the app fonts, so setters can be called right after
 * construction. The resource-id overloads resolve strings through the stored context and delegate
 * to the text versions.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytedor.fridaybase.ui.BaseActionDialog;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.Locale;

public class AppActionDialog extends BaseActionDialog {

	/**
	 * Kept to resolve string resources and to inflate extra views; set once in the constructor.
	 */
	Context mContext;

	public AppActionDialog(Context context) {
		// Uses the popup dialog theme by default.
		this(context, R.style.Theme_PopupDialog);
	}

	public AppActionDialog(final Context context, int theme) {
		super(context, theme);
		mContext = context;
		// The content must be set before init, which looks up views in this layout.
		setContentView(R.layout.layout_dialog_app_action);
		init();
	}

	private void init() {
		// Fonts are applied only when the shared font holder exists; otherwise the layout's own
		// typefaces stay.
		if (LoadFonts.getInstance() != null) {
			((TextView) findViewById(R.id.txt_dialog_content_title))
					.setTypeface(LoadFonts.getInstance().getLight());
			((TextView) findViewById(R.id.txt_dialog_content))
					.setTypeface(LoadFonts.getInstance().getRegular());
			((Button) findViewById(R.id.btn_dialog_content_positive))
					.setTypeface(LoadFonts.getInstance().getBold());
			((Button) findViewById(R.id.btn_dialog_content_negative))
					.setTypeface(LoadFonts.getInstance().getBold());
		}
	}

	@Override
	public void setMessage(String message) {
		// The message is parsed as HTML, so markup in the string is rendered rather than shown
		// literally.
		findViewById(R.id.txt_dialog_content).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_dialog_content)).setText(Html
				.fromHtml(message));
	}

	@Override
	public void setMessage(int id) {
		this.setMessage(mContext.getString(id));
	}

	@Override
	public void setTitle(int title_id) {
		setTitle(mContext.getString(title_id));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.txt_dialog_content_title))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_dialog_content_title))
				.setText(title);
	}

	/**
	 * Button labels are upper-cased with the device's default locale; the negative button follows
	 * the same steps.
	 */
	@Override
	public void setPositiveButton(String text, View.OnClickListener listener) {
		((Button) findViewById(R.id.btn_dialog_content_positive))
				.setText(text.toUpperCase(Locale.getDefault()));
		((Button) findViewById(R.id.btn_dialog_content_positive))
				.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_dialog_content_positive))
				.setOnClickListener(listener);
	}

	@Override
	public void setPositiveButton(int id, View.OnClickListener listener) {
		setPositiveButton(mContext.getString(id), listener);
	}

	@Override
	public void setNegativeButton(String text, View.OnClickListener listener) {
		((Button) findViewById(R.id.btn_dialog_content_negative))
				.setText(text.toUpperCase(Locale.getDefault()));
		((Button) findViewById(R.id.btn_dialog_content_negative))
				.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_dialog_content_negative))
				.setOnClickListener(listener);
	}

	@Override
	public void setNegativeButton(int id, View.OnClickListener listener) {
		setNegativeButton(mContext.getString(id), listener);

	}

	@Override
	public void setView(int resource_id) {
		setView(View.inflate(mContext, resource_id, null));
	}

	/**
	 * Each call appends to the extra-content container, so repeated calls stack views rather than
	 * replacing them.
	 */
	@Override
	public void setView(View v) {
		((LinearLayout) findViewById(R.id.lin_dialog_content_extra))
				.addView(v);
	}

	@Override
	public void setCloseButton(View.OnClickListener listener) {
		((ImageButton) findViewById(R.id.imb_dialog_close))
				.setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.imb_dialog_close))
				.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();

	}

}
