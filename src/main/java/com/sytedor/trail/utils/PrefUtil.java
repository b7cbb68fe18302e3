/*
 * Typed read and write access to one private preferences file, plus the key names used with it.
 * The file is opened on first use and cached, and every store commits synchronously before
 * returning. Getters fall back to 0, false or null for absent keys unless a default is passed.
 */
package com.sytedor.trail.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefUtil {

    /**
     * These values are the keys written on disk; changing one orphans data already saved under it.
     */
    public static class Keys {
        @Deprecated
        public static final String ENABLE_ANIMATION = "overanim";
        @Deprecated
        public static final String PREF_NOUSER = "nouser";
        @Deprecated
        public static final String REMEMBER_PASSWORD = "logask";
        @Deprecated
        public static final String TUTORIAL_MODE = "tutorial";
        @Deprecated
        public static final String ENABLE_GMAP_POINTS = "usegmappoints";

        public static final String USERNAME = "usn";
        public static final String CHECKSUM = "keycs";

        public static final String UNIT_DISTANCE = "distunit_refer";

        public static final String TIMELINE_NEVER_DONE_SWIPE_ACTION = "tndsa";

    }

    private SharedPreferences mSharedPreferences;

    private static final String NAME = "trailperf";

    private Context mContext;

    /**
     * Holds the application context rather than the caller's, so the helper can outlive an
     * activity.
     */
    public PrefUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public SharedPreferences getSharedPreference() {

        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(NAME,
                    Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

    /**
     * Unboxes VALUE, so a null Long throws before anything is written.
     */
    @SuppressLint("CommitPrefEdits")
    public void storeLong(String KEY, Long VALUE) {
        Editor edt = getSharedPreference().edit();
        edt.putLong(KEY, VALUE);
        edt.commit();
    }

    /**
     * An absent key reads as 0, the same as a stored 0.
     */
    public long getLong(String KEY) {
        return getSharedPreference().getLong(KEY, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void storeBoolean(String KEY, boolean VALUE) {
        Editor edt = getSharedPreference().edit();
        edt.putBoolean(KEY, VALUE);
        edt.commit();
    }

    public boolean getBoolean(String KEY) {
        return getSharedPreference().getBoolean(KEY, false);
    }

    public boolean getBoolean(String KEY, boolean VALUE) {
        return getSharedPreference().getBoolean(KEY, VALUE);
    }

    @SuppressLint("CommitPrefEdits")
    public void storeInteger(String KEY, int VALUE) {
        Editor edt = getSharedPreference().edit();
        edt.putInt(KEY, VALUE);
        edt.commit();
    }

    public int getInteger(String KEY) {
        return getInteger(KEY, 0);
    }

    public int getInteger(String KEY, int defValue) {
        return getSharedPreference().getInt(KEY, defValue);
    }

    /**
     * A null VALUE removes the key, so getString then returns its default.
     */
    public void storeString(String KEY, String VALUE) {
        getSharedPreference().edit().putString(KEY, VALUE).commit();
    }

    public String getString(String KEY) {
        return getSharedPreference().getString(KEY, null);
    }

    public String getString(String KEY, String valueDef) {
        return getSharedPreference().getString(KEY, valueDef);
    }

    /**
     * Removes every key in the file, deprecated ones included.
     */
    public void clear() {
        getSharedPreference().edit().clear().commit();
    }
}
