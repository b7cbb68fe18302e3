/*
 * Carries boolean flags, a result JSON object and several strings, and turns the inherited
 * mResponseCode into a user-facing string. getMessage prefers the server's message in mStatus for
 * 200, 201, 400, 409, 422, 426 and 500, and otherwise returns a string resource; 202 yields an
 * empty string. Its case table matches DigestResponse's.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupResponse extends Response {
	/**
	 * Initialized to an empty object, so readers never see null unless it is reassigned.
	 */
	public JSONObject mResult = new JSONObject();

	public boolean mIsCheckUser = false;

	public String mAccountToAdd;

	/**
	 * No initializer, so it starts false like the other flags.
	 */
	public boolean mIsSignUp;
	public boolean mIsUserExistInServer = false;

	public String mOneTimeToken = null;

	public boolean mIsAddAccount = false;

	public String mSelectedServices;

	@Override
	public String getMessage(Context context) {
		switch (mResponseCode) {
		case 200:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A success response whose mStatus is null or lacks the message key shows no text.
			return "";

		case 201:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";

		case 202:
			return "";

		case 204:
			return context.getString(R.string.account_deleted);

		case 400:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when mStatus is null or has no message key.
			return context.getString(R.string.bad_request);

		case 401:
			return context.getString(R.string.forbidden);

		case 403:
			return context.getString(R.string.forbidden);

		case 404:
			return context.getString(R.string.not_implemented);

		case 408:
			return context.getString(R.string.io_error);

		case 410:
			return context.getString(R.string.not_implemented);

		// When mStatus is null or a JSONException occurs, 409 and 422 return the case's own
		// message.
		case 409:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.duplicate_entry);
			}
			return context.getString(R.string.duplicate_entry);
		case 422:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.default_error);
			}
			return context.getString(R.string.default_error);
		case 426:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A 426 falls back to the install-version string both when mStatus is null and when
			// the key is missing.
			return context.getString(R.string.friday_server_install_version);

		case 500:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// For 500 the fallbacks split: a missing key gives default_error here, while a
				// null mStatus reaches not_implemented below.
				return context.getString(R.string.default_error);
			}
			return context.getString(R.string.not_implemented);

		case 501:
			return context.getString(R.string.not_implemented);

		case 503:
			return context.getString(R.string.throttled);

		case 1000:
			return context.getString(R.string.client_protocol_error);

		case 1001:
			return context.getString(R.string.io_error);

		case 1002:
			return context.getString(R.string.no_algorithm_error);

		case 1003:
			return context.getString(R.string.json_error);

		}
		// Codes without a case, such as 304, end with default_error.
		return context.getString(R.string.default_error);
	}
}
