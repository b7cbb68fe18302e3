// Stand-in for Google Analytics v2's Tracker: a no-op. Nothing leaves the machine.
package com.google.analytics.tracking.android;

public final class Tracker {

	Tracker() {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
	}
}
