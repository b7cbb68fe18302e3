// Stand-in for Google Analytics v2's EasyTracker: a no-op. Nothing leaves the machine.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	/** Never null, with or without setContext. */
	public static Tracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void dispatch() {
	}
}
