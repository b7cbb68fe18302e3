package com.sytedor.fridaybase.utils;

public class DigestLocation extends DigestEvents {

	public double mLatitude;
	public double mLongitude;
	public String mCity;
	public String mWeather;
}
