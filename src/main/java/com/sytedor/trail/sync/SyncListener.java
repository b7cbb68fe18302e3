package com.sytedor.trail.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.service.StartService;

/**
 * Starts the service and requests a sync on network changes, or requests a sync for any other
 * action it receives.
 */
public class SyncListener extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if ((((TrailsApplication) context.getApplicationContext()).getPrimaryEmail() != null) && AppUtils.isUUIDSame(context)) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    // Only a connected Wi-Fi network counts. Mobile data and a null active network
                    // do nothing.
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected()) {
                        StartService.startTrailsService(context);
                        callFridaySync(context);
                    }
                }
            } else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                callFridaySync(context);
            } else {
                callFridaySync(context);
            }
        }
    }
    
    /**
     * Requests a sync only if the last one was more than an hour ago.
     */
    public void callFridaySync(Context context) {
        // With no stored timestamp the default -1 gives now + 1 ms, which is far above one hour,
        // so a first sync always runs.
        if ((System.currentTimeMillis() - PreferenceLocal.getInstance(context).getLong("FridaySyncTs", -1)) > BaseConstants.TimeConstants.ONE_HOUR_IN_MILLI)
            StartSync.requestSync(context);
    }

}
