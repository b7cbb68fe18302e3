package com.sytedor.fridaybase.response;

import android.content.Context;

public class DeleteSnapResponse extends Response {
	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
