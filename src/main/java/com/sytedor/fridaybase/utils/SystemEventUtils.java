/*
 * Stateless helpers that read device state on demand: the power state last recorded before a time,
 * ringer mode, whether given services or a sync account exist, battery percentage, storage, phone
 * type and a device identifier. The methods are independent of each other. Several return -1 when
 * a value cannot be read, and callers must treat that as unknown rather than as a real state.
 */
package com.sytedor.fridaybase.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;

public final class SystemEventUtils {

    /**
     * Takes rows strictly older than timestamp, newest first, so the first row's state is the one
     * in effect just before that moment. A null cursor, no matching row or a RuntimeException
     * while reading gives -1.
     */
    public static int getLastPowerEvent(long timestamp, Context context) {

        Uri uri = ((BaseApplication) context.getApplicationContext())
                .getContentUri(103);

        Cursor cursor = context.getContentResolver().query(uri, null,
                "timestamp < ?",
                new String[] {
                    String.valueOf(timestamp)
                }, "timestamp DESC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int state = cursor
                            .getInt(cursor
                                    .getColumnIndex("state"));
                    // Closed here because this path returns early; the close below covers the
                    // empty and exception paths.
                    cursor.close();
                    return state;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        return -1;

    }

    /**
     * Reads the ringer mode only if timestamp is at most 600000 ms (ten minutes) old. A timestamp
     * eleven minutes back gives a gap of 660000 ms and a result of -1. A missing audio service
     * also gives -1.
     */
    public static int getCurrentDeviceProfile(Context context, long timestamp) {

        int deviceProfile = -1;

        if (System.currentTimeMillis() - timestamp > 10 * 60 * 1000) {
            return deviceProfile;
        }

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            deviceProfile = mAudioManager.getRingerMode();
        }

        return deviceProfile;
    }

    /**
     * Vibrate counts as silent; only normal mode or a missing audio service gives false.
     */
    public static boolean isSilentMode(Context context) {
        boolean value = false;

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    value = true;
                    break;

            }
        }

        return value;
    }

    /**
     * Matches on class name alone, so that service class counts in any package.
     */
    public static boolean isServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(BaseConstants.ServiceNameConstants.TRAIL_SERVICE)) {

                return true;
            }

        }
        return false;
    }

    /**
     * True when the Friday app's collector already runs on this device, so this app starts none.
     */
    public static boolean isServiceAlreadyStarted(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            // Both must hold: the service's package differs from this app's and its class name
            // equals the constant.
            if (!service.service.getPackageName().equals(context.getPackageName())
                    && service.service.getClassName().equals(BaseConstants.ServiceNameConstants.FRIDAY_SERVICE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null primary email never matches, since equals against null is false.
     */
    public static boolean isSyncAccountAlreadyAdded(Context context) {
        String email = ((BaseApplication) context.getApplicationContext()).getPrimaryEmail();
        for (Account account : AccountManager.get(context).getAccountsByType(
                BaseConstants.SyncAdapterBaseConstants.ACCOUNTTYPE)) {
            if (account.name.equals(email)) {
                return true;
            }
        }
        return false;
    }

    public static int currentbatterylevel(Context context) {
        int percentage = -1;

        // Passing a null receiver returns the sticky battery intent without registering anything.
        Intent intent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing extras default to -1 and leave the result at -1. Otherwise the ratio is
        // truncated: level 45 of scale 50 gives 0.9, then 90.
        if (level >= 0 && scale > 0) {
            double decimal = level / scale;
            percentage = (int) (decimal * 100.0);
        }

        return percentage;
    }

    /**
     * Media mounted read-only returns false.
     */
    public static boolean isSdCardPresent() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Manufacturer and brand must both equal the same fixed string, compared case-sensitively, at
     * API level 15 or above.
     */
    public static boolean isSamsungCallError(Context mContext) {
        boolean samsung;

        samsung = android.os.Build.MANUFACTURER.equals("samsung")
                && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                && android.os.Build.BRAND.equals("samsung");

        return samsung;
    }

    /**
     * Any device with no phone radio type is reported as a tablet.
     */
    public static boolean isTablet(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }



    /**
     * Falls back to the ANDROID_ID secure setting when the telephony service is absent or reports
     * a null device id.
     */
    public static String getUUID(Context mContext) {

        return (((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)) != null && (((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() != null) ? ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() :  Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID));



    }

    public static String getDeviceName(Context mContext) {
        return android.os.Build.MODEL;
    }
}
