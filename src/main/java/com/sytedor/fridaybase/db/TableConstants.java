/*
 * Holds the string names for a database, its tables and their columns, plus a set of preference
 * keys. They are compile-time constants grouped into one nested class per table, read directly as,
 * for example, TableConstants.LOCATION.TABLENAME. Java inlines static final String constants into
 * the code that uses them, so a changed value reaches callers only after they are recompiled.
 */
package com.sytedor.fridaybase.db;

public final class TableConstants {

    /**
     * Names the database itself. Each nested class except PREFEREENCE holds one table's name in
     * TABLENAME and its column names in the other fields.
     */
    public static final String DBNAME = "dbFridayStore";

    /**
     * Values such as "timestamp" recur across several classes. Each one names a column only in the
     * table of the class it sits in.
     */
    public static final class LOCATION {
        public static final String TABLENAME = "location";

        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";

        public static final String TIMESTAMP = "timestamp";

    }

    public static final class ACCOUNTS {
        public static final String TABLENAME = "accounts";

        public static final String ACCOUNT = "account";
        public static final String NAME = "name";
        public static final String SERVICE = "service";
        public static final String STATUS = "status";

        public static final String ACCOUNT_ID = "account_id";

    }

    /**
     * ACCOUNT and NAME repeat the strings used in ACCOUNTS, but they name columns of this separate
     * table.
     */
    public static final class PRIMARYACCOUNT {
        public static final String TABLENAME = "primaryaccount";
        public static final String ACCOUNT = "account";
        public static final String NAME = "name";
        public static final String GENDER = "gender";
        public static final String IMAGE = "image";

    }

    public static final class SYSEVENT {
        public static final String TABLENAME = "systemevent";
        public static final String EVENT = "event";
        public static final String TIMESTAMP = "timestamp";

    }

    public static final class BATTERY {
        public static final String TABLENAME = "battery";
        public static final String STATE = "state";
        public static final String TIMESTAMP = "timestamp";

    }

    public static final class TIMELINE {
        public static final String TABLENAME = "timeline";

        /**
         * The field is called JSON, but the column it names is "object", and that string is what
         * any query sees.
         */
        public static final String JSON = "object";
        public static final String TIMESTAMP = "timestamp";
        public static final String SNAP_TYPE = "snap_type";
    }

    public static final class DIALERLOGS {
        public static final String TABLENAME = "dialerlogs";
        /**
         * "_id" is the row-id column name that Android's CursorAdapter requires.
         */
        public static final String _ID = "_id";
        /**
         * Field names and column values differ here: CONTACT_NAME is "name" and PHONE_NUMBER is
         * "number".
         */
        public static final String CONTACT_NAME = "name";
        public static final String CONTACT_ID = "contact_id";
        public static final String PHONE_NUMBER = "number";
        public static final String HOD = "hod";
        public static final String DOW = "dow";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String COSLATITUDE = "coslatitude";
        public static final String SINLATITUDE = "sinlatitude";
        public static final String COSLONGITUDE = "coslongitude";
        public static final String SINLONGITUDE = "sinlongitude";
        public static final String ACCURACY = "accuracy";
        public static final String TYPE = "type";
        public static final String CITY = "city";
        /**
         * KEY_RAWREQUEST's value, "custom_location_search", does not follow the field's name.
         */
        public static final String KEY_RAWREQUEST = "custom_location_search";
    }

    public static final class COUNTCACHE {
        public static final String TABLENAME = "countcache";
        public static final String KEY = "key";
        public static final String CACHE_START_TIMESTAMP = "cache_start_timestamp";
        public static final String CACHE_END_TIMESTAMP = "cache_end_timestamp";
        public static final String CACHE_WRITTEN_TIMESTAMP = "cache_written_timestamp";
        public static final String LAST_SOLR_QUERY = "last_solr_query";
        public static final String HAS_DIRECT = "has_direct";
        public static final String VALUE = "value";
    }

    public static final class NOTIFICATION {
        /**
         * The table value "notifications" and the key PREFEREENCE.NOTIFICATIONS, "notification",
         * are separate strings.
         */
        public static final String TABLENAME = "notifications";
        public static final String _ID = "_id";
        public static final String FLAG = "flag";
        public static final String TITLE = "title";
        public static final String VALUE = "value";
        public static final String URL = "url";
        public static final String TIMESTAMP = "timestamp";
        public static final String TYPE = "type";
    }

    public static final class TIMELINECACHE {
        public static final String TABLENAME = "timelinecache";
        public static final String _ID = "_id";
        public static final String SNAP_TYPE = "snap_type";
        public static final String TIMESTAMP = "timestamp";
        public static final String FILTER = "filter";
        public static final String LOCATION_CITY = "location_city";
        public static final String SNAP_DETAIL = "snap_detail";
        public static final String CACHE_WRITTEN_TIMESTAMP = "cache_written_timestamp";
        /**
         * FAVOURAITE and IS_GROUP_CNT have values that differ from their names: "favourite" and
         * "is_group".
         */
        public static final String FAVOURAITE = "favourite";
        public static final String SIGNATURE = "signature";
        /**
         * EXTRA_1 to EXTRA_6 and EXTRA_INT1 to EXTRA_INT2 are generically named columns whose use
         * nothing here defines.
         */
        public static final String EXTRA_1 = "extra_1";
        public static final String EXTRA_2 = "extra_2";
        public static final String EXTRA_3 = "extra_3";
        public static final String EXTRA_4 = "extra_4";
        public static final String EXTRA_5 = "extra_5";
        public static final String EXTRA_6 = "extra_6";
        public static final String EXTRA_INT1 = "extra_int1";
        public static final String EXTRA_INT2 = "extra_int2";
        public static final String WEIGHT = "weight";
        public static final String GROUP_ID = "group_id";
        public static final String IS_GROUP_CNT = "is_group";
        public static final String IMAGESIZE = "imagesize";
    }

    public static final class ERRORCACHE {
        public static final String TABLENAME = "errorcache";
        public static final String TIMESTAMP = "timestamp";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    public static final class DIGESTCACHE {
        /**
         * The class is DIGESTCACHE, but its table is "mydaydigestcache", and START_TS and END_TS
         * map to "startts" and "endts".
         */
        public static final String TABLENAME = "mydaydigestcache";
        public static final String START_TS = "startts";
        public static final String END_TS = "endts";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    public static final class TAGCACHE {
        public static final String TABLENAME = "tagcache";
        public static final String TYPE = "type";
        public static final String TAGTYPE = "tagtype";
        public static final String SIGNATURE = "signature";
        public static final String VALUE = "value";
    }

    public static final class NOTECACHE {
        public static final String TABLENAME = "notecache";
        public static final String ISACTUALNOTE = "isactualnote";
        public static final String HASIMAGE = "hasimage";
        public static final String TIMESTAMP = "timestamp";
        public static final String MIMETYPE = "mimetype";
        public static final String IMAGENAME = "imagename";
        public static final String IMAGEURL = "imageurl";
        public static final String SNAPDATA = "snapdata";
    }

    /**
     * PREFEREENCE has no TABLENAME because its values are preference keys rather than column
     * names.
     */
    public static final class PREFEREENCE {

        /**
         * Some keys differ from their field names: RATEINMARKET is "rating" and FETCH_ACCOUNTS is
         * "needtofetchaccounts". To trace where a key is used, search for its value.
         */
        public static final String FIRST_SYNC = "firstsync";
        public static final String NOTIFICATIONS = "notification";
        public static final String NEWS_LETTER = "newsletter";
        public static final String SUGGESTION_ENABLED = "suggestionenabled";
        public static final String TIPVALUE = "tipvalue";
        public static final String RATEINMARKET = "rating";
        public static final String FETCH_ACCOUNTS = "needtofetchaccounts";

        // filter prefs
        public static final String CALL_SERVICE = "CallServ";
        public static final String MUSIC_SERVICE = "MusicServ";
        public static final String SMS_SERVICE = "TxtServ";
        public static final String GPS_SERVICE = "GPSServ";
        public static final String SYSTEM_SERVICE = "SystemServ";
        public static final String IMAGE_SERVICE = "ImgServ";
        public static final String UUID = "UUID";

        /**
         * Each timestamp key is its service key with Ts appended, such as CallServTs for CallServ.
         */
        public static final String CALL_SERVICE_TS = "CallServTs";
        public static final String MUSIC_SERVICE_TS = "MusicServTs";
        public static final String SMS_SERVICE_TS = "TxtServTs";
        public static final String GPS_SERVICE_TS = "GPSServTs";
        public static final String IMAGE_SERVICE_TS = "ImgServTs";

        /**
         * SYNC_TIME_INTERVAL's value is spelled "syncTimeIntervel", and that exact string is the
         * key stored and looked up.
         */
        public static final String SYNC_NOTIFICATIONS = "syncNotifications";
        public static final String SYNC_ONBOOT = "syncOnBoot";
        public static final String SYNC_ONWIFI = "syncOnWifi";
        public static final String SYNC_LOWBATTERY_LIMIT = "syncLowbattery";
        public static final String SYNC_SCHEDULED_MIN = "syncSchmin";
        public static final String SYNC_SCHEDULED_HOUR = "syncSchhour";
        public static final String SYNC_TIME_INTERVAL = "syncTimeIntervel";
        public static final String SYNC_PROGRESS = "syncProgress";
    }
}
