// Stand-in for Google Play services' GoogleAuthException (checked, not an IOException).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
