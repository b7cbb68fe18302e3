// Stand-in for Google Play services' LocationClient: hands on to android.location.LocationManager.
// Fixes are relayed to the PendingIntent under KEY_LOCATION_CHANGED. Registrations outlive
// disconnect() and the client itself, as with Play services, and are also accepted while disconnected.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationClient extends ServicesClient {
	public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

	private static final Map<PendingIntent, LocationListener> sRelays = new HashMap<PendingIntent, LocationListener>();

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		super(context, callbacks);
	}

	private LocationManager getManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known fix of any enabled provider, or null. */
	public Location getLastLocation() {
		LocationManager manager = getManager();
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
		LocationManager manager = getManager();
		String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		if (!manager.getAllProviders().contains(provider)) {
			provider = LocationManager.PASSIVE_PROVIDER;
		}
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					callbackIntent.send(mContext, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
				} catch (PendingIntent.CanceledException e) {
					removeLocationUpdates(callbackIntent);
				}
			}
		};
		synchronized (sRelays) {
			removeLocationUpdates(callbackIntent);
			sRelays.put(callbackIntent, relay);
			manager.requestLocationUpdates(provider, request.mInterval, 0f, relay, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(PendingIntent callbackIntent) {
		synchronized (sRelays) {
			LocationListener relay = sRelays.remove(callbackIntent);
			if (relay != null) {
				getManager().removeUpdates(relay);
			}
		}
	}
}
