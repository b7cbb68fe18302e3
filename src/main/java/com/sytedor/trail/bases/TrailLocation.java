package com.sytedor.trail.bases;

import com.sytedor.fridaybase.snaps.WrapperBase;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One point of a day's trail: a place with its events, an event without a place, or a road point
 * filled in between two places (mIsFake).
 */
public class TrailLocation {

	public enum TransportMode {
		ROAD, AIR
	}

	/**
	 * Metres per second (180 km/h). Faster than this between two places counts as flying.
	 */
	private static final int AIR_SPEED = 50;

	public long mTimeStamp;
	public int mHourOfDay = -1;
	public int mLocationKey = -1;
	public LatLng mLatLng;
	public ArrayList<WrapperBase> mSnaps = new ArrayList<WrapperBase>();
	public boolean mIsFake;

	private TransportMode mArrivalMode = TransportMode.ROAD;
	private TransportMode mDepartureMode = TransportMode.ROAD;

	public int getHourOfDay(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Speeds in metres per second; -1 (no neighbour) counts as road.
	 */
	public void setSpeeds(int arrivalSpeed, int departureSpeed) {
		setTransportMode(arrivalSpeed > AIR_SPEED ? TransportMode.AIR : TransportMode.ROAD,
				departureSpeed > AIR_SPEED ? TransportMode.AIR : TransportMode.ROAD);
	}

	public void setTransportMode(TransportMode arrival, TransportMode departure) {
		mArrivalMode = arrival;
		mDepartureMode = departure;
	}

	public TransportMode getArrivalMode() {
		return mArrivalMode;
	}

	public TransportMode getDepartureMode() {
		return mDepartureMode;
	}

	/**
	 * Real places with events get a marker; filled-in road points and event-less places do not.
	 */
	public boolean hasMarker() {
		return !mIsFake && !mSnaps.isEmpty();
	}

	/**
	 * A marker showing a count: more than one event at the place.
	 */
	public boolean hasDetailedMarker() {
		return hasMarker() && mSnaps.size() > 1;
	}
}
