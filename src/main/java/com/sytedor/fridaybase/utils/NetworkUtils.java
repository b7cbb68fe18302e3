package com.sytedor.fridaybase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytedor.fridaybase.db.PreferenceServer;

public class NetworkUtils {

	public static boolean isNetworkAvilable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Connected, and on Wi-Fi when the "syncOnWifi" setting (default on) asks for it.
	 */
	public static boolean canUseData(Context context) {
		if (PreferenceServer.getInstance(context).getInt("syncOnWifi", 1) == 1)
			return isWifiConnected(context);
		return isNetworkAvilable(context);
	}
}
