package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.snaps.WrapperBase;

public class DetailedResponse extends Response {
	public WrapperBase mSnap;

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
