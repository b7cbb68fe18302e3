package com.sytedor.trail.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.sync.SyncLoginSubActivity;
import com.sytedor.fridaybase.ui.SignupServicesActivity;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.service.TrailService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: the launcher's routing, sign-in and sign-up, the sensor choice, the active device. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	static final String EMAIL = "ann@example.com";
	ReplacementServer mServer;
	TrailsApplication mApp;

	@Before
	public void setUp() throws Exception {
		mApp = (TrailsApplication) RuntimeEnvironment.getApplication();
		mServer = DataLayerTest.start(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Signs EMAIL up on the server with a one-time code, from another phone. */
	void serverUser() throws Exception {
		new URL(CloudRestClient.sServerOverride + "/api/gplusunioauth/?email=" + EMAIL + "&id_token=stub-token:" + EMAIL
				+ "&code=c&scope=googleplus&UUID=another-phone").openStream().close();
	}

	/** The user on the server, and this phone signed in as the app stores it. */
	void signedIn() throws Exception {
		serverUser();
		ContentValues cv = new ContentValues();
		cv.put("account", EMAIL);
		mApp.getContentResolver().insert(mApp.getContentUri(108), cv);
	}

	/** The manifest's launcher activity, started as the launcher starts it. */
	Activity launch(Intent intent) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
		ResolveInfo launcher = mApp.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent == null ? main : intent.setClass(mApp, type)).setup().get();
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
		}
	}

	Intent nextActivity() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void launcherRoutesBySignInSensorsAndActiveDevice() throws Exception {
		Activity a = launch(null);
		assertTrue(shown(a, R.id.btn_login_splash_signinGoogle));
		assertNull(nextActivity());

		signedIn();
		assertEquals(SelectSensorActivity.class.getName(), nextOf(launch(null)));
		assertNull(shadowOf(mApp).getNextStartedService());

		PreferenceServer.getInstance(mApp).addPreference("firstsync", 1);
		assertEquals(TrailActivity.class.getName(), nextOf(launch(null)));
		assertEquals(TrailService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		PreferenceServer.getInstance(mApp).addPreference("UUID", "another-phone");
		assertEquals(TrailActivity.class.getName(), nextOf(launch(null)));
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	String nextOf(Activity a) {
		assertTrue(a.isFinishing());
		return nextActivity().getComponent().getClassName();
	}

	/** Taps sign-in and picks EMAIL in the account chooser. */
	Activity pickAccount() throws Exception {
		Activity login = launch(null);
		login.findViewById(R.id.btn_login_splash_signinGoogle).performClick();
		ShadowActivity shadow = shadowOf(login);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
		return login;
	}

	/** Waits for the sign-in to route to next, with the account synced periodically and daily and its Google account listed. */
	void awaitSignedIn(final Activity login, Class<?> next) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				Cursor google = mApp.getContentResolver().query(mApp.getContentUri(107), null, "account_id = ?", new String[] { EMAIL }, null);
				boolean listed = google.getCount() == 1;
				google.close();
				return login.isFinishing() && listed;
			}
		});
		assertEquals(next.getName(), nextActivity().getComponent().getClassName());
		assertTrue(mApp.isSignedIn());
		Account account = AccountManager.get(mApp).getAccountsByType("com.sytedor")[0];
		assertEquals(EMAIL, account.name);
		assertEquals(3600, ContentResolver.getPeriodicSyncs(account, mApp.getAuthority()).get(0).period);
		ScheduledAlarm daily = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals("com.sytedor.fridaybase.dailysync", shadowOf(daily.operation).getSavedIntent().getAction());
	}

	@Test
	public void newUserChoosesServicesAndSignsUp() throws Exception {
		final LoginActivity login = (LoginActivity) pickAccount();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult services = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SignupServicesActivity.class.getName(), services.intent.getComponent().getClassName());
		Activity choice = Robolectric.buildActivity(SignupServicesActivity.class, services.intent).setup().get();
		choice.findViewById(com.sytedor.fridaybase.R.id.rel_signup_services_mails).performClick();
		choice.findViewById(com.sytedor.fridaybase.R.id.btn_signup_services).performClick();
		shadowOf(login).receiveResult(services.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		awaitSignedIn(login, SelectSensorActivity.class);
		assertEquals("googleplus,contacts,calendar", login.mResponse.mSelectedServices);
	}

	@Test
	public void signInFailureShowsRetry() throws Exception {
		mServer.stop();
		final Activity login = pickAccount();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(login, R.id.btn_login_splash_error);
			}
		});
		assertFalse(mApp.isSignedIn());
		login.findViewById(R.id.btn_login_splash_error).performClick();
		assertEquals(2025, shadowOf(login).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void sensorChoiceIsSavedAndCaptureStarts() throws Exception {
		signedIn();
		Activity sensors = Robolectric.buildActivity(SelectSensorActivity.class, SelectSensorActivity.getlaunchIntent(mApp, 5L)).setup().get();
		View call = sensors.findViewById(R.id.rel_select_sensor_call);
		call.setPressed(true);
		call.performClick();
		sensors.findViewById(R.id.btn_headbar_navigation_back_with_text_button).performClick();
		PreferenceServer prefs = PreferenceServer.getInstance(mApp);
		assertEquals(0, prefs.getInt("CallServ", 1));
		assertEquals(1, prefs.getInt("TxtServ", 1));
		assertEquals(1, prefs.getInt("firstsync", 0));
		Intent svc = shadowOf(mApp).getNextStartedService();
		assertEquals(TrailService.class.getName(), svc.getComponent().getClassName());
		Robolectric.buildService(TrailService.class, svc).create().startCommand(0, 1);
		Intent back = nextActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(TrailActivity.class.getName(), nextOf(launch(back)));
	}

	@Test
	public void userOfAnotherPhoneSignsInReadOnlyAndMakesThisPhoneActive() throws Exception {
		serverUser();
		awaitSignedIn(pickAccount(), TrailActivity.class);
		assertNull(shadowOf(mApp).getNextStartedService());
		final Activity change = Robolectric.buildActivity(ChangeActiveDeviceActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_positive).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The change wipes local data; the callers then end the process.
				return change.isFinishing() && !mApp.getDatabasePath("dbFridayStore").exists();
			}
		});
		assertEquals(4002, shadowOf(change).getResultCode());
		InputStream in = new URL(CloudRestClient.sServerOverride + "/api/user/preference/?email=" + EMAIL
				+ "&id_token=stub-token:" + EMAIL).openStream();
		String prefs = new Scanner(in).useDelimiter("\\A").next();
		in.close();
		assertTrue(prefs, prefs.contains("phone-1"));
	}

	@Test
	public void authenticatorLeadsToSyncReSignIn() throws Exception {
		signedIn();
		// The caller is the system's AccountManagerService, which holds this permission.
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(mApp.getPackageName());
		ResolveInfo info = mApp.getPackageManager().queryIntentServices(bind, 0).get(0);
		Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), bind).create().get();
		final Bundle[] result = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).confirmCredentials(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) {
				result[0] = value;
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
			}
		}, new Account(EMAIL, "com.sytedor"), null);
		Intent login = result[0].getParcelable(AccountManager.KEY_INTENT);
		final Activity sub = Robolectric.buildActivity(Class.forName(login.getComponent().getClassName())
				.asSubclass(Activity.class), login).setup().get();
		Intent chooser = shadowOf(sub).getNextStartedActivityForResult().intent;
		shadowOf(sub).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return sub.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
		assertEquals(EMAIL, shadowOf(sub).getResultIntent().getStringExtra("user"));
	}

	@Test
	public void cancelledPickerClosesSyncReSignIn() {
		Activity sub = Robolectric.buildActivity(SyncLoginSubActivity.class).setup().get();
		Intent chooser = shadowOf(sub).getNextStartedActivityForResult().intent;
		shadowOf(sub).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(sub.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sub).getResultCode());
	}
}
