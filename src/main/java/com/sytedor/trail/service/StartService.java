package com.sytedor.trail.service;

import android.content.Context;
import android.content.Intent;

import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.utils.L;

public class StartService {
    
    /**
     * Starts TrailService only when all four checks pass, and otherwise stops it.
     */
    public static void startTrailsService(Context context) {
        
        // If any check fails, including isServiceAlreadyStarted returning true, the else branch
        // stops the service.
        if ((((TrailsApplication) context.getApplicationContext()).getPrimaryEmail() != null) && AppUtils.isUUIDSame(context)
                && !SystemEventUtils.isServiceAlreadyStarted(context)
                && PreferenceServer.getInstance(context).getInt("firstsync", 0) >= 1) {
            // Avoids a second startService when the service is already running.
            if (!SystemEventUtils.isServiceRunning(context)) {
                Intent service = new Intent(context, TrailService.class);
                context.startService(service);
            }
        } else {
            L.d("KKKKKK", "SERVICE STOPED");
            Intent service = new Intent(context, TrailService.class);
            context.stopService(service);
        }

    }
}
