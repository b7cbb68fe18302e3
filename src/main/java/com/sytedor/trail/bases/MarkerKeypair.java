package com.sytedor.trail.bases;

import com.google.android.gms.maps.model.Marker;

/**
 * Links a map marker to the location key of the TrailLocation it stands for.
 */
public class MarkerKeypair {

	public Marker mMarker;
	public int mLocationKey;

	public MarkerKeypair(Marker marker, int locationKey) {
		mMarker = marker;
		mLocationKey = locationKey;
	}

	/**
	 * Removes the marker from the map. The key becomes -1, so a lookup by key no longer finds this
	 * pair.
	 */
	public void clear() {
		if (mMarker != null) {
			mMarker.remove();
		}
		mLocationKey = -1;
	}

	/**
	 * A pair with a marker matches by marker, one without a marker matches by location key. This
	 * lets ArrayList.indexOf find a stored pair from a probe holding either half.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MarkerKeypair)) {
			return false;
		}
		MarkerKeypair other = (MarkerKeypair) o;
		if (mMarker != null) {
			return mMarker.equals(other.mMarker);
		}
		return mLocationKey == other.mLocationKey;
	}
}
