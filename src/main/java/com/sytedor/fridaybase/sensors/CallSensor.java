package com.sytedor.fridaybase.sensors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.provider.CallLog;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.utils.AppNotification;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;

import java.util.ArrayList;

public class CallSensor extends SensorBase {
	private PhoneObserver callObserver = null;
	Handler handle = new Handler();
	ContentResolver csResolver;
	StringBuilder mString;

	public CallSensor(Context context) {
		super(context);
		// The observer, resolver and builder are created only when the UUID check passes and a
		// primary email exists. Otherwise they stay null.
		if (AppUtils.isUUIDSame(context) && mBaseApplication.getPrimaryEmail() != null) {
			callObserver = new PhoneObserver(handle);
			csResolver = context.getContentResolver();
			mString = new StringBuilder();
		}
	}

	String SERVICE_FOR_SAMSUNG = "service_type";

	public void syncWithSystem() {
		try {
			if (mBaseApplication.getPrimaryEmail() == null)
				return;
			// A stored value of 0 turns call import off. A missing key counts as enabled.
			int serv = PreferenceServer.getInstance(mContext).getInt("CallServ", 1);
			if (serv == 0) {
				return;
			}

			Cursor cSys;
			// Import resumes from the later of the server and local timestamps. With neither
			// stored, both default to 0, so every call with a positive date is read.
			long lastDate = PreferenceServer.getInstance(mContext).getLong("CallServTs", 0);
			long tmp = PreferenceLocal.getInstance(mContext).getLong("calllastts", 0);
			if (tmp >= lastDate)
				lastDate = tmp;

			if (SystemEventUtils.isSamsungCallError(mContext)) {
				String[] cols = new String[] { CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
						CallLog.Calls.NUMBER, SERVICE_FOR_SAMSUNG };
				// If the provider rejects the extra column with IllegalArgumentException, the same
				// query is run again without SERVICE_FOR_SAMSUNG.
				try {

					cSys = mContext.getContentResolver().query(

					CallLog.Calls.CONTENT_URI, cols, CallLog.Calls.DATE + " > " + lastDate, null,
							CallLog.Calls.DATE + " ASC");
				} catch (IllegalArgumentException e) {
					// the Samsung-specific column is not available on this device
					String[] colsold = new String[] { CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
							CallLog.Calls.NUMBER };

					cSys = mContext.getContentResolver().query(

					CallLog.Calls.CONTENT_URI, colsold, CallLog.Calls.DATE + " > " + lastDate, null,
							CallLog.Calls.DATE + " ASC");
					e.printStackTrace();
				}
			} else {
				String[] cols = new String[] { CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
						CallLog.Calls.NUMBER };
				cSys = mContext.getContentResolver().query(

				CallLog.Calls.CONTENT_URI, cols, CallLog.Calls.DATE + " > " + lastDate, null,
						CallLog.Calls.DATE + " ASC");
			}

			if (cSys == null || cSys.getCount() == 0) {
				if (cSys != null)
					cSys.close();
				return;
			}
			cSys.moveToFirst();

			// The returned column names show which query succeeded, so the per-row check below
			// reads SERVICE_FOR_SAMSUNG only when it was actually fetched.
			ArrayList<String> columns = new ArrayList<String>();
			for (int i = 0; i < cSys.getColumnNames().length; i++) {
				columns.add(cSys.getColumnNames()[i]);
			}
			do {

				try {

					// Inside a do-while, continue jumps to moveToNext(), so a skipped row is
					// passed over and never retried.
					if (SystemEventUtils.isSamsungCallError(mContext) && columns.contains(SERVICE_FOR_SAMSUNG)) {
						String serviceType = cSys.getString(cSys.getColumnIndex(SERVICE_FOR_SAMSUNG));
						if (serviceType == null)
							continue;
					}

					long cdate = cSys.getLong(cSys.getColumnIndex(CallLog.Calls.DATE));
					int type = cSys.getInt(cSys.getColumnIndex(CallLog.Calls.TYPE));
					long duration = cSys.getLong(cSys.getColumnIndex(CallLog.Calls.DURATION));
					String phoneNumber = cSys.getString(cSys.getColumnIndex(CallLog.Calls.NUMBER));
					if (phoneNumber == null) {
						continue;
					}
					// CallLog type 4 (VOICEMAIL_TYPE) is stored as 3 (MISSED_TYPE).
					if (type == 4)
						type = 3;
					CallSnap snap = new CallSnap(cdate);
					snap.setDuration(duration);
					snap.setCalltype(type);
					snap.setPhoneNumber(phoneNumber);
					setSurroundings(snap);

					snap.writeChanges(mContext);
					// Rows come in ascending date order, so advancing the local timestamp after
					// each write lets a later sync resume after the last saved call.
					PreferenceLocal.getInstance(mContext).addPreference("calllastts", snap.getDate());
					updatenotify(cSys.getPosition(), cSys.getCount(), mContext.getString(R.string.deciphering_calls),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cSys.moveToNext());
			cSys.close();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			AppUtils.convertAndWriteErrors(mContext, e);
			e.printStackTrace();
		} finally {
			// The progress notification is cancelled on every exit, including the early returns.
			new AppNotification(mContext).cancelNotification();
		}
	}

	@Override
	public void startListening() {
		if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null) {
			assert (csResolver != null);
			// notifyForDescendants is true, so a change to a single call row also triggers a sync.
			csResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
		}
	}

	@Override
	public void stopListening() {
		assert (csResolver != null);
		try {
			csResolver.unregisterContentObserver(callObserver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private class PhoneObserver extends ContentObserver {
		public PhoneObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {

			// This runs on the Handler created with this sensor, which is bound to the thread that
			// constructed it.
			if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null)
				syncWithSystem();
		}
	}
}
