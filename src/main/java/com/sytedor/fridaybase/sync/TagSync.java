/*
 * Replays each row of table 115 through AppData.writeTag. Each row's signature, type, tagtype and
 * JSON value are copied into a TagResponse marked as coming from sync. All the work runs inside
 * the constructor.
 */
package com.sytedor.fridaybase.sync;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.response.TagResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TagSync {

	public TagSync(Context mContext) {
		try {
			// 115: pending tag sync table
			Cursor cursor = mContext
					.getContentResolver()
					.query(((BaseApplication) mContext.getApplicationContext())
							.getContentUri(115),
							null, null, null, null);
			// A null or empty cursor returns at once, with nothing written.
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null)
					cursor.close();
				return; // Nothing to Sync
			}

			do {
				// The per-row catch means a row with bad JSON is skipped while the remaining rows
				// are still written.
				try {
					TagResponse re = new TagResponse();

					re.mSignature = cursor.getString(cursor
							.getColumnIndex("signature"));
					re.mSnapType = cursor.getInt(cursor
							.getColumnIndex("type"));
					re.mTagType = cursor.getInt(cursor
							.getColumnIndex("tagtype"));
					re.mDataToPush = new JSONObject(cursor.getString(cursor
							.getColumnIndex("value")));
					re.mFromSync = true;
					AppData.writeTag(mContext, re);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
