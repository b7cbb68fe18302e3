package com.sytedor.fridaybase.sync;

import android.app.Application;
import android.app.Service;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore.Images.Media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.service.CaptureJobsTest;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.*;

import static com.sytedor.trail.service.CaptureJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync as the system runs it: the manifest's sync service is bound and started on its binder, against
 * the replacement server behind a front that notes (and may refuse) each call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncJobsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final List<String> mCalls = Collections.synchronizedList(new ArrayList<String>());
	private volatile String mRefused;
	private ReplacementServer mServer;
	private HttpServer mFront;

	@Before
	public void setUp() throws Exception {
		mServer = startServer();
		final String target = CloudRestClient.sServerOverride;
		mFront = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mFront.createContext("/", ex -> forward(ex, target));
		mFront.start();
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + mFront.getAddress().getPort();
		signIn(mApp);
	}

	@After
	public void tearDown() {
		mFront.stop(0);
		mServer.stop();
	}

	@Test
	public void capturedCallAndFixesReachServerAndLeaveQueue() throws Exception {
		long now = DataLayerTest.now();
		writeCall(now - 120000);
		mApp.getContentResolver().insert(uri(mApp, 106), values("timestamp", now - 300000, "latitude", 12.97, "longitude", 77.59));
		mApp.getContentResolver().insert(uri(mApp, 106), values("timestamp", now - 60000, "latitude", 12.98, "longitude", 77.6));
		sync();

		assertEquals(0, count(mApp, 100));
		// The newest fix stays: later events take their place from it.
		assertEquals(1, count(mApp, 106));
		assertTrue(get("/api/search/?").contains("+15550100"));
		String trail = get("/api/trail/?from_ts=" + (now - 3600000) + "&to_ts=" + now);
		assertTrue(trail.contains("77.59") && trail.contains("77.6") && trail.contains("+15550100"));
		// The settings went with the upload.
		assertTrue(get("/api/user/preference/?").contains("firstsync"));
	}

	@Test
	public void newPhotoUploadedOnce() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		final byte[] bytes = jpeg.toByteArray();
		File photo = new File(mApp.getCacheDir(), "DCIM/Camera/IMG_0001.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();
		Robolectric.setupContentProvider(TableProvider.class, "media");
		Uri row = mApp.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values(Media.DATA, photo.getPath(),
				Media.DISPLAY_NAME, photo.getName(), Media.DATE_TAKEN, DataLayerTest.now() - 60000, Media.MIME_TYPE,
				"image/jpeg", Media.SIZE, bytes.length, Media.LATITUDE, 12.97, Media.LONGITUDE, 77.59));
		shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes));
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		sync();
		sync();

		assertEquals(1, Collections.frequency(mCalls, "POST /api/photo/"));
		assertTrue(get("/api/search/?filter=4").contains("IMG_0001.jpg"));
	}

	@Test
	public void errorRowsSentThenDeleted() throws Exception {
		AppUtils.writeErrorsToDb(mApp, "Google Play services is UNAVILABLE.", false);
		assertEquals(1, count(mApp, 112));
		sync();
		assertTrue(mCalls.contains("POST /upload_client_crash_logs/"));
		assertEquals(0, count(mApp, 112));
	}

	@Test
	public void refusedUploadKeepsRows() throws Exception {
		mRefused = "POST /api/timeline/all/";
		writeCall(DataLayerTest.now() - 120000);
		sync();
		assertTrue(mCalls.contains(mRefused));
		assertEquals(1, count(mApp, 100));
		assertEquals(-1, PreferenceLocal.getInstance(mApp).getLong("FridaySyncTs", -1));
	}

	@Test
	public void chargerAsksSyncUnlessOneRanWithinTheHour() throws Exception {
		mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY).syncRequests);
		writeCall(DataLayerTest.now() - 120000);
		sync();
		mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY).syncRequests);
	}

	private void writeCall(long date) throws Exception {
		CallSnap call = new CallSnap(date);
		call.setPhoneNumber("+15550100");
		call.setCalltype(2);
		call.setDuration(42);
		call.writeChanges(mApp);
	}

	/** Binds the manifest's sync adapter service and starts a sync on its binder, as the system's uid. */
	private void sync() throws Exception {
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(mApp.getPackageName());
		ResolveInfo info = mApp.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
		assertEquals(com.sytedor.trail.R.xml.syncadapter, info.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
		Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), bind)
				.create().get();
		final SyncResult[] done = { null };
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				done[0] = result;
			}
		}, AUTHORITY, ACCOUNT, new Bundle());
		waitFor(() -> done[0] != null);
	}

	private String get(String call) throws Exception {
		URL url = new URL("http://127.0.0.1:" + mServer.getPort() + call + "&email=" + EMAIL + "&id_token="
				+ ReplacementServer.TOKEN_PREFIX + EMAIL);
		return new JSONObject(new String(read(url.openStream()), "UTF-8")).get("data").toString();
	}

	private void forward(HttpExchange ex, String target) throws IOException {
		String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
		mCalls.add(call);
		byte[] body = read(ex.getRequestBody()), answer = new byte[0];
		int code = 503;
		if (!call.equals(mRefused)) {
			HttpURLConnection connection = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
			connection.setRequestMethod(ex.getRequestMethod());
			connection.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			if (body.length > 0) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body);
			}
			code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null)
				answer = read(in);
		}
		ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
