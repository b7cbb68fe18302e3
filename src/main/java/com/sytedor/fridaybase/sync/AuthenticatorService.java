package com.sytedor.fridaybase.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hands the account authenticator of account type "com.sytedor" to the system.
 */
public class AuthenticatorService extends Service {

	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}

	/**
	 * Adding the account and confirming its credentials both go through SyncLoginSubActivity,
	 * which signs in with the Google account of the signed-in user. The account carries no auth
	 * tokens of its own.
	 */
	static class Authenticator extends AbstractAccountAuthenticator {

		private final Context mContext;

		Authenticator(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			return getLoginBundle();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return getLoginBundle();
		}

		private Bundle getLoginBundle() {
			Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, SyncLoginSubActivity.class));
			return bundle;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			throw new UnsupportedOperationException();
		}
	}
}
