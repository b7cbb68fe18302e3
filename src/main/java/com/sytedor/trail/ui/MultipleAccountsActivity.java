/*
 * Lists the linked third-party accounts of one type, which comes from the "account" intent extra,
 * and lets the user add, re-authenticate or delete them. A CursorLoader delivers the rows to
 * setAccountsList, which builds one view per distinct account_id. A new Google account goes
 * through the account picker (2025), then the service picker (2026), then a token fetch on an
 * AsyncTask; the token is then sent through addAccount. Other account types are handed to
 * TrailUtils.openThirdPartyIntent. mEmail and mSelectedServices carry state between these steps
 * and are kept in the saved instance state.
 */
package com.sytedor.trail.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.ui.SignupServicesActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.ScopeGenerator;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.ui.assist.AppActionDialog;
import com.sytedor.fridaybase.utils.DefaultProgressDialog;
import com.sytedor.trail.utils.L;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.TrailUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MultipleAccountsActivity extends BaseActivity {
	
	/**
	 * Used as the log tag by the loader callbacks.
	 */
	public static final String TAG = "MultipleAccountsActivity";
	LinearLayout mMultipleAccountsLayout;
	/**
	 * account_ids already shown in the current pass; a later cursor row with the same id is
	 * skipped.
	 */
	ArrayList<String> mAddedAccountIds;
	/**
	 * Read from the "account" extra; it must not be null, since .equals is called on it and it is
	 * the loader's selection argument.
	 */
	String mAccountType;
	/**
	 * mEmail is the Google account being added or re-authorised; mSelectedServices is the service
	 * string returned by SignupServicesActivity and later turned into the OAuth scope.
	 */
	String mEmail,mSelectedServices;
	/**
	 * 0 until the first UserRecoverableAuthException; getAndUseAuthTokenBlocking then sets it to
	 * 1, so later recoverable errors show the web sign-in dialog instead of the consent screen.
	 */
	private int mGooglePlusLoginErrorFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in this order for a reason: saved state is restored first, setInitialData
		// then reads mAccountType and assigns the layout, and only then is the loader started,
		// because onLoadFinished queries with mAccountType and fills that layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_accounts);
		checkSaveState(savedInstanceState);
		setInitialData();
		setListeners();
		getSupportLoaderManager().initLoader(0, null,new MultipleAccountsLoader(mContext));
	}
	
	/**
	 * Restores the email and services, so that a 2026 or 2022 result arriving after the activity
	 * is recreated still knows which account and scope to use.
	 */
	private void checkSaveState(Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			mEmail=savedInstanceState.getString("email");
			mSelectedServices=savedInstanceState.getString("scope");
		}
	}

	private void setListeners() {
		findViewById(R.id.img_headbar_navigation_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED to the caller.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.rel_multiple_accounts_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding is allowed only when AppUtils.isUUIDSame passes; otherwise the user is
				// sent to ChangeActiveDeviceActivity.
				if(AppUtils.isUUIDSame(mContext))
				{
					// Google uses the in-app picker flow; every other type passes a null email to
					// the third-party intent.
					if(mAccountType.equals(BaseConstants.ThirdPartyConstants.GOOGLE)) pickAndGo();
					else TrailUtils.openThirdPartyIntent(mContext,mAccountType,mSelectedServices,null);
				}
				else
				{
					Intent i = new Intent(mContext, ChangeActiveDeviceActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// A 4002 result from this request is passed on to this activity's caller in
					// onActivityResult.
					startActivityForResult(i, 2005);
				}
				
			}
		});
	}

	private void setInitialData() {
		mAccountType = getIntent().getStringExtra("account");
		mMultipleAccountsLayout=(LinearLayout)findViewById(R.id.lin_multiple_accounts);
		mAddedAccountIds=new ArrayList<String>();
		((TextView)findViewById(R.id.txt_headbar_navigation_back_title)).setText(getString(R.string._account));
		
		if (LoadFonts.getInstance() != null) {
			((TextView) findViewById(R.id.txt_headbar_navigation_back_title)).setTypeface(LoadFonts.getInstance().getMedium());
			((TextView)findViewById(R.id.rel_multiple_accounts_add).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		}
		
		// The label is three strings joined with no separator, for example add_another + google +
		// _account.
		String start=getString(R.string.add_another);
		String middle=getString(getAccountStringResource(mAccountType));
		String end=getString(R.string._account);
		((TextView)findViewById(R.id.rel_multiple_accounts_add).findViewById(R.id.txt_settings_item_image_text)).setText(start+middle+end);
	}
	
	/**
	 * Unknown types fall back to R.string.no_name; a null accountType throws.
	 */
	private int getAccountStringResource(String accountType)
	{
		return accountType.equals(BaseConstants.ThirdPartyConstants.TWITTER)?R.string.twitter:(accountType.equals(BaseConstants.ThirdPartyConstants.FACEBOOK)?
				R.string.facebook:(accountType.equals(BaseConstants.ThirdPartyConstants.FOURESQUARE)?R.string.foursuare:(accountType.equals(BaseConstants.ThirdPartyConstants.LASTFM)?R.string.lastfm:
				(accountType.equals(BaseConstants.ThirdPartyConstants.GOOGLE)?R.string.google:R.string.no_name))));
	}
	
	public void setAccountsList(final Cursor cursor){
		// Clears the views and the id list, so each load replaces the list rather than appending
		// to it.
		mMultipleAccountsLayout.removeAllViews();
		mAddedAccountIds.clear();
		if(cursor.moveToFirst()){
			do{
				// The first row for each account_id wins, so the loader's "status ASC" order
				// decides which status is shown for a duplicated id.
				if(!mAddedAccountIds.contains(cursor.getString(cursor.getColumnIndex("account_id"))))
				{
					mAddedAccountIds.add(cursor.getString(cursor.getColumnIndex("account_id")));
					mMultipleAccountsLayout.addView(getAccountItem(cursor));
				}
			}
			while(cursor.moveToNext());
		}
	}
	
	/**
	 * Builds one row from the cursor's current position. The icon and error state depend on
	 * status, and Boolean.parseBoolean is true only for "true", ignoring case. Every type except
	 * Facebook gets its account_id and a WRAP_CONTENT id line; Twitter ids are shown with a
	 * leading "@".
	 */
	private View getAccountItem(final Cursor cursor){
		View view=View.inflate(mContext, R.layout.adapter_accounts_list_item, null);
		if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(view,R.drawable.ic_action_accounts_google_normal);
			}else{
				showErrorListItem(view,R.drawable.ic_action_accounts_google_disabled);
			}
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).getLayoutParams();
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setText(cursor.getString(cursor.getColumnIndex("account_id")));
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.TWITTER)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(view,R.drawable.ic_action_accounts_twitter_normal);
			}else{
				showErrorListItem(view,R.drawable.ic_action_accounts_twitter_disabled);
			}
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).getLayoutParams();
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setText("@"+cursor.getString(cursor.getColumnIndex("account_id")));
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FACEBOOK)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(view,R.drawable.ic_action_accounts_facebook_normal);
			}else{
				showErrorListItem(view,R.drawable.ic_action_accounts_facebook_disabled);
			}
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FOURESQUARE)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(view,R.drawable.ic_action_accounts_foursquare_normal);
			}else{
				showErrorListItem(view,R.drawable.ic_action_accounts_foursquare_disabled);
			}
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).getLayoutParams();
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setText(cursor.getString(cursor.getColumnIndex("account_id")));
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.LASTFM)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(view,R.drawable.ic_action_accounts_lastfm_normal);
			}else{
				showErrorListItem(view,R.drawable.ic_action_accounts_lastfm_disabled);
			}
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).getLayoutParams();
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setText(cursor.getString(cursor.getColumnIndex("account_id")));
		}
		((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
		// Only Google rows, or rows whose status is not "true", are tappable. Google rows open the
		// service picker and other rows re-authenticate.
		if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE) || !Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
			view.setOnClickListener(new View.OnClickListener() {
				// The cursor is shared and moved by setAccountsList's loop, so the row's position
				// is captured here and restored with moveToPosition on click.
				int position=cursor.getPosition();
				@Override
				public void onClick(View v) {
					if(AppUtils.isUUIDSame(mContext))
					{
						cursor.moveToPosition(position);
						// For Google, the row's account_id becomes mEmail and its "service" column
						// preselects the services.
						if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE)){
							mEmail=cursor.getString(cursor.getColumnIndex("account_id"));
							showScopes(cursor.getString(cursor.getColumnIndex("service")));
						}else TrailUtils.openThirdPartyIntent(mContext,cursor.getString(cursor.getColumnIndex("account")),mSelectedServices,mEmail);
					}
					else
					{
						Intent i = new Intent(mContext, ChangeActiveDeviceActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 2005);
					}
				}
			});
		}
		// The Google account equal to the application's primary email gets no delete button.
		// getPrimaryEmail must be non-null here.
		if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE) && ((TrailsApplication)mContext.getApplicationContext()).getPrimaryEmail().equals(cursor.getString(cursor.getColumnIndex("account_id")))){
			view.findViewById(R.id.imb_adapter_accounts_list_item_delete).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.imb_adapter_accounts_list_item_delete).setVisibility(View.VISIBLE);
			((ImageButton)view.findViewById(R.id.imb_adapter_accounts_list_item_delete)).setOnClickListener(new View.OnClickListener() {
				// Same reason as position above: the row index is captured now and restored before
				// the row is read.
				int clickposition=cursor.getPosition();
				@Override
				public void onClick(View v) {
					if(AppUtils.isUUIDSame(mContext))
					{
						cursor.moveToPosition(clickposition);
						deleteAccount(cursor.getString(cursor.getColumnIndex("account")),cursor.getString(cursor.getColumnIndex("account_id")));
					}
					else
					{
						Intent i = new Intent(mContext, ChangeActiveDeviceActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 2005);
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * Disabled look: the disabled icon, visible error text and image, gray name, and a
	 * re-authenticate message.
	 */
	private void showErrorListItem(View view,int drawableId){
		((ImageView)view.findViewById(R.id.img_adapter_accounts_list_item_icon)).setImageResource(drawableId);
		view.findViewById(R.id.txt_adapter_accounts_list_item_error).setVisibility(View.VISIBLE);
		view.findViewById(R.id.img_adapter_accounts_list_item_error).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTextColor(mContext.getResources().getColor(R.color.FridayGray));
		if (LoadFonts.getInstance() != null) {
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTypeface(LoadFonts.getInstance().getLight());
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setTypeface(LoadFonts.getInstance().getRegular());
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_error)).setTypeface(LoadFonts.getInstance().getRegular());
		}
		((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_error)).setText(R.string.re_authenticate_this_account);
	}
	
	/**
	 * Normal look: hides both error views. The name colour comes from an XML selector, and if
	 * parsing fails the error is printed and the default colour stays.
	 */
	private void setAccountListItem(View view,int drawableId){
		((ImageView)view.findViewById(R.id.img_adapter_accounts_list_item_icon)).setImageResource(drawableId);
		view.findViewById(R.id.img_adapter_accounts_list_item_error).setVisibility(View.GONE);
		view.findViewById(R.id.txt_adapter_accounts_list_item_error).setVisibility(View.GONE);
		if (LoadFonts.getInstance() != null) {
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTypeface(LoadFonts.getInstance().getLight());
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_id)).setTypeface(LoadFonts.getInstance().getRegular());
		}
		try {
			XmlResourceParser xrp = mContext.getResources().getXml(R.drawable.text_selector_about_item);
			ColorStateList csl = ColorStateList.createFromXml(getResources(),xrp);
			((TextView)view.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTextColor(csl);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress dialog and then asks UiController to delete the account. The Handler is
	 * created here on the main thread, so its callback dismisses the dialog there when any message
	 * arrives.
	 */
	private void deleteFromServer(final String account,final String accountId){
		final DefaultProgressDialog progressDialog=new DefaultProgressDialog(mContext);
		progressDialog.setText(mContext.getString(R.string.dialog_delete_thirdparty));
		try {
			// A failure to show the dialog is printed and does not stop the delete request.
			progressDialog.show();
		}catch(Exception e){e.printStackTrace();}
		DeleteUserResponse response=new DeleteUserResponse();
		response.mAccount=account;
		response.mAccountId=accountId;
		response.mShowToast=true;
		UiController.deleteThirdPartyAccount(mContext, response, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				// Returning false lets the Handler go on to its own handleMessage, which does
				// nothing in a plain Handler.
				return false;
			}
		}));
	}
	
	/**
	 * Re-checks the device; on a mismatch it shows a toast instead of opening
	 * ChangeActiveDeviceActivity. The server call happens only from the dialog's delete button.
	 */
	private void deleteAccount(final String account,final String accountId) {
		if(AppUtils.isUUIDSame(mContext))
		{
			final AppActionDialog fridayPopupDialog=new AppActionDialog(mContext);
			fridayPopupDialog.setTitle(R.string.deleting_service); 
			fridayPopupDialog.setMessage(R.string.delete_account_warning_string);
			// The delete action is wired to the dialog's negative button; closing the dialog only
			// dismisses it.
			fridayPopupDialog.setNegativeButton(R.string.delete, new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					fridayPopupDialog.dismiss();
					deleteFromServer(account,accountId);
				}
			});
			fridayPopupDialog.setCloseButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fridayPopupDialog.dismiss();
				}
			});
			fridayPopupDialog.show();
		}
		else Toast.makeText(mContext, mContext.getResources().getString(R.string.not_primary_device_delete_thirdparty), Toast.LENGTH_LONG).show();
	}
	
	private void pickAndGo(){
		// Offers only "com.google" accounts and always prompts, even when there is only one. The
		// chosen name comes back in the "authAccount" extra under request 2025.
		Intent intent = AccountPicker.newChooseAccountIntent(null,null,new String[]{"com.google"},true, null, null, null, null);
		startActivityForResult(intent, 2025);
	}
	
	private void showScopes(String scopes){
		Intent intent = new Intent(mContext, SignupServicesActivity.class);
		// A new account passes null and starts with no preselection; an existing row passes its
		// stored services.
		if(scopes!=null)intent.putExtra("selected_services", scopes);
		startActivityForResult(intent, 2026);
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pairs with checkSaveState, which reads the same keys.
		outState.putString("email",mEmail);
		outState.putString("scope",mSelectedServices);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 2005 is from ChangeActiveDeviceActivity; a 4002 result is passed up and this
			// activity closes.
			case 2005: if(resultCode==4002){
											setResult(4002);
											finish();
											}
										break;
			// 2025 is the picker result; the chosen email is kept and the services are asked for
			// next.
			case 2025: if(resultCode==Activity.RESULT_OK){
											mEmail = data.getStringExtra("authAccount");
											showScopes(null);
										 }
										 break;
			
			// 2026 is from the service picker; its services are turned into a scope string by
			// ScopeGenerator and the token fetch starts.
			case 2026: if(resultCode==Activity.RESULT_OK){
										mSelectedServices=data.getStringExtra("selected_services");
										getAndUseAuthTokenInAsyncTask(mEmail, new ScopeGenerator(mSelectedServices).generateScope(true));
									  } 
									  break;
									  
			// 2022 is the return from the consent screen or the Play Services error dialog; the
			// fetch is retried with the saved email and services.
			case 2022: 
										 if(resultCode==RESULT_OK) getAndUseAuthTokenInAsyncTask(mEmail, new ScopeGenerator(mSelectedServices).generateScope(true));
										 break;
			
			// A 101 result sets RESULT_OK for the caller but leaves this activity open.
			case 2007: if(resultCode==101){
						 																			setResult(RESULT_OK);
						 																		}
						 																		break;
		}
	}
	
	/**
	 * onPreExecute shows the progress dialog on the UI thread and doInBackground fetches the token
	 * off it. On a token, addAccount takes over and dismisses the dialog when the server replies;
	 * on null, the dialog is dismissed at once.
	 */
	private void getAndUseAuthTokenInAsyncTask(final String email,final String scopes) {
		AsyncTask<String, Void, String> fetchNameInBackgroundTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return getAndUseAuthTokenBlocking(params[0],params[1]);
			}
			@Override
			protected void onPreExecute() {
				showDialog("Gathering scopes");
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(String token) {
				if (token != null) addAccount(email, token);
				else dismissDialog();
				
				super.onPostExecute(token);
			}
		};
		fetchNameInBackgroundTask.execute(new String[] { email,scopes });
	}
	
	/**
	 * Runs on the AsyncTask worker thread and blocks on GoogleAuthUtil.getToken. It returns the
	 * token, or null for every failure after that failure has been handled.
	 */
	private String getAndUseAuthTokenBlocking(final String email,final String scopes) {
		try {
			final String token = GoogleAuthUtil.getToken(mContext, email, scopes);
			if (token != null) return token;
		}
		catch (GooglePlayServicesAvailabilityException playEx) {
			// Building a Dialog needs a Looper on the current thread, and this is the worker
			// thread. The dialog's result comes back as 2022.
			Looper.prepare();
			Dialog alert = GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(), this, 2022);
			alert.show();
		} catch (UserRecoverableAuthException userAuthEx) {
			// first failure asks the user for consent, later ones fall back to web sign-in
			if(mGooglePlusLoginErrorFlag == 0){
				mGooglePlusLoginErrorFlag = 1;
				// The consent intent returns as 2022, and RESULT_OK there retries the fetch.
				startActivityForResult(userAuthEx.getIntent(), 2022);
			}else{
				((Activity)mContext).runOnUiThread(new Runnable() {
						
					@Override
					public void run() {
						showGoogleWebSigninDialog(null,email);
					}
				});	
			}
		} catch (IOException transientEx) {
			// Network and other auth errors are only logged; the null result makes onPostExecute
			// dismiss the dialog.
			transientEx.printStackTrace();
		} catch (GoogleAuthException authEx) {
			authEx.printStackTrace();
		}catch (IllegalArgumentException authEx) {
			
			// An IllegalArgumentException from getToken also falls back to web sign-in.
			authEx.printStackTrace();
			((Activity)mContext).runOnUiThread(new Runnable() {
					
				@Override
				public void run() {
					showGoogleWebSigninDialog(null,email);
				}
			});
		}
		return null;
	}
	
	/**
	 * Sends the email, one-time token and services to UiController as an add-account request. The
	 * callback dismisses the progress dialog that onPreExecute opened.
	 */
	private void addAccount(String account,String token){
		SignupResponse response=new SignupResponse();
		response.mAccountToAdd=account;
		response.mOneTimeToken=token;
		response.mSelectedServices=mSelectedServices;
		response.mIsAddAccount=true;
		response.mShowToast=true;
		UiController.addGoogleAccount(mContext, response, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				MultipleAccountsActivity.this.dismissDialog();
				return false;
			}
		}));
	}
	
	/**
	 * A null content uses the default failure text. Ok opens the Google third-party flow for this
	 * email with the current services, and Cancel only closes the dialog.
	 */
	private void showGoogleWebSigninDialog(String content, final String email){
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.google_failed_title))
							.setMessage((content==null?getString(R.string.google_failed_content):content))
							.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									AppUtils.openThirdPartyIntent(mContext, BaseConstants.ThirdPartyConstants.GOOGLE,mSelectedServices,email);
								}
							})
							.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
		alertDialog.show();							
	}
	
	/**
	 * Queries content URI 107 for rows whose account column equals mAccountType, in "status ASC"
	 * order.
	 */
	class MultipleAccountsLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * Holds the same context the activity passed in onCreate.
		 */
		Context mContext;

		public MultipleAccountsLoader(Context context) {
			mContext = context;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int which, Bundle bundle) {
			L.d(TAG, "AccountsLoader : onCreateLoader");
			
			return new CursorLoader(mContext, ((BaseApplication) mContext.getApplicationContext()).getContentUri(107),
							null, "account = ?", new String[] { mAccountType }, "status ASC");
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A non-empty cursor rebuilds the list. An empty one, including a reload that comes
			// back empty, closes the activity with RESULT_CANCELED. A null cursor changes nothing.
			if(cursor!=null && cursor.getCount()>0) setAccountsList(cursor);
			else if(cursor!=null){
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

}
