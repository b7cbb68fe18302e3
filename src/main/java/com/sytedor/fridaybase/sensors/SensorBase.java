package com.sytedor.fridaybase.sensors;

import android.content.Context;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.utils.AppNotification;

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
	 * Import progress: item position of total, with message.
	 */
	protected void updatenotify(int position, int total, String message, int type) {
		new AppNotification(mContext).showProgressNotification(position, total, message);
	}
}
