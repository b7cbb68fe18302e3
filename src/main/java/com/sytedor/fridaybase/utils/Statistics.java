package com.sytedor.fridaybase.utils;

/**
 * The trail's totals for the menu; -1 means not known, and hides the row.
 */
public class Statistics {

	public int mTotal_distance_travelled = -1;
	public int mPlaces_count = -1;
	public int mEvent_count = -1;

	public boolean hasData() {
		return mTotal_distance_travelled != -1 || mPlaces_count != -1 || mEvent_count != -1;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Statistics))
			return false;
		Statistics other = (Statistics) o;
		return mTotal_distance_travelled == other.mTotal_distance_travelled
				&& mPlaces_count == other.mPlaces_count && mEvent_count == other.mEvent_count;
	}

	@Override
	public int hashCode() {
		return (mTotal_distance_travelled * 31 + mPlaces_count) * 31 + mEvent_count;
	}
}
