package com.sytedor.trail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.TrailsApplication;

public class StartupListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only on boot-completed broadcasts and only when an account email is set and the
        // UUID check passes.
        if (((TrailsApplication) context.getApplicationContext()).getPrimaryEmail() != null && AppUtils.isUUIDSame(context)
                && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            StartService.startTrailsService(context);
            StartSync.startPeriodicSync(context);
            StartSync.startScheduleSync(context);
            // syncOnBoot defaults to 1, so a sync is requested unless the preference holds another
            // value.
            if(PreferenceServer.getInstance(context).getInt("syncOnBoot", 1)==1){
                StartSync.requestSync(context);
            }            
        }
    }
}
