package com.sytedor.trail.data;

import com.sytedor.trail.bases.TrailLocation;

import java.util.Comparator;

/**
 * Sorts by mTimeStamp, earliest first. Equal timestamps return 0.
 */
public class CustomComparator implements Comparator<TrailLocation> {

	@Override
	public int compare(TrailLocation tl1, TrailLocation tl2) {

		return tl2.mTimeStamp > tl1.mTimeStamp ? -1 : (tl1.mTimeStamp > tl2.mTimeStamp ? 1 : 0);
	}

}
