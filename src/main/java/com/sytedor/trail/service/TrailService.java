package com.sytedor.trail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.service.BaseService;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;

public class TrailService extends BaseService {   
    
    SettingsReciever mReciever;
    
    @Override
    public void onCreate() {

        super.onCreate();
        initListeners();
    }

    @Override
    public boolean stopService(Intent name) {

        try {
            unregisterReceiver(mReciever);
            if(mFactory!=null)
                mFactory.stopAllSensors();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {

        try {
            unregisterReceiver(mReciever);
            if(mFactory!=null)
                mFactory.stopAllSensors();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }    

    private void initListeners() {

        IntentFilter toggle = new IntentFilter(BaseConstants.BroadCastIntentBaseConstants.SETTINGS_BROADCAST);
        IntentFilter sync = new IntentFilter(BaseConstants.BroadCastIntentBaseConstants.SYNC_NOW);
        mReciever = new SettingsReciever();
        registerReceiver(mReciever, toggle, getPackageName() + BaseConstants.BroadCastIntentBaseConstants.PERMISSION, null);
        registerReceiver(mReciever, sync, getPackageName() + BaseConstants.BroadCastIntentBaseConstants.PERMISSION, null);

    }

    private class SettingsReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppUtils.isUUIDSame(mContext) && (((BaseApplication) getApplicationContext()).getPrimaryEmail() != null)) {
                if (intent.getAction().equals(BaseConstants.BroadCastIntentBaseConstants.SETTINGS_BROADCAST)) {
                    if (intent.hasExtra("CallServ") && (context.getPackageName().equals("com.sytedor.friday")
                            || context.getPackageName().equals("com.sytedor.trail") || context.getPackageName().equals("com.sytedor.dialer"))) {
                        if (intent.getBooleanExtra("CallServ", false))
                            mFactory.startSensor(0);
                        else
                            mFactory.stopSensor(0);
                    }

                    if (intent.hasExtra("TxtServ") && (context.getPackageName().equals("com.sytedor.friday")
                            || context.getPackageName().equals("com.sytedor.trail"))) {
                        if (intent.getBooleanExtra("TxtServ", false))
                            mFactory.startSensor(1);
                        else
                            mFactory.stopSensor(1);
                    }

                    if (intent.hasExtra("MusicServ") && (context.getPackageName().equals("com.sytedor.friday")
                            || context.getPackageName().equals("com.sytedor.trail"))) {
                        if (intent.getBooleanExtra("MusicServ", false))
                            mFactory.startSensor(5);
                        else
                            mFactory.stopSensor(5);
                    }

                    if (intent.hasExtra("GPSServ")) {
                        if (intent.getBooleanExtra("GPSServ", false))
                            mFactory.startSensor(2);
                        else
                            mFactory.stopSensor(2);
                    }
                } else if (intent.getAction().equals(BaseConstants.BroadCastIntentBaseConstants.SYNC_NOW)) {
                    StartSync.requestSync(mContext);
                }
            }
        }

    }
}
