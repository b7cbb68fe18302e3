/*
 * Fetches trail locations on a new background thread, parses them into the TrailData singleton and
 * reports one action code to the listener through mHandler. A non-empty successful result that
 * yields at least one place gets 333. An empty parse, a JSON error or a failed 200 clears the
 * trail cache and gets 335. A 403 gets 334, an invalid request gets 336, and any other code gets
 * 335.
 */
package com.sytedor.trail.data;

import android.content.Context;
import android.os.Handler;

import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.data.CacheApi;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.trail.utils.ResultListener;

import org.json.JSONException;

public class TrailUiController extends UiController {

	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so onResult
	 * runs on that thread and not on the worker.
	 */
	public static Handler mHandler = new Handler();
	
	public static void getTrailsLocation(final Context context,
			final LocationResponse response, final ResultListener listener) {
		
		Thread thread = new Thread() {

			@Override
			public void run() {

				AppData.getLocationFromCloud(context, response);

				if (response.isValidRequest()) {

					if (response.mSuccess && response.mResult != null
							&& response.mResult.length() != 0) {
						response.mResponseCode =200;
						try {
							TrailData.extractLocationJson(context,response);
							// Only places decide success, so a trail with only placeless events is
							// reported as 213.
							if(TrailData.getInstance().getLocations().size()==0)
							{
								response.mSuccess = false;
								response.mResponseCode =213;
								response.mHasLocationData = Boolean.FALSE;
							}
							else
							{
								response.mHasLocationData = Boolean.TRUE;
							}
								

						} catch (JSONException ex) {
							response.mSuccess = false;
							response.mResponseCode =1003;
						}

					}
					switch (response.mResponseCode) {
					case 200:
						if (response.mSuccess) {
							notifyResult(listener, response, 333);
						} else {
							CacheApi.removeTrailCache(context, response);
							notifyResult(listener, response, 335);
						}
						break;
					case 213:
						CacheApi.removeTrailCache(context, response);
						notifyResult(listener, response, 335);
						break;
					case 1003:
						CacheApi.removeTrailCache(context, response);
						notifyResult(listener, response, 335);
						break;
					case 403:
						notifyResult(listener, response, 334);
						break;
					case 1001:
						notifyResult(listener, response, 335);
						break;
					default:
						notifyResult(listener, response, 335);
						break;
					}

				} else {
					notifyResult(listener, response, 336);
				}
			}
		};
		thread.start();

	}

	private static void notifyResult(final ResultListener listener,
			final LocationResponse response, final int action) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onResult(response, action);
			}
		});

	}

}
