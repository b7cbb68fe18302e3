/*
 * Carries a map of string-keyed counts, a list of Checkins entries and two strings; getMessage
 * returns null whatever the response code.
 */
package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.utils.Checkins;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuResponse extends Response {
	public HashMap<String, Long> mAllCount = new HashMap<String, Long>();
	public ArrayList<Checkins> mCheckinsList = new ArrayList<Checkins>();
	public String mLastcheckinAddress;
	public String mKey;

	@Override
	public String getMessage(Context context) {
		return null;
	}

}
