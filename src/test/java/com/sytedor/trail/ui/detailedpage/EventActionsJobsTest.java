package com.sytedor.trail.ui.detailedpage;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.TrailActivity;
import com.sytedor.trail.ui.assist.TimelineItemCallTypeViews;
import com.sytedor.trail.ui.assist.TimelineItemNoteViews;
import com.sytedor.trail.ui.assist.TimelineitemImageViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.sytedor.trail.service.CaptureJobsTest.TableProvider;
import static com.sytedor.trail.service.CaptureJobsTest.count;
import static com.sytedor.trail.service.CaptureJobsTest.values;
import static com.sytedor.trail.ui.detailedpage.DetailJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22, 23, 24, 27 and 30: a song, a note with a picture and a camera photo go up through the
 * sync adapter, and their detail pages, opened from the timeline, act on them.
 * Job 25 (social) has no test: nothing in the app pushes such events. DetailJobsTest opens a mail (job 26).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventActionsJobsTest {
	ReplacementServer mServer;
	Application mApp = RuntimeEnvironment.getApplication();
	File mPhoto;

	@Before
	public void setUp() throws Exception {
		mServer = serve(mApp);
		long now = DataLayerTest.now();
		LocationSnap at = new LocationSnap("", "", 12.97f, 77.59f);
		SongSnap song = new SongSnap(now - 3000);
		song.setTrack("Clocks");
		song.setArtistname("Coldplay");
		song.setAlbum("Rush");
		song.setLocation(at);
		song.writeChanges(mApp);

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] bytes = jpeg.toByteArray();
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		mPhoto = new File(mApp.getCacheDir(), "DCIM/IMG_1.jpg");
		mPhoto.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(mPhoto);
		out.write(bytes);
		out.close();
		Uri row = mApp.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values(Media.DATA, mPhoto.getPath(),
				Media.DISPLAY_NAME, "IMG_1.jpg", Media.DATE_TAKEN, now - 60000, Media.MIME_TYPE, "image/jpeg",
				Media.SIZE, bytes.length, Media.LATITUDE, 12.97, Media.LONGITUDE, 77.59));
		shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes));
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));

		// A note with a picture from the media store, as its writer queues it.
		ImageSnap picture = new ImageSnap(now - 2000);
		picture.setImageId(77);
		picture.setName("lake.jpg");
		picture.setMimeType("image/jpeg");
		picture.setImageSignature("lake-77");
		shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/77"),
				() -> new ByteArrayInputStream(bytes));
		NoteSnap note = new NoteSnap(now - 2000);
		note.setTitle("Dinner by the lake");
		note.setLocation(at);
		note.setImageInNote(picture);
		note.writeChanges(mApp);
		sync(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
		CloudRestClient.sServerOverride = null;
	}

	/** Taps the timeline row of the given type (any row kind) and waits for its detail. */
	static DetailedActivity open(int type) throws Exception {
		TrailActivity trail = timeline();
		ListView list = (ListView) trail.findViewById(R.id.timeline_list);
		for (int i = 1; i < list.getCount() - 1; i++) {
			if (((WrapperBase) list.getAdapter().getItem(i)).getType() == type) {
				Object row = list.getAdapter().getView(i, null, list).getTag();
				(row instanceof TimelineItemNoteViews ? ((TimelineItemNoteViews) row).mPrimaryAction
						: row instanceof TimelineitemImageViews ? ((TimelineitemImageViews) row).mPrimaryAction
								: ((TimelineItemCallTypeViews) row).mPrimaryAction).performClick();
				DetailedActivity detail = Robolectric.buildActivity(DetailedActivity.class,
						shadowOf(trail).getNextStartedActivity()).setup().get();
				waitFor(() -> loaded(detail));
				return detail;
			}
		}
		throw new AssertionError("no snap of type " + type);
	}

	static void waitImage(View image) throws Exception {
		waitFor(() -> ((ImageView) image).getDrawable() != null);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void songSearchesAndPlaysTrack() throws Exception {
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = player.activityInfo.name = "music.player";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH), player);
		DetailedActivity song = open(2);
		assertEquals("Coldplay", text(song, R.id.txt_detailed_call_sms_song_content));

		song.findViewById(R.drawable.btn_action_search).performClick();
		Intent search = shadowOf(song).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("Clocks Coldplay Rush", search.getStringExtra("query"));

		assertEquals(View.VISIBLE, song.findViewById(R.drawable.btn_action_play).getVisibility());
		song.findViewById(R.drawable.btn_action_play).performClick();
		Intent play = shadowOf(song).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, play.getAction());
		assertEquals("Coldplay", play.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
	}

	@Test
	public void locationMapOpensMaps() throws Exception {
		DetailedActivity song = open(2);
		View map = song.findViewById(R.id.rel_detailed_location_container);
		waitImage(map.findViewById(R.id.img_detailed_location));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent maps = shadowOf(song).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo:12.970000,77.589996?q=12.970000,77.589996(12.9700, 77.5900)&z=20", maps.getDataString());
	}

	@Test
	public void notePictureAndPlaceOpen() throws Exception {
		DetailedActivity note = open(3);
		View picture = note.findViewById(R.id.img_detailed_note_main);
		waitImage(picture);
		picture.performClick();
		waitImage(dialog().findViewById(R.id.iv_note_image));

		note.findViewById(R.id.txt_detailed_note_below_image).performClick();
		assertTrue(dialog().isShowing());
		waitImage(dialog().findViewById(R.id.img_detailed_location));
	}

	@Test
	public void noteKeepsALaterImInItsTitle() throws Exception {
		NoteSnap note = new NoteSnap(DataLayerTest.now() - 120000);
		note.setTitle("I'm home because I'm tired");
		note.writeChanges(mApp);
		sync(mApp);
		// The oldest event: the first row below the window row, and the first note open(3) finds.
		ListView list = (ListView) timeline().findViewById(R.id.timeline_list);
		TimelineItemNoteViews row = (TimelineItemNoteViews) list.getAdapter().getView(1, null, list).getTag();
		assertEquals("home because I'm tired", row.mSnapExtraTxt.getText().toString());
		TextSwitcher title = (TextSwitcher) open(3).findViewById(R.id.txs_detailed_note_content);
		assertEquals("home because I'm tired.", ((TextView) title.getCurrentView()).getText().toString());
	}

	@Test
	public void photoStillOnPhoneShowsAndPlaceOpens() throws Exception {
		DetailedActivity photo = open(4);
		waitImage(photo.findViewById(R.id.tiv_detailed_image_main));
		photo.findViewById(R.id.lin_detailed_image_extra_content).performClick();
		assertTrue(dialog().isShowing());
		waitImage(dialog().findViewById(R.id.img_detailed_location));
		dialog().dismiss();
		flingFromEdge(photo);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void favouriteWaitsInCacheThenReachesServer() throws Exception {
		DetailedActivity song = open(2);
		CheckBox favourite = (CheckBox) song.findViewById(R.id.chk_detailed_call_sms_song_favorite);
		favourite.setPressed(true);
		favourite.performClick();
		assertEquals(1, count(mApp, 115));

		call(DataLayerTest.now()).writeChanges(mApp);
		sync(mApp);
		assertEquals(0, count(mApp, 115));
		assertTrue(((CheckBox) open(2).findViewById(R.id.chk_detailed_call_sms_song_favorite)).isChecked());
	}
}
