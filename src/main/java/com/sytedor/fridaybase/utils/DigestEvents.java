package com.sytedor.fridaybase.utils;

/**
 * One card of the daily digest or of the suggestions: how often it happened (mCount) or how well
 * it matches (mAccuracy).
 */
public class DigestEvents {

	public int mCount;
	public double mAccuracy;
}
