/*
 * Base class for the app's background services. On creation it starts work only when
 * AppUtils.isUUIDSame passes and the application has a primary email. It then promotes itself to a
 * foreground service with the app's utility notification and starts the selected sensors through
 * the SensorFactory instance. Binding is not supported.
 */
package com.sytedor.fridaybase.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.sensors.SensorFactory;
import com.sytedor.fridaybase.utils.AppNotification;
import com.sytedor.fridaybase.utils.AppUtils;

public abstract class BaseService extends Service {

	public Context mContext;
	public SensorFactory mFactory = null;
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // When either check fails the method returns early, so mFactory stays null and the service
        // runs without foreground status or sensors.
        if(!AppUtils.isUUIDSame(mContext) ||
           ((BaseApplication)getApplicationContext()).getPrimaryEmail() == null){
        	return;
        }
        mFactory = SensorFactory.getInstance(mContext);
        startForeground(AppNotification.getUtilNotificationId(mContext), new AppNotification(mContext).getUtilNotification(mContext));
        mFactory.startSelectedSensors();
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public boolean stopService(Intent name) {
    	return super.stopService(name);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

}
