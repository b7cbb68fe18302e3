package com.sytedor.trail.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.TrailLocation;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrailUtils {

	/**
	 * The newest last-known fix of the enabled providers, or defaultPos when there is none or
	 * location access is not granted.
	 */
	public static LatLng getCurrentLocation(Context context, LatLng defaultPos) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return best == null ? defaultPos : new LatLng(best.getLatitude(), best.getLongitude());
	}

	/**
	 * In metres.
	 */
	public static double distanceBetween(LatLng a, LatLng b) {
		float[] result = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
		return result[0];
	}

	/**
	 * The road points between a and b from the Google Directions service (through CloudRestClient,
	 * so the server setting covers it), without a and b themselves. Null when no route comes back.
	 * Does network I/O: call it off the UI thread.
	 */
	public static ArrayList<TrailLocation> getPathPoints(LatLng a, LatLng b) {
		try {
			JSONArray routes = new JSONObject(CloudRestClient.doGetRequest(
					"https://maps.googleapis.com/maps/api/directions/json?origin=" + a.latitude + "," + a.longitude
							+ "&destination=" + b.latitude + "," + b.longitude, null).mContent).getJSONArray("routes");
			if (routes.length() == 0) {
				return null;
			}
			String line = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
			// Decodes the encoded polyline: each point is a latitude and a longitude delta in
			// 1e-5 degrees, zigzag-coded in 5-bit groups offset by 63.
			ArrayList<TrailLocation> points = new ArrayList<TrailLocation>();
			int index = 0;
			int[] pos = new int[2];
			while (index < line.length()) {
				for (int k = 0; k < 2; k++) {
					int shift = 0;
					int value = 0;
					int c;
					do {
						c = line.charAt(index++) - 63;
						value |= (c & 0x1f) << shift;
						shift += 5;
					} while (c >= 0x20);
					pos[k] += (value & 1) != 0 ? ~(value >> 1) : value >> 1;
				}
				TrailLocation point = new TrailLocation();
				point.mLatLng = new LatLng(pos[0] / 1e5, pos[1] / 1e5);
				points.add(point);
			}
			// The line's first and last points stand for a and b.
			return points.size() > 2 ? new ArrayList<TrailLocation>(points.subList(1, points.size() - 1)) : null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getStaticMapURL(int zoom, int width, int height, double latitude, double longitude) {
		return ImageMusicUtils.getStaticMapURL(zoom, width, height, latitude, longitude);
	}

	public static boolean hasSmsService(Context context) {
		return isIntentOpenable(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
	}

	public static boolean isIntentOpenable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.isEmpty();
	}

	public static boolean isSilentMode(Context context) {
		return SystemEventUtils.isSilentMode(context);
	}

	public static void openThirdPartyIntent(Context context, String accountType, String selectedServices, String email) {
		AppUtils.openThirdPartyIntent(context, accountType, selectedServices, email);
	}

	public static Intent addFacebookApi(Context context) throws NoSuchAlgorithmException {
		return getOAuthIntent(context, BaseConstants.UrlBaseConstants.FACEBOOK_URL, R.string.add_a_facebook_account);
	}

	public static Intent addTwitterApi(Context context) throws NoSuchAlgorithmException {
		return getOAuthIntent(context, BaseConstants.UrlBaseConstants.TWITTER_URL, R.string.add_a_twitter_account);
	}

	public static Intent addFouresquareApi(Context context) throws NoSuchAlgorithmException {
		return getOAuthIntent(context, BaseConstants.UrlBaseConstants.FOURESQUARE_URL,
				R.string.add_a_foursquare_account);
	}

	public static Intent addLastFm(Context context) throws NoSuchAlgorithmException {
		return getOAuthIntent(context, BaseConstants.UrlBaseConstants.LASTFM_URL, R.string.add_a_lastfm_account);
	}

	/**
	 * The service's sign-in page in WebviewActivity, for the primary account, signed with the SHA
	 * hash of its email. The page answers 101 on success.
	 */
	private static Intent getOAuthIntent(Context context, String url, int title) throws NoSuchAlgorithmException {
		String email = ((BaseApplication) context.getApplicationContext()).getPrimaryEmail();
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("url", url + "?email=" + Uri.encode(email) + "&user=" + AppUtils.getSHAHash(email));
		intent.putExtra("title", context.getString(title));
		return intent;
	}
}
