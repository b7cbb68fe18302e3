package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result holder filled by ApiFactory, ExtractResponse and AppData. mResponseCode is the HTTP code
 * or a local one (403 no credentials, 1000-1003 client errors, 1001 no network); mCustomCode is
 * the server's status.code, -1 when none was read.
 */
public abstract class Response {
	public int mResponseCode;
	public boolean mSuccess, mShowToast;
	public JSONObject mStatus;
	public int mCustomCode = -1;
	public String mUserName, mToken, mSignature;
	public int mSnapType;
	public long mCacheStartTs, mCacheEndTs;

	public abstract String getMessage(Context context);

	/**
	 * The code-to-message table the responses share: the server USER_MESSAGE where the code
	 * carries one, else a local string.
	 */
	protected String getDefaultMessage(Context context) {
		switch (mResponseCode) {
		case 200:
		case 201:
			return getUserMessage("");
		case 202:
			return "";
		case 204:
			return context.getString(R.string.account_deleted);
		case 304:
		case 400:
			return getUserMessage(context.getString(R.string.bad_request));
		case 401:
		case 403:
			return context.getString(R.string.forbidden);
		case 404:
		case 410:
		case 501:
			return context.getString(R.string.not_implemented);
		case 408:
		case 1001:
			return context.getString(R.string.io_error);
		case 409:
		case 422:
		case 500:
			return getUserMessage(context.getString(R.string.not_implemented));
		case 426:
			return getUserMessage(context.getString(R.string.friday_server_install_version));
		case 503:
			return context.getString(R.string.throttled);
		case 1000:
			return context.getString(R.string.client_protocol_error);
		case 1002:
			return context.getString(R.string.no_algorithm_error);
		case 1003:
			return context.getString(R.string.json_error);
		}
		return context.getString(R.string.default_error);
	}

	private String getUserMessage(String fallback) {
		try {
			if (mStatus != null) {
				return mStatus.getString(BaseConstants.ExtractJsonBaseConstants.USER_MESSAGE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fallback;
	}
}
