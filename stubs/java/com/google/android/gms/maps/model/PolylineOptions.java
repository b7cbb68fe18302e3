// Stand-in for Google Play services' PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private float mWidth = 10f;
	private int mColor = 0xff000000;

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public float getWidth() {
		return mWidth;
	}

	public int getColor() {
		return mColor;
	}
}
