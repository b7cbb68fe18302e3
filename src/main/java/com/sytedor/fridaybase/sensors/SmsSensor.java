package com.sytedor.fridaybase.sensors;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.utils.AppUtils;

/**
 * Watches content://sms and writes each received or sent message since the last one as an SmsSnap.
 */
public class SmsSensor extends SensorBase {
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private ContentObserver smsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null)
				syncWithSystem();
		}
	};

	public SmsSensor(Context context) {
		super(context);
	}

	public void syncWithSystem() {
		// As for calls: 0 turns it off, and import resumes from the later of the two timestamps.
		if (PreferenceServer.getInstance(mContext).getInt("TxtServ", 1) == 0)
			return;
		long lastDate = Math.max(PreferenceServer.getInstance(mContext).getLong("TxtServTs", 0),
				PreferenceLocal.getInstance(mContext).getLong("smslastts", 0));
		Cursor cSys = null;
		try {
			cSys = mContext.getContentResolver().query(SMS_URI, new String[] { "date", "type", "address", "body" },
					"date > ? AND type IN (?, ?)", new String[] { String.valueOf(lastDate),
							String.valueOf(SmsSnap.INCOMING), String.valueOf(SmsSnap.OUTGOING) }, "date ASC");
			while (cSys != null && cSys.moveToNext()) {
				// A row that fails is skipped, as CallSensor skips one.
				try {
					SmsSnap snap = new SmsSnap(cSys.getLong(0));
					snap.setSmstype(cSys.getInt(1));
					snap.setPhoneNumber(cSys.getString(2));
					snap.setContent(cSys.getString(3));
					setSurroundings(snap);
					snap.writeChanges(mContext);
					PreferenceLocal.getInstance(mContext).addPreference("smslastts", snap.getDate());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Without the SMS permission the query throws; the error is kept for upload.
			AppUtils.convertAndWriteErrors(mContext, e);
		} finally {
			if (cSys != null)
				cSys.close();
		}
	}

	@Override
	public void startListening() {
		if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null)
			mContext.getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);
	}

	@Override
	public void stopListening() {
		mContext.getContentResolver().unregisterContentObserver(smsObserver);
	}
}
