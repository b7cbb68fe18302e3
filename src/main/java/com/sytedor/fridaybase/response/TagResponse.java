/*
 * Holds a tag type, a result object, an object of data to push and a from-sync flag, and maps the
 * inherited mResponseCode to a user-facing string for getMessage. It handles 304 like 400,
 * returning the server message from mStatus or bad_request, and has no 201 case, so a 201 yields
 * default_error.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class TagResponse extends Response {
	public int mTagType;
	/**
	 * Both JSON objects start empty rather than null.
	 */
	public JSONObject mResult = new JSONObject();
	public JSONObject mDataToPush = new JSONObject();
	public boolean mFromSync = false;

	@Override
	public String getMessage(Context context) {
		switch (mResponseCode) {
		case 200:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				} else {
					// With no status object a 200 shows no text; a missing message key reaches the
					// empty string below through the catch.
					return "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";

		case 202:
			return "";

		case 204:
			return context.getString(R.string.account_deleted);

		case 304:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A 304 with null mStatus or no message key shows bad_request.
			return context.getString(R.string.bad_request);

		case 400:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return context.getString(R.string.bad_request);

		case 401:
			return context.getString(R.string.forbidden);

		case 403:
			return context.getString(R.string.forbidden);

		case 404:
			return context.getString(R.string.not_implemented);

		case 408:
			return context.getString(R.string.io_error);

		case 409:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.duplicate_entry);
			}
			// For 409, 422, 426 and 500 a missing message key returns the case-specific string
			// from the catch, whereas a null mStatus ends at not_implemented; for example a 409
			// with null mStatus gives not_implemented, not duplicate_entry.
			return context.getString(R.string.not_implemented);

		case 410:
			return context.getString(R.string.not_implemented);

		case 422:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.default_error);
			}
			return context.getString(R.string.not_implemented);

		case 426:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.friday_server_install_version);
			}
			return context.getString(R.string.not_implemented);

		case 500:
			try {
				if (mStatus != null) {
					return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return context.getString(R.string.default_error);
			}
			return context.getString(R.string.not_implemented);

		case 501:
			return context.getString(R.string.not_implemented);

		case 503:
			return context.getString(R.string.throttled);

		// Codes 1000 to 1003 are outside the HTTP range and never read mStatus.
		case 1000:
			return context.getString(R.string.client_protocol_error);

		case 1001:
			return context.getString(R.string.io_error);

		case 1002:
			return context.getString(R.string.no_algorithm_error);

		case 1003:
			return context.getString(R.string.json_error);

		}
		// Any code without a case ends here with default_error.
		return context.getString(R.string.default_error);
	}
}
