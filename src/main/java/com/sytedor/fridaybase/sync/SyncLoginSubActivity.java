/*
 * On creation, this activity immediately opens the Google Play services account picker, limited to
 * "com.google" accounts. It signs the chosen account in through UiController.signIn and reports
 * the outcome to the activity that started it. It finishes with RESULT_OK and the extras "user"
 * and "token" only when all of these hold: sign-in reports code 4 or 5, AppUtils.isUUIDSame holds,
 * and the application's primary email equals the "account" field of the server reply. Every other
 * path finishes with RESULT_CANCELED. mUiHandler shows and hides the loading dialog in response to
 * messages 22 and 23.
 */
package com.sytedor.fridaybase.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.google.android.gms.common.AccountPicker;

import org.json.JSONException;

public class SyncLoginSubActivity extends BaseActivity {

	Context mContext;
	String mEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		pickAndGo();

	}

	static final int START_LOADING = 22;
	static final int STOP_LOADING = 23;

	Handler mUiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOADING:
				showDialog(getString(R.string.loading), true);
				break;
			case STOP_LOADING:
				dismissDialog();
				break;
			default:
				break;
			}
			return true;
		}
	});

	private void pickAndGo() {
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, false, null, null, null, null);
		// The request code must match the case handled in onActivityResult.
		startActivityForResult(intent, 2025);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent returnedIntent) {
		switch (requestCode) {
		case 2025:
			if (responseCode == Activity.RESULT_OK) {
				mUiHandler.sendEmptyMessage(START_LOADING);
				// "authAccount" is the extra in which the picker returns the chosen account name.
				signInWithServer(returnedIntent.getStringExtra("authAccount"));
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		setResult(Activity.RESULT_CANCELED);
		super.onDestroy();
	}

	private void signInWithServer(String user) {

		// The response object is final so the callback can read the mResult and mToken that signIn
		// fills in.
		final SignupResponse re = new SignupResponse();
		re.mUserName = user;
		re.mIsCheckUser = true;
		re.mShowToast = true;
		UiController.signIn(mContext, re, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				try {
					// 4 and 5 are the sign-in success codes
					if (msg.what == 4 || msg.what == 5) {
						if (AppUtils.isUUIDSame(mContext)) {

							if (((BaseApplication) mContext
									.getApplicationContext()).getPrimaryEmail() != null) {
								// Example: picking an account that differs from the stored primary
								// email shows the new-user toast and then cancels.
								if (re.mResult != null
										&& re.mResult.has("account")
										&& ((BaseApplication) mContext
												.getApplicationContext())
												.getPrimaryEmail().equals(
														re.mResult
																.getString("account"))) {
									Intent intent = new Intent();
									intent.putExtra("user",
											re.mResult.getString("account"));
									intent.putExtra("token", re.mToken);
									setResult(Activity.RESULT_OK, intent);
									finish();
									return true;
								} else {
									Toast.makeText(mContext,
											getString(R.string.new_user_signup),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mContext,
										getString(R.string.login_failed),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mContext,
									getString(R.string.login_failed),
									Toast.LENGTH_LONG).show();
						}
					} else {
						mUiHandler.sendEmptyMessage(STOP_LOADING);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every path that did not return early ends here as cancelled, including a
				// JSONException.
				setResult(Activity.RESULT_CANCELED);
				finish();
				return false;
			}
		}));
	}

	@Override
	public Fragment getFragmentInstance(String name) {
		// Returns null because this activity hosts no fragments.
		return null;
	}
}
