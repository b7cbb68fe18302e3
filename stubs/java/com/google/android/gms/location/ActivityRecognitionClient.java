// Stand-in for Google Play services' ActivityRecognitionClient. There is no recognition engine,
// so requested updates never fire.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

public class ActivityRecognitionClient extends ServicesClient {

	public ActivityRecognitionClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		super(context, callbacks);
	}

	public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
	}

	public void removeActivityUpdates(PendingIntent callbackIntent) {
	}
}
