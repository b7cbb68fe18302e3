// Stand-in for Google Play services' CameraUpdateFactory: pure, usable from any thread.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	/** Centre and the largest zoom that fit the bounds into width x height less padding on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double west = bounds.southwest.longitude;
		double span = bounds.northeast.longitude - west;
		if (span < 0) {
			span += 360.0;
		}
		double north = Projection.worldY(bounds.northeast.latitude);
		double south = Projection.worldY(bounds.southwest.latitude);
		LatLng centre = new LatLng(Projection.latitude((north + south) / 2), west + span / 2);
		double zoomX = log2(Math.max(1, width - 2 * padding) / Projection.TILE_SIZE / (span / 360.0));
		double zoomY = log2(Math.max(1, height - 2 * padding) / Projection.TILE_SIZE / (south - north));
		float zoom = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.min(zoomX, zoomY)));
		return new CameraUpdate(centre, zoom);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
