package com.sytedor.fridaybase.utils;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of fridaybase.utils that the jobs rest on, through the program's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void thisPhoneIsActiveWhileTheServerHoldsItsUuid() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ReplacementServer server = DataLayerTest.start(app);
		try {
			DataLayerTest.signIn(app);
			final AccountsResponse prefs = new AccountsResponse();
			assertEquals(0, DataLayerTest.run(h -> UiController.getPreferencesFromCloud(app, prefs, h)));
			assertTrue(AppUtils.isUUIDSame(app));

			// The user's other phone makes itself the active device.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
			SignupResponse change = new SignupResponse();
			change.mUserName = DataLayerTest.EMAIL;
			change.mToken = AppUtils.getIdToken(app, change.mUserName);
			ApiFactory.changeUUID(app, change);
			assertTrue(change.mSuccess);
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");

			AppData.getLastSyncTimeStamps(app, new LastTimetampResponse());
			assertFalse(AppUtils.isUUIDSame(app));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aCrashReachesErrorcacheThroughTheInstalledHandler() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("t1 crash");
		});
		crash.start();
		crash.join();
		Cursor rows = app.getContentResolver().query(app.getContentUri(112), new String[] { "type", "value" },
				null, null, null);
		assertTrue(rows.moveToFirst());
		assertEquals(BaseConstants.AnalyticsBaseConstants.ERROR, rows.getInt(0));
		assertTrue(rows.getString(1).contains("t1 crash"));
		rows.close();
	}

	@Test
	public void dayStartIsLocalMidnightAtTheEdgesOfADay() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// 10 March 2024 there has 23 hours, 3 November 2024 has 25.
			for (LocalDate day : new LocalDate[] { LocalDate.of(2024, 3, 10), LocalDate.of(2024, 11, 3) }) {
				long start = day.atStartOfDay(ZoneId.of("America/New_York")).toInstant().toEpochMilli();
				long next = day.plusDays(1).atStartOfDay(ZoneId.of("America/New_York")).toInstant().toEpochMilli();
				assertEquals(start, AppUtils.DayStarttsp(start));
				assertEquals(start, AppUtils.DayStarttsp(next - 1));
				assertEquals(next, AppUtils.DayStarttsp(next));
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
