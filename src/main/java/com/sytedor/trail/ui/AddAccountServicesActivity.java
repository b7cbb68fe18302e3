/*
 * Links another service account to the user's existing account. Every service row acts only when
 * the application already holds a primary email. Four rows launch an intent from TrailUtils under
 * request code 2007. The Google row runs a chain of steps: the account picker (2025), then service
 * selection (2026), then a background token fetch, and finally addAccount. mEmail and
 * mSelectedServices carry the state between these steps and are saved across recreation. A
 * recoverable auth error is resolved once under 2022, and after that the code falls back to a web
 * sign-in dialog.
 */
package com.sytedor.trail.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.ui.SignupServicesActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.ScopeGenerator;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.TrailUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class AddAccountServicesActivity extends BaseActivity {

	/**
	 * Account name returned by the picker; it is reused when the token request is retried after a
	 * 2022 result.
	 */
	String mEmail;
	/**
	 * Selection string returned by SignupServicesActivity; it feeds ScopeGenerator, the
	 * SignupResponse and the web sign-in fallback.
	 */
	String mSelectedServices;
	/**
	 * Set to 1 after the first UserRecoverableAuthException, so a later one shows the web dialog
	 * instead of relaunching the recovery intent. It is not saved in onSaveInstanceState, so a
	 * recreated activity starts at 0 again.
	 */
	private int mGooglePlusLoginErrorFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account_services);
		// Restores the Google flow state, so a 2026 or 2022 result that arrives after recreation
		// still has the email and selected services to work with.
		if (savedInstanceState != null) {
			mEmail = savedInstanceState.getString("email");
			mSelectedServices = savedInstanceState.getString("selected_services");
		}
		// Fonts are applied only when LoadFonts has an instance; otherwise the layout's default
		// typefaces stay.
		if (LoadFonts.getInstance() != null)
			setTypeface();
		setInitialData();
		setListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("email", mEmail);
		outState.putString("selected_services", mSelectedServices);
	}

	/**
	 * Each service row reuses the same inner ids, so every lookup goes through the row container
	 * first to reach that row's own TextView.
	 */
	private void setTypeface() {
		((TextView) findViewById(R.id.txt_headbar_navigation_back_title)).setTypeface(LoadFonts.getInstance().getMedium());
		((TextView) findViewById(R.id.rel_add_accounts_services_facebook)
				.findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_add_accounts_services_twitter).findViewById(R.id.txt_settings_item_image_text))
				.setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_add_accounts_services_foursquare)
				.findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_add_accounts_services_google).findViewById(R.id.txt_settings_item_image_text))
				.setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_add_accounts_services_lastfm).findViewById(R.id.txt_settings_item_image_text))
				.setTypeface(LoadFonts.getInstance().getLight());
	}

	/**
	 * Fills each row's shared inner TextView and ImageView by first looking up the row container,
	 * the same way as setTypeface.
	 */
	private void setInitialData() {
		((TextView) findViewById(R.id.txt_headbar_navigation_back_title)).setText(getString(R.string.add_an_account));
		((TextView) findViewById(R.id.rel_add_accounts_services_facebook).findViewById(R.id.txt_settings_item_image_text))
				.setText(R.string.facebook);
		((ImageView) findViewById(R.id.rel_add_accounts_services_facebook)
				.findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.ic_action_accounts_facebook_normal);
		((TextView) findViewById(R.id.rel_add_accounts_services_twitter).findViewById(R.id.txt_settings_item_image_text))
				.setText(R.string.twitter);
		((ImageView) findViewById(R.id.rel_add_accounts_services_twitter).findViewById(R.id.img_settings_item_image_text))
				.setImageResource(R.drawable.ic_action_accounts_twitter_normal);
		((TextView) findViewById(R.id.rel_add_accounts_services_foursquare).findViewById(R.id.txt_settings_item_image_text))
				.setText(R.string.foursuare);
		((ImageView) findViewById(R.id.rel_add_accounts_services_foursquare)
				.findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.ic_action_accounts_foursquare_normal);
		((TextView) findViewById(R.id.rel_add_accounts_services_google).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.google);
		((ImageView) findViewById(R.id.rel_add_accounts_services_google).findViewById(R.id.img_settings_item_image_text))
				.setImageResource(R.drawable.ic_action_accounts_google_normal);
		((TextView) findViewById(R.id.rel_add_accounts_services_lastfm).findViewById(R.id.txt_settings_item_image_text))
				.setText(R.string.lastfm);
		((ImageView) findViewById(R.id.rel_add_accounts_services_lastfm).findViewById(R.id.img_settings_item_image_text))
				.setImageResource(R.drawable.ic_action_accounts_lastfm_normal);
	}

	private void setListeners() {
		findViewById(R.id.img_headbar_navigation_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.rel_add_accounts_services_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a primary email the click does nothing. If building the intent throws,
				// the trace is printed and nothing is launched.
				if (((TrailsApplication) mContext.getApplicationContext()).getPrimaryEmail() != null)
					try {
						Intent mIntent = TrailUtils.addFacebookApi(mContext);
						// All four non-Google rows share request code 2007, and onActivityResult
						// only inspects the result code for it.
						startActivityForResult(mIntent, 2007);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
			}
		});
		findViewById(R.id.rel_add_accounts_services_twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (((TrailsApplication) mContext.getApplicationContext()).getPrimaryEmail() != null)
					try {
						Intent mIntent = TrailUtils.addTwitterApi(mContext);
						startActivityForResult(mIntent, 2007);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
			}
		});
		findViewById(R.id.rel_add_accounts_services_foursquare).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (((TrailsApplication) mContext.getApplicationContext()).getPrimaryEmail() != null)
					try {
						Intent mIntent = TrailUtils.addFouresquareApi(mContext);
						startActivityForResult(mIntent, 2007);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
			}
		});
		findViewById(R.id.rel_add_accounts_services_google).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (((TrailsApplication) mContext.getApplicationContext()).getPrimaryEmail() != null)
					pickAndGo();
			}
		});
		findViewById(R.id.rel_add_accounts_services_lastfm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (((TrailsApplication) mContext.getApplicationContext()).getPrimaryEmail() != null)
					try {
						Intent mIntent = TrailUtils.addLastFm(mContext);
						startActivityForResult(mIntent, 2007);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
			}
		});
	}

	private void pickAndGo() {
		// Restricted to the "com.google" account type. With alwaysPromptForAccount set to false,
		// the picker may skip the prompt when there is a single matching account.
		Intent mIntent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
		startActivityForResult(mIntent, 2025);
	}

	private void showScopes(String scopes) {
		Intent mIntent = new Intent(mContext, SignupServicesActivity.class);
		// The only caller passes null, so SignupServicesActivity opens with no preselected
		// services.
		if (scopes != null)
			mIntent.putExtra("selected_services", scopes);
		startActivityForResult(mIntent, 2026);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// The Google chain runs 2025 to set mEmail and open the service selection, then 2026 to
		// store the services and fetch a token, with 2022 retrying that fetch after recovery. Any
		// non-OK result ends the chain silently.
		switch (requestCode) {
		case 2025:
			if (resultCode == RESULT_OK) {
				// Assumes the picker's returned intent is non-null whenever it reports RESULT_OK.
				mEmail = returnedIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				showScopes(null);
			}
			break;
		case 2026:
			if (resultCode == RESULT_OK) {
				mSelectedServices = returnedIntent.getStringExtra("selected_services");
				getAndUseAuthTokenInAsyncTask(mEmail, (new ScopeGenerator(mSelectedServices).generateScope(true)));
			}
			break;
		case 2022:
			if (resultCode == RESULT_OK) {
				// Retries with the stored email and services after the recovery intent or the Play
				// services dialog returns OK.
				getAndUseAuthTokenInAsyncTask(mEmail, (new ScopeGenerator(mSelectedServices).generateScope(true)));
			}
			break;
		case 2007:
			// Only result code 101 from a service flow closes this screen with RESULT_OK; any
			// other result leaves it open.
			if (resultCode == 101) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}

	}

	private void getAndUseAuthTokenInAsyncTask(final String email, String scopes) {
		// The progress dialog appears on the UI thread before the blocking fetch runs in the
		// background. On success the dialog stays up until addAccount's handler dismisses it; on a
		// null token it is dismissed right away.
		AsyncTask<String, Void, String> loginTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String token = getAndUseAuthTokenBlocking(params[0], params[1]);
				return token;
			}

			@Override
			protected void onPreExecute() {
				showDialog("Gathering scopes");
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String token) {
				if (token != null)
					addAccount(email, token);
				else
					dismissDialog();
				super.onPostExecute(token);
			}
		};
		loginTask.execute(email, scopes);
	}
	
	/**
	 * Blocks on GoogleAuthUtil.getToken, so it must run off the main thread. It returns null
	 * whenever one of the caught exceptions occurs, and the two recovery paths continue later
	 * through request code 2022.
	 */
	private String getAndUseAuthTokenBlocking(final String email, String scopes) {
		String token = null;
		try {
			token = GoogleAuthUtil.getToken(mContext, email, scopes);
			if (token != null) {
				return token;
			}
		} catch (final GooglePlayServicesAvailabilityException playEx) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Play services error dialog uses request code 2022, so a successful
					// resolution triggers a retry in onActivityResult.
					Dialog alert = GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(), AddAccountServicesActivity.this, 2022);
					alert.show();
				}
			});
		} catch (UserRecoverableAuthException userAuthEx) {
			if (mGooglePlusLoginErrorFlag == 0) {
				mGooglePlusLoginErrorFlag = 1;
				startActivityForResult(userAuthEx.getIntent(), 2022);
			} else {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showGoogleWebSigninDialog(email);
					}
				});
			}
		} catch (IOException transientEx) {
			transientEx.printStackTrace();
		} catch (GoogleAuthException authEx) {
			authEx.printStackTrace();
		}
		// Still null here for every caught failure, which makes onPostExecute dismiss the progress
		// dialog.
		return token;
	}

	/**
	 * Packs the email, one-time token and selected services into a SignupResponse flagged as an
	 * add-account request with a toast. The handler callback always dismisses the progress dialog,
	 * but finishes the activity only when the message's what is 0. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private void addAccount(String account, String token) {
		SignupResponse mSignupResponse = new SignupResponse();
		mSignupResponse.mAccountToAdd = account;
		mSignupResponse.mOneTimeToken = token;
		mSignupResponse.mSelectedServices = mSelectedServices;
		mSignupResponse.mIsAddAccount = true;
		mSignupResponse.mShowToast = true;
		UiController.addGoogleAccount(mContext, mSignupResponse, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message mMessage) {
				dismissDialog();
				if (mMessage.what == 0)
					finish();
				return false;
			}
		}));
	}
	
	/**
	 * "Ok" hands the email and selected services to AppUtils.openThirdPartyIntent for a Google web
	 * sign-in, while "Cancel" only closes the dialog and leaves this screen open.
	 */
	private void showGoogleWebSigninDialog(final String email) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.google_failed_title)).setMessage(getString(R.string.google_failed_content)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				AppUtils.openThirdPartyIntent(mContext, BaseConstants.ThirdPartyConstants.GOOGLE, mSelectedServices, email);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();
	}
}
