/*
 * Parses a trail response into a shared singleton of places and placeless events, then flattens
 * them into one time-ordered list. extractLocationJson turns each JSON item into a snap by its
 * type code and merges items that lie within distance 50 of an earlier kept place. It then sorts
 * both lists by timestamp, fills the singleton and stores arrival and departure speeds per place.
 * Finally it calls update, which rebuilds mTrailSeek through process. CreateInstance must run
 * before extractLocationJson, since getInstance returns null until then. The static counters are
 * shared by all instances and reset by the constructor, clear and update.
 */
package com.sytedor.trail.data;

import android.content.Context;

import com.sytedor.fridaybase.data.CacheApi;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.MailDetailedSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.snaps.ThirdPartyDetailedSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.utils.Statistics;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.utils.TrailUtils;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds trail data.
 */
public class TrailData {

	/** Unique instance */
	static TrailData mInstance;

	public static int mTotalSnapsWithLocations = 0;

	public static int mTotalSnapsWithOutLocations = 0;

	/** Container of locations */
	private ArrayList<TrailLocation> mLocations = new ArrayList<TrailLocation>();

	/** Container of locationless events */
	public ArrayList<TrailLocation> mLocationlessEvents = new ArrayList<TrailLocation>();

	CustomComparator mComparator = new CustomComparator();

	/**
	 * One entry per snap, sorted by date. Placeless events contribute one entry each, with key -1
	 * and a null position.
	 */
	public ArrayList<TrailLocation> mTrailSeek = new ArrayList<TrailLocation>();

	/** Interface method to get unique instance */
	public static TrailData getInstance() {
		return mInstance;
	}

	/** Method to create unique instance */
	public static void CreateInstance() {
		mInstance = new TrailData();
	}

	/**
	 * Private constructor to avoid multiple instantiation
	 */
	private TrailData() {
		mTotalSnapsWithLocations = 0;
		mTotalSnapsWithOutLocations = 0;
	}

	/** Method to clear data */
	public void clear() {
		getLocations().clear();
		mLocationlessEvents.clear();
		mTotalSnapsWithLocations = 0;
		mTotalSnapsWithOutLocations = 0;
		mTrailSeek.clear();
	}

	/**
	 * Method to process data after being retrieved and parsed
	 */
	private void process() {

		// Each snap of a place becomes its own entry with the place's key and coordinates, so a
		// place with 3 snaps yields 3 entries at one position, each with its snap's date and hour.
		for (int i = 0; i < getLocations().size(); i++) {
			if (getLocations().get(i).mSnaps.size() > 0) {
				for (int j = 0; j < getLocations().get(i).mSnaps.size(); j++) {
					mTotalSnapsWithLocations++;
					TrailLocation location = new TrailLocation();
					location.mTimeStamp = getLocations().get(i).mSnaps.get(j)
							.getDate();
					location.mHourOfDay = location
							.getHourOfDay(location.mTimeStamp);
					location.mLocationKey = getLocations().get(i).mLocationKey;
					location.mLatLng = new LatLng(
							getLocations().get(i).mLatLng.latitude,
							getLocations().get(i).mLatLng.longitude);
					location.mSnaps.add(getLocations().get(i).mSnaps.get(j));
					mTrailSeek.add(location);
				}
			}
		}

		// Only the first snap is used; extractLocationJson gives each placeless event exactly one
		// snap, so none is lost here.
		for (int i = 0; i < mLocationlessEvents.size(); i++) {
			mTotalSnapsWithOutLocations++;
			TrailLocation location = new TrailLocation();
			location.mTimeStamp = mLocationlessEvents.get(i).mSnaps.get(0)
					.getDate();
			location.mHourOfDay = location.getHourOfDay(location.mTimeStamp);
			location.mLocationKey = -1;
			location.mLatLng = null;
			location.mSnaps.add(mLocationlessEvents.get(i).mSnaps
					.get(0));
			mTrailSeek.add(location);
		}
		// Collections.sort is stable, so entries with equal dates keep the order they were added
		// in.
		Collections.sort(mTrailSeek, mComparator);

	}

	/**
	 * Method to get locations
	 * 
	 * @return Locations
	 */
	public ArrayList<TrailLocation> getLocations() {
		// Returns the live list, not a copy, so changes callers make to it alter the singleton's
		// data.
		return mLocations;
	}

	/** Method to update data */
	public void update() {
		mTotalSnapsWithLocations = 0;
		mTotalSnapsWithOutLocations = 0;
		mTrailSeek.clear();
		// process runs only when at least one place exists, so placeless events on their own leave
		// mTrailSeek empty and both counters at 0.
		if (getLocations().size() > 0) {
			process();
		}
	}
	public static void extractStatisticsJson(Statistics stats,JSONObject statJSON)throws JSONException{
		// optInt keeps the current value when a key is missing or not numeric, so absent
		// statistics leave earlier counts unchanged.
		stats.mEvent_count = statJSON.optInt("event_count", stats.mEvent_count);
		stats.mPlaces_count = statJSON.optInt("place_count", stats.mPlaces_count);
	}
	public static void extractLocationJson(Context context,LocationResponse locationResponse) throws JSONException {
		if(locationResponse.mStats != null){
			if(locationResponse.mResult.has("statistics"))
				extractStatisticsJson(locationResponse.mStats, locationResponse.mResult.getJSONObject("statistics"));
		}
		// getJSONArray throws JSONException when trail_data is missing or not an array, which ends
		// the parse before the singleton is touched.
		JSONArray locationArray = locationResponse.mResult
				.getJSONArray("trail_data");
		ArrayList<TrailLocation> tempLocations = new ArrayList<TrailLocation>();
		ArrayList<TrailLocation> locationlessEvents = new ArrayList<TrailLocation>();
		for (int i = 0; i < locationArray.length(); i++) {
			JSONObject jLocation = null;
			// Entries that are not JSON objects make getJSONObject throw; the exception is
			// swallowed and the entry is skipped.
			try {
				jLocation = locationArray.getJSONObject(i);
			} catch (Exception ex) {

			}
			if (jLocation != null) {
				double latitude;
				double longitude;
				long tsp;

				// Coordinates come from the item itself or from a nested location object, and -1
				// marks a value found in neither.
				if (jLocation.has("latitude")) {
					latitude = jLocation.getDouble("latitude");
				} else {
					if (jLocation.has("location")
							&& jLocation.getJSONObject("location").has(
									"latitude")) {
						latitude = jLocation.getJSONObject("location")
								.getDouble("latitude");
					} else {
						latitude = -1;
					}
				}

				if (jLocation.has("longitude")) {
					longitude = jLocation.getDouble("longitude");
				} else {
					if (jLocation.has("location")
							&& jLocation.getJSONObject("location").has(
									"longitude")) {
						longitude = jLocation.getJSONObject("location")
								.getDouble("longitude");
					} else {
						longitude = -1;
					}
				}
				if (jLocation.has("timestamp")) {
					tsp = jLocation.getLong("timestamp");
				} else {
					if (jLocation.has("data")
							&& jLocation.getJSONObject("data").has("timestamp")) {
						tsp = jLocation.getJSONObject("data").getLong(
								"timestamp");
					} else {
						tsp = -1;
					}
				}
				// An item counts as a place only when both coordinates were found; otherwise it
				// can only become a placeless event.
				if (latitude != -1 && longitude != -1) {
					TrailLocation location = new TrailLocation();
					location.mTimeStamp = tsp;
					location.mLatLng = new LatLng(latitude, longitude);
					location.mIsFake = false;
					SoftReference<WrapperBase> snap = null;
					// Type codes 0 to 6 pick the snap class, and each snap reads its own details
					// from the item; any other or missing type leaves snap null, but the place is
					// still kept.
					if (jLocation.has("type")) {
						switch (jLocation.getInt("type")) {
						case 0:
							snap = new SoftReference<WrapperBase>(new CallSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 1:
							snap = new SoftReference<WrapperBase>(new SmsSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 2:
							snap = new SoftReference<WrapperBase>(new SongSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 3:
							snap = new SoftReference<WrapperBase>(new NoteSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 4:
							snap = new SoftReference<WrapperBase>(new ImageSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 5:
							snap = new SoftReference<WrapperBase>(
									new ThirdPartyDetailedSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 6:
							snap = new SoftReference<WrapperBase>(
									new MailDetailedSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						}
					}

					// Merge into an already known location closer than 50
					int foundIndex = -1;

					// Items are checked in array order against the places kept so far, so the
					// first kept place within distance 50 takes the snap, and the new item's own
					// position and timestamp are dropped.
					for (int j = 0; j < tempLocations.size(); j++) {
						if (TrailUtils.distanceBetween(
								tempLocations.get(j).mLatLng, location.mLatLng) < 50) {
							foundIndex = j;
							break;
						}
					}

					if (foundIndex != -1) {
						if (snap != null)
							tempLocations.get(foundIndex).mSnaps
									.add(snap.get());
					} else {
						// The key is the item's index in trail_data, so keys are unique but can
						// have gaps where items were merged or skipped.
						location.mLocationKey = i;
						if (snap != null)
							location.mSnaps.add(snap.get());
						if (location.mSnaps.size() == 0)
							location.mHourOfDay = location
									.getHourOfDay(location.mTimeStamp);
						else
							location.mHourOfDay = -1;
						tempLocations.add(location);
					}

				} else {
					// Placeless items with no type, or with a type outside 0 to 6, are dropped.
					if (jLocation.has("type")) {
						TrailLocation locationLess = new TrailLocation();
						locationLess.mTimeStamp = tsp;
						locationLess.mLatLng = null;
						locationLess.mIsFake = false;
						AtomicReference<WrapperBase> snap = null;
						switch (jLocation.getInt("type")) {
						case 0:
							snap = new AtomicReference<WrapperBase>(new CallSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 1:
							snap = new AtomicReference<WrapperBase>(
									new SmsSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 2:
							snap = new AtomicReference<WrapperBase>(new SongSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 3:
							snap = new AtomicReference<WrapperBase>(new NoteSnap(
									tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 4:
							snap = new AtomicReference<WrapperBase>(
									new ImageSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 5:
							snap = new AtomicReference<WrapperBase>(
									new ThirdPartyDetailedSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						case 6:
							snap = new AtomicReference<WrapperBase>(
									new MailDetailedSnap(tsp));
							snap.get().extractSnapDetail(context,
									new WeakReference<JSONObject>(jLocation));
							break;
						}

						if (snap != null) {
							locationLess.mSnaps.add(snap.get());
							locationlessEvents.add(locationLess);
						}
					}
				}
			}
		}
		// Sorting by timestamp makes neighbours in getLocations consecutive in time, which the
		// speed loop below relies on.
		Collections.sort(tempLocations, new CustomComparator());
		Collections.sort(locationlessEvents, new CustomComparator());

		// Lists are refilled in place rather than replaced, so references taken earlier from
		// getLocations see the new data.
		getInstance().getLocations().clear();
		getInstance().getLocations().addAll(tempLocations);
		getInstance().mLocationlessEvents.clear();
		getInstance().mLocationlessEvents.addAll(locationlessEvents);

		// Each place gets an arrival speed from its predecessor and a departure speed from its
		// successor; the first place gets -1 for arrival and the last gets -1 for departure.
		for (int i = 0; i < getInstance().getLocations().size(); i++) {
			LatLng mPreviousPos;
			if (i == 0) {
				mPreviousPos = null;
			} else {
				mPreviousPos = getInstance().getLocations().get(i - 1).mLatLng;
			}
			long mPreviousTime;
			if (i == 0) {
				mPreviousTime = -1;
			} else {
				mPreviousTime = getInstance().getLocations().get(i - 1).mTimeStamp;
			}
			LatLng mCurentPos = getInstance().getLocations().get(i).mLatLng;
			long mCurrentTime = getInstance().getLocations().get(i).mTimeStamp;
			LatLng mNextPos;
			if (i == getInstance().getLocations().size() - 1) {
				mNextPos = null;
			} else {
				mNextPos = getInstance().getLocations().get(i + 1).mLatLng;
			}
			long mNextTime;
			if (i == getInstance().getLocations().size() - 1) {
				mNextTime = -1;
			} else {
				mNextTime = getInstance().getLocations().get(i + 1).mTimeStamp;
			}
			if (mPreviousPos == null) {
				double departureDistance;
				if (mNextPos != null) {
					departureDistance = TrailUtils.distanceBetween(
							mCurentPos, mNextPos);
				} else {
					departureDistance = 0;
				}
				// The time gap is divided by 1000 in long arithmetic first, so the fraction is
				// dropped: distance 1200 with a gap of 60500 gives 1200 / 60 = 20. A gap under
				// 1000 becomes 0, and dividing the double by zero gives infinity, cast to
				// Integer.MAX_VALUE, or NaN for zero distance, cast to 0.
				int depatureSpeed = (int) (departureDistance / ((mNextTime - mCurrentTime) / 1000));
				getInstance().getLocations()
						.get(i)
						.setSpeeds(-1, depatureSpeed);
			} else if (mNextPos == null) {
				double arrivalDistance = TrailUtils.distanceBetween(
						mPreviousPos, mCurentPos);
				int arrivalSpeed = (int) (arrivalDistance / ((mCurrentTime - mPreviousTime) / 1000));
				getInstance().getLocations()
						.get(i)
						.setSpeeds(arrivalSpeed,
								-1);
			} else {
				double arrivalDistance = TrailUtils.distanceBetween(
						mPreviousPos, mCurentPos);
				double departureDistance = TrailUtils.distanceBetween(
						mCurentPos, mNextPos);
				int arrivalSpeed = (int) (arrivalDistance / ((mCurrentTime - mPreviousTime) / 1000));
				int depatureSpeed = (int) (departureDistance / ((mNextTime - mCurrentTime) / 1000));
				getInstance().getLocations()
						.get(i)
						.setSpeeds(arrivalSpeed, depatureSpeed);
			}

		}

		getInstance().update();
	}
	/**
	 * Loads the cached trail response and lowers its event_count by one. It then sets the first
	 * trail_data item whose data signature equals the deleted snap's to null, writes the cache
	 * back and returns true. It returns false when mSuccess is false after the cache lookup or
	 * when no item matches.
	 */
	public static boolean updateTrailCache(Context context,
			LocationResponse response, WrapperBase deleteSnap) throws JSONException {
		boolean isUpdated = false;
		CacheApi.getTrailsCacheIfAvailable(context, response);
		if (response.mSuccess) {
			// The decrement happens before the search, so it changes the in-memory result even
			// when nothing matches and nothing is written.
			if(response.mResult.has("statistics")&&response.mResult.getJSONObject("statistics").has("event_count"))
				response.mResult.getJSONObject("statistics").put("event_count", response.mResult.getJSONObject("statistics").getInt("event_count")-1);

			JSONArray trail_data;
			int deleteIndex = -1;
			if (response.mResult.has("trail_data")) {
				trail_data = response.mResult.getJSONArray("trail_data");
				// trail_data is detached here and put back only on a match, so a miss leaves the
				// in-memory result without it.
				response.mResult.remove("trail_data");
				for (int i = 0; i < trail_data.length(); i++) {
					JSONObject item = trail_data.optJSONObject(i);
					// getString throws JSONException when a data object has no signature, which
					// ends the search.
					if (item != null && item.has("data")&&item.getJSONObject("data").getString("signature").equals(deleteSnap.getSignature())){
						deleteIndex = i;
						break;
					}
				}
				if (deleteIndex != -1) {
					// The slot is overwritten rather than removed, so other indexes stay the same;
					// extractLocationJson later skips it because getJSONObject fails on that slot.
					trail_data.put(deleteIndex, null);
					response.mResult.accumulate("trail_data", trail_data);
					CacheApi.writeTrailCache(context, response);
					isUpdated = true;
				}
			}
		}
		return isUpdated;
	}

}
