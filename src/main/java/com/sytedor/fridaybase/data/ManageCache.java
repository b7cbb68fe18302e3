package com.sytedor.fridaybase.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.sytedor.fridaybase.application.BaseApplication;

import java.util.ArrayList;

/**
 * Prunes old timeline and count caches. Keys in mKeysToDelete are collected afresh on each call to
 * deleteTimelineAndCountCache.
 */
public class ManageCache {
	ArrayList<String>	mKeysToDelete	= new ArrayList<String>();

	/**
	 * To check and delete last timeline cache and count according to device size
	 */
	public void deleteTimelineAndCountCache(Context context) {
		mKeysToDelete.clear();
		checkAndDeleteTimelineAndCountCache(context);
		if (mKeysToDelete == null || mKeysToDelete.size() == 0) {
			return;
		}
		for (int i = 0; i < mKeysToDelete.size(); i++) {
			// The same key is matched as "filter" in URI 110, so the dependent rows are removed
			// together with their cache entry.
			context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(109), "key = ? ",
					new String[] { mKeysToDelete.get(i) });
			context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(110),
					"filter = ? ", new String[] { mKeysToDelete.get(i) });
		}
	}

	/**
	 * Collects the keys of cached timeline and count entries beyond the margin allowed for the device
	 */
	public void checkAndDeleteTimelineAndCountCache(Context context) {
		// Rows are sorted newest first, and the "all" entry is excluded, so it is never pruned.
		Cursor resultCaches = context.getContentResolver().query(((BaseApplication) context.getApplicationContext()).getContentUri(109), null,
				"key !=  ?", new String[] { "all" }, "cache_written_timestamp DESC");
		if (resultCaches != null && resultCaches.getCount() > 6) {
			// API level 9 and below keeps the 6 newest entries, later levels keep 12. For example,
			// 15 rows on API 10+ delete positions 12 to 14, which is 3 keys; 8 to 12 rows delete
			// nothing.
			if (Build.VERSION.SDK_INT <= 9) {
				resultCaches.moveToPosition(6);// give a margin of 6 for count and timeline
				do {
					mKeysToDelete.add(resultCaches.getString(resultCaches.getColumnIndex("key")));
				} while (resultCaches.moveToNext());
			} else {
				if (resultCaches.getCount() > 12) {
					resultCaches.moveToPosition(12);// give a margin of 12 for count and timeline
					do {
						mKeysToDelete.add(resultCaches.getString(resultCaches.getColumnIndex("key")));
					} while (resultCaches.moveToNext());
				}
			}
		}
		if (resultCaches != null) {
			resultCaches.close();
		}
	}
}
