package com.sytedor.fridaybase.sensors;

import android.content.Context;
import android.util.SparseArray;

import com.sytedor.fridaybase.db.PreferenceServer;

/**
 * Owns the running sensors by id: 0 calls, 1 texts, 2 location, 5 music, 8 system events.
 */
public class SensorFactory {

	private static SensorFactory mInstance;

	private Context mContext;
	private SparseArray<SensorBase> mSensors = new SparseArray<SensorBase>();

	/**
	 * Sensors started from now on run under context, the service that is running now.
	 */
	public static synchronized SensorFactory getInstance(Context context) {
		if (mInstance == null)
			mInstance = new SensorFactory();
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * Starts the sensors whose setting is on ("CallServ", "TxtServ", "GPSServ", "MusicServ",
	 * "SystemServ"; on when never set).
	 */
	public void startSelectedSensors() {
		if (PreferenceServer.getInstance(mContext).getInt("CallServ", 1) == 1)
			startSensor(0);
		if (PreferenceServer.getInstance(mContext).getInt("TxtServ", 1) == 1)
			startSensor(1);
		if (PreferenceServer.getInstance(mContext).getInt("GPSServ", 1) == 1)
			startSensor(2);
		if (PreferenceServer.getInstance(mContext).getInt("MusicServ", 1) == 1)
			startSensor(5);
		if (PreferenceServer.getInstance(mContext).getInt("SystemServ", 1) == 1)
			startSensor(8);
	}

	public void startSensor(int id) {
		if (mSensors.get(id) != null)
			return;
		SensorBase sensor;
		if (id == 0)
			sensor = new CallSensor(mContext);
		else if (id == 1)
			sensor = new SmsSensor(mContext);
		else if (id == 2)
			sensor = new LocationSensor(mContext);
		else if (id == 5)
			sensor = new MusicSensor(mContext);
		else if (id == 8)
			sensor = new SystemSensor(mContext);
		else
			return;
		mSensors.put(id, sensor);
		sensor.startListening();
	}

	public void stopSensor(int id) {
		SensorBase sensor = mSensors.get(id);
		if (sensor != null) {
			mSensors.remove(id);
			sensor.stopListening();
		}
	}

	public void stopAllSensors() {
		while (mSensors.size() > 0)
			stopSensor(mSensors.keyAt(0));
	}
}
