// Stand-in for Google Play services' Marker: a handle into the stand-in GoogleMap's marker list.
// getPosition may be read from any thread.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOwner;
	private final String mTitle;
	private volatile LatLng mPosition;

	/** Made by GoogleMap.addMarker, which owns the list. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		mOwner = owner;
		mTitle = options.getTitle();
		mPosition = options.getPosition();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public boolean isVisible() {
		return true;
	}

	public void remove() {
		mOwner.remove(this);
	}
}
