package com.sytedor.fridaybase.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands SyncAdapter to the system's sync manager for the account type "com.sytedor".
 */
public class SyncService extends Service {

	private SyncAdapter mSyncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
