package com.sytedor.fridaybase.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.TextView;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;

/**
 * Base of every screen. It keeps the context and the application, and one progress dialog that
 * showDialog and dismissDialog share.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	protected BaseApplication mApplication;
	private Dialog mDialog;
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mApplication = (BaseApplication) getApplication();
	}

	public void showDialog(String message) {
		showDialog(message, false);
	}

	/**
	 * The message is parsed as HTML; cancelable lets back close the dialog.
	 */
	public void showDialog(String message, boolean cancelable) {
		if (!isValid())
			return;
		if (mDialog == null)
			mDialog = mApplication.createDefaultProgressDialog(this);
		TextView text = (TextView) mDialog.findViewById(R.id.txt_alert_loading);
		if (text != null)
			text.setText(Html.fromHtml(message));
		mDialog.setCancelable(cancelable);
		if (!mDialog.isShowing())
			mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	/**
	 * False once the screen is finishing or destroyed, so late handler callbacks can skip the UI.
	 */
	public boolean isValid() {
		return !isFinishing() && !mDestroyed;
	}

	public Fragment getFragmentInstance(String name) {
		return null;
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		dismissDialog();
		super.onDestroy();
	}
}
