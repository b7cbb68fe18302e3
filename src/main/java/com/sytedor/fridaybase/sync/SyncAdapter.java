/*
 * Performs the app's background sync for whichever provider authority the framework passes in.
 * onPerformSync records an analytics event, then refreshes preferences and dialer data for the
 * dialer authority. When AppUtils.isUUIDSame holds and a primary email exists, it pushes timeline
 * data and then image or note data, choosing the steps by authority. Last, it uploads stored error
 * records and dispatches analytics. Each decision reads local content-provider tables through
 * BaseApplication.getContentUri codes, the last-sync timestamps from AppData, and preference
 * values. Many steps catch and print their own exceptions so that later steps still run.
 */
package com.sytedor.fridaybase.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.imagesync.SyncImage;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.synctocloud.SyncToCloud;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Used during sync to reach the application object, preferences and the content resolver.
	 */
	Context mContext;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		EasyTracker.getInstance().setContext(mContext);
		EasyTracker.getTracker().trackEvent(
				BaseConstants.AnalyticsBaseConstants.CAT_FRIYDAY_SYNC,
				BaseConstants.AnalyticsBaseConstants.ACTION_ON_SYNC, null,
				BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		if (((BaseApplication) mContext.getApplicationContext())
				.getPrimaryEmail() != null
				&& authority.equals("com.sytedor.dialer.dialerprovider")) {
			AccountsResponse re = new AccountsResponse();
			// A Handler created with no arguments needs a Looper on the current thread, and the
			// sync callback runs on a worker thread.
			Looper.prepare();
			UiController.getPreferencesFromCloud(mContext, re, new Handler());
			getDialerData();
		}
		if (AppUtils.isUUIDSame(mContext)
				&& ((BaseApplication) mContext.getApplicationContext())
						.getPrimaryEmail() != null) {

			// Friday and trail get both timeline and image sync, dialer gets only timeline sync,
			// and dejavu gets only image sync.
			if (authority.equals("com.sytedor.dialer.dialerprovider")
					|| authority.equals("com.sytedor.friday.fridayprovider")
					|| authority.equals("com.sytedor.trail.trailprovider")) {

				if (needtoSyncTimeline()) {

					LastTimetampResponse res = new LastTimetampResponse();
					AppData.getLastSyncTimeStamps(mContext, res);

					// The timeline push runs only when at least one last-sync timestamp exists; a
					// null or empty map skips it.
					if (res.mLastSyncValues != null
							&& res.mLastSyncValues.size() != 0)
						syncTimeline(res.mLastSyncValues);
				}
			}

			if ((authority.equals("com.sytedor.dejavu.dejavuprovider")
					|| authority.equals("com.sytedor.friday.fridayprovider") || authority
						.equals("com.sytedor.trail.trailprovider"))) {
				syncImage(syncResult);
			}
		}

		// Error upload runs for every authority, even when there is no primary email.
		try {
			sendErrorMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		EasyTracker.getInstance().dispatch();
	}

	/**
	 * Runs when ImgServ is 1 (the default) or table 111 has rows. Data is removed according to the
	 * last-sync timestamps first, then images are synced. For example, ImgServ 0 with rows present
	 * runs a notes-only sync.
	 */
	private void syncImage(SyncResult syncResult) {
		if (PreferenceServer.getInstance(mContext).getInt("ImgServ", 1) == 1
				|| hasNotesToSync()) {
			LastTimetampResponse res = new LastTimetampResponse();
			AppData.getLastSyncTimeStamps(mContext, res);
			SyncToCloud sc = new SyncToCloud(mContext);
			sc.removeSyncData(res.mLastSyncValues);
			if (PreferenceServer.getInstance(mContext).getInt("ImgServ", 1) == 1)
				imageSync(syncResult, false);
			else
				imageSync(syncResult, true);
		}
	}

	/**
	 * For the friday and trail packages, tags are pushed before SyncToCloud pushes the timeline
	 * using the timestamp map.
	 */
	private void syncTimeline(HashMap<String, Long> lastts) {

		if (mContext.getPackageName().equals("com.sytedor.friday")
				|| mContext.getPackageName().equals("com.sytedor.trail")) {
			SyncTags();
		}
		SyncToCloud sc = new SyncToCloud(mContext);
		PushResponse re = new PushResponse();
		sc.startSync(lastts, re);

	}

	/**
	 * The TagSync constructor does all of its work, so creating it is the sync call.
	 */
	private void SyncTags() {
		new TagSync(mContext);
	}

	private void getDialerData() {

		// Example: a value 5 hours old gives 18,000,000 ms, which exceeds 14,400,000, so the data
		// is fetched again; the default -1 always triggers a fetch.
		long dialerts = PreferenceLocal.getInstance(mContext).getLong(
				"dialerts", -1);
		// refresh dialer data when it is missing or older than four hours
		if (dialerts <= 0
				|| (System.currentTimeMillis() - dialerts) > 14400000L) {
			TriviaResponse re = new TriviaResponse();
			AppData.getDialerFromCloud(mContext, re);
		}
	}

	/**
	 * Returns true when any of these hold: the timeline table has rows, the recorded FridaySyncTs
	 * is more than an hour old, the device is a tablet, or location rows are newer than
	 * FridaySyncTs. If no FridaySyncTs is stored, the location query uses the current time, so
	 * only rows with future timestamps match. An exception is printed, and the flag keeps whatever
	 * value it had already reached.
	 */
	private boolean needtoSyncTimeline() {

		boolean needtoSync = false;
		try {
			// 100: timeline table
			Cursor cursorTimeline = mContext.getContentResolver().query(
					((BaseApplication) mContext.getApplicationContext())
							.getContentUri(100), new String[] { "timestamp" },
					null, null, null);
			if ((cursorTimeline != null && cursorTimeline.getCount() >= 1)
					|| (PreferenceLocal.getInstance(mContext).getLong(
							"FridaySyncTs", -1) != -1
							&& System
									.currentTimeMillis()
									- PreferenceLocal.getInstance(mContext)
											.getLong("FridaySyncTs", -1) > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI)
					|| SystemEventUtils.isTablet(mContext)) {
				if (cursorTimeline != null) {
					cursorTimeline.close();
				}
				needtoSync = true;
			}
			if (cursorTimeline != null) {
				cursorTimeline.close();
			}
			// 106: location table
			Cursor cursorLocation = mContext.getContentResolver().query(
					((BaseApplication) mContext.getApplicationContext())
							.getContentUri(106),
					null,
					"timestamp>?",
					new String[] { String.valueOf(PreferenceLocal.getInstance(
							mContext).getLong("FridaySyncTs",
							System.currentTimeMillis())) }, null);
			if (cursorLocation != null && cursorLocation.getCount() >= 1) {
				needtoSync = true;
				if (cursorLocation != null) {
					cursorLocation.close();
				}
			}
			if (cursorLocation != null) {
				cursorLocation.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return needtoSync;
	}

	/**
	 * True when table 111 has any row; the sort order has no effect on the count.
	 */
	private boolean hasNotesToSync() {
		boolean needtoSync = false;
		Cursor cursorImage = mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext())
						.getContentUri(111), null,
				null, null,
				"timestamp ASC");
		if (cursorImage != null && cursorImage.getCount() >= 1) {
			needtoSync = true;
			if (cursorImage != null) {
				cursorImage.close();
			}
		}
		if (cursorImage != null) {
			cursorImage.close();
		}
		return needtoSync;
	}

	/**
	 * Only ParserConfigurationException is counted in the sync result's stats; SAX errors and
	 * VerifyError are only printed.
	 */
	private void imageSync(SyncResult syncResult, boolean syncOnlyNote) {
		if (needToSyncImage()) {
			try {
				SyncImage syncImage = new SyncImage();
				syncImage.startSync(mContext, syncOnlyNote);
			} catch (ParserConfigurationException e) {
				syncResult.stats.numParseExceptions++;
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (VerifyError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cut-off is the later of imagelastts and ImgServTs. For example, values of 1000 and 5000
	 * mean only photos taken after 5000 count. If no photo is newer, any row in table 111 also
	 * returns true. An exception yields false.
	 */
	private boolean needToSyncImage() {

		try {
			long lastpicasasyncts = PreferenceServer.getInstance(mContext)
					.getLong("imagelastts", 0);
			long lastsettingsenablets = PreferenceServer.getInstance(mContext)
					.getLong("ImgServTs", 0);
			if (lastpicasasyncts < lastsettingsenablets)
				lastpicasasyncts = lastsettingsenablets;
			String[] projection = new String[] { "_id" };
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					"datetaken > " + lastpicasasyncts, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.close();
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}

			cursor = mContext.getContentResolver().query(
					((BaseApplication) mContext.getApplicationContext())
							.getContentUri(111),
					new String[] { "timestamp" },
					null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.close();
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gathers rows of the error type from table 112, oldest first. Each row's value is parsed as a
	 * JSON object and the row's timestamp is added under "tsp", then the whole array is sent in
	 * one call. A value that is not a JSON object ends the collection, and the rows gathered
	 * before it are still sent.
	 */
	public void sendErrorMessage() {
		JSONArray errors = new JSONArray();
		JSONObject error;
		try {
			// 112: analytics table
			Cursor cursor = this.mContext
					.getContentResolver()
					.query(((BaseApplication) mContext.getApplicationContext())
							.getContentUri(112),
							null,
							"type = ? ",
							new String[] { String
									.valueOf(BaseConstants.AnalyticsBaseConstants.ERROR) },
							"timestamp ASC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					error = new JSONObject(
							cursor.getString(cursor
									.getColumnIndex("value")));
					error.put("tsp",
							cursor.getLong(cursor
									.getColumnIndex("timestamp")));
					errors.put(error);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No request is made when no error rows were found.
		if (errors == null || errors.length() == 0)
			return;
		try {
			ApiFactory.sendErrors(errors.toString(),
					BaseConstants.AnalyticsBaseConstants.ERROR, mContext);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
