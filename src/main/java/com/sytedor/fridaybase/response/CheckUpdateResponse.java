package com.sytedor.fridaybase.response;

import android.content.Context;

import org.json.JSONObject;

public class CheckUpdateResponse extends Response {
	public JSONObject mResult;
	public String mFridayApkUri, mServerVersion;

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
