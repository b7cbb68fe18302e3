package com.sytedor.trail.ui;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.synctocloud.SyncToCloud;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.service.TrailService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (jobs 9-13, 15) with the replacement server holding a day the app itself uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TrailScreenTest {
	static final String EMAIL = "walker@example.com";
	static final LatLng A = new LatLng(12.9716, 77.5946), B = new LatLng(12.9352, 77.6245),
			C = new LatLng(12.9800, 77.6400), D = new LatLng(13.0100, 77.5500);

	ReplacementServer mServer;
	TrailsApplication mApp;

	@Before
	public void setUp() throws Exception {
		mApp = (TrailsApplication) RuntimeEnvironment.getApplication();
		mServer = DataLayerTest.start(mApp);
		// Signs up through the app's own sign-in call, which also writes the primaryaccount row.
		SignupResponse signup = new SignupResponse();
		signup.mUserName = EMAIL;
		signup.mOneTimeToken = "one-time-code";
		final int[] what = { -1 };
		UiController.signIn(mApp, signup, new Handler(Looper.getMainLooper(), msg -> {
			what[0] = msg.what;
			return true;
		}));
		waitFor(() -> what[0] != -1);
		assertEquals(4, what[0]);
	}

	@After
	public void tearDown() {
		CloudRestClient.sServerOverride = null;
		mServer.stop();
	}

	@Test
	public void dayShowsRouteMarkersAndFirstHour() throws Exception {
		TrailActivity activity = startWithDay();
		GoogleMap map = activity.getMap();
		List<LatLng> places = new ArrayList<LatLng>();
		for (Marker m : map.getMarkers())
			places.add(m.getPosition());
		assertEquals(3, places.size());
		assertTrue(places.contains(A) && places.contains(B) && places.contains(C));
		// The morning fix, A, the fix on the way, B and C: four points, three legs.
		assertEquals(3, map.getPolylines().size());
		assertEquals(hours(9, 9), listedHours(activity));
	}

	@Test
	public void hourTapOnTimebarFiltersList() throws Exception {
		TrailActivity activity = startWithDay();
		View timebar = activity.findViewById(R.id.timebar);
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		float hourWidth = (timebar.getWidth() - screen) / 24f;
		tap(timebar, screen / 2 + 11.5f * hourWidth);
		waitFor(() -> hours(11).equals(listedHours(activity)));
	}

	@Test
	public void markerTapFiltersListByPlace() throws Exception {
		TrailActivity activity = startWithDay();
		Marker atC = null;
		for (Marker m : activity.getMap().getMarkers())
			if (m.getPosition().equals(C))
				atC = m;
		assertNotNull(activity.getMap().click(atC));
		waitFor(() -> hours(14).equals(listedHours(activity)));
	}

	@Test
	public void timebarLeftTapLoadsPreviousDay() throws Exception {
		TrailActivity activity = startWithDay();
		tap(activity.findViewById(R.id.timebar), 1);
		waitFor(() -> activity.getMap().getMarkers().size() == 1 && activity.getMap().getMarkers().get(0).getPosition().equals(D));
		assertEquals(hours(20), listedHours(activity));
	}

	@Test
	public void clockPullAsksSyncAndReloadsDay() throws Exception {
		TrailActivity activity = startWithDay();
		Robolectric.buildService(TrailService.class).create();
		View clock = activity.findViewById(R.id.clock_main);
		long now = SystemClock.uptimeMillis();
		clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 0, 0));
		clock.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, clock.getWidth() * 2, 0));
		clock.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, clock.getWidth() * 2, 0));
		assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowContentResolver.getStatus(new Account(EMAIL, "com.sytedor"), "com.sytedor.trail.trailprovider", true)
				.syncRequests);
	}

	@Test
	public void calendarRefusesFutureDate() throws Exception {
		TrailActivity activity = startWithDay();
		activity.findViewById(R.id.tvs_selected_date_display).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		CalendarGalleryActivity calendar = Robolectric.buildActivity(CalendarGalleryActivity.class, intent).setup().get();
		((Gallery) calendar.findViewById(R.id.CalGalleryYear)).setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Gallery days = (Gallery) calendar.findViewById(R.id.CalGalleryDate);
		days.performItemClick(null, 0, days.getItemIdAtPosition(0));
		assertEquals(calendar.getString(R.string.calendar_invalid_date), ShadowToast.getTextOfLatestToast());
		assertFalse(calendar.isFinishing());
	}

	@Test
	public void calendarOpensWithShortTitle() {
		Intent intent = CalendarGalleryActivity.getlaunchIntent(mApp).putExtra(CalendarGalleryActivity.EXTRA_TITLE, "Day");
		CalendarGalleryActivity calendar = Robolectric.buildActivity(CalendarGalleryActivity.class, intent).setup().get();
		assertEquals("Day", ((TextView) calendar.findViewById(R.id.calender_title)).getText().toString());
	}

	@Test
	public void emptyDayShowsMessageAndGpsPosition() throws Exception {
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(D.latitude);
		fix.setLongitude(D.longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
		TrailActivity activity = Robolectric.buildActivity(TrailActivity.class).setup().get();
		View error = activity.findViewById(R.id.rel_error_display_container);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_content), ((TextView) activity.findViewById(R.id.tv_message)).getText()
				.toString());
		assertEquals(1, activity.getMap().getMarkers().size());
		assertEquals(D, activity.getMap().getMarkers().get(0).getPosition());
		assertEquals(D, activity.getMap().getCameraPosition().target);
		assertTrue(listedHours(activity).isEmpty());
		// The menu's map of the fix comes through the server setting too.
		ImageView menuMap = (ImageView) activity.findViewById(R.id.iv_menu_map);
		waitFor(() -> menuMap.getDrawable() != null);
	}

	/**
	 * Queues today's and yesterday's fixes and events as the sensors do, uploads them with the
	 * app's bulk sync and starts the screen.
	 */
	private TrailActivity startWithDay() throws Exception {
		fix(at(0, 9, 0), A);
		snap(at(0, 9, 5), 0, A, "{\"type\":1,\"duration\":60}");
		snap(at(0, 9, 30), 1, A, "{\"type\":2,\"content\":\"On my way\"}");
		fix(at(0, 10, 30), new LatLng(12.9500, 77.6100));
		snap(at(0, 11, 10), 0, B, "{\"type\":2,\"duration\":120}");
		snap(at(0, 14, 20), 2, C, "{\"track\":\"Song\",\"artist\":\"Band\",\"album\":\"Album\"}");
		snap(at(-1, 20, 0), 0, D, "{\"type\":3,\"duration\":0}");
		PushResponse push = new PushResponse();
		new SyncToCloud(mApp).startSync(new HashMap<String, Long>(), push);
		assertTrue(push.mSuccess);
		TrailActivity activity = Robolectric.buildActivity(TrailActivity.class).setup().get();
		waitFor(() -> activity.getMap().getMarkers().size() == 3 && listedHours(activity).size() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the markers' drop
		return activity;
	}

	private void fix(long ts, LatLng at) {
		ContentValues row = new ContentValues();
		row.put("timestamp", ts);
		row.put("latitude", at.latitude);
		row.put("longitude", at.longitude);
		mApp.getContentResolver().insert(mApp.getContentUri(106), row);
	}

	private void snap(long ts, int type, LatLng at, String data) throws Exception {
		JSONObject snap = new JSONObject().put("type", type).put("data", new JSONObject(data).put("timestamp", ts))
				.put("location", new JSONObject().put("latitude", at.latitude).put("longitude", at.longitude));
		if (type != 2)
			snap.put("people", new JSONArray().put(new JSONObject().put("name", "Alice").put("phone", "+15550100")));
		ContentValues row = new ContentValues();
		row.put("timestamp", ts);
		row.put("snap_type", type);
		row.put("object", snap.toString());
		mApp.getContentResolver().insert(mApp.getContentUri(100), row);
	}

	private static long at(int dayOffset, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** The hours of the events the list shows, between its window row and its footer. */
	private static List<Integer> listedHours(TrailActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.timeline_list)).getAdapter();
		List<Integer> hours = new ArrayList<Integer>();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(((WrapperBase) adapter.getItem(i)).getDate());
			hours.add(cal.get(Calendar.HOUR_OF_DAY));
		}
		return hours;
	}

	private static List<Integer> hours(Integer... hours) {
		return Arrays.asList(hours);
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Idles the main looper until the condition holds, for up to 10 s (the code works on plain threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
		}
		fail("timed out");
	}
}
