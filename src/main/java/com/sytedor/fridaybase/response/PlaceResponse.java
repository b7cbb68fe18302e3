package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.utils.Checkins;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlaceResponse extends Response {
	public JSONObject mPlacesjson;
	public ArrayList<Checkins> mCheckins = new ArrayList<Checkins>();

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
