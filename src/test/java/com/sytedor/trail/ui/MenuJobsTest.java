package com.sytedor.trail.ui;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.detailedpage.DetailJobsTest;
import com.sytedor.trail.ui.detailedpage.DetailedActivity;
import com.sytedor.trail.util.imageutils.RoundDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import static com.sytedor.trail.ui.detailedpage.DetailJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-18 (clock, side menu, map after a delete) and 35-38, 47 behind the menu's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	static final float[] A = { 12.97f, 77.59f }, B = { 13.05f, 77.70f };
	final Context mApp = RuntimeEnvironment.getApplication();
	final long mToday = AppUtils.DayStarttsp(System.currentTimeMillis());
	ReplacementServer mServer;
	SettingsActivity mSettings;

	@Before
	public void setUp() throws Exception {
		mServer = DataLayerTest.start(RuntimeEnvironment.getApplication());
		// A fresh process: no earlier test's screens listen for deletes.
		ReflectionHelpers.setStaticField(InterfaceNotifier.class, "mInstance", null);
		DataLayerTest.signIn(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
		CloudRestClient.sServerOverride = null;
	}

	/** A call at the place, queued as CallSensor queues it and uploaded by the sync adapter. */
	void call(long ts, float[] at) throws Exception {
		CallSnap call = DetailJobsTest.call(ts);
		call.setLocation(new LocationSnap("", "", at[0], at[1]));
		call.writeChanges(mApp);
		DetailJobsTest.sync(mApp);
	}

	/** Today's screen with a call at A and one at B. */
	TrailActivity today() throws Exception {
		call(mToday + 60000, A);
		call(mToday + 120000, B);
		return DetailJobsTest.timeline();
	}

	static List<Marker> markers(TrailActivity trail) {
		return trail.getMap().getMarkers();
	}

	static int rows(TrailActivity trail) {
		return ((ListView) trail.findViewById(R.id.timeline_list)).getCount();
	}

	/** The text a MultiFaceTextView draws. */
	static String drawn(TrailActivity trail, int id) {
		Canvas canvas = new Canvas();
		trail.findViewById(id).draw(canvas);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			text.append(shadowOf(canvas).getDrawnTextEvent(i).text);
		return text.toString();
	}

	int pref(String key) {
		return PreferenceServer.getInstance(mApp).getInt(key, -1);
	}

	SettingsActivity settings() {
		if (mSettings == null)
			mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		return mSettings;
	}

	/** A touch click on a settings row: the rows act only when pressed. */
	View tap(int row) {
		View view = settings().findViewById(row);
		view.setPressed(true);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	static boolean ticked(View row) {
		return ((CheckBox) row.findViewById(R.id.check_settings_item_checked)).isChecked();
	}

	static String desc(View row) {
		return ((TextView) row.findViewById(R.id.txt_settings_item_spinner_desc)).getText().toString();
	}

	@Test
	public void clockReloadsTodayFromServer() throws Exception {
		call(mToday + 60000, A);
		TrailActivity trail = DetailJobsTest.timeline();
		assertEquals(1, markers(trail).size());
		call(mToday + 120000, B);
		trail.findViewById(R.id.clock_main).performClick();
		waitFor(() -> markers(trail).size() == 2);
	}

	@Test
	public void menuShowsProfileAndDayStatistics() throws Exception {
		TrailActivity trail = today();
		assertEquals("ann", ((TextView) trail.findViewById(R.id.txt_menu_user_overlay_name)).getText().toString());
		ImageView photo = (ImageView) trail.findViewById(R.id.iv_menu_user_overlay);
		// The rounded placeholder first, then the profile picture from the server.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && !(photo.getDrawable() instanceof RoundDrawable));
		waitFor(() -> drawn(trail, R.id.tv_profile_3).equals("2 " + trail.getString(R.string.events_captured)));
		assertEquals("2 " + trail.getString(R.string.places_visited), drawn(trail, R.id.tv_profile_2));
		// About 14.9 km from A to B.
		assertEquals("9 " + trail.getString(R.string.miles_travelled), drawn(trail, R.id.tv_profile_1));
		trail.findViewById(R.id.action_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(trail).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void deletedEventLeavesTheCachedDaysMap() throws Exception {
		call(mToday - 86340000, A);
		call(mToday - 86280000, B);
		TrailActivity trail = Robolectric.buildActivity(TrailActivity.class).setup().get();
		trail.onTap(-1);
		waitFor(() -> markers(trail).size() == 2 && rows(trail) > 2);
		delete(DetailJobsTest.openDetail(trail, 0));
		waitFor(() -> markers(trail).size() == 1);
		assertEquals(B[0], markers(trail).get(0).getPosition().latitude, 0.01);
	}

	@Test
	public void deletedEventOfTodayLeavesTheMapShown() throws Exception {
		TrailActivity trail = today();
		delete(DetailJobsTest.openDetail(trail, 0));
		waitFor(() -> rows(trail) == 3);
		// Today is never cached, so there is no cached trail to redraw from.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(markers(trail).isEmpty());
	}

	/** Deletes the event through its detail page's more-actions list, as the user does. */
	static void delete(DetailedActivity detail) throws Exception {
		detail.findViewById(R.id.imb_extra_menu_pop).performClick();
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_menu_extra_popup_list);
		for (int i = 0; i < actions.getAdapter().getCount(); i++)
			if (actions.getAdapter().getItem(i).equals(detail.getString(R.string.detailed_extra_menu_delete)))
				actions.performItemClick(null, i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_negative).performClick();
		waitFor(detail::isFinishing);
	}

	@Test
	public void generalTogglesAreStored() {
		View suggestions = tap(R.id.rel_frame_general_settings_suggestions);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_negative).performClick();
		assertEquals(0, pref("suggestionenabled"));
		assertFalse(ticked(suggestions));
		assertTrue(ticked(tap(R.id.rel_frame_general_settings_notifications)));
		assertEquals(1, pref("syncNotifications"));
		assertFalse(ticked(tap(R.id.rel_frame_general_settings_news)));
		assertEquals(0, pref("newsletter"));
	}

	@Test
	public void syncPresetIsStoredAndShown() throws Exception {
		SeekBar seek = (SeekBar) settings().findViewById(R.id.seek_frame_sync_settings);
		seek.setProgress(0);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// Shown once all of it is stored.
		View auto = mSettings.findViewById(R.id.rel_frame_sync_settings_auto);
		waitFor(() -> desc(auto).equals(mSettings.getResources().getStringArray(R.array.Sync_time_interval)[4]));
		assertEquals(12, pref("syncTimeIntervel"));
		assertEquals(1, pref("syncOnWifi"));
		assertEquals(0, pref("syncOnBoot"));
		assertEquals(50, pref("syncLowbattery"));
	}

	@Test
	public void customizePanelOpensAndBatteryLevelIsStored() {
		tap(R.id.rel_frame_sync_settings_advanced);
		assertEquals(View.VISIBLE, mSettings.findViewById(R.id.lin_frame_sync_settings_advanced).getVisibility());
		View battery = tap(R.id.rel_frame_sync_settings_battery);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(30, pref("syncLowbattery"));
		assertTrue(desc(battery).endsWith(mSettings.getResources().getStringArray(R.array.low_battery_sync)[2]));
	}

	@Test
	public void scheduledTimeSetsDailyAlarmThatRequestsSync() {
		tap(R.id.rel_frame_sync_settings_schedule);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.getTriggerAtMs());
		assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		alarms.fireAlarm(daily);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowContentResolver.getStatus(new Account(DataLayerTest.EMAIL, "com.sytedor"),
				"com.sytedor.trail.trailprovider").syncRequests);
	}

	@Test
	public void aboutOpensPagesAndFeedbackMail() {
		tap(R.id.rel_settings_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(mSettings).getNextStartedActivity())
				.setup().get();
		about.findViewById(R.id.rel_about_privacy_policy).performClick();
		assertEquals(WebviewActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		about.findViewById(R.id.rel_about_mail).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS version : 35"));
	}
}
