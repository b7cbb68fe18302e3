package com.sytedor.fridaybase.sensors;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.location.PlacesUpdateService;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

public class LocationSensor extends SensorBase implements

GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {


	public static class ActivityRecognitionIntentService extends IntentService {

		public ActivityRecognitionIntentService(String name) {
			super("ActivityRecognitionIntentService");
		}

		public ActivityRecognitionIntentService() {
			super("ActivityRecognitionIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {

			if (ActivityRecognitionResult.hasResult(intent)) {
				ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
				DetectedActivity mostProbableActivity = result.getMostProbableActivity();
				Intent intentUpdate = new Intent();
				intentUpdate.setAction("com.sytedor.friday.activty.CHANGE");
				intentUpdate.putExtra("type", mostProbableActivity.getType());
				sendBroadcast(intentUpdate);
			}
		}

	}

	public class ActivityRecognitionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.sytedor.friday.activty.CHANGE"))
				setLocationSpeed(intent.getIntExtra("type", -1));
			else if (intent.getAction().equals("com.sytedor.friday.wifi.CHANGE")) {
				// After a wifi change, the detected-activity profile is kept only when wifi is
				// off, the activity is not STILL and the app is neither listed package. Every
				// other case falls back to the ON_FOOT profile.
				if (!NetworkUtils.isWifiConnected(mContext) && mActivity != DetectedActivity.STILL
						&& !mContext.getPackageName().equals("com.sytedor.dialer")
						&& !mContext.getPackageName().equals("com.sytedor.dejavu"))
					setLocationSpeed(mActivity);
				else
					setLocationSpeed(DetectedActivity.ON_FOOT);
				// Old updates for the pending intent are removed before requesting again, so only
				// one registration exists. A failure here is logged and ignored.
				try {
					mLocationClient.removeLocationUpdates(mLocationChangePendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mLocationClient != null && mLocationClient.isConnected())
					mLocationClient.requestLocationUpdates(mLocationRequest, mLocationChangePendingIntent);
				// Reconnecting makes onConnected run again, which re-registers and sends the last
				// location to PlacesUpdateService.
				if (mLocationClient != null) {
					mLocationClient.disconnect();
					mLocationClient.connect();
				}
			} else if (intent.getAction().equals("com.sytedor.friday.location.FETCH")) {
				// The fetch is sent only when the stored location is stale. When the client is not
				// connected, connect() leads to onConnected, which starts the service itself.
				if (needToFetchLoation() && mLocationClient != null) {
					if (mLocationClient != null && mLocationRequest != null && mLocationClient.isConnected()) {
						Intent intentLocation = new Intent(mContext, PlacesUpdateService.class);
						intentLocation.putExtra(LocationClient.KEY_LOCATION_CHANGED, mLocationClient.getLastLocation());
						mContext.startService(intentLocation);
					} else {
						mLocationClient.connect();
					}

				}
			}
		}
	}

	private ActivityRecognitionClient mActivityRecognitionClient;
	private PendingIntent mActivityRecognitionPendingIntent;

	private LocationClient mLocationClient;
	private PendingIntent mLocationChangePendingIntent;
	private ActivityRecognitionReceiver mActivityRecognitionReceiver;

	LocationRequest mLocationRequest;
	private int mActivity;

	public LocationSensor(Context context) {
		super(context);
		// -1 means no activity detected yet.
		mActivity = -1;
		if (AppUtils.isUUIDSame(context) && ((BaseApplication) mContext.getApplicationContext()).getPrimaryEmail() != null) {

			initLocation();
			initActivityReg();
		}
	}

	private void initActivityReg() {

		mActivityRecognitionClient = new ActivityRecognitionClient(mContext, this, this);

		Intent intent = new Intent(mContext, ActivityRecognitionIntentService.class);

		// Both pending intents use request code 0 but target different services, so they stay
		// distinct. FLAG_UPDATE_CURRENT reuses the existing one.
		mActivityRecognitionPendingIntent = PendingIntent.getService(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mActivityRecognitionReceiver = new ActivityRecognitionReceiver();
		IntentFilter intentFilter = new IntentFilter("com.sytedor.friday.activty.CHANGE");
		IntentFilter wifiFilter = new IntentFilter("com.sytedor.friday.wifi.CHANGE");
		IntentFilter locationFetch = new IntentFilter("com.sytedor.friday.location.FETCH");
		mContext.registerReceiver(mActivityRecognitionReceiver, intentFilter);
		mContext.registerReceiver(mActivityRecognitionReceiver, wifiFilter);
		mContext.registerReceiver(mActivityRecognitionReceiver, locationFetch);

	}

	private void initLocation() {
		mLocationClient = new LocationClient(mContext, this, this);
		Intent intent = new Intent(mContext, PlacesUpdateService.class);
		mLocationChangePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mLocationRequest = LocationRequest.create();
		setLocationSpeed(DetectedActivity.ON_FOOT);

	}

	/**
	 * Intervals are in milliseconds: 900 * 1000 is 15 minutes, 600 * 1000 is 10 minutes and 300 *
	 * 1000 is 5 minutes. This only changes mLocationRequest; it does not re-register updates.
	 */
	private void setLocationSpeed(int type) {
		mActivity = type;
		switch (type) {

		// For the two listed packages this uses 15/5 minutes at balanced power. Otherwise it uses
		// 10/5 minutes at high accuracy, but only when the last stored location is older than 10
		// minutes; if not, the request keeps its previous settings.
		case DetectedActivity.IN_VEHICLE:

			if (mContext.getPackageName().equals("com.sytedor.dialer")
					|| mContext.getPackageName().equals("com.sytedor.dejavu")) {
				mLocationRequest.setInterval(900 * 1000);
				mLocationRequest.setFastestInterval(300 * 1000);
				mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			} else if (needToFetchLoation()) {
				mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				mLocationRequest.setInterval(600 * 1000);
				mLocationRequest.setFastestInterval(300 * 1000);
			}

			break;

		case DetectedActivity.ON_FOOT:

			mLocationRequest.setInterval(600 * 1000);
			mLocationRequest.setFastestInterval(600 * 1000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

			break;

		// The order of case labels has no effect. STILL and any other type, including -1, get the
		// same 15-minute balanced profile.
		default:
			mLocationRequest.setInterval(900 * 1000);
			mLocationRequest.setFastestInterval(900 * 1000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

			break;
		case DetectedActivity.STILL:
			mLocationRequest.setInterval(900 * 1000);
			mLocationRequest.setFastestInterval(900 * 1000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

			break;

		}
	}

	@Override
	public void startListening() {
		if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null)
			if (servicesConnected()) {
				mLocationClient.connect();
				mActivityRecognitionClient.connect();

			}

	}

	@Override
	public void stopListening() {
		if (mLocationClient != null) {
			mLocationClient.removeLocationUpdates(mLocationChangePendingIntent);
			mLocationClient.disconnect();
		}
		if (mActivityRecognitionClient != null) {
			mActivityRecognitionClient.removeActivityUpdates(mActivityRecognitionPendingIntent);
			mActivityRecognitionClient.disconnect();
		}
		if (mActivityRecognitionReceiver != null)
			mContext.unregisterReceiver(mActivityRecognitionReceiver);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			if (mLocationClient != null && mLocationRequest != null && mLocationClient.isConnected()) {

				try {
					mLocationClient.removeLocationUpdates(mLocationChangePendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
                    mLocationClient.requestLocationUpdates(mLocationRequest, mLocationChangePendingIntent);
                Intent intent = new Intent(mContext, PlacesUpdateService.class);
                intent.putExtra(LocationClient.KEY_LOCATION_CHANGED, mLocationClient.getLastLocation());
                mContext.startService(intent);

				// The profile is chosen after requestLocationUpdates above, so it takes effect
				// from the next registration.
				if (NetworkUtils.isWifiConnected(mContext) || mContext.getPackageName().equals("com.sytedor.dialer")
						|| mContext.getPackageName().equals("com.sytedor.dejavu"))
					setLocationSpeed(DetectedActivity.ON_FOOT);
				else {

					setLocationSpeed(mActivity);
				}

			}
			if (mActivityRecognitionClient != null && mActivityRecognitionClient.isConnected()) {
				// Activity updates are requested every 7 * 60 * 1000 = 420000 ms, that is 7
				// minutes.
				mActivityRecognitionClient.requestActivityUpdates(7 * 60 * 1000, mActivityRecognitionPendingIntent);
			}
			// Both clients disconnect once registration is done. The receiver's wifi and fetch
			// branches reconnect when needed.
			if (mLocationClient != null && mLocationClient.isConnected())
				mLocationClient.disconnect();
			if (mActivityRecognitionClient != null && mActivityRecognitionClient.isConnected())
				mActivityRecognitionClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDisconnected() {
		// From here both clients are null until rebuilt. The fetch branch checks mLocationClient
		// for null.
		mLocationClient = null;
		mActivityRecognitionClient = null;
	}

	/**
	 * When unavailable, an error row is written and startListening connects nothing.
	 */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			AppUtils.writeErrorsToDb(mContext, "Google Play services is UNAVILABLE.", false);
			return false;
		}
	}

	/**
	 * This returns true when the cursor is null or empty, or when the newest timestamp is more
	 * than 600000 ms (10 minutes) old.
	 */
	private boolean needToFetchLoation() {

		Cursor cursor = mContext.getContentResolver().query(
				((BaseApplication) mContext.getApplicationContext()).getContentUri(106),
				new String[] { "timestamp"}, null, null,

				"timestamp" + " DESC");
		boolean needed;
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			needed = true;
		} else {
			long lastLocTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
			if (cursor != null)
				cursor.close();
			needed = (System.currentTimeMillis() - lastLocTime) > 600000L;
		}
		return needed;

	}

}
