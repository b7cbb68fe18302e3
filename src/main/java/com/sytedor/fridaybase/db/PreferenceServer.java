/*
 * Keeps a second app-private preference file for service settings as a singleton, storing values
 * as strings in the same way as PreferenceLocal, and reacts to changes in it. The constructor
 * registers the instance as a change listener. An edit to any of six service keys then stamps the
 * change time into PreferenceLocal, broadcasts the key's new on or off state and requests a sync.
 * getSyncPrefs compares that change time with PreferenceLocal's last sync time. When settings are
 * newer, it turns every stored entry into a key and string pair through getStringValue.
 */
package com.sytedor.fridaybase.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.PreferenceObject;

import java.util.ArrayList;

public class PreferenceServer implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext;

    private static PreferenceServer mInstance;

    private PreferenceServer(Context context) {
        mContext = context;
        // The framework holds change listeners only weakly, so the static instance field is what
        // keeps this listener registered.
        getReadablePreference().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The constructor, and with it the listener registration, runs only while mInstance is null.
     * Later calls ignore their context.
     */
    public static PreferenceServer getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new PreferenceServer(context.getApplicationContext());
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
        if (Build.VERSION.SDK_INT >= 11) {
                preferences = mContext.getSharedPreferences(
                        "PreferenceServer",
                        Context.MODE_PRIVATE
                                | Context.MODE_MULTI_PROCESS);
        } else {
                preferences = mContext.getSharedPreferences(
                        "PreferenceServer",
                        Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public SharedPreferences getWritablePreference() {
        SharedPreferences preferences = null;
        if (Build.VERSION.SDK_INT >= 11) {
                preferences = mContext.getSharedPreferences(
                        "PreferenceServer",
                        Context.MODE_PRIVATE
                                | Context.MODE_MULTI_PROCESS);
        } else {
                preferences = mContext.getSharedPreferences(
                        "PreferenceServer",
                        Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Integer, Long and Boolean are saved in string form, and any other type writes nothing.
     * Committing a changed value for one of the six service keys triggers
     * onSharedPreferenceChanged.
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

    public void setValues(ArrayList<String> keys, ArrayList<String> values) {
        for (int i = 0; i < keys.size(); i++) {
            addPreference(keys.get(i), values.get(i));
        }
    }

    /**
     * A missing key parses the default back. A stored value that is not an integer string throws
     * NumberFormatException, which the listener's getInt(key, 1) call would also hit.
     */
    public int getInt(String key, int defaultvalue) {
        return Integer.parseInt(getReadablePreference()
                .getString(key, String.valueOf(defaultvalue)));

    }

    public long getLong(String key, long defaultvalue) {
        return Long.parseLong(getReadablePreference()
                .getString(key, String.valueOf(defaultvalue)));
    }

    public String getString(String key, String defaultvalue) {
        return getReadablePreference().getString(key, defaultvalue);
    }

    /**
     * Here the default is a String and is parsed as well. When the key is missing, a null default,
     * or anything other than "true" in any letter case, reads as false.
     */
    public boolean getBoolean(String key, String defaultvalue) {
        return Boolean.parseBoolean(getReadablePreference()
                .getString(key, defaultvalue));
    }

    /**
     * Maps each supported value class to a constant. The prefix passed to the constructor is not
     * kept, so only the class is used.
     */
    private enum Type {
        BOOLEAN("B_", Boolean.class), INTEGER("I_", Integer.class), LONG("L_",
                Long.class), FLOAT("F_", Float.class), STRING("S_",
                String.class);

        private final Class<?> clazz;

        private Type(String namespace, Class<?> clazz) {
            this.clazz = clazz;
        }

        private Class<?> getClazz() {
            return clazz;
        }

        /**
         * Returns the type for a given object.
         *
         * @param obj The object for which the type will be returned.
         * @return The type for object. If the type is not supported it will return null.
         */
        public static Type getType(Object obj) {
            // Checks the constants in declaration order and returns the first one whose class
            // accepts obj. isInstance is false for null, so a null obj returns null.
            for (Type t : Type.values()) {
                if (t.getClazz().isInstance(obj)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Entries are reported only when the last settings change is at or after the last sync. With
     * settingschangedts 2000 and syncTimestamp 1500, a list comes back; with 1000 and 1500, the
     * result is null. Both timestamps default to -1, so before either is written the check passes
     * and every entry is returned.
     */
    public ArrayList<PreferenceObject> getSyncPrefs() {
        long settingschangedTimestamp = PreferenceLocal
                .getInstance(mContext).getLong(
                        "settingschangedts", -1L);
        long syncTimestamp = PreferenceLocal.getInstance(mContext).getLong(
                "syncTimestamp", -1L);

        ArrayList<PreferenceObject> objs = null;
        if (settingschangedTimestamp >= syncTimestamp) {
            objs = new ArrayList<PreferenceObject>();
            // Every entry in the file is included, not only the six service keys. Values written
            // through addPreference are strings, so getStringValue returns them unchanged.
            for (String key : getReadablePreference().getAll().keySet()) {
                PreferenceObject one = new PreferenceObject();
                one.key = key;
                one.state = getStringValue(getReadablePreference()
                        .getAll().get(key));
                objs.add(one);
            }

        }
        return objs;
    }

    public void removePreference(String key) {
        getWritablePreference()
                .edit()
                .remove(key)
                .commit();
    }

    /**
     * Builds the string form of a value according to its Type; for example, Integer 7 becomes "7".
     * For null, or for a class Type does not list such as a string set, getType returns null and
     * the switch throws NullPointerException.
     */
    public static String getStringValue(Object obj) {
        String value = "";
        Type type = Type.getType(obj);

        switch (type) {
            case INTEGER:
                final Integer intobj = (Integer) obj;
                value = String.valueOf(intobj.intValue());
                break;
            case BOOLEAN:
                final Boolean boolobj = (Boolean) obj;
                value = String.valueOf(boolobj.booleanValue());
                break;
            case FLOAT:
                final Float floatobj = (Float) obj;
                value = String.valueOf(floatobj.floatValue());
                break;
            case LONG:
                final Long longobj = (Long) obj;
                value = String.valueOf(longobj.longValue());
                break;
            case STRING:
                final String strobj = (String) obj;
                value = String.valueOf(strobj);
                break;
        }
        return value;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // clear() reports a null key from API 30 on.
        if (key == null) return;
        // Both getters ask the context for the same file name, so this check and the next one
        // accept the same object.
        if (sharedPreferences.equals(getReadablePreference())
                || sharedPreferences.equals(getWritablePreference())) {
            if (key.equals("CallServ")
                    || key.equals("TxtServ")
                    || key.equals("MusicServ")
                    || key.equals("ImgServ")
                    || key.equals("SystemServ")
                    || key.equals("GPSServ")) {
                // The time is a Long, so it is stored as a decimal string, which getSyncPrefs
                // reads back through PreferenceLocal.getLong.
                PreferenceLocal.getInstance(mContext).addPreference(
                        "settingschangedts",
                        System.currentTimeMillis());
            }
        }

        if (sharedPreferences.equals(getReadablePreference())) {
            if (key.equals("CallServ")
                    || key.equals("TxtServ")
                    || key.equals("MusicServ")
                    || key.equals("ImgServ")
                    || key.equals("SystemServ")
                    || key.equals("GPSServ")) {

                // Only these six keys lead to a broadcast and a sync request. Changes to other
                // keys in this file pass silently.
                Intent broadcastingIntent = new Intent();
                broadcastingIntent.setAction(BaseConstants.BroadCastIntentBaseConstants
                        .SETTINGS_BROADCAST);
                // The extra is named after the changed key and tells whether it is now on.
                broadcastingIntent.putExtra(key, getInt(key, 1) == 1);
                mContext.sendBroadcast(broadcastingIntent);

                // The listener runs once per changed key. An edit that commits several service
                // keys together therefore broadcasts and calls requestSync once for each of them.
                StartSync.requestSync(mContext);
            }
        }
    }
}
