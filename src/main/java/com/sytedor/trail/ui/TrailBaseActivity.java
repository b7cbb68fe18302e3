/*
 * Shared base for map screens that load one day's trail of locations, draw it on a Google map and
 * answer picks by hour or by marker. requestData starts a load through TrailUiController with this
 * activity as the ResultListener, and onResult with action 333 copies the lists out of the
 * TrailData singleton into mTrailLocations and mTrailSorted, which every drawing and lookup helper
 * then reads. Most heavy helpers run on a new thread and post results back through the subclass's
 * getHandler(), often skipping the callback when response.isValidRequest() is false. A timer
 * running between onResume and onPause blinks the user marker once a second, and subclasses supply
 * the map, handler and display callbacks.
 */
package com.sytedor.trail.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;

import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.interfaces.SnapDeleteListener;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Statistics;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.bases.MarkerKeypair;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.bases.TrailLocation.TransportMode;
import com.sytedor.trail.data.TrailData;
import com.sytedor.trail.data.TrailUiController;
import com.sytedor.trail.ui.detailedpage.DetailedActivity;
import com.sytedor.trail.utils.BoundryCreater;
import com.sytedor.trail.utils.L;
import com.sytedor.trail.utils.ResultListener;
import com.sytedor.trail.utils.TrailUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public abstract class TrailBaseActivity extends BaseActivity implements ResultListener, View.OnClickListener,
		View.OnLongClickListener, SnapDeleteListener {
	/**
	 * Walked pairwise by the route, marker and distance helpers; null until the first valid 333
	 * result, and drawDetailedRoute inserts fake path points into it from a background thread.
	 */
	protected CopyOnWriteArrayList<TrailLocation> mTrailLocations;
	/**
	 * Copy of TrailData.mTrailSeek; the hour, marker and hour-map lookups search this list before
	 * mTrailLocations.
	 */
	protected ArrayList<TrailLocation> mTrailSorted;
	/**
	 * Twenty-four buckets indexed by hour of day, each holding the minute of every sorted location
	 * in that hour; allocated once by requestHourMap and refilled on later calls.
	 */
	protected ArrayList<ArrayList<Integer>> mHourMap = null;
	LocationResponse mCurrentResponse;
	Marker mUserMarker;
	Timer mTimer;
	/**
	 * Picks which of the two user icon frames shows next; flipped on every timer tick.
	 */
	boolean mUserMarkerState;
	BoundryCreater mBoundryCreater = new BoundryCreater();

	ArrayList<Polyline> mPolylines = new ArrayList<Polyline>();

	/**
	 * Lookups build a probe pair holding only a marker or only a location key and use indexOf, so
	 * they depend on how MarkerKeypair.equals compares pairs.
	 */
	ArrayList<MarkerKeypair> mMarkers = new ArrayList<MarkerKeypair>();

	/**
	 * Index of the pair drawDetailedRoute is examining; set to 0 when it starts and when it
	 * finishes.
	 */
	int mCount = 0;
	/**
	 * Sum of TrailUtils.distanceBetween over consecutive locations, written by the
	 * requestTotalDistance thread and read in its posted callback.
	 */
	private double mDist = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trail);
		// Must stay paired with the unregister call in onDestroy so the notifier keeps no
		// reference to a destroyed activity.
		InterfaceNotifier.getInstance().registerDeleteListeners(this);
	}

	@Override
	protected void onResume() {
		// A cancelled java.util.Timer cannot be reused, so each resume builds a new one; the first
		// tick comes after 1 s and then every 1 s, and each tick hops to the UI thread because
		// marker calls belong there.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(mUserMarkerAnimater);
			}
		}, 1000, 1000);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		InterfaceNotifier.getInstance().unRegisterDeleteListeners(this);
		// Drops anything the background helpers have already posted, so their callbacks do not run
		// against a destroyed screen.
		getHandler().removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Toggles the user marker icon while it is visible on screen
	Runnable mUserMarkerAnimater = new Runnable() {

		@Override
		public void run() {
			// The blink is skipped while there is no user marker, it is hidden, or its position
			// lies outside the map's visible region.
			if (mUserMarker == null || !mUserMarker.isVisible()
					|| !getMap().getProjection().getVisibleRegion().latLngBounds.contains(mUserMarker.getPosition())) {
				return;
			} else {
				if (mUserMarkerState) {
					mUserMarkerState = false;
					mUserMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_user_s1));
				} else {
					mUserMarkerState = true;
					mUserMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_user_s2));
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps Android from showing an options menu.
		return false;
	}

	public abstract GoogleMap getMap();

	public abstract void animateMarker(Marker marker);

	public abstract void showMarker(TrailLocation location, MarkerKeypair mainPair);

	public abstract void onTotalDistanceCalulated(double dist);

	public abstract void showMarkerBounds(LatLngBounds bounds, TrailLocation trail, MarkerKeypair mKeypair);

	public abstract void onHourMapGenerated(ArrayList<ArrayList<Integer>> hourMap);

	public abstract void onDateSlected(long dayStartTsp);

	public abstract Handler getHandler();

	/**
	 * A -1 or future timestamp is ignored; otherwise the request covers the whole day holding
	 * refTsp, from its day start to day start plus 24 hours, and onDateSlected fires at once,
	 * before any result arrives.
	 */
	protected void requestData(long refTsp, boolean tracking) {
		if (refTsp == -1 || refTsp > System.currentTimeMillis()) {
			return;
		}
		LocationResponse response = new LocationResponse(AppUtils.DayStarttsp(refTsp), AppUtils.DayStarttsp(refTsp)
				+ DateUtils.DAY_IN_MILLIS, !tracking);
		response.mStats = new Statistics();
		TrailUiController.getTrailsLocation(mContext, response, this);
		onDateSlected(refTsp);
	}

	/**
	 * Removes the old polylines, draws one segment per consecutive pair and returns bounds over
	 * every point: three locations give two segments, one location gives bounds around that single
	 * point, and an empty list returns null.
	 */
	protected LatLngBounds drawRoute(LocationResponse response) {
		for (int i = 0; i < mPolylines.size(); i++) {
			mPolylines.get(i).remove();
		}
		mPolylines.clear();
		LatLngBounds bounds = null;
		Builder builder = new LatLngBounds.Builder();
		if (mTrailLocations.size() > 1) {
			for (int i = 0; i < mTrailLocations.size() - 1; i++) {
				TrailLocation a = mTrailLocations.get(i);
				TrailLocation b = mTrailLocations.get(i + 1);
				int colour = getResources().getColor(R.color.TrailBlack);
				int width = 4;
				// Only pairs where both sides use the same mode are styled on purpose; any mixed
				// pair keeps the black, width-4 default.
				if (a.getDepartureMode() == TransportMode.ROAD && b.getDepartureMode() == TransportMode.ROAD) {
					colour = getResources().getColor(R.color.TrailBlack);
					width = 4;
				} else if (a.getDepartureMode() == TransportMode.AIR && b.getDepartureMode() == TransportMode.AIR) {
					colour = getResources().getColor(R.color.TrailRed);
					width = 3;
				}
				mPolylines.add(getMap().addPolyline(
						new PolylineOptions().add(a.mLatLng, b.mLatLng).width(width).color(colour)));
				builder.include(a.mLatLng);
				builder.include(b.mLatLng);
			}
			bounds = builder.build();
		} else if (mTrailLocations.size() == 1) {
			TrailLocation b = mTrailLocations.get(0);
			builder.include(b.mLatLng);
			bounds = builder.build();
		}
		return bounds;
	}

	/**
	 * Old markers are cleared first, then one marker is added per location whose hasMarker() is
	 * true, titled with its snap count and handed to the subclass to animate.
	 */
	protected void drawMarkers(LocationResponse response) {
		for (int i = 0; i < mMarkers.size(); i++) {
			mMarkers.get(i).clear();
		}
		mMarkers.clear();
		for (int i = 0; i < mTrailLocations.size(); i++) {
			if (mTrailLocations.get(i).hasMarker()) {
				int count = mTrailLocations.get(i).mSnaps.size();
				MarkerKeypair t = new MarkerKeypair(getMap().addMarker(
						new MarkerOptions().position(mTrailLocations.get(i).mLatLng).title("" + count)
								.icon(getMarkerBitamp(1))), mTrailLocations.get(i).mLocationKey);
				mMarkers.add(t);
				animateMarker(t.mMarker);
			}
		}
	}

	/**
	 * Nothing moves when TrailUtils.getCurrentLocation returns null.
	 */
	protected void showCurrentGpsLocation() {
		LatLng pos = TrailUtils.getCurrentLocation(mContext, null);
		if (pos != null) {
			getMap().moveCamera(CameraUpdateFactory.newLatLng(pos));
			setUserMarker(pos);
		}
	}

	/**
	 * Bounds are built off the UI thread and only the camera move is posted back; the fit area is
	 * the full screen width by half its height with no padding, e.g. 1080 by 960 on a 1080 by 1920
	 * display.
	 */
	protected void showAllMarker() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mMarkers != null && mMarkers.size() > 0) {
					Builder builder = new LatLngBounds.Builder();
					for (MarkerKeypair m : mMarkers) {
						builder.include(m.mMarker.getPosition());
					}
					LatLngBounds bounds = builder.build();
					final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources()
							.getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels
							* 50 / 100, 0);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getMap().animateCamera(cu);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Replaces the marker for a location key with a new one at the same position and the given
	 * icon; the new pair goes to the end of mMarkers, and an unknown key changes nothing.
	 */
	protected void editMarker(LocationResponse response, int locationKey, BitmapDescriptor icon) {
		MarkerKeypair markerkey = getMarkerKey(locationKey);
		if (markerkey != null) {
			MarkerOptions newMarkerOptions = new MarkerOptions().position(markerkey.mMarker.getPosition()).icon(icon);
			markerkey.clear();
			mMarkers.remove(markerkey);
			mMarkers.add(new MarkerKeypair(getMap().addMarker(newMarkerOptions), locationKey));
		}
	}

	protected MarkerKeypair getMarkerKey(Marker m) {
		int pos = mMarkers.indexOf(new MarkerKeypair(m, -1));
		if (pos != -1) {
			return mMarkers.get(pos);
		}
		return null;
	}

	protected MarkerKeypair getMarkerKey(int location) {
		int pos = mMarkers.indexOf(new MarkerKeypair(null, location));
		if (pos != -1) {
			return mMarkers.get(pos);
		}
		return null;
	}

	protected void drawDetailedMarkers(LocationResponse response) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mTrailLocations.size(); i++) {
					TrailLocation trail = mTrailLocations.get(i);
					if (trail.hasDetailedMarker()) {
					}
				}
			}
		}).start();
	}

	/**
	 * Blocking download and decode, so it must run off the UI thread, where Android rejects
	 * network calls; any exception is printed and the method then returns null, as it also does
	 * when decoding fails.
	 */
	protected Bitmap getThumbnail(String strurl) {
		Bitmap bitmap = null;
		URL url;
		try {
			url = new URL(strurl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// Inserts fake road path points between consecutive road locations that are far apart
	protected void drawDetailedRoute(final LocationResponse response, final Runnable runnable) {
		// Reset here so each run starts from the first pair.
		mCount = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean enableLoop = true;
				while (enableLoop && response.isValidRequest()) {
					// size() is read on every pass, so the end moves as points are inserted;
					// leaving through the invalid-request condition instead skips posting
					// runnable.
					if (mCount >= mTrailLocations.size() - 1) {
						mCount = 0;
						getHandler().post(runnable);
						break;
					}
					// Only real points where the first leaves by road and the next arrives by road
					// and they lie more than 200.0 apart get path points, inserted right after the
					// first. With A,B and three returned points the list becomes A,p1,p2,p3,B, and
					// the following passes skip p1 to p3 because they are fake.
					if (!mTrailLocations.get(mCount).mIsFake && !mTrailLocations.get(mCount + 1).mIsFake
							&& mTrailLocations.get(mCount).getDepartureMode() == TransportMode.ROAD
							&& mTrailLocations.get(mCount + 1).getArrivalMode() == TransportMode.ROAD) {
						LatLng a = mTrailLocations.get(mCount).mLatLng;
						LatLng b = mTrailLocations.get(mCount + 1).mLatLng;
						if (TrailUtils.distanceBetween(a, b) > 200.0) {
							ArrayList<TrailLocation> temp = TrailUtils.getPathPoints(a, b);
							if (temp != null && response.isValidRequest()) {
								for (int i = 0; i < temp.size(); i++) {
									temp.get(i).mIsFake = true;
									temp.get(i).setTransportMode(TransportMode.ROAD, TransportMode.ROAD);
									mTrailLocations.add(mCount + 1 + i, temp.get(i));
								}
							}
						}
					}
					mCount++;
				}
			}
		}).start();
	}

	/**
	 * Each location except the last is fed to BoundryCreater inside the loop and the last one
	 * after it; with fewer than two locations the distance stays 0 and nothing is learned, yet the
	 * creater is still marked ready.
	 */
	protected void requestTotalDistance(final LocationResponse response) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mDist = 0;
				mBoundryCreater.reset();
				LatLng cur = null;
				LatLng pre = null;
				for (int i = 0; i < mTrailLocations.size() - 1; i++) {
					pre = mTrailLocations.get(i).mLatLng;
					cur = mTrailLocations.get(i + 1).mLatLng;
					mDist += TrailUtils.distanceBetween(pre, cur);
					mBoundryCreater.learn(pre);
				}
				if (cur != null) {
					mBoundryCreater.learn(cur);
				}
				mBoundryCreater.setReady(true);
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (response.isValidRequest()) {
							onTotalDistanceCalulated(mDist);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Real sorted locations in the requested hour are gathered first; the first match becomes the
	 * shown marker and every match widens the bounds. Only when none match is mTrailLocations
	 * searched, skipping hour -1, and the shared builder is still empty then because nothing was
	 * included in the first pass.
	 */
	protected void requestShowLocationAtHour(final int whichHour) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean found = false;
				final Builder bounds = new LatLngBounds.Builder();
				int j = -1;
				if (mTrailSorted != null) {
					for (int i = 0; i < mTrailSorted.size(); i++) {
						if (!mTrailSorted.get(i).mIsFake && mTrailSorted.get(i).mLatLng != null
								&& mTrailSorted.get(i).mHourOfDay == whichHour) {
							if (j == -1) {
								j = i;
							}
							if (mTrailSorted.get(i).mLatLng != null) {
								bounds.include(mTrailSorted.get(i).mLatLng);
							}
							found = true;
						}
					}
					final int temp = j;
					if (found) {
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								TrailLocation trail = mTrailSorted.get(temp);
								MarkerKeypair mKeypair = getMarkerKey(trail.mLocationKey);
								showMarkerBounds(bounds.build(), trail, mKeypair);
							}
						});
					}
				}

				if (!found && mTrailLocations != null) {
					j = -1;
					for (int i = 0; i < mTrailLocations.size(); i++) {
						if (!mTrailLocations.get(i).mIsFake && mTrailLocations.get(i).mHourOfDay != -1
								&& mTrailLocations.get(i).mHourOfDay == whichHour) {
							if (j == -1) {
								j = i;
							}
							bounds.include(mTrailLocations.get(i).mLatLng);
							found = true;
						}
					}

					final int temp = j;
					if (found) {
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								TrailLocation trail = mTrailLocations.get(temp);
								MarkerKeypair mKeypair = getMarkerKey(trail.mLocationKey);
								showMarkerBounds(bounds.build(), trail, mKeypair);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Finds the pair for the tapped marker, then posts showMarker for the first real sorted
	 * location with that key; nothing happens when either the pair or mTrailSorted is missing.
	 */
	protected void requestShowLocationAtLocaton(final Marker marker) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final MarkerKeypair markerKey = getMarkerKey(marker);
				if (mTrailSorted == null || markerKey == null) {
					return;
				}
				for (int i = 0; i < mTrailSorted.size(); i++) {
					if (!mTrailSorted.get(i).mIsFake && mTrailSorted.get(i).mLocationKey == markerKey.mLocationKey) {
						final int temp = i;
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								showMarker(mTrailSorted.get(temp), markerKey);
							}
						});
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Each sorted location adds the minute of its timestamp to the bucket for its mHourOfDay, e.g.
	 * a point at 14:25 adds 25 to bucket 14; the callback gets null instead of the map when the
	 * request is no longer valid.
	 */
	protected void requestHourMap(final LocationResponse response) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mHourMap == null) {
					mHourMap = new ArrayList<ArrayList<Integer>>(24);
					for (int i = 0; i < 24; i++) {
						mHourMap.add(new ArrayList<Integer>(0));
					}
				}
				for (int i = 0; i < 24; i++) {
					mHourMap.get(i).clear();
				}
				for (int i = 0; i < mTrailSorted.size(); i++) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(mTrailSorted.get(i).mTimeStamp);
					mHourMap.get(mTrailSorted.get(i).mHourOfDay).add(cal.get(Calendar.MINUTE));
				}
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						onHourMapGenerated(response.isValidRequest() ? mHourMap : null);
					}
				});
			}
		}).start();
	}

	/**
	 * The first call creates a centre-anchored marker with frame one; later calls only move it,
	 * and clear(true) nulls the field because map.clear() removes the marker.
	 */
	protected void setUserMarker(LatLng pos) {
		if (mUserMarker == null) {
			MarkerOptions mop = new MarkerOptions().position(pos).anchor(.5f, .5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_user_s1));
			mUserMarker = getMap().addMarker(mop);
		} else {
			mUserMarker.setPosition(pos);
		}
	}

	/**
	 * mode is ignored; every call returns the same snap icon.
	 */
	protected BitmapDescriptor getMarkerBitamp(int mode) {
		return BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_snap);
	}

	/**
	 * Draws the activity icon at the top-left of an 80 by 80 canvas and the count in 35 px black
	 * text with its baseline at x 30, y 40.
	 */
	protected BitmapDescriptor getDetailedMarkerBitmap(int count) {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(80, 80, conf);
		Canvas canvas = new Canvas(bmp);
		Paint color = new Paint();
		color.setTextSize(35);
		color.setColor(Color.BLACK);
		// drawing bitmap
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_activity_listening);
		canvas.drawBitmap(b, 0, 0, color);
		canvas.drawText("" + count, 30, 40, color);
		return BitmapDescriptorFactory.fromBitmap(bmp);
	}

	public void openDetailedActivity(WrapperBase snap) {
		startActivity(DetailedActivity.getlaunchIntent(mContext, snap));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 888 only toasts the result code; every result still goes to the superclass.
		if (requestCode == 888) {
			L.toast(mContext, "result code- " + resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both modes reset the boundary learner; a full clear also empties both location lists, wipes
	 * every object from the map and forgets the user marker so setUserMarker creates a new one.
	 */
	public void clear(boolean fullClear) {
		if (fullClear) {
			mBoundryCreater.reset();
			if (mTrailLocations != null) {
				mTrailLocations.clear();
			}
			if (mTrailSorted != null) {
				mTrailSorted.clear();
			}
			getMap().clear();
			mUserMarker = null;
		} else {
			mBoundryCreater.reset();
		}
	}

	@Override
	public void onResult(final LocationResponse response, int action) {
		// Action 334 logs out and closes the screen, 335 clears everything and recentres on the
		// GPS position, and 333 swaps in new data only for a valid request; any other action is
		// ignored.
		switch (action) {
			case 334: {
				getTrailApplication().logout();
				finish();
				break;
			}
			case 335: {
				clear(true);
				showCurrentGpsLocation();
				break;
			}
			case 333: {

				// remove all previous data
				if (response.isValidRequest()) {
					clear(true);
					response.mResult = null;
					mCurrentResponse = response;

					// Copies the singleton's lists before clearing it, so the clear does not empty
					// the lists this activity keeps. drawDetailedRoute adds to the places from its
					// own thread while the map reads them, so they are kept copy-on-write.
					mTrailLocations = new CopyOnWriteArrayList<TrailLocation>(TrailData.getInstance().getLocations());
					mTrailSorted = new ArrayList<TrailLocation>(TrailData.getInstance().mTrailSeek);
					TrailData.getInstance().clear();
				}
				break;
			}
		}
	}

	@Override
	public void onSnapDelete(final WrapperBase deletedSnap) {
		// Runs off the UI thread; only when updateTrailCache returns true is the location JSON
		// re-extracted and the 333 result replayed on the handler for mCurrentResponse, so a
		// response must have been loaded before a delete arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (TrailData.updateTrailCache(mContext, mCurrentResponse, deletedSnap)) {
						TrailData.extractLocationJson(mContext, mCurrentResponse);
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							onResult(mCurrentResponse, 333);
							L.toast(mContext, "action show");
						}
					});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public TrailsApplication getTrailApplication() {
		return (TrailsApplication) getApplication();
	}

}
