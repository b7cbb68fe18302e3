/*
 * Represents a played song as a snap holding track, artist, album and an optional local image
 * reference. extractFromCursor fills the fields from a cursor row, and extractSnapDetail fills
 * them from a detailed JSON object. writeChanges serializes them into a queued JSON row keyed by
 * timestamp and snap_type 2. getThumb decodes a thumbnail from the local image or, when none is
 * stored, from the album art URI. Any location written out holds only latitude and longitude.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.utils.ImageMusicUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SongSnap extends WrapperBase {

	private static final long serialVersionUID = 7049016505379331054L;
	private String mArtistname;
	private String mAlbum;
	private String mTrack;
	/**
	 * Kept as a string; extractFromCursor sets it from extra_4 only when that column is non-null.
	 */
	private String mLocalImageUri;

	public SongSnap(long timestamp) {
		super(timestamp);

	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int getChildType() {
		return 2;
	}

	@Override
	public void writeChanges(Context ctx) throws JSONException {
		// Builds a payload with type 2; album, artist and track are put as they are, and Android's
		// JSONObject drops a key whose value is null. phone_profile and battery_state are skipped
		// when -1.
		JSONObject obj = new JSONObject();
		obj.put("type", 2);
		SoftReference<JSONObject> data = new SoftReference<JSONObject>(
				new JSONObject());
		data.get().put("timestamp", mTimeStamp);
		data.get().put("album", mAlbum);
		data.get().put("artist", mArtistname);
		data.get().put("track", mTrack);

		if (mPhoneProfile != -1)
			data.get().put("phone_profile", mPhoneProfile);
		if (mBatteryState != -1)
			data.get().put("battery_state", mBatteryState);

		obj.put("data", data.get());
		if (mLocationSnap != null) {
			SoftReference<JSONObject> location = new SoftReference<JSONObject>(
					new JSONObject());
			location.get().put("latitude", mLocationSnap.getLatitude());
			location.get().put("longitude", mLocationSnap.getLongitude());
			obj.put("location", location.get());
		}
		// The row key is the timestamp together with snap_type 2, matching the delete below.
		final ContentValues cv = new ContentValues();
		cv.put("timestamp", mTimeStamp);
		cv.put("snap_type", 2);
		cv.put("object", obj.toString());

		// replace any queued entry for this snap before inserting the new one
		ctx.getContentResolver().delete(
				((BaseApplication) ctx.getApplicationContext())
						.getContentUri(100),
				"timestamp = ? AND snap_type  = ?",
				new String[] { String.valueOf(mTimeStamp),
						String.valueOf(2) });
		ctx.getContentResolver().insert(
				((BaseApplication) ctx.getApplicationContext())
						.getContentUri(100), cv);
	}

	public String getArtistname() {
		return mArtistname;
	}

	public void setArtistname(String mArtistname) {
		this.mArtistname = mArtistname;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public void setAlbum(String mAlbum) {
		this.mAlbum = mAlbum;
	}

	public String getTrack() {
		return mTrack;
	}

	public void setTrack(String mTrack) {
		this.mTrack = mTrack;
	}

	public Uri getLocalImageUri() {
		// getThumb calls this only after checking that the field is non-null.
		return Uri.parse(mLocalImageUri);
	}

	public void setLocalImageUri(String mLocalImageUri) {
		this.mLocalImageUri = mLocalImageUri;
	}

	@SuppressWarnings("resource")
	public WeakReference<Bitmap> getThumb(Context ctx) {
		if (ctx == null)
			return null;
		WeakReference<InputStream> in = null;
		InputStream stream = null;
		try {
			Uri uri = mLocalImageUri != null ? getLocalImageUri() : null;
			// fall back to the album art when no local image is stored
			if (uri == null)
				uri = ImageMusicUtils.getSongArtUri(
						ctx, mAlbum);
			if (uri == null)
				return null;
			stream = ctx.getContentResolver().openInputStream(uri);
			in = new WeakReference<InputStream>(stream);

		} catch (FileNotFoundException e) {
		}catch (SQLiteDiskIOException e) {
		}
		if (in != null) {
			try {
				return new WeakReference<Bitmap>(BitmapFactory.decodeStream(
						stream, null, null));
			} finally {
				try {
					if (stream != null)
						stream.close();
				} catch (IOException e) {
				}
			}
		} else
			return null;
	}

	@Override
	public void extractFromCursor(Context ctx, Cursor c) {
		super.extractFromCursor(ctx, c);
		setTrack(c.getString(c.getColumnIndex("extra_1")));
		setArtistname(c.getString(c.getColumnIndex("extra_2")));
		setAlbum(c.getString(c.getColumnIndex("extra_3")));
		// The null check keeps an earlier local image value from being cleared by a row that has
		// none.
		if (c.getString(c.getColumnIndex("extra_4")) != null)
			setLocalImageUri(c.getString(c.getColumnIndex("extra_4")));

	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public void extractSnapDetail(Context ctx,
			WeakReference<JSONObject> detailedSnap) throws JSONException {
		// signature is required, while album, track and artist use optString, so a missing key
		// yields an empty string rather than an exception.
		setSignature(detailedSnap.get().getJSONObject("data")
				.getString("signature"));
		setAlbum(detailedSnap.get().getJSONObject("data").optString("album"));
		setTrack(detailedSnap.get().getJSONObject("data").optString("track"));
		setArtistname(detailedSnap.get().getJSONObject("data")
				.optString("artist"));
		if (detailedSnap.get().getJSONObject("data").has("battery_state")) {
			setBatteryState(detailedSnap.get().getJSONObject("data")
					.getInt("battery_state"));
		}
		if (detailedSnap.get().getJSONObject("data").has("phone_profile")) {
			setPhoneProfile(detailedSnap.get().getJSONObject("data")
					.getInt("phone_profile"));
		}
		// A location is taken only when it includes venue_name, and then address, latitude and
		// longitude are required. Otherwise the no_location placeholder with coordinates -1, -1 is
		// set.
		if (detailedSnap.get().has("location")
				&& detailedSnap.get().getJSONObject("location")
						.has("venue_name")) {
			setLocation(new LocationSnap(detailedSnap.get()
					.getJSONObject("location").getString("address"),
					detailedSnap.get().getJSONObject("location")
							.getString("venue_name"), (float) detailedSnap
							.get().getJSONObject("location")
							.getDouble("latitude"), (float) detailedSnap.get()
							.getJSONObject("location").getDouble("longitude")));
		} else {
			setLocation(new LocationSnap(ctx.getString(R.string.no_location), ctx
					.getString(R.string.no_location), -1, -1));
		}
		if (detailedSnap.get().has("tag"))
			extractTags(ctx, detailedSnap.get().getJSONObject("tag"));
	}

}
