package com.sytedor.trail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Statistics;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.bases.TrailLocation.TransportMode;
import com.sytedor.trail.data.TrailData;
import com.sytedor.trail.data.TrailUiController;
import com.sytedor.trail.ui.LoginActivity;
import com.sytedor.trail.utils.ResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's foundations: TrailsApplication's provider URIs, and a day's trail as TrailData reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {
	public static final String EMAIL = "walker@example.com";
	public static final long DAY = 86400000L;

	ReplacementServer mServer;

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void providerKeepsRowsUnderTheAppsUris() {
		TrailsApplication app = (TrailsApplication) RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		assertFalse(app.isSignedIn());
		signIn(app);
		assertTrue(app.isSignedIn());
		assertEquals(EMAIL, app.getPrimaryEmail());

		// A fix stored again under its timestamp replaces the first.
		Uri location = app.getContentUri(BaseProvider.LOCATION);
		resolver.insert(location, fix(1000, 1, 2));
		resolver.insert(location, fix(1000, 3, 4));
		resolver.insert(location, fix(2000, 5, 6));
		Cursor c = resolver.query(location, new String[] { "latitude" }, "timestamp = ?", new String[] { "1000" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(3, c.getDouble(0), 0);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(app.getContentType(BaseProvider.LOCATION), resolver.getType(location));
		assertEquals(1, resolver.delete(location, "timestamp < ?", new String[] { "2000" }));
		// The dialer's marked query is a whole statement whose placeholders take the arguments.
		c = resolver.query(app.getContentUri(BaseProvider.DIALER_LOGS), new String[] { "custom_location_search" },
				"SELECT latitude FROM location WHERE timestamp = ?", new String[] { "2000" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(5, c.getDouble(0), 0);
		c.close();

		// Every table the app reaches exists in the trail package's database.
		for (int id = BaseProvider.TIMELINE; id <= BaseProvider.NOTIFICATION; id++) {
			if (app.getContentType(id) != null && id != BaseProvider.DIALER_LOGS)
				resolver.query(app.getContentUri(id), null, null, null, null).close();
		}
	}

	@Test
	public void dayTrailMergesPlacesSplitsEventsAndTellsModes() throws Exception {
		TrailsApplication app = (TrailsApplication) RuntimeEnvironment.getApplication();
		mServer = startSignedInDay(app);
		long day = yesterday();
		LocationResponse response = new LocationResponse(day, day + DAY, true);
		response.mStats = new Statistics();
		assertEquals(ResultListener.ACTION_SHOW, load(response));

		ArrayList<TrailLocation> places = TrailData.getInstance().getLocations();
		assertEquals(3, places.size());
		assertEquals(2, places.get(0).mSnaps.size()); // call and sms 17 m apart
		assertEquals(1, places.get(1).mSnaps.size());
		assertEquals(0, places.get(2).mSnaps.size()); // a bare fix
		assertEquals(1, TrailData.getInstance().mLocationlessEvents.size());
		assertEquals(TransportMode.ROAD, places.get(0).getDepartureMode());
		assertEquals(TransportMode.ROAD, places.get(1).getArrivalMode());
		assertEquals(TransportMode.AIR, places.get(1).getDepartureMode());
		assertEquals(TransportMode.AIR, places.get(2).getArrivalMode());

		// The seek list: every event in time order, located ones under their place's key.
		ArrayList<TrailLocation> seek = TrailData.getInstance().mTrailSeek;
		assertEquals(4, seek.size());
		assertEquals(3, TrailData.mTotalSnapsWithLocations);
		assertEquals(1, TrailData.mTotalSnapsWithOutLocations);
		assertEquals(places.get(0).mLocationKey, seek.get(1).mLocationKey);
		assertNull(seek.get(2).mLatLng);
		assertEquals(places.get(1).mLocationKey, seek.get(3).mLocationKey);
		assertEquals(10, seek.get(3).mHourOfDay);
		assertEquals(4, response.mStats.mEvent_count);
		assertEquals(3, response.mStats.mPlaces_count);

		// A past day is kept in the trail cache and read back from it without the server.
		mServer.stop();
		mServer = null;
		LocationResponse again = new LocationResponse(day, day + DAY, true);
		assertEquals(ResultListener.ACTION_SHOW, load(again));
		assertTrue(again.mFoundInCache);
		assertEquals(3, TrailData.getInstance().getLocations().size());
	}

	@Test
	public void logoutClearsTheUserAndReopensSignIn() throws Exception {
		TrailsApplication app = (TrailsApplication) RuntimeEnvironment.getApplication();
		signIn(app);
		app.logout(); // what TrailBaseActivity does on the server's 403
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(app.getDatabasePath("dbFridayStore").exists());
		// The provider still reads the removed database, so the sign-in screen needs a new process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Requests the day as TrailBaseActivity does and waits for the action it is given. */
	private static int load(LocationResponse response) throws InterruptedException {
		final int[] action = { 0 };
		TrailUiController.getTrailsLocation(RuntimeEnvironment.getApplication(), response, new ResultListener() {
			@Override
			public void onResult(LocationResponse r, int cmd) {
				action[0] = cmd;
			}
		});
		for (int i = 0; i < 200 && action[0] == 0; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return action[0];
	}

	/** The signed-in state as the app keeps it: the primary account row. */
	public static void signIn(TrailsApplication app) {
		ContentValues account = new ContentValues();
		account.put("account", EMAIL);
		account.put("name", "walker");
		app.getContentResolver().insert(app.getContentUri(BaseProvider.PRIMARY_ACCOUNT), account);
	}

	/**
	 * Starts the server, signs the user up there and in the app, and pushes yesterday through the bulk
	 * upload: a call and an sms at one place, a song without a place, a call 2 km on, and a fix 840 km
	 * away an hour later.
	 */
	public static ReplacementServer startSignedInDay(TrailsApplication app) throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + server.getPort();
		call("GET", "/api/gplusunioauth/?code=1&", null);
		signIn(app);
		call("POST", "/api/timeline/all/?", "{\"Call\":[" + snap(0, at(9, 0), 12.9716) + "," + snap(0, at(10, 0), 12.99)
				+ "],\"Sms\":[" + snap(1, at(9, 10), 12.97175) + "],\"Song\":[" + snap(2, at(9, 20), 0)
				+ "],\"Travelog\":[{\"timestamp\":" + at(11, 0) + ",\"latitude\":19.076,\"longitude\":72.8777}]}");
		return server;
	}

	private static long yesterday() {
		return AppUtils.DayStarttsp(System.currentTimeMillis() - DAY);
	}

	private static long at(int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(yesterday());
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time.getTimeInMillis();
	}

	/** An event pushed as the app queues it; latitude 0 leaves the place out. */
	private static String snap(int type, long ts, double latitude) {
		return "{\"type\":" + type + ",\"data\":{\"timestamp\":" + ts + ",\"type\":2,\"duration\":60},\"people\":[{\"name\":\"Ann\",\"phone\":\"+15550001\"}]"
				+ (latitude == 0 ? "}" : ",\"location\":{\"latitude\":" + latitude + ",\"longitude\":77.5946}}");
	}

	private static void call(String method, String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(CloudRestClient.sServerOverride + path + "email="
				+ URLEncoder.encode(EMAIL, "UTF-8") + "&id_token=" + URLEncoder.encode(ReplacementServer.TOKEN_PREFIX + EMAIL, "UTF-8"))
				.openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	private static ContentValues fix(long ts, double latitude, double longitude) {
		ContentValues v = new ContentValues();
		v.put("timestamp", ts);
		v.put("latitude", latitude);
		v.put("longitude", longitude);
		return v;
	}
}
