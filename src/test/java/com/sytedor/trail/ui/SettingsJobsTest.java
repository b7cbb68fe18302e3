package com.sytedor.trail.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.trail.ui.detailedpage.DetailJobsTest;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.ui.SignupServicesActivity;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.sytedor.trail.service.CaptureJobsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, linked accounts, wipe and log out, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static final String ME = "ann@example.com", OTHER = "bob@example.com";
	private ReplacementServer mServer;
	private Application mApp;
	private Thread.UncaughtExceptionHandler mAppHandler;
	private Throwable mCrash;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mServer = DataLayerTest.start(mApp);
		// A worker thread's exception would end the app on a phone; here it fails the test.
		mAppHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> mCrash = e);
		signUp();
	}

	@After
	public void tearDown() {
		mServer.stop();
		Thread.setDefaultUncaughtExceptionHandler(mAppHandler);
		if (mCrash != null)
			throw new AssertionError("a worker thread failed", mCrash);
	}

	/** Signs ME up as LoginActivity does: the one-time code, then the sync account. */
	private void signUp() throws Exception {
		final SignupResponse response = new SignupResponse();
		response.mUserName = ME;
		response.mOneTimeToken = "code";
		final int[] what = { -1 };
		UiController.signIn(mApp, response, handler(what));
		await(() -> what[0] != -1);
		assertEquals(4, what[0]);
		StartSync.addSyncAccount(mApp, response.mToken);
	}

	private static Handler handler(final int[] what) {
		return new Handler(Looper.getMainLooper(), msg -> {
			what[0] = msg.what;
			return true;
		});
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}

	/** A touch click: the rows act only when pressed. */
	private static void tap(View v) {
		v.setPressed(true);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_negative));
	}

	/** The server's answer to ME's request, as "code body". */
	private String server(String method, String path, String email) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(CloudRestClient.sServerOverride + path + (path.contains("?") ? "&" : "?") + "id_token="
				+ ReplacementServer.TOKEN_PREFIX + ME + "&code=x&email=" + URLEncoder.encode(email, "UTF-8")).openConnection();
		c.setRequestMethod(method);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner body = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
		return c.getResponseCode() + (body.hasNext() ? " " + body.next() : "");
	}

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private boolean localDataGone() {
		return !mApp.getDatabasePath("dbFridayStore").exists()
				&& PreferenceServer.getInstance(mApp).getReadablePreference().getAll().isEmpty()
				&& AccountManager.get(mApp).getAccountsByType("com.sytedor").length == 0;
	}

	@Test
	public void serviceTurnedOffIsSavedAndBroadcast() {
		SettingsActivity activity = settings();
		tap(activity.findViewById(R.id.rel_frame_services_settings_call));
		assertEquals(0, PreferenceServer.getInstance(mApp).getInt("CallServ", 1));
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(BaseConstants.BroadCastIntentBaseConstants.SETTINGS_BROADCAST, last.getAction());
		assertTrue(last.hasExtra("CallServ"));
		assertFalse(last.getBooleanExtra("CallServ", true));
	}

	@Test
	public void accountsListedFromServerAndOneRemoved() throws Exception {
		server("GET", "/api/gplusunioauth/", OTHER);
		final int[] what = { -1 };
		UiController.getAccountsFromCloud(mApp, new AccountsResponse(), handler(what));
		await(() -> what[0] != -1);
		assertEquals(0, what[0]);

		SettingsActivity activity = settings();
		final ViewGroup types = (ViewGroup) activity.findViewById(R.id.lin_frame_accounts_settings_list);
		await(() -> types.getChildCount() == 1);
		assertEquals(mApp.getString(R.string.google) + " (2)",
				((TextView) types.getChildAt(0).findViewById(R.id.txt_adapter_accounts_list_item_name)).getText().toString());
		types.getChildAt(0).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();

		MultipleAccountsActivity accounts = Robolectric.buildActivity(MultipleAccountsActivity.class, open).setup().get();
		final ViewGroup rows = (ViewGroup) accounts.findViewById(R.id.lin_multiple_accounts);
		await(() -> rows.getChildCount() == 2);
		View other = null;
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			boolean mine = ME.equals(((TextView) row.findViewById(R.id.txt_adapter_accounts_list_item_id)).getText().toString());
			assertEquals(mine, row.findViewById(R.id.imb_adapter_accounts_list_item_delete).getVisibility() != View.VISIBLE);
			if (!mine)
				other = row;
		}
		tap(other.findViewById(R.id.imb_adapter_accounts_list_item_delete));
		confirm();
		await(() -> rows.getChildCount() == 1);
		assertEquals(mApp.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
		String listed = server("GET", "/api/user/thirdparty/", ME);
		assertTrue(listed, listed.startsWith("200") && listed.contains(ME) && !listed.contains(OTHER));
	}

	@Test
	public void lastAccountRemovedEmptiesTheList() throws Exception {
		// The one linked account, as adding it writes it.
		mApp.getContentResolver().insert(((TrailsApplication) mApp).getContentUri(107),
				values("account", "google", "account_id", OTHER, "name", "bob", "service", "googleplus", "status", "true"));
		SettingsActivity activity = settings();
		final ViewGroup types = (ViewGroup) activity.findViewById(R.id.lin_frame_accounts_settings_list);
		await(() -> types.getChildCount() == 1);
		types.getChildAt(0).performClick();
		MultipleAccountsActivity accounts = Robolectric.buildActivity(MultipleAccountsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		final ViewGroup rows = (ViewGroup) accounts.findViewById(R.id.lin_multiple_accounts);
		await(() -> rows.getChildCount() == 1);
		tap(rows.getChildAt(0).findViewById(R.id.imb_adapter_accounts_list_item_delete));
		confirm();
		await(() -> types.getChildCount() == 0);
	}

	@Test
	public void musicTurnedOnThroughLastFmDialog() {
		PreferenceServer.getInstance(mApp).addPreference("MusicServ", 0);
		// An enabled Last.fm account, as the accounts sync writes it.
		mApp.getContentResolver().insert(((TrailsApplication) mApp).getContentUri(107),
				values("account", "lastfm", "account_id", "ann", "name", "ann", "service", "lastfm", "status", "true"));
		SettingsActivity activity = settings();
		View music = activity.findViewById(R.id.rel_frame_services_settings_music);
		tap(music);
		// A touch, not tap(): as on a phone, a touch's press ends when its dialog is dismissed.
		View button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_negative);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PreferenceServer.getInstance(mApp).getInt("MusicServ", 0));
		assertTrue(((CheckBox) music.findViewById(R.id.check_settings_item_services_checked)).isChecked());
	}

	@Test
	public void wipeEmptiesServerAndLocalData() throws Exception {
		for (int i = 1; i <= 3; i++)
			DetailJobsTest.call(DataLayerTest.now() - i * 1000).writeChanges(mApp);
		for (int i = 4; i <= 5; i++)
			new SmsSnap(DataLayerTest.now() - i * 1000).writeChanges(mApp);
		// Made on the main thread by the main screen, which Settings opens from.
		InterfaceNotifier.getInstance();
		SettingsActivity activity = settings();
		tap(activity.findViewById(R.id.rel_settings_wipe_user));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(WipeUserActivity.class.getName(), open.getComponent().getClassName());

		final WipeUserActivity wipe = Robolectric.buildActivity(WipeUserActivity.class, open).setup().get();
		final TextView total = (TextView) wipe.findViewById(R.id.txt_wipe_user_total_events);
		await(() -> total.length() > 0);
		assertEquals("5 " + mApp.getString(R.string.events_captured), total.getText().toString());
		String lines = ((TextView) wipe.findViewById(R.id.txt_wipe_user_description)).getText().toString();
		assertTrue(lines, lines.contains("3 " + mApp.getString(R.string.sfc_call)) && lines.contains("2 " + mApp.getString(R.string.sfc_message)));
		tap(wipe.findViewById(R.id.btn_wipe_user_delete));
		await(wipe::isFinishing);
		assertEquals(BaseConstants.ActivityResultBaseConstants.DELETED_USER, shadowOf(wipe).getResultCode());
		assertTrue(server("GET", "/api/user/thirdparty/", ME).startsWith("401"));
		assertTrue(localDataGone());

		shadowOf(activity).receiveResult(open, shadowOf(wipe).getResultCode(), null);
		assertTrue(activity.isFinishing());
		assertEquals(4001, shadowOf(activity).getResultCode());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		final SettingsActivity activity = settings();
		tap(activity.findViewById(R.id.rel_settings_logout));
		confirm();
		await(activity::isFinishing);
		assertEquals(4001, shadowOf(activity).getResultCode());
		assertTrue(localDataGone());
		assertTrue(server("GET", "/api/user/thirdparty/", ME).startsWith("200"));
	}

	@Test
	public void refusedWipeShowsTheMessageAndKeepsTheData() throws Exception {
		// Wiped from another phone first: the server no longer knows ME.
		assertTrue(server("DELETE", "/api/timeline/all/", ME).startsWith("204"));
		final WipeUserActivity wipe = Robolectric.buildActivity(WipeUserActivity.class).setup().get();
		tap(wipe.findViewById(R.id.btn_wipe_user_delete));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mApp.getString(com.sytedor.fridaybase.R.string.forbidden), ShadowToast.getTextOfLatestToast());
		assertFalse(wipe.isFinishing());
		assertEquals(ME, ((TrailsApplication) mApp).getPrimaryEmail());
		assertTrue(mApp.getDatabasePath("dbFridayStore").exists());
		assertEquals(1, AccountManager.get(mApp).getAccountsByType("com.sytedor").length);
	}
	@Test
	public void syncIntervalChosenSetsThePeriodicSync() {
		settings().findViewById(R.id.rel_frame_sync_settings_auto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(3, PreferenceServer.getInstance(mApp).getInt("syncTimeIntervel", 1));
		List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(new Account(ME, "com.sytedor"),
				((TrailsApplication) mApp).getAuthority());
		assertEquals(3 * 3600, syncs.get(0).period);
	}

	@Test
	public void googleAccountAdded() throws Exception {
		AddAccountServicesActivity add = Robolectric.buildActivity(AddAccountServicesActivity.class).setup().get();
		add.findViewById(R.id.rel_add_accounts_services_google).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, OTHER));
		Intent open = shadowOf(add).getNextStartedActivity();
		Activity services = Robolectric.buildActivity(SignupServicesActivity.class, open).setup().get();
		services.findViewById(R.id.btn_signup_services).performClick();
		shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(services).getResultIntent());
		await(() -> {
			Cursor row = mApp.getContentResolver().query(((TrailsApplication) mApp).getContentUri(107), null,
					"account_id = ?", new String[] { OTHER }, null);
			boolean found = row.getCount() == 1;
			row.close();
			return found;
		});
		assertTrue(server("GET", "/api/user/thirdparty/", ME).contains(OTHER));
	}

	@Test
	public void thirdPartyPageSuccessReloadsAccountsAndCloses() throws Exception {
		AddAccountServicesActivity add = Robolectric.buildActivity(AddAccountServicesActivity.class).setup().get();
		add.findViewById(R.id.rel_add_accounts_services_twitter).performClick();
		Intent page = shadowOf(add).getNextStartedActivity();
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(com.sytedor.fridaybase.R.id.webview_compontent);
		assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "friday://?success=true"));
		await(web::isFinishing);
		assertEquals(101, shadowOf(web).getResultCode());
		assertTrue(ME.equals(((TrailsApplication) mApp).getPrimaryEmail()));
		shadowOf(add).receiveResult(page, 101, null);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}
	@Test
	public void otherActiveDeviceLeavesOnlyAccountsAboutAndLogout() throws Exception {
		assertTrue(server("PUT", "/api/user/preference/?UUID=other-phone", ME).startsWith("200"));
		final int[] what = { -1 };
		UiController.getPreferencesFromCloud(mApp, new AccountsResponse(), handler(what));
		await(() -> what[0] != -1);
		SettingsActivity activity = settings();
		for (int id : new int[] { R.id.lin_settings_general, R.id.lin_settings_sync, R.id.lin_settings_services })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertFalse(activity.findViewById(R.id.rel_settings_wipe_user).isEnabled());
		activity.findViewById(R.id.rel_frame_accounts_settings_add).performClick();
		assertEquals(ChangeActiveDeviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
