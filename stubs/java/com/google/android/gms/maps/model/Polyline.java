// Stand-in for Google Play services' Polyline: a handle into the stand-in GoogleMap's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mOwner;
	private final List<LatLng> mPoints;
	private final float mWidth;
	private final int mColor;

	/** Made by GoogleMap.addPolyline, which owns the list. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mWidth = options.getWidth();
		mColor = options.getColor();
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

	public void remove() {
		mOwner.remove(this);
	}
}
