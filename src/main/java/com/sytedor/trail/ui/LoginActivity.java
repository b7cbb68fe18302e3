package com.sytedor.trail.ui;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sytedor.fridaybase.constants.BaseConstants.ActivityRequestBaseConstants;
import com.sytedor.fridaybase.constants.BaseConstants.AnalyticsBaseConstants;
import com.sytedor.fridaybase.constants.BaseConstants.IntentExtraBaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.ui.SignupServicesActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.ScopeGenerator;
import com.sytedor.trail.R;
import com.sytedor.trail.service.StartService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

/**
 * The launcher. A signed-in user goes on to the trail, or first to the sensor choice when this
 * phone is the active device and none was made. Anyone else signs in with a Google account; a new
 * user first picks the Google services and signs up with a one-time code for them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** SelectSensorActivity's own key: the sign-in's start time, handed there and back. */
	private static final String EXTRA_TIMESTAMP_ANALYTICS = "1xta1";
	long mTsForAnalytics = -1;
	String mEmail;
	String mSelectedServices;
	SignupResponse mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long ts = getIntent().getLongExtra(EXTRA_TIMESTAMP_ANALYTICS, -1);
		if (getIntent().getBooleanExtra(SelectSensorActivity.EXTRA_RESULT_FROM_SELECT_SENSOR, false) && ts != -1) {
			EasyTracker.getTracker().trackTiming(AnalyticsBaseConstants.CAT_LOGIN, System.currentTimeMillis() - ts,
					AnalyticsBaseConstants.ACTION_LOGIN, AnalyticsBaseConstants.LABEL_SIGNIN);
		}
		if (mApplication.isSignedIn()) {
			route();
			return;
		}
		setContentView(R.layout.activity_login_splash);
		findViewById(R.id.btn_login_splash_signinGoogle).setOnClickListener(this);
		findViewById(R.id.btn_login_splash_error).setOnClickListener(this);
		showState(R.id.btn_login_splash_signinGoogle);
	}

	private void route() {
		if (AppUtils.isUUIDSame(mContext) && PreferenceServer.getInstance(mContext).getInt("firstsync", 0) < 1) {
			startActivity(SelectSensorActivity.getlaunchIntent(mContext, mTsForAnalytics));
		} else {
			StartService.startTrailsService(mContext);
			startActivity(new Intent(mContext, TrailActivity.class));
		}
		finish();
	}

	/**
	 * Shows one of the splash's states: the sign-in button, the loading logo, or the error button
	 * that retries.
	 */
	private void showState(int shown) {
		for (int id : new int[] { R.id.btn_login_splash_signinGoogle, R.id.rel_login_splash_loading,
				R.id.btn_login_splash_error }) {
			findViewById(id).setVisibility(id == shown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		mTsForAnalytics = System.currentTimeMillis();
		startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
				null, null, null, null), ActivityRequestBaseConstants.ACTIVITY_PICK_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			showState(R.id.btn_login_splash_signinGoogle);
			return;
		}
		switch (requestCode) {
			case ActivityRequestBaseConstants.ACTIVITY_PICK_ACCOUNT:
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				signIn(null);
				break;
			case ActivityRequestBaseConstants.ACTIVITY_SIGNUP_SERVICES:
				mSelectedServices = data.getStringExtra(IntentExtraBaseConstants.SELECTED_SERVICES);
				requestCode();
				break;
			case ActivityRequestBaseConstants.ACTIVITY_AUTH_REQUEST:
				// The user has given consent; the code is asked for again.
				requestCode();
				break;
		}
	}

	private void signIn(String oneTimeCode) {
		showState(R.id.rel_login_splash_loading);
		mResponse = new SignupResponse();
		mResponse.mUserName = mEmail;
		mResponse.mShowToast = true;
		mResponse.mOneTimeToken = oneTimeCode;
		mResponse.mSelectedServices = mSelectedServices;
		UiController.signIn(mContext, mResponse, mSignInHandler);
	}

	/**
	 * Gets the one-time server code for the chosen services off the UI thread, then signs up with
	 * it.
	 */
	private void requestCode() {
		showState(R.id.rel_login_splash_loading);
		new Thread() {
			@Override
			public void run() {
				try {
					final String code = GoogleAuthUtil.getToken(mContext, mEmail,
							new ScopeGenerator(mSelectedServices).generateScope(true));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							signIn(code);
						}
					});
				} catch (UserRecoverableAuthException e) {
					startActivityForResult(e.getIntent(), ActivityRequestBaseConstants.ACTIVITY_AUTH_REQUEST);
				} catch (Exception e) {
					e.printStackTrace();
					mSignInHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * UiController.signIn's codes: 4 and 5 an existing user (4 just signed up), 7 a new user, 1 a
	 * failure, which it has already toasted.
	 */
	Handler mSignInHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
				case 5:
					track(AnalyticsBaseConstants.LABEL_SIGNIN);
					StartSync.addSyncAccount(mContext, mResponse.mToken);
					StartSync.setAutoSync(mContext);
					UiController.getAccountsFromCloud(mContext, new AccountsResponse(), new Handler());
					// The server's preferences (its UUID, the sync settings) come before routing; a failed fetch still routes.
					UiController.getPreferencesFromCloud(mContext, new AccountsResponse(), new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							StartSync.startPeriodicSync(mContext);
							StartSync.startScheduleSync(mContext);
							route();
							return true;
						}
					}));
					break;
				case 7:
					track(AnalyticsBaseConstants.LABEL_NEWUSER);
					startActivityForResult(new Intent(mContext, SignupServicesActivity.class),
							ActivityRequestBaseConstants.ACTIVITY_SIGNUP_SERVICES);
					break;
				default:
					track(AnalyticsBaseConstants.LABEL_FAILED);
					showState(R.id.btn_login_splash_error);
					break;
			}
			return true;
		}
	});

	private void track(String label) {
		EasyTracker.getTracker().trackEvent(AnalyticsBaseConstants.CAT_LOGIN, AnalyticsBaseConstants.ACTION_LOGIN, label,
				AnalyticsBaseConstants.EVENT_VALUE);
	}
}
