package com.sytedor.trail.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Gathers the trail's points into the box that holds them all. Points are learned on a worker
 * thread while reset runs on the UI thread, so every method is synchronized.
 */
public class BoundryCreater {

	private LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
	private boolean mHasPoints;
	private boolean mReady;

	public synchronized void reset() {
		mBuilder = new LatLngBounds.Builder();
		mHasPoints = false;
		mReady = false;
	}

	public synchronized void learn(LatLng point) {
		mBuilder.include(point);
		mHasPoints = true;
	}

	public synchronized void setReady(boolean ready) {
		mReady = ready;
	}

	/**
	 * The box of the learned points once they are all in, else null.
	 */
	public synchronized LatLngBounds getBounds() {
		return mReady && mHasPoints ? mBuilder.build() : null;
	}
}
