package com.sytedor.trail.service;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.ui.LoginActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.sytedor.trail.service.CaptureJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What asks for a sync besides boot and the charger: Wi-Fi, the daily alarm, SYNC_NOW; and the service's notification. */
@RunWith(RobolectricTestRunner.class)
public class SyncTriggerJobsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ReplacementServer mServer;
	private ServiceController<TrailService> mCapture;

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
		signIn(mApp);
	}

	@After
	public void tearDown() {
		if (mCapture != null)
			mCapture.destroy();
		mServer.stop();
	}

	private static int syncs() {
		return ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests;
	}

	private void network(int type) {
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiStartsCaptureAndAsksSyncMobileDoesNot() {
		int before = syncs();
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals(before, syncs());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(TrailService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals(before + 1, syncs());
	}

	@Test
	public void dailyAlarmSetAtBootAsksSync() throws Exception {
		boot(mApp);
		int before = syncs();
		shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, syncs());
	}

	@Test
	public void syncNowToRunningCaptureAsksSync() throws Exception {
		mCapture = startCapture(mApp);
		int before = syncs();
		// Another app's SYNC_NOW is not taken.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(mApp.getPackageManager()).installPackage(other);
		mApp.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(BaseConstants.BroadCastIntentBaseConstants.SYNC_NOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, syncs());
		mApp.sendBroadcast(new Intent(BaseConstants.BroadCastIntentBaseConstants.SYNC_NOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, syncs());
	}

	@Test
	public void captureShowsOngoingNotificationThatOpensTheApp() {
		mCapture = startCapture(mApp);
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(BaseConstants.NoteConstants.NOTIFICATION_ID_TRAIL);
		assertTrue(shadowOf(shown).isOngoing());
		assertEquals(LoginActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
