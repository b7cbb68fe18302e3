// Stand-in for Google Play services' GoogleAuthUtil: no Google sign-in. The token names the account,
// "stub-token:<accountName>", and the replacement server (stubs/server) accepts it.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException,
			UserRecoverableAuthException, GoogleAuthException {
		return "stub-token:" + accountName;
	}
}
