package com.sytedor.fridaybase.response;

import android.content.Context;

import org.json.JSONObject;

public class TriviaResponse extends Response {
	public JSONObject mDialerObject;

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
