package com.sytedor.fridaybase.utils;

import com.sytedor.fridaybase.constants.BaseConstants.AuthenticationBaseConstants;

/**
 * Turns the services chosen in SignupServicesActivity ("googleplus,contacts,mails,calendar") into
 * a Google OAuth scope. Google+ sign-in is always part of it.
 */
public class ScopeGenerator {

	private static final String CALENDAR_SCOPE = "https://www.googleapis.com/auth/calendar";

	private String mSelectedServices;

	public ScopeGenerator(String selectedServices) {
		mSelectedServices = selectedServices == null ? "" : selectedServices;
	}

	/**
	 * oneTime asks for a one-time server code; otherwise an access-token scope.
	 */
	public String generateScope(boolean oneTime) {
		StringBuilder scope = new StringBuilder(oneTime ? AuthenticationBaseConstants.ONE_TIME_TOKEN_HEADER
				: AuthenticationBaseConstants.OAUTH + AuthenticationBaseConstants.ONE_TIME_FOR_PLUS);
		if (mSelectedServices.contains("contacts"))
			scope.append(' ').append(AuthenticationBaseConstants.CONTACT_SCOPE);
		if (mSelectedServices.contains("mails"))
			scope.append(' ').append(AuthenticationBaseConstants.MAIL_SCOPE);
		if (mSelectedServices.contains("calendar"))
			scope.append(' ').append(CALENDAR_SCOPE);
		return scope.toString();
	}
}
