// Stand-in for Google Play services' DetectedActivity, with the real type constants.
package com.google.android.gms.location;

public class DetectedActivity {
	public static final int IN_VEHICLE = 0;
	public static final int ON_FOOT = 2;
	public static final int STILL = 3;
	public static final int UNKNOWN = 4;

	private final int mType;

	DetectedActivity(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
