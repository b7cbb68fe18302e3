// Stand-in for Google Play services' LocationRequest: the values LocationClient hands to LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	long mInterval = 3600000;
	int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	/** LocationManager has no fastest interval; updates come at setInterval's pace. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}
}
