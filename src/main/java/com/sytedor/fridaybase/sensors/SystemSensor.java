package com.sytedor.fridaybase.sensors;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sytedor.fridaybase.constants.BaseConstants.BatteryState;
import com.sytedor.fridaybase.constants.BaseConstants.NoteConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.utils.AppUtils;

/**
 * Writes a battery row (103) when the battery's state changes, and a systemevent row (104) for
 * airplane mode on and off, shutdown and reboot.
 */
public class SystemSensor extends SensorBase {
	/** The battery state last written, -1 before the first. */
	private int mBatteryState = -1;

	private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PreferenceServer.getInstance(mContext).getInt("SystemServ", 1) == 0)
				return;
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int state = status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryState.CHARGING
						: status == BatteryManager.BATTERY_STATUS_FULL ? BatteryState.FULL
								: intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false) ? BatteryState.LOW
										: BatteryState.OKAY;
				if (state != mBatteryState) {
					mBatteryState = state;
					write(103, "state", state);
				}
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
				write(104, "event", intent.getBooleanExtra("state", false) ? NoteConstants.NOTE_TYPE_AIRPLANE_ON
						: NoteConstants.NOTE_TYPE_AIRPLANE_OFF);
			else
				write(104, "event", Intent.ACTION_REBOOT.equals(intent.getAction()) ? NoteConstants.NOTE_TYPE_REBOOT
						: NoteConstants.NOTE_TYPE_SHUTDOWN);
		}
	};

	public SystemSensor(Context context) {
		super(context);
	}

	private void write(int table, String column, int value) {
		ContentValues cv = new ContentValues();
		cv.put("timestamp", System.currentTimeMillis());
		cv.put(column, value);
		mContext.getContentResolver().insert(mBaseApplication.getContentUri(table), cv);
	}

	@Override
	public void startListening() {
		if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			filter.addAction(Intent.ACTION_SHUTDOWN);
			filter.addAction(Intent.ACTION_REBOOT);
			mContext.registerReceiver(systemReceiver, filter);
		}
	}

	@Override
	public void stopListening() {
		try {
			mContext.unregisterReceiver(systemReceiver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
