package com.sytedor.trail.service;

import com.sytedor.fridaybase.data.DataLayerTest;
import org.robolectric.util.ReflectionHelpers;
import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.location.PlacesUpdateService;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.sensors.LocationSensor;
import com.sytedor.fridaybase.sensors.SensorFactory;
import com.sytedor.stubserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Capture as the manifest joins it: boot starts TrailService, whose sensors fill tables 100 and 106. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
	public static final String EMAIL = "ann@example.com", AUTHORITY = "com.sytedor.trail.trailprovider";
	public static final Account ACCOUNT = new Account(EMAIL, "com.sytedor");

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ReplacementServer mServer;
	private ServiceController<TrailService> mCapture;

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
	}

	@After
	public void tearDown() {
		if (mCapture != null)
			mCapture.destroy();
		mServer.stop();
	}

	@Test
	public void bootStartsCaptureAndSchedulesOnlyWhenSignedIn() throws Exception {
		boot(mApp);
		assertNull(shadowOf(mApp).getNextStartedService());
		signIn(mApp);
		boot(mApp);
		assertEquals(TrailService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals(1, ContentResolver.getPeriodicSyncs(ACCOUNT, AUTHORITY).size());
		assertNotNull(shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void callInCallLogBecomesTimelineRow() throws Exception {
		signIn(mApp);
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		long now = System.currentTimeMillis();
		mApp.getContentResolver().insert(uri(mApp, 106), values("timestamp", now - 60000, "latitude", 12.5, "longitude", 77.25));
		mApp.getContentResolver().insert(uri(mApp, 103), values("timestamp", now - 60000, "state", 2));
		mCapture = startCapture(mApp);
		mApp.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values(CallLog.Calls.DATE, now, CallLog.Calls.TYPE, 2,
				CallLog.Calls.DURATION, 42, CallLog.Calls.NUMBER, "+15550100"));
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject call = snap(0);
		assertEquals("+15550100", call.getJSONArray("people").getJSONObject(0).getString("phone"));
		assertEquals(42, call.getJSONObject("data").getInt("duration"));
		assertEquals(2, call.getJSONObject("data").getInt("battery_state"));
		assertEquals(12.5, call.getJSONObject("location").getDouble("latitude"), 0.001);
	}

	@Test
	public void smsInContentSmsBecomesTimelineRow() throws Exception {
		signIn(mApp);
		Robolectric.setupContentProvider(TableProvider.class, "sms");
		mCapture = startCapture(mApp);
		mApp.getContentResolver().insert(Uri.parse("content://sms"), values("date", System.currentTimeMillis(), "type", 1,
				"address", "+15550102", "body", "Lunch at noon?"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lunch at noon?", snap(1).getJSONObject("data").getString("content"));
	}

	@Test
	public void playingTrackBecomesSongRow() throws Exception {
		signIn(mApp);
		mCapture = startCapture(mApp);
		mApp.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("id", 7L).putExtra("track", "So What")
				.putExtra("artist", "Miles Davis").putExtra("album", "Kind of Blue").putExtra("playing", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("So What", snap(2).getJSONObject("data").getString("track"));
	}

	@Test
	public void chargerAndAirplaneModeLeaveRowsAndLaterCallIsCharging() throws Exception {
		signIn(mApp);
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		mCapture = startCapture(mApp);
		mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_CHARGING));
		mApp.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		shadowOf(Looper.getMainLooper()).idle();
		Cursor event = mApp.getContentResolver().query(uri(mApp, 104), new String[] { "event" }, null, null, null);
		assertTrue(event.moveToFirst());
		assertEquals(11, event.getInt(0));
		mApp.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values(CallLog.Calls.DATE, System.currentTimeMillis() + 1000,
				CallLog.Calls.TYPE, 2, CallLog.Calls.DURATION, 42, CallLog.Calls.NUMBER, "+15550100"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, snap(0).getJSONObject("data").getInt("battery_state"));
	}

	@Test
	public void newFixBecomesPlaceRowOnceAndLongMoveAsksSync() throws Exception {
		signIn(mApp);
		mCapture = startCapture(mApp);
		double[] longitudes = { 77.59, 77.59, 77.62 };
		int[] rows = { 1, 1, 2 };
		for (int i = 0; i < 3; i++) {
			int syncs = ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests;
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(12.97);
			fix.setLongitude(longitudes[i]);
			fix.setTime(System.currentTimeMillis() + i * 3600000L);
			fix.setElapsedRealtimeNanos(i * 3600000000000L);
			shadowOf(locations(mApp)).simulateLocation(fix);
			assertEquals(1, runStartedServices(mApp));
			assertEquals(rows[i], count(mApp, 106));
			// Only the move of about 3 km asks for a sync.
			assertEquals(i == 2 ? syncs + 1 : syncs, ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests);
		}
	}

	@Test
	public void inVehicleActivityMovesFixesToGpsAtNextRegistration() throws Exception {
		signIn(mApp);
		mCapture = startCapture(mApp);
		assertTrue(shadowOf(locations(mApp)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Intent detected = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, DetectedActivity.IN_VEHICLE);
		final ServiceController<?> recognition = Robolectric.buildService(
				LocationSensor.ActivityRecognitionIntentService.class, detected).create().startCommand(0, 1);
		waitFor(() -> shadowOf(recognition.get()).getStopSelfId() == 1);
		mApp.sendBroadcast(new Intent("com.sytedor.friday.wifi.CHANGE"));
		runStartedServices(mApp);
		assertEquals(600000, shadowOf(locations(mApp)).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
	}

	@Test
	public void callAndGpsSettingsOffStopTheirSensors() throws Exception {
		signIn(mApp);
		mCapture = startCapture(mApp);
		assertFalse(shadowOf(mApp.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
		assertFalse(shadowOf(locations(mApp)).getLocationUpdateListeners().isEmpty());
		PreferenceServer.getInstance(mApp).addPreference("CallServ", 0);
		PreferenceServer.getInstance(mApp).addPreference("GPSServ", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(mApp.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
		assertTrue(shadowOf(locations(mApp)).getLocationUpdateListeners().isEmpty());
		// A later Wi-Fi change does not start them again.
		mApp.sendBroadcast(new Intent(BaseConstants.ActivityRecognitionBaseConstants.CHECK_WIFI));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(locations(mApp)).getLocationUpdateListeners().isEmpty());
	}

	/** The one queued timeline object of the snap type. */
	private JSONObject snap(int type) throws Exception {
		Cursor row = mApp.getContentResolver().query(uri(mApp, 100), new String[] { "object" }, "snap_type = " + type, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		return new JSONObject(row.getString(0));
	}

	// Shared with SyncJobsTest.

	/** The app's singletons outlive a Robolectric test, so they are dropped before the server starts. */
	public static ReplacementServer startServer() throws Exception {
		ReflectionHelpers.setStaticField(SensorFactory.class, "mInstance", null);
		return DataLayerTest.start(RuntimeEnvironment.getApplication());
	}

	/** Signs up through the app's call, as LoginActivity does, with the sensors chosen. */
	public static void signIn(Context app) {
		final int[] result = { -1 };
		SignupResponse response = new SignupResponse();
		response.mUserName = EMAIL;
		response.mOneTimeToken = "one-time-code";
		UiController.signIn(app, response, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		});
		waitFor(() -> result[0] != -1);
		assertEquals(4, result[0]);
		PreferenceServer.getInstance(app).addPreference("firstsync", 1);
	}

	static void boot(Context app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Boots, and runs the service boot started: in the foreground, its sensors connected. */
	static ServiceController<TrailService> startCapture(Application app) {
		boot(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrailService.class.getName(), started.getComponent().getClassName());
		ServiceController<TrailService> service = Robolectric.buildService(TrailService.class, started).create()
				.startCommand(0, 1);
		assertTrue(shadowOf(service.get()).getLastForegroundNotificationId() > 0);
		runStartedServices(app);
		return service;
	}

	/** Runs each started PlacesUpdateService intent to its end. */
	static int runStartedServices(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		int run = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; run++) {
			assertEquals(PlacesUpdateService.class.getName(), intent.getComponent().getClassName());
			final ServiceController<PlacesUpdateService> places = Robolectric.buildService(PlacesUpdateService.class,
					intent).create().startCommand(0, 1);
			waitFor(() -> shadowOf(places.get()).getStopSelfId() == 1);
			places.destroy();
		}
		return run;
	}

	static LocationManager locations(Context app) {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Uri uri(Context app, int table) {
		return ((BaseApplication) app.getApplicationContext()).getContentUri(table);
	}

	public static int count(Context app, int table) {
		Cursor cursor = app.getContentResolver().query(uri(app, table), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value instanceof Number)
				values.put((String) pairs[i], value instanceof Double ? (Double) value : ((Number) value).longValue());
			else
				values.put((String) pairs[i], (String) value);
		}
		return values;
	}

	/** A device provider (call log, SMS, media store): one table, typed from the first row inserted. */
	public static class TableProvider extends ContentProvider {
		private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
			for (String key : values.keySet())
				columns.append(", ").append(key).append(values.get(key) instanceof String ? " TEXT" : " NUMERIC");
			mDb.execSQL("CREATE TABLE IF NOT EXISTS t(" + columns + ")");
			long id = mDb.insert("t", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return mDb.query("t", projection, selection, args, null, null, order);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
