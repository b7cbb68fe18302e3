package com.sytedor.fridaybase.data;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants.DigestConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.MenuResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.DigestCall;
import com.sytedor.fridaybase.utils.DigestEvents;
import com.sytedor.fridaybase.utils.DigestGraph;
import com.sytedor.stubserver.ReplacementServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's data calls, through UiController as the program joins them, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	public static final String EMAIL = "ann@example.com";
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private Application mApp;
	private ReplacementServer mServer;
	/** Local midnight two days ago: calls at 9 h and 10 h that day, one the next day at 9 h. */
	private long mDay;

	public interface Call {
		void run(Handler handler);
	}

	/**
	 * Now, or five minutes into the current hour when it is earlier, so that events written a few
	 * minutes before it share its hour and day, which the timeline opens on, whatever the clock says.
	 */
	public static long now() {
		Calendar hour = Calendar.getInstance();
		long now = hour.getTimeInMillis();
		hour.set(Calendar.MINUTE, 5);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		return Math.max(now, hour.getTimeInMillis());
	}

	/** A fresh process: the preference singletons keep no earlier test's context. */
	public static ReplacementServer start(Application app) throws Exception {
		ReflectionHelpers.setStaticField(PreferenceServer.class, "mInstance", null);
		ReflectionHelpers.setStaticField(PreferenceLocal.class, "mInstance", null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		ReplacementServer server = ReplacementServer.start(0);
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	/** Runs a UiController call and returns the first message its handler gets (10 s at most). */
	public static int run(Call call) throws InterruptedException {
		final AtomicInteger what = new AtomicInteger(-1);
		call.run(new Handler(Looper.getMainLooper(), msg -> {
			what.compareAndSet(-1, msg.what);
			return true;
		}));
		for (int i = 0; i < 1000 && what.get() == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return what.get();
	}

	/** Signs up as a new user, as LoginActivity does; the app then holds the primaryaccount row. */
	public static void signIn(Context context) throws InterruptedException {
		final SignupResponse r = new SignupResponse();
		r.mUserName = EMAIL;
		r.mOneTimeToken = "one-time-code";
		r.mSelectedServices = "contacts";
		assertEquals(4, run(h -> UiController.signIn(context, r, h)));
	}

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mServer = start(mApp);
		AppData.clearAllData();
		mDay = AppUtils.DayStarttsp(System.currentTimeMillis()) - 2 * DAY;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void pushCalls() throws Exception {
		signIn(mApp);
		long[] at = { mDay + 9 * HOUR, mDay + 10 * HOUR, mDay + DAY + 9 * HOUR };
		String[] to = { "5550001", "5550001", "5550002" };
		for (int i = 0; i < at.length; i++) {
			CallSnap call = new CallSnap(at[i]);
			call.setCalltype(CallSnap.OUTGOING);
			call.setDuration(60);
			call.setPhoneNumber(to[i]);
			call.writeChanges(mApp);
		}
		// Pushes the timeline table (SyncToCloud), then pulls the "all" timeline.
		assertEquals(0, run(h -> UiController.pushAndGetAllFromCloud(mApp, h)));
	}

	private TimelineResponse search(String value, long from, long to) {
		assertTrue(AppData.addFilter(new QueryFilter(QueryFilter.FILTER_TIMESTAMP, value, -1, from, to, value, false, value)));
		return all(value);
	}

	private static TimelineResponse all(String value) {
		TimelineResponse r = new TimelineResponse();
		r.mFilter = value;
		r.mFilterCacheWrite = AppData.getActualFilter(value, false);
		r.mCountNeeded = true;
		r.mFromCloud = true;
		return r;
	}

	@Test
	public void searchInATimeRangeFindsWhatWasPushed() throws Exception {
		pushCalls();
		final TimelineResponse r = search("day", mDay, mDay + DAY - 1);
		assertEquals(0, run(h -> UiController.getFromCloud(mApp, r, h)));
		JSONArray groups = r.mResult.getJSONArray("timeline");
		assertEquals(1, groups.length());
		assertEquals(2, groups.getJSONObject(0).getJSONArray("content").length());
		assertEquals(2, r.mResult.getJSONObject("statistics").getJSONObject("count").getInt("call"));

		// The statistics were cached under the filter key, and the menu counts read them.
		final MenuResponse menu = new MenuResponse();
		menu.mKey = r.mFilterCacheWrite;
		assertEquals(0, run(h -> UiController.getMenuDetailsFromDb(mApp, menu, h)));
		assertEquals(Long.valueOf(2), menu.mAllCount.get("callcount"));

		// A range with nothing in it: the server's 213, which the caller reports as 3.
		AppData.removeFilter();
		final TimelineResponse empty = search("old", mDay - 9 * DAY, mDay - 8 * DAY);
		assertEquals(3, run(h -> UiController.getFromCloud(mApp, empty, h)));
	}

	@Test
	public void myDayDigestAndSuggestions() throws Exception {
		pushCalls();
		final SparseArray<DigestEvents> digest = new SparseArray<DigestEvents>();
		final DigestResponse r = new DigestResponse();
		r.mStartTs = mDay;
		r.mEndTs = mDay + DAY;
		assertEquals(0, run(h -> UiController.getDigest(mApp, digest, r, h)));
		assertEquals(2, ((DigestGraph) digest.get(DigestConstants.GRAPH)).mCallCount);
		DigestCall top = (DigestCall) digest.get(DigestConstants.CALL);
		assertEquals("5550001", top.mPhoneNumber);
		assertEquals(2, top.mCount);

		final SparseArray<ArrayList<DigestEvents>> suggestions = new SparseArray<ArrayList<DigestEvents>>();
		final DigestResponse s = new DigestResponse();
		assertEquals(0, run(h -> UiController.getSuggestion(mApp, suggestions, s, h)));
		DigestCall first = (DigestCall) suggestions.get(DigestConstants.CALL).get(0);
		assertEquals("5550001", first.mPhoneNumber);
		assertEquals(1.0, first.mAccuracy, 0);
	}

	@Test
	public void errorPathsTheCallersBranchOn() throws Exception {
		// Signed out: 403, set before any request (this server would answer one with 401).
		final TimelineResponse signedOut = all("all");
		assertEquals(1, run(h -> UiController.getFromCloud(mApp, signedOut, h)));
		assertEquals(403, signedOut.mResponseCode);

		signIn(mApp);
		// No network: 1001, which the messages call an I/O error.
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final TimelineResponse offline = all("all");
		assertEquals(1, run(h -> UiController.getFromCloud(mApp, offline, h)));
		assertEquals(1001, offline.mResponseCode);
		assertEquals(mApp.getString(R.string.io_error), offline.getMessage(mApp));
		shadowOf(cm).setActiveNetworkInfo(online);

		// The server no longer knows the user: it refuses with 401.
		mServer.stop();
		mServer = start(mApp);
		final TimelineResponse refused = all("all");
		assertEquals(1, run(h -> UiController.getFromCloud(mApp, refused, h)));
		assertEquals(401, refused.mResponseCode);
		assertEquals(mApp.getString(R.string.forbidden), refused.getMessage(mApp));
	}
}
