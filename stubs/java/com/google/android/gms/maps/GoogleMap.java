// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps the markers, polylines and
// camera the code gives it (getMarkers/getPolylines are the stand-in's own, for tests).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM);
	View mView;

	GoogleMap() {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, mPolylines);
		mPolylines.add(polyline);
		return polyline;
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.mTarget, Float.isNaN(update.mZoom) ? mCamera.zoom : update.mZoom);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView == null ? 0 : mView.getWidth(), mView == null ? 0 : mView.getHeight());
	}

	/** Nothing is drawn, so no marker is ever tapped. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	/** Nothing is drawn, so no info window is ever shown. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}
}
