package com.sytedor.fridaybase.utils;

/**
 * A place visited, with the number of events there and the latest visit.
 */
public class Checkins {

	public String place;
	public int numberofevents;
	public long timestamp;
	public double latitude;
	public double longitude;
}
