package com.sytedor.fridaybase.sync;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.provider.MediaStore.Images.Media;

import com.sun.net.httpserver.HttpServer;
import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.stubserver.ReplacementServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.*;
import java.net.*;
import java.util.Scanner;
import java.util.function.Function;

import static com.sytedor.trail.service.CaptureJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Queues the sync adapter empties besides calls and photos (logs, events, notes, settings), and notices the server sends. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndNoticeJobsTest {
	private static final String PAGE = "http://trail.example/news";
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ReplacementServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
		signIn(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void batteryEventsAndAutomaticNoteReachServerWithoutPhotoSync() throws Exception {
		long now = DataLayerTest.now();
		for (int i = 2; i > 0; i--) {
			mApp.getContentResolver().insert(uri(mApp, 103), values("timestamp", now - i * 60000, "state", i));
			mApp.getContentResolver().insert(uri(mApp, 104), values("timestamp", now - i * 60000 - 1, "event", i));
		}
		NoteSnap reboot = new NoteSnap(now - 50000);
		reboot.setTitle("Phone restarted");
		reboot.setNoteType(13);
		reboot.writeChanges(mApp);
		PreferenceServer.getInstance(mApp).addPreference("ImgServ", 0);
		syncWithCall();

		JSONObject marks = new JSONObject(get("/api/timeline/lasttimestamp/?"));
		assertEquals(now - 60000, marks.getLong("BatteryLog"));
		assertEquals(now - 60001, marks.getLong("SystemEvent"));
		// The newest of each stays for the events still to come.
		assertEquals(1, count(mApp, 103));
		assertEquals(1, count(mApp, 104));
		assertEquals(0, count(mApp, 111));
		assertTrue(get("/api/search/?filter=3").contains("Phone restarted"));
	}

	@Test
	public void noteWithPhotoPostedAndLeavesQueue() throws Exception {
		long now = DataLayerTest.now();
		ImageSnap photo = new ImageSnap(now - 60000);
		photo.setImageId(5);
		photo.setName("IMG_0002.jpg");
		photo.setMimeType("image/jpeg");
		photo.setImageSignature("sig-2");
		NoteSnap note = new NoteSnap(now - 30000);
		note.setTitle("At the lake");
		note.setNoteType(5);
		note.setActualNote(true);
		note.setImageInNote(photo);
		note.writeChanges(mApp);
		shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/5"),
				() -> new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		sync();

		assertEquals(0, count(mApp, 111));
		String found = get("/api/search/?filter=3");
		assertTrue(found.contains("At the lake") && found.contains("IMG_0002.jpg"));
	}

	@Test
	public void settingsGoAgainOnlyAfterACaptureSettingChanged() throws Exception {
		syncWithCall();
		PreferenceServer.getInstance(mApp).addPreference("syncNotifications", 1);
		syncWithCall();
		assertFalse(get("/api/user/preference/?").contains("syncNotifications"));
		PreferenceServer.getInstance(mApp).addPreference("GPSServ", 0);
		syncWithCall();
		String prefs = get("/api/user/preference/?");
		assertTrue(prefs.contains("syncNotifications") && prefs.contains("GPSServ"));
	}

	@Test
	public void serverNoticeShownOncePerId() throws Exception {
		HttpServer front = front(call -> "Trail has news");
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		signInAgain();
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Trail has news", shadowOf(shown).getContentText());
		assertEquals(Uri.parse(PAGE), shadowOf(shown.contentIntent).getSavedIntent().getData());
		manager.cancelAll();
		signInAgain();
		assertEquals(0, shadowOf(manager).size());
		front.stop(0);
	}

	@Test
	public void twoNewNoticesInOneSyncShownAndQueuesStillSent() throws Exception {
		for (String tag : new String[] { "n3", "n4" })
			mApp.getContentResolver().insert(uri(mApp, 115), values("type", 1, "signature", tag, "tagtype", 1, "value", "{}"));
		NoteSnap note = new NoteSnap(DataLayerTest.now() - 30000);
		note.setTitle("At the lake");
		note.setActualNote(true);
		note.writeChanges(mApp);
		AppUtils.writeErrorsToDb(mApp, "Google Play services is UNAVILABLE.", false);
		HttpServer front = front(call -> call.contains("=n4") ? "n4" : "n3");
		syncWithCall();
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// n4 came after n3 and took its place.
		assertEquals("n4", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
		assertEquals(0, count(mApp, 111));
		assertEquals(0, count(mApp, 112));
		front.stop(0);
	}

	/** Passes each call on to the server and adds to the reply a notice, its id and text what notice gives for the call. */
	private HttpServer front(Function<String, String> notice) throws IOException {
		final String target = CloudRestClient.sServerOverride;
		HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		front.createContext("/", ex -> {
			try {
				HttpURLConnection server = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
				server.setRequestMethod(ex.getRequestMethod());
				server.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				byte[] body = ex.getRequestBody().readAllBytes();
				if (body.length > 0) {
					server.setDoOutput(true);
					server.getOutputStream().write(body);
				}
				String id = notice.apply(ex.getRequestURI().toString());
				byte[] reply = new JSONObject(new Scanner(server.getInputStream(), "UTF-8").useDelimiter("\\A").next())
						.put("notifications", new JSONArray().put(new JSONObject().put("notification_id", id)
								.put("details", id).put("url", PAGE))).toString().getBytes("UTF-8");
				ex.sendResponseHeaders(server.getResponseCode(), reply.length);
				ex.getResponseBody().write(reply);
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				ex.close();
			}
		});
		front.start();
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + front.getAddress().getPort();
		return front;
	}

	private void signInAgain() {
		final int[] what = { -1 };
		SignupResponse response = new SignupResponse();
		response.mUserName = EMAIL;
		response.mOneTimeToken = "code";
		UiController.signIn(mApp, response, new Handler(Looper.getMainLooper(), msg -> {
			what[0] = msg.what;
			return true;
		}));
		waitFor(() -> what[0] != -1);
		assertEquals(5, what[0]);
	}

	private void syncWithCall() throws Exception {
		CallSnap call = new CallSnap(DataLayerTest.now() - 1000);
		call.setPhoneNumber("+15550100");
		call.writeChanges(mApp);
		sync();
	}

	/** Starts a sync on the binder of the manifest's sync service, as the system does. */
	private void sync() throws Exception {
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(mApp.getPackageName());
		String name = mApp.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
		Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), bind).create().get();
		final boolean[] done = { false };
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult result) {
				done[0] = true;
			}
		}, AUTHORITY, ACCOUNT, new Bundle());
		waitFor(() -> done[0]);
	}

	private String get(String call) throws Exception {
		URL url = new URL("http://127.0.0.1:" + mServer.getPort() + call + "&email=" + EMAIL + "&id_token="
				+ ReplacementServer.TOKEN_PREFIX + EMAIL);
		return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).get("data").toString();
	}
}
