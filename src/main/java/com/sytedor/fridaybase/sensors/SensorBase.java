package com.sytedor.fridaybase.sensors;

import android.content.Context;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.utils.AppNotification;
import com.sytedor.fridaybase.utils.SystemEventUtils;

/**
 * A source of events on the phone that can be watched and left alone again.
 */
public abstract class SensorBase {

	protected Context mContext;
	protected BaseApplication mBaseApplication;

	public SensorBase(Context context) {
		mContext = context;
		mBaseApplication = (BaseApplication) context.getApplicationContext();
	}

	public abstract void startListening();

	public abstract void stopListening();

	/**
	 * Gives the snap the battery state, phone profile and last place at its time.
	 */
	protected void setSurroundings(WrapperBase snap) {
		snap.setBatteryState(SystemEventUtils.getLastPowerEvent(snap.getDate(), mContext));
		snap.setPhoneProfile(SystemEventUtils.getCurrentDeviceProfile(mContext, snap.getDate()));
		snap.setLocation(LocationSnap.getLastLocation(snap.getDate(), mContext));
	}

	/**
	 * Import progress: item position of total, with message.
	 */
	protected void updatenotify(int position, int total, String message, int type) {
		new AppNotification(mContext).showProgressNotification(position, total, message);
	}
}
