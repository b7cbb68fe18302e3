package com.sytedor.trail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.customviews.CustomClock;
import com.sytedor.customviews.CustomMapFragment;
import com.sytedor.customviews.DotView;
import com.sytedor.customviews.Timebar;
import com.sytedor.customviews.TrailListView;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.MarkerKeypair;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.ui.assist.TimelineAdapter;
import com.sytedor.trail.ui.assist.TimelineAdapterBase;
import com.sytedor.trail.utils.TextGenUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * The main screen: the day's trail on the map, the Timebar and the timeline list over the map, and
 * the sliding menu. The list shows one hour or one place at a time, as chosen on the Timebar or
 * the map.
 */
public class TrailActivity extends TrailBaseActivity implements Timebar.Listener, GoogleMap.OnMarkerClickListener,
		GoogleMap.InfoWindowAdapter {

	static final int REQUEST_CALENDAR = 2003;

	/** Read by TimelineAdapter, which stops the menu swipe while a pager is swiped. */
	public ActionsContentView mActionsContentView;
	Handler mHandler = new Handler();
	GoogleMap mMap;
	MenuFragment_ mMenu;
	TimelineAdapter mAdapter;
	TrailListView mListView;
	Timebar mTimebar;
	CustomClock mClock;
	TextView mDateView;
	View mLoadingView, mErrorView;
	long mSelectedTsp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionsContentView = (ActionsContentView) findViewById(R.id.actioncontentview);
		// Added here, not by <fragment> tags: on current Android those reach the framework's
		// fragment manager, which cannot make support fragments.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.map, new CustomMapFragment())
					.add(R.id.fragment_menu, new MenuFragment_()).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		mMenu = (MenuFragment_) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		mTimebar = (Timebar) findViewById(R.id.timebar);
		mTimebar.setListener(this);
		mClock = (CustomClock) findViewById(R.id.clock_main);
		mDateView = (TextView) findViewById(R.id.tvs_selected_date_display);
		mErrorView = findViewById(R.id.rel_error_display_container);
		mListView = (TrailListView) findViewById(R.id.timeline_list);
		mAdapter = new TimelineAdapter(this, mTrailSorted);
		mAdapter.setWindowClick(this);
		mListView.setAdapter(mAdapter);
		// The loading view lies over the list while a day loads.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		mLoadingView = getLayoutInflater().inflate(R.layout.timeline_loading_view, parent, false);
		parent.addView(mLoadingView);
		for (int id : new int[] { R.id.headbar_back_button, R.id.clock_main, R.id.tvs_selected_date_display,
				R.id.imb_action_diplay_container }) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.imb_action_diplay_container).setOnLongClickListener(this);
		// A drag down on the clock fills it; let go full, it asks for a sync and reloads the day.
		mClock.setOnTouchListener(new View.OnTouchListener() {
			float mLastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mClock.fillBy(event.getY() - mLastY);
				} else {
					mClock.startStopFilling(event.getAction() == MotionEvent.ACTION_DOWN);
				}
				mLastY = event.getY();
				return false;
			}
		});
		mClock.setOnRefreshListener(new CustomClock.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sendBroadcast(new Intent(BaseConstants.BroadCastIntentBaseConstants.SYNC_NOW));
				requestData(mSelectedTsp, true);
			}
		});
		getMap().setOnMarkerClickListener(this);
		getMap().setInfoWindowAdapter(this);
		requestData(System.currentTimeMillis(), true);
	}

	@Override
	protected void onDestroy() {
		mAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onResult(final LocationResponse response, int action) {
		super.onResult(response, action);
		switch (action) {
			case ACTION_SHOW:
				if (response.isValidRequest()) {
					drawRoute(response);
					drawMarkers(response);
					showAllMarker();
					requestHourMap(response);
					requestTotalDistance(response);
					// Long road legs get road points; the route is drawn again with them.
					drawDetailedRoute(response, new Runnable() {

						@Override
						public void run() {
							drawRoute(response);
						}
					});
					mAdapter.changeDataSet(mTrailSorted);
					// The list fills only through its filter; it opens on the day's first hour.
					if (mTrailSorted.size() > 0) {
						mAdapter.getFilter().filter(TimelineAdapterBase.getHourConstraint(mTrailSorted.get(0).mHourOfDay));
					}
				}
				break;
			case ACTION_RETRY:
				mErrorView.setVisibility(View.VISIBLE);
				// 213: the day has no places.
				((TextView) findViewById(R.id.tv_message)).setText(response.mResponseCode == 213 ? getString(R.string.no_content)
						: response.getMessage(mContext));
				// The base has emptied the day's lists, so any filter now leaves the list empty.
				mAdapter.getFilter().filter(TimelineAdapterBase.getHourConstraint(0));
				break;
		}
		mLoadingView.setVisibility(View.GONE);
		mClock.stopLoading();
	}

	@Override
	public GoogleMap getMap() {
		if (mMap == null) {
			mMap = ((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		}
		return mMap;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Drops the new marker onto its place from a little north of it, with a bounce, in 500 ms.
	 */
	@Override
	public void animateMarker(final Marker marker) {
		final LatLng target = marker.getPosition();
		final long start = SystemClock.uptimeMillis();
		final BounceInterpolator interpolator = new BounceInterpolator();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 500f);
				// The bounce ends a hair past 1, so the last step puts the marker on its place exactly.
				marker.setPosition(t < 1f ? new LatLng(target.latitude + 0.001 * (1 - interpolator.getInterpolation(t)),
						target.longitude) : target);
				if (t < 1f) {
					mHandler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void showMarker(TrailLocation location, MarkerKeypair mainPair) {
		getMap().animateCamera(CameraUpdateFactory.newLatLng(location.mLatLng));
		showList(TimelineAdapterBase.getLocationConstraint(location.mLocationKey));
	}

	@Override
	public void showMarkerBounds(LatLngBounds bounds, TrailLocation trail, MarkerKeypair mKeypair) {
		// Fitted like showAllMarker: full width, half the screen height.
		getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels * 50 / 100, 0));
		showList(TimelineAdapterBase.getHourConstraint(trail.mHourOfDay));
	}

	private void showList(CharSequence constraint) {
		mListView.setVisibility(View.VISIBLE);
		mAdapter.getFilter().filter(constraint);
	}

	/**
	 * The menu counts miles, so the metres are converted before the day's statistics go to it.
	 */
	@Override
	public void onTotalDistanceCalulated(double dist) {
		mCurrentResponse.mStats.mTotal_distance_travelled = (int) Math.round(dist * 0.000621371);
		mMenu.setData(mCurrentResponse.mStats, System.currentTimeMillis());
	}

	@Override
	public void onHourMapGenerated(ArrayList<ArrayList<Integer>> hourMap) {
		if (hourMap != null) {
			mTimebar.setData(hourMap);
		}
	}

	@Override
	public void onDateSlected(long dayStartTsp) {
		mSelectedTsp = dayStartTsp;
		mDateView.setText(TextGenUtil.getRelativeDate(dayStartTsp, mContext));
		mClock.setTime(dayStartTsp);
		mClock.startLoading();
		mTimebar.setData(null);
		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSelected(int hour, boolean userSelected) {
		requestShowLocationAtHour(hour);
	}

	/** -1 is the previous day, +1 the next; requestData refuses a future day. */
	@Override
	public void onTap(int where) {
		requestData(mSelectedTsp + where * DateUtils.DAY_IN_MILLIS, false);
	}

	/** False lets the map centre the marker and open its info window as well. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		requestShowLocationAtLocaton(marker);
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * The place's events as dots, with its city and event count. The user's own marker has no
	 * place and keeps the map's plain window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		MarkerKeypair pair = getMarkerKey(marker);
		if (pair == null) {
			return null;
		}
		View view = getLayoutInflater().inflate(R.layout.layout_infowindow, null);
		for (TrailLocation location : mTrailLocations) {
			if (location.mLocationKey == pair.mLocationKey && location.hasMarker()) {
				((DotView) view.findViewById(R.id.dotview_infowindow)).setData(location.mSnaps);
				((TextView) view.findViewById(R.id.tv_infowindow_venue)).setText(location.mSnaps.get(0).getLocation()
						.getCity());
				((TextView) view.findViewById(R.id.tv_infowindow_left)).setText(TextGenUtil.getLocmodeString(location.mSnaps
						.size()));
				break;
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headbar_back_button:
				mActionsContentView.toggleActions();
				break;
			case R.id.tvs_selected_date_display:
			case R.id.imb_action_diplay_container:
				startActivityForResult(CalendarGalleryActivity.getlaunchIntent(mContext).putExtra(
						CalendarGalleryActivity.EXTRA_TITLE, getString(R.string.time_machine)), REQUEST_CALENDAR);
				break;
			case R.id.clock_main:
				requestData(mSelectedTsp, true);
				break;
			default:
				// The list's window row: the list steps aside so the map under it takes touches.
				mListView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(mContext, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (mActionsContentView.isActionsShown()) {
			mActionsContentView.showContent();
		} else if (mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CALENDAR && resultCode == RESULT_OK) {
			requestData(data.getLongExtra(CalendarGalleryActivity.EXTRA_SELECTED_TSP, -1), false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
