/*
 * Keeps one app-private preference file as a process-wide singleton that stores every supported
 * value as a string and parses it back on read. Callers get the instance through getInstance,
 * write with addPreference or setValues, and read with the typed getters, which expect the string
 * form addPreference wrote. Both preference getters open the same file, so the readable and
 * writable split is in name only.
 */
package com.sytedor.fridaybase.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

public class PreferenceLocal {

    private Context mContext;

    private static PreferenceLocal mInstance;

    private PreferenceLocal(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context and return the
     * first instance. Storing the application context keeps an activity from being held by the
     * static field.
     */
    public static PreferenceLocal getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new PreferenceLocal(context.getApplicationContext());
        }
        return mInstance;
    }

    public void clearAllPreference() {
        getWritablePreference()
                .edit()
                .clear()
                .commit();
    }

    public SharedPreferences getReadablePreference() {
        SharedPreferences preferences = null;
        // From API 11 on, MODE_MULTI_PROCESS makes the framework reload the file from disk when it
        // is requested, so writes from another process of the app can be seen.
        if (Build.VERSION.SDK_INT >= 11) {
                preferences = mContext
                        .getSharedPreferences(
                                "PreferAutheenceLocal",
                                Context.MODE_PRIVATE
                                        | Context.MODE_MULTI_PROCESS);
        } else {
                preferences = mContext.getSharedPreferences(
                        "PreferAutheenceLocal",
                        Context.MODE_PRIVATE);
        }

        return preferences;
    }



    public SharedPreferences getWritablePreference() {
        SharedPreferences preferences = null;
        if (Build.VERSION.SDK_INT >= 11) {
                preferences = mContext
                        .getSharedPreferences(
                                "PreferAutheenceLocal",
                                Context.MODE_PRIVATE
                                        | Context.MODE_MULTI_PROCESS);
        } else {
                preferences = mContext.getSharedPreferences(
                        "PreferAutheenceLocal",
                        Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void removePreference(String key) {
        getWritablePreference()
                .edit()
                .remove(key)
                .commit();
    }

    /**
     * Integer, Long and Boolean are saved in string form, so 42 becomes "42" and true becomes
     * "true". Any other type, including null or a Float, matches no branch and writes nothing.
     * Each commit writes to disk before returning.
     */
    public void addPreference(String key, Object value) {

        if (value instanceof Integer) {
            getWritablePreference()
                    .edit()
                    .putString(key, String.valueOf(value))
                    .commit();

        } else if (value instanceof String) {
            getWritablePreference()
                    .edit()
                    .putString(key, (String) value)
                    .commit();

        } else if (value instanceof Long) {
            getWritablePreference()
                    .edit()
                    .putString(key, String.valueOf(value))
                    .commit();
        } else if (value instanceof Boolean) {
            getWritablePreference()
                    .edit()
                    .putString(key, String.valueOf(value))
                    .commit();
        }
    }

    /**
     * Keys and values are paired by index. If values has fewer entries than keys, get throws
     * IndexOutOfBoundsException; extra values are ignored.
     */
    public void setValues(ArrayList<String> keys, ArrayList<String> values) {
        for (int i = 0; i < keys.size(); i++) {
            addPreference(keys.get(i), values.get(i));
        }
    }

    /**
     * A missing key yields ErrorCode, because the default is turned into a string and parsed back.
     * A stored string that is not an integer, such as "true", makes parseInt throw
     * NumberFormatException.
     */
    public int getInt(String key, int ErrorCode) {
        return Integer.parseInt(getReadablePreference()
                .getString(key, Integer.toString(ErrorCode)));
    }


    public long getLong(String key, long ErrorCode) {
        return Long.parseLong(getReadablePreference()
                .getString(key, Long.toString(ErrorCode)));
    }

    public String getString(String key, String ErrorCode) {
        return getReadablePreference().getString(key, ErrorCode);
    }

    /**
     * parseBoolean is true only for "true" in any letter case. Any other stored string reads as
     * false rather than as the default.
     */
    public boolean getBoolean(String key, boolean ErrorCode) {
        return Boolean.parseBoolean(getReadablePreference()
                .getString(key, Boolean.toString(ErrorCode)));
    }


}
