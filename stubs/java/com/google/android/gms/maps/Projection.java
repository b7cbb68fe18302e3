// Stand-in for Google Play services' Projection: the visible box of a Web-Mercator view of the
// stand-in map's size around its camera (world width 256 * 2^zoom pixels).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	static final double TILE_SIZE = 256;
	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;
	private static final double MAX_LATITUDE = 85.05112878;

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double worldY) {
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
	}

	public VisibleRegion getVisibleRegion() {
		double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
		double halfWidth = mWidth / 2.0 / scale;
		double halfHeight = mHeight / 2.0 / scale;
		double y = worldY(mCamera.target.latitude);
		double north = latitude(Math.max(0, y - halfHeight));
		double south = latitude(Math.min(1, y + halfHeight));
		double west = -180.0;
		double east = Math.nextDown(180.0);
		if (halfWidth < 0.5) {
			west = mCamera.target.longitude - halfWidth * 360.0;
			east = mCamera.target.longitude + halfWidth * 360.0;
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}
}
