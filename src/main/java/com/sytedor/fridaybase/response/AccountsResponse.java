package com.sytedor.fridaybase.response;

import android.content.Context;

import org.json.JSONArray;

/**
 * Linked third-party accounts, or server preferences: both endpoints fill mResult from "data".
 */
public class AccountsResponse extends Response {
	public JSONArray mResult;

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
