package com.sytedor.fridaybase.utils;

import android.util.Log;

import com.sytedor.fridaybase.constants.BaseConstants;

/**
 * Debug log, silent unless BaseConstants.Debug.mIsLogEnabled.
 */
public class L {

	public static void d(String msg) {
		d("FRIDAY", msg);
	}

	public static void d(String tag, String msg) {
		if (BaseConstants.Debug.mIsLogEnabled)
			Log.d(tag, msg);
	}
}
