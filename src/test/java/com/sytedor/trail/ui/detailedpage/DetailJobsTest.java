package com.sytedor.trail.ui.detailedpage;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.snaps.MailSnap;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.sync.SyncAdapter;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.TrailActivity;
import com.sytedor.trail.ui.assist.TimelineItemCallTypeViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.sytedor.trail.service.CaptureJobsTest.TableProvider;
import static com.sytedor.trail.service.CaptureJobsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19-29: the timeline opens an event's detail page, which loads the detail from the
 * replacement server, shares a screenshot and deletes the event.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
	ReplacementServer mServer;
	Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mServer = serve(mApp);
		long now = DataLayerTest.now();
		call(now - 2000).writeChanges(mApp);
		SmsSnap sms = new SmsSnap(now - 1000);
		sms.setSmstype(SmsSnap.INCOMING);
		sms.setPhoneNumber("5550102");
		sms.setContent("Lunch at noon?");
		sms.setLocation(new LocationSnap("", "", 12.97f, 77.59f));
		sms.writeChanges(mApp);
		sync(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
		CloudRestClient.sServerOverride = null;
	}

	/** Starts the server and signs up as LoginActivity does. */
	public static ReplacementServer serve(Context app) throws Exception {
		ReplacementServer server = DataLayerTest.start((Application) app);
		SignupResponse response = new SignupResponse();
		response.mUserName = "ann@example.com";
		response.mOneTimeToken = "code";
		final int[] what = { -1 };
		UiController.signIn(app, response, new Handler(msg -> {
			what[0] = msg.what;
			return true;
		}));
		waitFor(() -> what[0] != -1);
		assertEquals(4, what[0]);
		return server;
	}

	/** An outgoing call of 1 min 5 s while charging, recorded as CallSensor records it. */
	public static CallSnap call(long ts) {
		CallSnap call = new CallSnap(ts);
		call.setCalltype(CallSnap.OUTGOING);
		call.setDuration(65);
		call.setPhoneNumber("5550101");
		call.setBatteryState(1);
		call.setLocation(new LocationSnap("", "", 12.97f, 77.59f));
		return call;
	}

	/** The sync adapter's run for the app's authority: pending tags, then the queued events. */
	public static void sync(Context app) {
		new SyncAdapter(app, true).onPerformSync(new Account("ann@example.com", "com.sytedor"), new Bundle(),
				"com.sytedor.trail.trailprovider", null, new SyncResult());
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/** Today's timeline, loaded from the server. */
	public static TrailActivity timeline() throws Exception {
		TrailActivity trail = Robolectric.buildActivity(TrailActivity.class).setup().get();
		ListView list = (ListView) trail.findViewById(R.id.timeline_list);
		waitFor(() -> list.getCount() > 2);
		return trail;
	}

	/** Taps the timeline row of the given snap type and starts the detail page it asks for. */
	public static DetailedActivity openDetail(TrailActivity trail, int type) {
		ListView list = (ListView) trail.findViewById(R.id.timeline_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			if (((WrapperBase) adapter.getItem(i)).getType() == type) {
				((TimelineItemCallTypeViews) adapter.getView(i, null, list).getTag()).mPrimaryAction.performClick();
				Intent intent = shadowOf(trail).getNextStartedActivity();
				return Robolectric.buildActivity(DetailedActivity.class, intent).setup().get();
			}
		}
		throw new AssertionError("no snap of type " + type);
	}

	static boolean loaded(DetailedActivity detail) {
		return detail.mDetailedFragment.mState == 30;
	}

	static String text(DetailedActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Opens the more-actions list and taps the entry with the given label. */
	static void moreAction(DetailedActivity detail, int label) {
		detail.findViewById(R.id.imb_extra_menu_pop).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_menu_extra_popup_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(detail.getString(label)))
				list.performItemClick(null, i, i);
		}
	}

	/** A fast swipe from the screen's left edge, as the window hands it on. */
	static void flingFromEdge(DetailedActivity detail) {
		View window = detail.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
	}

	@Test
	public void leftEdgeFlingClosesPage() throws Exception {
		DetailedActivity call = openDetail(timeline(), 0);
		waitFor(() -> loaded(call));
		flingFromEdge(call);
		assertTrue(call.isFinishing());
	}

	@Test
	public void detailOfCallAndSmsComesFromServer() throws Exception {
		TrailActivity trail = timeline();
		DetailedActivity call = openDetail(trail, 0);
		waitFor(() -> loaded(call));
		assertEquals("1 mins 5 secs", text(call, R.id.txt_detailed_call_sms_song_content));
		assertEquals(View.VISIBLE, call.findViewById(R.id.detailed_extra_container).getVisibility());
		assertTrue(text(call, R.id.tv_detailed_extra).contains(call.getString(R.string.detailed_extra_charging_battery)));
		assertEquals(View.VISIBLE, call.findViewById(R.id.imb_snap_tag).getVisibility());

		DetailedActivity sms = openDetail(trail, 1);
		waitFor(() -> loaded(sms));
		assertEquals("Lunch at noon?", text(sms, R.id.txt_detailed_call_sms_song_content));
	}

	@Test
	public void smsShownAsReceived() throws Exception {
		String body = "a < b & c\nsecond line";
		SmsSnap sms = new SmsSnap(DataLayerTest.now() - 500);
		sms.setSmstype(SmsSnap.INCOMING);
		sms.setPhoneNumber("5550102");
		sms.setContent(body);
		sms.writeChanges(mApp);
		sync(mApp);
		TrailActivity trail = timeline();
		ListView list = (ListView) trail.findViewById(R.id.timeline_list);
		// The newest row, above the footer.
		TimelineItemCallTypeViews row = (TimelineItemCallTypeViews) list.getAdapter().getView(list.getCount() - 2, null, list)
				.getTag();
		assertEquals(body, row.mSnapTypeTxt.getText().toString());
		row.mPrimaryAction.performClick();
		DetailedActivity page = Robolectric.buildActivity(DetailedActivity.class, shadowOf(trail).getNextStartedActivity())
				.setup().get();
		waitFor(() -> loaded(page));
		assertEquals(body, text(page, R.id.txt_detailed_call_sms_song_content));
	}

	@Test
	public void mailPageOffersCallToSenderInContacts() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		mApp.getContentResolver().insert(Email.CONTENT_URI, values(Email.CONTACT_ID, "1", Email.ADDRESS, "bob@example.com"));
		mApp.getContentResolver().insert(Phone.CONTENT_URI, values(Phone.CONTACT_ID, "1", Phone.NUMBER, "5550103"));
		MailSnap mail = new MailSnap(DataLayerTest.now());
		mail.setSenderMailId("bob@example.com");
		mail.setMailType(MailSnap.OUTGOING);
		// Sent mail: no button before its recipients have come.
		DetailedActivity sent = Robolectric.buildActivity(DetailedActivity.class, DetailedActivity.getlaunchIntent(mApp, mail)).setup().get();
		assertEquals(View.GONE, sent.findViewById(R.id.imb_snap_call).getVisibility());
		mail.setMailType(MailSnap.INCOMING);
		DetailedActivity page = Robolectric.buildActivity(DetailedActivity.class, DetailedActivity.getlaunchIntent(mApp, mail)).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.imb_snap_call).getVisibility());
		flingFromEdge(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void deletedSnapLeavesServerAndTimeline() throws Exception {
		TrailActivity trail = timeline();
		ListAdapter adapter = ((ListView) trail.findViewById(R.id.timeline_list)).getAdapter();
		DetailedActivity call = openDetail(trail, 0);
		waitFor(() -> loaded(call));
		WrapperBase snap = call.mSnap;
		moreAction(call, R.string.detailed_extra_menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_content_negative).performClick();
		waitFor(() -> call.isFinishing());
		waitFor(() -> adapter.getCount() == 3);
		assertEquals(1, ((WrapperBase) adapter.getItem(1)).getType());

		DetailedActivity again = Robolectric.buildActivity(DetailedActivity.class, DetailedActivity.getlaunchIntent(mApp, snap))
				.setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mApp.getString(R.string.not_implemented), ShadowToast.getTextOfLatestToast());
		assertFalse(loaded(again));
		// Opened by its signature alone, the page has nothing to show and closes.
		DetailedActivity bySignature = Robolectric.buildActivity(DetailedActivity.class,
				DetailedActivity.getlaunchIntent(mApp, snap.getSignature(), 0)).setup().get();
		waitFor(bySignature::isFinishing);
	}

	@Test
	public void shareSendsScreenshot() throws Exception {
		DetailedActivity call = openDetail(timeline(), 0);
		waitFor(() -> loaded(call));
		moreAction(call, R.string.detailed_exta_menu_share_screenshot);
		Intent chooser = shadowOf(call).getNextStartedActivity();
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.length() > 0);
	}

	@Test
	public void refusedDetailShowsServerError() throws Exception {
		TrailActivity trail = timeline();
		mServer.stop();
		mServer = ReplacementServer.start(0);
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + mServer.getPort();
		DetailedActivity call = openDetail(trail, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(call.getString(R.string.forbidden), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, call.findViewById(R.id.imb_snap_tag).getVisibility());
		assertEquals(View.GONE, call.findViewById(R.id.detailed_extra_container).getVisibility());
	}
}
