package com.sytedor.fridaybase.synctocloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants.SyncToCloudBaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.response.PushResponse;

import java.util.HashMap;

/**
 * Pushes the local queues (RainSync) to the server and trims what the server already holds.
 */
public class SyncToCloud {

	/**
	 * Table id, table name and stream of the queues besides the timeline.
	 */
	private static final int[] LOG_IDS = { 103, 104, 106 };
	private static final String[] LOG_TABLES = { "battery", "systemevent", "location" };
	private static final String[] LOG_STREAMS = { SyncToCloudBaseConstants.J_BATTERY,
			SyncToCloudBaseConstants.J_SYSEVENT, SyncToCloudBaseConstants.J_LOCATION };

	private Context mContext;

	public SyncToCloud(Context context) {
		mContext = context;
	}

	/**
	 * Deletes the rows at or before the server's last timestamp of their stream. The newest
	 * battery, system-event and location rows stay, as new events read them.
	 */
	public void removeSyncData(HashMap<String, Long> lastSyncTs) {
		if (lastSyncTs == null)
			return;
		for (int type = 0; type < RainSync.SNAP_STREAMS.length; type++) {
			Long last = lastSyncTs.get(RainSync.SNAP_STREAMS[type]);
			if (last != null)
				mContext.getContentResolver().delete(getUri(100), "snap_type = ? AND timestamp <= ?",
						new String[] { String.valueOf(type), String.valueOf(last) });
		}
		for (int i = 0; i < LOG_IDS.length; i++) {
			Long last = lastSyncTs.get(LOG_STREAMS[i]);
			if (last != null)
				mContext.getContentResolver().delete(getUri(LOG_IDS[i]),
						"timestamp <= ? AND timestamp < (SELECT MAX(timestamp) FROM " + LOG_TABLES[i] + ")",
						new String[] { String.valueOf(last) });
		}
	}

	/**
	 * Uploads the rows newer than lastSyncTs. On success the server holds each stream up to its
	 * newest row sent, so those rows are removed, and FridaySyncTs (and syncTimestamp, for the
	 * preferences) become the time the sync started.
	 */
	public void startSync(HashMap<String, Long> lastSyncTs, PushResponse response) {
		long startTs = System.currentTimeMillis();
		HashMap<String, Long> sent = new HashMap<String, Long>();
		response.mLatestTimeStamp = -1;
		for (int type = 0; type < RainSync.SNAP_STREAMS.length; type++)
			putNewest(sent, RainSync.SNAP_STREAMS[type], 100, "snap_type = ? AND timestamp > ?", response,
					String.valueOf(type), RainSync.lastTs(lastSyncTs, RainSync.SNAP_STREAMS[type]));
		for (int i = 0; i < LOG_IDS.length; i++)
			putNewest(sent, LOG_STREAMS[i], LOG_IDS[i], "timestamp > ?", response,
					RainSync.lastTs(lastSyncTs, LOG_STREAMS[i]));

		AppData.pushToCloud(mContext, lastSyncTs, response);
		if (response.mSuccess) {
			removeSyncData(sent);
			PreferenceLocal.getInstance(mContext).addPreference("FridaySyncTs", startTs);
			PreferenceLocal.getInstance(mContext).addPreference("syncTimestamp", startTs);
		}
	}

	/**
	 * Records the newest timestamp of the stream's unsent rows, and keeps the batch's newest in
	 * response.mLatestTimeStamp.
	 */
	private void putNewest(HashMap<String, Long> sent, String stream, int id, String selection,
			PushResponse response, String... args) {
		Cursor cursor = mContext.getContentResolver().query(getUri(id), new String[] { "MAX(timestamp)" },
				selection, args, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				sent.put(stream, cursor.getLong(0));
				response.mLatestTimeStamp = Math.max(response.mLatestTimeStamp, cursor.getLong(0));
			}
			cursor.close();
		}
	}

	private Uri getUri(int id) {
		return ((BaseApplication) mContext.getApplicationContext()).getContentUri(id);
	}
}
