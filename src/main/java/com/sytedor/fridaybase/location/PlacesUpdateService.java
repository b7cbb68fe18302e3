/*
 * Stores each new location delivered under the extra key "com.google.android.location.LOCATION" as
 * a timestamped latitude and longitude row at getContentUri(106), skipping it when the newest row
 * holds the same coordinates. Before inserting, checkAndSync measures the distance from that
 * newest row and may request a sync. Both helpers query sorted by timestamp descending and read
 * only the first row.
 */
package com.sytedor.fridaybase.location;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.sync.StartSync;

public class PlacesUpdateService extends IntentService {

	protected static String TAG = "PlacesUpdateService";

	public PlacesUpdateService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		Location lastLocation = null;
		if (intent.hasExtra("com.google.android.location.LOCATION")) {
			lastLocation = (Location) extras.get("com.google.android.location.LOCATION");
		}
		try {
			if (lastLocation != null) {
				if (!isLastLocationSame(lastLocation)) {
					// Must run before the insert below: afterwards the newest row would be this
					// location itself, the distance would be 0 and no sync would ever be
					// requested.
					checkAndSync(lastLocation);
					ContentValues cv = new ContentValues();
					cv.put("timestamp", System.currentTimeMillis());
					cv.put("latitude", lastLocation.getLatitude());
					cv.put("longitude", lastLocation.getLongitude());
					getContentResolver().insert(
							((BaseApplication) getApplicationContext()).getContentUri(106),
							cv);
				}
			}
		} catch (Exception e) {
			// Any failure in the queries or insert is only printed, and the location is dropped.
			e.printStackTrace();
		}
	}

	private void checkAndSync(Location anotherLocation) {
		Location oldLocation = new Location("");
		Cursor cursor = getContentResolver().query(
				((BaseApplication) getApplicationContext()).getContentUri(106), new String[] {
						"latitude", "longitude" }, null, null,
				"timestamp DESC");
		if (cursor != null && cursor.moveToFirst()) {
			oldLocation.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
			oldLocation.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
			float distance = oldLocation.distanceTo(anotherLocation);
			// distanceTo gives meters, so moving more than 2 km from the last stored point
			// requests a sync; with no stored row nothing is requested.
			if (distance > 2000f) {
				StartSync.requestSync(PlacesUpdateService.this);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private boolean isLastLocationSame(Location currentLocation) {
		float currentLatitude = (float) currentLocation.getLatitude();
		float currentLongitude = (float) currentLocation.getLongitude();
		Location oldLocation = new Location("");
		boolean isSame = false;
		Cursor cursor = getContentResolver().query(
				((BaseApplication) getApplicationContext()).getContentUri(106), new String[] {
						"latitude", "longitude" }, null, null,
				"timestamp DESC");
		if (cursor != null && cursor.moveToFirst()) {
			oldLocation.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
			oldLocation.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
			// Compared as floats, as read back by getFloat, so locations differing only beyond
			// float precision count as the same and are not stored.
			if (currentLatitude == cursor.getFloat(cursor.getColumnIndex("latitude"))
					&& currentLongitude == cursor.getFloat(cursor.getColumnIndex("longitude"))) {
				isSame = true;
				cursor.close();
				return isSame;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isSame;
	}
}
