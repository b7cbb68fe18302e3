// Stand-in plumbing shared by LocationClient and ActivityRecognitionClient: connect() reports
// onConnected on the main looper; disconnect() is quiet (onDisconnected is only for lost connections).
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

abstract class ServicesClient implements GooglePlayServicesClient {
	final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting;
	private boolean mConnected;

	ServicesClient(Context context, ConnectionCallbacks callbacks) {
		mContext = context;
		mCallbacks = callbacks;
	}

	@Override
	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnecting) {
					mConnecting = false;
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	@Override
	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}
}
