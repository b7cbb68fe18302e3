// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps the markers, polylines and
// camera the code gives it (getMarkers/getPolylines/click are the stand-in's own, for tests).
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
	private OnMarkerClickListener mMarkerClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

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

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * What a tap on the marker does: the listener first; unless it consumes the tap, the camera
	 * centres on the marker and its info window is built (and returned, as nothing is drawn).
	 */
	public View click(Marker marker) {
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
			return null;
		}
		moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		if (mInfoWindowAdapter == null) {
			return null;
		}
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}
}
