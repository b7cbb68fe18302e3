/*
 * Maps the inherited mResponseCode to a user-facing string; getMessage reads none of the payload
 * fields. Unlike DigestResponse, 200 returns an empty string without consulting mStatus, and 201
 * has no case, so it yields default_error.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

import org.json.JSONException;

public class PushResponse extends Response {

	public long mLatestTimeStamp;
	public String mData;
	public byte[] mDataInBytes;
	public String mImageName;
	public String mImageMimeType;
	public String mContent;
	public String mImageUrl;

	@Override
	public String getMessage(Context context) {
		switch (mResponseCode) {
		case 200:
			// Success codes return no text, even when the server sent a message.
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
			// Reached when mStatus is null or the message key is missing.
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
			// For 409, 422, 426 and 500 a missing message key gives the case's own string from the
			// catch, but a null mStatus skips the try body and ends at not_implemented; for
			// example a 426 with null mStatus returns not_implemented, not the install-version
			// text.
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

		// Codes from 1000 to 1003 lie outside the HTTP range and always map to fixed resources
		// without reading mStatus.
		case 1000:
			return context.getString(R.string.client_protocol_error);

		case 1001:
			return context.getString(R.string.io_error);

		case 1002:
			return context.getString(R.string.no_algorithm_error);

		case 1003:
			return context.getString(R.string.json_error);

		}
		// Unlisted codes, including 201 and 304, end here.
		return context.getString(R.string.default_error);
	}

}
