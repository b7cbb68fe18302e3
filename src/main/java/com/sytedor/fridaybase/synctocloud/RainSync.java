package com.sytedor.fridaybase.synctocloud;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants.RainSyncConstants;
import com.sytedor.fridaybase.constants.BaseConstants.SyncToCloudBaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.FridaySyncCancelException;
import com.sytedor.fridaybase.utils.PreferenceObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bulk upload: every queued row newer than the server's last timestamp for its stream, plus
 * the server preferences when they changed since the last sync.
 *
 * <pre>
 * {"Call":[snap], "Sms":[snap], "Song":[snap],
 *  "BatteryLog":[{"timestamp","state"}], "SystemEvent":[{"timestamp","event"}],
 *  "Travelog":[{"timestamp","latitude","longitude"}], "Preferences":[{"key","value"}]}
 * </pre>
 */
public class RainSync {

	/**
	 * The stream of each timeline snap_type (0 call, 1 sms, 2 song).
	 */
	static final String[] SNAP_STREAMS = { SyncToCloudBaseConstants.J_CALL, SyncToCloudBaseConstants.J_SMS,
			SyncToCloudBaseConstants.J_SONG };
	private static final String PREFERENCES = "Preferences";

	private Context mContext;
	private HashMap<String, Long> mLastSyncTs;

	public RainSync(Context context, HashMap<String, Long> lastSyncTs) {
		mContext = context;
		mLastSyncTs = lastSyncTs;
	}

	public JSONObject getCloudSyncObject() throws JSONException, FridaySyncCancelException {
		JSONObject sync = new JSONObject();
		for (int type = 0; type < SNAP_STREAMS.length; type++) {
			JSONArray snaps = new JSONArray();
			Cursor cursor = query(100, new String[] { "object" }, "snap_type = ? AND timestamp > ?",
					String.valueOf(type), lastTs(mLastSyncTs, SNAP_STREAMS[type]));
			while (cursor != null && cursor.moveToNext())
				snaps.put(new JSONObject(cursor.getString(0)));
			close(cursor);
			sync.put(SNAP_STREAMS[type], snaps);
		}
		sync.put(SyncToCloudBaseConstants.J_BATTERY, getRows(103, SyncToCloudBaseConstants.J_BATTERY,
				RainSyncConstants.STATE));
		sync.put(SyncToCloudBaseConstants.J_SYSEVENT, getRows(104, SyncToCloudBaseConstants.J_SYSEVENT,
				RainSyncConstants.EVENT));
		sync.put(SyncToCloudBaseConstants.J_LOCATION, getRows(106, SyncToCloudBaseConstants.J_LOCATION,
				RainSyncConstants.LATITUDE, RainSyncConstants.LONGITUDE));

		ArrayList<PreferenceObject> prefs = PreferenceServer.getInstance(mContext).getSyncPrefs();
		if (prefs != null) {
			JSONArray prefsJson = new JSONArray();
			for (PreferenceObject pref : prefs) {
				prefsJson.put(new JSONObject().put(RainSyncConstants.KEY, pref.key).put(RainSyncConstants.VALUE,
						pref.state));
			}
			sync.put(PREFERENCES, prefsJson);
		}
		// A cancelled sync (the sync thread interrupted) sends nothing.
		if (Thread.currentThread().isInterrupted())
			throw new FridaySyncCancelException();
		return sync;
	}

	/**
	 * The rows of table id newer than the stream's last timestamp, as {timestamp, columns...}.
	 */
	private JSONArray getRows(int id, String stream, String... columns) throws JSONException {
		JSONArray rows = new JSONArray();
		String[] projection = new String[columns.length + 1];
		projection[0] = RainSyncConstants.TIMESTAMP;
		System.arraycopy(columns, 0, projection, 1, columns.length);
		Cursor cursor = query(id, projection, "timestamp > ?", lastTs(mLastSyncTs, stream));
		while (cursor != null && cursor.moveToNext()) {
			JSONObject row = new JSONObject().put(RainSyncConstants.TIMESTAMP, cursor.getLong(0));
			for (int i = 0; i < columns.length; i++) {
				if (cursor.getType(i + 1) == Cursor.FIELD_TYPE_INTEGER)
					row.put(columns[i], cursor.getLong(i + 1));
				else
					row.put(columns[i], cursor.getDouble(i + 1));
			}
			rows.put(row);
		}
		close(cursor);
		return rows;
	}

	static String lastTs(HashMap<String, Long> lastSyncTs, String stream) {
		Long last = lastSyncTs.get(stream);
		return String.valueOf(last == null ? 0L : last);
	}

	private Cursor query(int id, String[] projection, String selection, String... args) {
		return mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext()).getContentUri(id), projection, selection, args,
				"timestamp ASC");
	}

	private static void close(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
