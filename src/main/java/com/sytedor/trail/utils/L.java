package com.sytedor.trail.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sytedor.fridaybase.constants.BaseConstants;

/**
 * Debug log and toasts, shown only while BaseConstants.Debug.mIsLogEnabled is on.
 */
public final class L {

	public static void d(String tag, String msg) {
		if (BaseConstants.Debug.mIsLogEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void toast(Context context, String msg) {
		if (BaseConstants.Debug.mIsLogEnabled) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
