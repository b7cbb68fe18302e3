package com.sytedor.trail.ui;

import android.view.View;
import android.widget.TextView;

import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.FoundationsTest;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TrailBaseActivity finds a place's marker pair by its map marker (taps, info windows) and by its
 * location key (editMarker, the hour view), through MarkerKeypair equality.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerLookupTest {

	@Test
	public void pairsAreFoundByMarkerAndByKey() throws Exception {
		ReplacementServer server = FoundationsTest.startSignedInDay((TrailsApplication) RuntimeEnvironment.getApplication());
		try {
			TrailActivity activity = Robolectric.buildActivity(TrailActivity.class).setup().get();
			GoogleMap map = activity.getMap();
			settle();
			activity.onTap(-1); // yesterday
			for (int i = 0; i < 200 && map.getMarkers().size() < 2; i++) {
				settle();
			}
			settle();
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the markers' drop ends
			List<Marker> markers = new ArrayList<Marker>(map.getMarkers());
			assertEquals(2, markers.size());

			// By marker: a tap shows the info window of that marker's own place; a marker of no place
			// has none.
			assertEquals("2 events available", count(map.click(markers.get(0))));
			assertEquals("1 events available", count(map.click(markers.get(1))));
			assertNull(map.click(map.addMarker(new MarkerOptions().position(new LatLng(1, 1)))));

			// By key: the re-made marker replaces the old one, and the key then finds the new pair.
			int key = activity.getMarkerKey(markers.get(1)).mLocationKey;
			activity.editMarker(activity.mCurrentResponse, key, null);
			activity.editMarker(activity.mCurrentResponse, key, null);
			Marker remade = activity.getMarkerKey(key).mMarker;
			assertEquals(3, map.getMarkers().size());
			assertTrue(map.getMarkers().contains(remade));
			assertFalse(map.getMarkers().contains(markers.get(1)));
			assertEquals(markers.get(1).getPosition(), remade.getPosition());
			assertSame(activity.getMarkerKey(key), activity.getMarkerKey(remade));
		} finally {
			server.stop();
		}
	}

	private static String count(View infoWindow) {
		return ((TextView) infoWindow.findViewById(R.id.tv_infowindow_left)).getText().toString();
	}

	/** Lets the worker threads post back and runs what they posted. */
	private static void settle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(getMainLooper()).idle();
	}
}
