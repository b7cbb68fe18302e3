/*
 * Holds the constants shared by the apps named in PackageBaseConstants: preference keys, request
 * parameters, JSON field names, intent actions and extras, numeric type and result codes, time
 * intervals and endpoint URLs, grouped into static nested classes with no methods. A group's
 * static fields are set when that nested class is first touched, so values built from other
 * values, such as the storage paths and the auth scope strings, are computed once at that moment.
 * Static final fields with literal or constant initializers are compile-time constants copied into
 * every class that uses them, so changing one needs those users recompiled; the non-final fields
 * are read at run time and any code may reassign them.
 */
package com.sytedor.fridaybase.constants;

import android.os.Environment;

/**
 * Has no fields or methods of its own; every member is a static nested class, reached as
 * BaseConstants.Group.FIELD.
 */
public class BaseConstants {
    public static class Debug {
        /**
         * Not final, unlike the two flags below, so it can be reassigned at run time and is not
         * inlined into callers.
         */
        public static boolean isPlayStoreApk = true;
        /**
         * A false compile-time constant lets the compiler drop code guarded by if (mIsLogEnabled);
         * changing it reaches only classes rebuilt afterwards.
         */
        public static final boolean mIsLogEnabled = false;
        public static final boolean mUseProductionServer = true;
    }

    /**
     * SharedPreferences keys and file names; the string value, not the field name, is what an
     * installed app stores under, so changing a value leaves data saved under the old string
     * unreachable.
     */
    public static class SharedPrefBaseConstants {
        public static final String CALLLASTTS = "calllastts";
        public static final String DIALER_TS = "dialerts";
        public static final String DIGESTREFERSHTS = "mydayrefershts";
        public static final String DIGEST_FIRSTTS = "mydayfirstts";
        public static final String FOURSQUARE_TOKEN = "foursquare_token";
        public static final String FRIDAYSYNCTS = "FridaySyncTs";
        public static final String GCMDEVICEID = "gcmdeviceid";
        /**
         * Differs from ApiFactoryBaseConstants.GMT_DELTA by its underscore, so the stored
         * preference key and the request parameter name are not interchangeable.
         */
        public static final String GMTDELTA = "gmtdelta";
        public static final String IMAGELASTTS = "imagelastts";
        /**
         * Used as it stands; a preference file or key is found only by this exact string.
         */
        public static final String LOCAL_PREFERENCE = "PreferAutheenceLocal";
        public static final String MAILLASTTS = "maillastts";
        public static final String SERVER_PREFERENCE = "PreferenceServer";
        public static final String SETTINGS_CHANGED_TS = "settingschangedts";
        public static final String SMSLASTTS = "smslastts";
        public static final String SYNC_TIMESTAMP = "syncTimestamp";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Integer codes telling record kinds apart; all seventeen are distinct, 7 and 16 are unused,
     * and ERRTYPE is -1, below every other code, so it cannot collide with a real kind.
     */
    public static class WrapperBaseConstants {
        public static final int BATTERY = 9;
        public static final int CALLTYPE = 0;
        public static final int ERRTYPE = -1;
        public static final int FAVOURITE = 15;
        public static final int GROUP = 11;
        public static final int IMAGETYPE = 4;
        public static final int LOCTYPE = 12;
        public static final int MAILTYPE = 6;
        public static final int NOTETYPE = 3;
        public static final int PEOPLE = 14;
        public static final int PHONESTATUS = 10;
        public static final int SMSTYPE = 1;
        public static final int SNAPTYPES = 17;
        public static final int SONGTYPE = 2;
        public static final int SYSEVENTS = 8;
        public static final int THIRDPARTY = 5;
        public static final int TIME = 13;
    }

    /**
     * The int codes 0 to 4 are each distinct and can label switch cases; DEVICEID_SAVED and
     * GMT_DELTA_SAVED are string keys, not codes.
     */
    public static class GcmBaseConstants {
        public static final int CALL = 0;
        public static final int DEFAULT = 4;
        public static final String DEVICEID_SAVED = "isDeviceIdSaved";
        public static final int FOURESQUARE = 1;
        public static final String GMT_DELTA_SAVED = "isGmtDeltaSaved";
        public static final int LOCATION = 3;
        public static final int MUSIC = 2;
        public static final String PRODUCTKEY = "YOUR_GCM_SENDER_ID";
    }

    /**
     * Every authority in SyncAdapterBaseConstants begins with one of these package names followed
     * by a dot.
     */
    public static class PackageBaseConstants {
        public static final String DEJAVU = "com.sytedor.dejavu";
        public static final String DIALER = "com.sytedor.dialer";
        public static final String FRIDAY = "com.sytedor.friday";
        public static final String TRAIL = "com.sytedor.trail";
    }

    /**
     * Record-kind labels matched to WrapperBaseConstants codes by name only; nothing here links a
     * label to its int.
     */
    public static class SyncToCloudBaseConstants {
        public static final String J_BATTERY = "BatteryLog";
        public static final String J_CALL = "Call";
        public static final String J_IMAGE = "Image";
        public static final String J_LOCATION = "Travelog";
        public static final String J_NOTE = "Note";
        public static final String J_SMS = "Sms";
        public static final String J_SONG = "Song";
        public static final String J_SYSEVENT = "SystemEvent";
        public static final String SYNC_STATUS = "BulksyncState";
    }

    /**
     * Request parameter and header names plus int selectors for which endpoint to call. The
     * selectors are 1 and 3 to 9, each distinct, with 2 unused; as plain ints they would compile
     * if mixed with other int codes in this file, such as WrapperBaseConstants.
     */
    public static class ApiFactoryBaseConstants {
        public static final String ACCOUNT = "ACCOUNT";
        public static final String ACCOUNTTYPE = "ACCOUNTID";
        public static final String API_VERSION = "API_VERSION";
        public static final String APPLICATION_ID = "application_id";
        public static final String APP_ID = "app_id";
        public static final String BULKSYNCTS = "BULKSYNC-TIMESTAMP";
        public static final String CACHE_END_TS = "cache_end_ts";
        public static final String CACHE_START_TS = "cache_start_ts";
        public static final String CHECK_USER = "check_user";
        public static final String CODE = "code";
        public static final int DELETE_GOOGLE_URL_CONSTANT = 8;
        public static final int DETAILEDSNAP_URL_CONSTANT = 5;
        public static final int DIALER_URL_CONSTANT = 3;
        public static final int DIGEST_URL_CONSTANT = 4;
        public static final String DEVICE_ID = "DEVICE_ID";
        public static final String DIRECT = "direct";
        public static final String EMAIL = "email";
        public static final String FILTER = "filter";
        public static final String FRIDAY_ID = "friday_id";
        public static final String FROM_TS = "from_ts";
        public static final String GMT_DELTA = "gmt_delta";
        public static final String ID_TOKEN = "id_token";
        public static final String LAST_SOLR_QUERY = "last_solr_query";
        public static final String LOAD_MORE = "load_more";
        public static final String PLACE = "place";
        public static final String QUERY = "query";
        public static final String ROWS = "rows";
        public static final String SCOPE = "scope";
        public static final String SEARCH_MODE = "search_mode";
        public static final String SIGNATURE = "signature";
        public static final int SIGNUP_URL_CONSTANT = 7;
        public static final String SNAPTYPE = "snaptype";
        public static final int SUGGESTION_URL_CONSTANT = 6;
        public static final int TIMELINE_URL = 1;
        public static final String TO_TS = "to_ts";
        public static final int TRAIL_URL = 9;
        public static final String TZ = "tz";
        public static final String UUID = "UUID";
        public static final String USER_TZ_DELTA = "user_tz_delta";
        public static final String VERSION = "version";
        public static final String STATISTICS = "statistics";
    }

    /**
     * Fully qualified class names, the form an explicit ComponentName or Intent.setClassName
     * needs; moving or renaming a service class without updating its string fails at run time, not
     * at compile time.
     */
    public static class ServiceNameConstants {
        public static final String DEJAVU_SERVICE = "com.sytedor.trail.service.DejavuService";
        public static final String DIALER_SERVICE = "com.sytedor.trail.service.DialerService";
        public static final String FRIDAY_SERVICE = "com.sytedor.friday.service.FridayService";
        public static final String TRAIL_SERVICE = "com.sytedor.trail.service.TrailService";
    }

    /**
     * Built at class initialisation by concatenating the File from
     * Environment.getExternalStorageDirectory() with a folder name; File.toString() gives its
     * path, so a root of /storage/emulated/0 yields /storage/emulated/0/.Friday/. The leading dot
     * hides the folder by Unix convention, and the trailing slash lets a file name be appended
     * directly.
     */
    public static class PathBaseConstants {
        public static String FRIDAY_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Friday/";
        public static String DEJAVU_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Dejavu/";
        public static String TRAIL_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Trail/";
    }

    /**
     * Filter words compared as exact strings, so case matters.
     */
    public static class QueryFilterBaseConstants {
        public static final String ALL = "all";
        public static final String BUMP = "bump";
        public static final String CALL = "call";
        public static final String FAVOURITE = "favourite";
        public static final String IMAGE = "image";
        public static final String MAIL = "mail";
        public static final String MUSIC = "music";
        public static final String NOTE = "note";
        public static final String PEOPLE = "people";
        public static final String SMS = "sms";
        public static final String THIRDPARTY = "thirdparty";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Handler message codes 0 through 8, each used once, so msg.what can be switched on them;
     * SUCCESS is 0, the default of an int field, so a Message whose what was never set reads as
     * success.
     */
    public static class HandlerBaseConstants {
        public static final int FAILED = 1;
        public static final int FILTER_NOT_ADDED = 8;
        public static final int LOGIN = 5;
        public static final int NO_MORE_DATA = 2;
        public static final int NO_RESULT = 3;
        public static final int REAUTHENTICATED = 6;
        public static final int SIGNUP = 4;
        public static final int SUCCESS = 0;
        public static final int USER_NOT_PRESENT = 7;
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 and 60 × 60 × 1000 = 3,600,000. Both are long, so
     * multiplying by an int day count stays in long arithmetic; in int arithmetic 25 days would
     * already overflow. Neither is final, so they are not inlined.
     */
    public static class TimeConstants {
        public static long ONE_DAY_IN_MILLI = 86400000;
        public static long ONE_HOUR_IN_MILLI = 3600000;
    }

    /**
     * Analytics strings grouped by prefix: CAT_ for categories, with ACTION_, LABEL_ and NAME_ for
     * the other event parts. None is final, so each is read at run time.
     */
    public static class AnalyticsBaseConstants {
        public static int ERROR = 1;
        public static long EVENT_VALUE = 1;
        public static String CAT_DATA_FETCH = "Server call";
        public static String NAME_GET_ALL_CLOUD = "Get All cloud";
        public static String NAME_GET_DETAILED_CLOUD = "Get detailed snap from cloud";
        public static String NAME_PUSH_DATA_CLOUD = "Push data to cloud";
        public static String NAME_PUSH_IMAGE_CLOUD = "Push image to cloud";
        public static String CAT_FILTER = "Filter";
        public static String ACTION_PEOPLE = "People";

        public static String CAT_FRIYDAY_SYNC = "Syncing";
        public static String ACTION_ON_SYNC = "Background sync";

        public static String ACTION_BUTTON_CLICK = "Button Click";

        public static String CAT_DELETE_USER = "Delete user";

        public static String CAT_LOGOUT = "Logout";

        public static String CAT_LOGIN = "Login Screen";
        public static String LABEL_SIGNIN = "Signin";
        public static String ACTION_LOGIN = "Login";
        public static String LABEL_NEWUSER = "New user";
        public static String LABEL_FAILED = "Failed";
        public static String ACTION_DATE = "Date";

    }

    /**
     * Result codes lying clear of Activity.RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so a caller can tell them from the standard results.
     */
    public static class ActivityResultBaseConstants {
        public static final int CHANGE_DEVICE_DONE = 4002;
        public static final int DELETED_USER = 4001;
    }

    /**
     * Broadcast actions from the stock player and two other players, each sending a
     * metadata-change and a play-state-change action, so a receiver needs both of a pair; the
     * remaining fields are extra names.
     */
    public static class MusicBaseConstants {
        public static final String ALBUM = "album";
        public static final String ANDROID_METACHANGED = "com.android.music.metachanged";
        public static final String ANDROID_PLAYSTATECHANGED = "com.android.music.playstatechanged";
        public static final String ARTIST = "artist";
        public static final String DOUBLETWIST_METACHANGED = "com.doubleTwist.androidPlayer.metachanged";
        public static final String DOUBLETWIST_PLAYSTATECHANGED = "com.doubleTwist.androidPlayer.playstatechanged";
        public static final String HTC_METACHANGED = "com.htc.music.metachanged";
        public static final String HTC_PLAYSTATECHANGED = "com.htc.music.playstatechanged";
        public static final String ID = "id";
        public static final String ISPLAYING = "isplaying";
        public static final String PLAYING = "playing";
        public static final String PLAYSTATE = "playstate";
        public static final String TITLE = "title";
        public static final String TRACK = "track";
    }

    /**
     * FACEBOOK, FOURESQUARE and TWITTER hold the same strings as the like-named
     * ExtractJsonBaseConstants keys, so either can be compared with a parsed value. None is final.
     */
    public static class ThirdPartyConstants {
        public static String FACEBOOK = "facebook";
        public static String FOURESQUARE = "foursquare";
        public static String GOOGLE = "google";
        public static String LASTFM = "lastfm";
        public static String TWITTER = "twitter";
    }

    /**
     * TIMESTAMP equals the TIMESTAMP keys in CacheApiBaseConstants and ExtractJsonBaseConstants,
     * so any of them names the same field.
     */
    public static class RainSyncConstants {
        public static final String EVENT = "event";
        public static final String KEY = "key";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String STATE = "state";
        public static final String TIMESTAMP = "timestamp";
        public static final String VALUE = "value";
    }

    /**
     * Request codes for startActivityForResult; all five are distinct from each other and from
     * LoginWebConstants.LOGINREQUESTCODE (100), so onActivityResult can tell which launch
     * returned.
     */
    public static class ActivityRequestBaseConstants {
        public static final int ACTIVITY_AUTH_REQUEST = 2022;
        public static final int ACTIVITY_AUTH_SUB = 2023;
        public static final int ACTIVITY_PICK_ACCOUNT = 2025;
        public static final int ACTIVITY_SIGNUP_SERVICES = 2026;
        public static final int ACTIVITY_WEBVIEW = 2007;
    }

    /**
     * SCOPE_STRING_ONETIME lists two scopes separated by a space, the separator OAuth 2.0 uses for
     * scope lists.
     */
    public static class AuthenticationBaseConstants {
        public static String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        public static String CONTACT_SCOPE = "https://www.google.com/m8/feeds/";
        public static String MAIL_SCOPE = "https://mail.google.com";
        public static String SCOPE_STRING_ONETIME = "https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/plus.login";
        /**
         * Must stay below SCOPE_STRING_ONETIME: a static initializer naming a later field by
         * simple name is an illegal forward reference. It takes the value at class initialisation,
         * so reassigning SCOPE_STRING_ONETIME later leaves this unchanged.
         */
        public static String ONE_TIME_FOR_PLUS = SCOPE_STRING_ONETIME;
        /**
         * Computed once at class initialisation; since CLIENT_ID and SCOPE_STRING_ONETIME are not
         * final, assigning either later leaves this string and SCOPE_ID_TOKEN built from the old
         * values.
         */
        public static String ONE_TIME_TOKEN_HEADER = "oauth2:server:client_id:" + CLIENT_ID + ":api_scope:" + SCOPE_STRING_ONETIME;
        /**
         * Ends with a colon so a scope can be appended directly, as OAUTH + MAIL_SCOPE; it is a
         * different string from AddAccountsConstants.OAUTH.
         */
        public static String OAUTH = "oauth2:";
        public static String SCOPE_ID_TOKEN = "audience:server:client_id:" + CLIENT_ID;
    }

    /**
     * FRIDAY_SCHEME holds only the scheme name with no colon, which is the form Uri.getScheme()
     * returns, so the two compare directly.
     */
    public static class AddAccountsConstants {
        public static String FB_ID = "fb_id";
        public static String FRIDAY_SCHEME = "friday";
        public static String NAME = "name";
        public static String OAUTH = "oauth";
        public static String SERVICE = "service";
        public static String SIGNUP = "signup";
        public static String STATUS = "status";
        public static String SUCCESS = "success";
        public static String USERID = "userid";

    }

    /**
     * Each public millisecond value equals its private seconds field times
     * MILLISECONDS_PER_SECOND: 300 × 1000 = 300,000 (five minutes), 600 × 1000 = 600,000 for both
     * fast and regular, 900 × 1000 = 900,000. Both sides are literals, so changing one does not
     * update the other.
     */
    public static class PlacesBaseConstants {
        public static final long FASTEST_INTERVAL = 300000;
        private static final int FASTEST_INTERVAL_IN_SECONDS = 300;
        public static final String FETCH_LOCATION = "com.sytedor.friday.location.FETCH";
        private static final int MILLISECONDS_PER_SECOND = 1000;
        public static final long UPDATE_FAST_INTERVAL = 600000;
        private static final int UPDATE_INTERVAL_FAST_IN_SECONDS = 600;
        private static final int UPDATE_INTERVAL_REGULAR_IN_SECONDS = 600;
        private static final int UPDATE_INTERVAL_SLOW_IN_SECONDS = 900;
        public static final long UPDATE_REGULAR_INTERVAL = 600000;
        public static final long UPDATE_SLOW_INTERVAL = 900000;
    }

    /**
     * 0, 1 and 2 equal AudioManager.RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and
     * RINGER_MODE_NORMAL, so a value from AudioManager.getRingerMode() matches these without
     * mapping.
     */
    public static class ProfileState {
        public static final int NORMAL = 2;
        public static final int SILENT = 0;
        public static final int VIBRATE = 1;
    }

    /**
     * Codes of their own 0 to 3, each distinct; they differ from BatteryManager's status values,
     * whose BATTERY_STATUS_CHARGING is 2 where CHARGING here is 1, so a BatteryManager status
     * needs mapping.
     */
    public static class BatteryState {
        public static final int CHARGING = 1;
        public static final int FULL = 3;
        public static final int LOW = 0;
        public static final int OKAY = 2;
    }

    /**
     * 420 × 1000 = 420,000 ms, seven minutes; the seconds and millisecond fields are separate
     * literals and must be changed together.
     */
    public static class ActivityRecognitionBaseConstants {
        public static final String ACTIVITY_RECEIVER = "com.sytedor.friday.activty.CHANGE";
        public static final String CHECK_WIFI = "com.sytedor.friday.wifi.CHANGE";
        public static final int DETECTION_INTERVAL_MILLISECONDS = 420000;
        public static final int DETECTION_INTERVAL_SECONDS = 420;
        public static final int MILLISECONDS_PER_SECOND = 1000;
    }

    public static class ProviderBaseConstants {
        public static final int DBVERSION = 15;
        /**
         * Both start with a space so they append straight to a column name: "timestamp" + SQL_DESC
         * gives "timestamp DESC", a valid sortOrder.
         */
        public static final String SQL_ASC = " ASC";
        public static final String SQL_DESC = " DESC";
    }

    /**
     * A provider's manifest entry must declare exactly the same authority string for
     * ContentResolver to resolve it; SECONDSINHOUR is 60 × 60 = 3600.
     */
    public static class SyncAdapterBaseConstants {
        public static final String ACCOUNTTYPE = "com.sytedor";
        public static final String DEJAVU_AUTHORITY = "com.sytedor.dejavu.dejavuprovider";
        public static final String DIALER_AUTHORITY = "com.sytedor.dialer.dialerprovider";
        public static final String FRIDAY_AUTHORITY = "com.sytedor.friday.fridayprovider";
        public static final int SECONDSINHOUR = 3600;
        public static final String SYNCTIMEPENDINGINTENT = "com.sytedor.fridaybase.dailysync";
        public static final String TRAIL_AUTHORITY = "com.sytedor.trail.trailprovider";
    }

    /**
     * putExtra and the matching get call must use the same constant; a mismatched key returns null
     * or the given default rather than failing.
     */
    public static class IntentExtraBaseConstants {
        public static final String ACCOUNT = "account";
        public static final String CHANGELOG = "changelog";
        public static final String CHANGELOG_DATA = "changelog_data";
        public static final String HELP = "help";
        public static final String SELECTED_SERVICES = "selected_services";
        public static final String TITLE = "title";
        public static final String TOKEN = "token";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String USER = "user";
    }

    public static class BroadCastIntentBaseConstants {
        /**
         * Custom actions share one prefix so that every app using this class sends and listens on
         * identical strings.
         */
        public static String SETTINGS_BROADCAST = "com.sytedor.intent.action.settingsServiceChanged";
        public static String SYNC_NOW = "com.sytedor.intent.action.SYNC_NOW";
        /** Appended to the package name: the signature permission that a sender of either action must hold. */
        public static String PERMISSION = ".permission.SETTINGS";
    }

    /**
     * Every URL ends in a slash, so an id or path segment appends without adding one. HOST_NAME is
     * the host of all of them except ERROR_URL and POST_IMAGE. ACCOUNTS_URL equals
     * DELETE_THIRDPARTY_URL and DELETE_USER_URL equals SYNC_TO_CLOUD_URL, so the URL alone does
     * not tell those operations apart.
     */
    public static class UrlBaseConstants {
        public static final String ACCOUNTS_URL = "https://api.example/api/user/thirdparty/";
        public static final String DELETE_GOOGLE_URL = "https://api.example/api/user/google/";
        public static final String DELETE_THIRDPARTY_URL = "https://api.example/api/user/thirdparty/";
        public static final String DELETE_USER_URL = "https://api.example/api/timeline/all/";
        public static final String DETAILED_URL = "https://api.example/api/snapaction/";
        public static final String DIGEST_URL = "https://api.example/api/infograph/";
        public static final String ERROR_URL = "https://crash-logs.example/upload_client_crash_logs/";
        public static final String FACEBOOK_URL = "https://api.example/api/facebookoauth/";
        public static final String FOURESQUARE_URL = "https://api.example/api/foursquareoauth/";
        public static final String GOOGLE_URL = "https://api.example/api/googleoauth/";
        public static final String HOST_NAME = "api.example";
        public static final String LASTFM_URL = "https://api.example/api/lastfmoauth/";
        public static final String LAST_TS_URL = "https://api.example/api/timeline/lasttimestamp/";
        public static final String POST_IMAGE = "https://images.example/api/photo/";
        public static final String POST_IMAGE_TEST = "https://api.example/api/photo/";
        public static final String POST_NOTE = "https://api.example/api/note/";
        public static final String PREFERENCE_URL = "https://api.example/api/user/preference/";
        public static final String RECOMMEND_URL = "https://api.example/api/ml/";
        public static final String SIGNUP_URL = "https://api.example/api/gplusunioauth/";
        public static final String SYNC_TO_CLOUD_URL = "https://api.example/api/timeline/all/";
        public static final String TIMELINE_DATA_URL = "https://api.example/api/search/";
        public static final String TRAIL_API_URL = "https://api.example/api/trail/";
        public static final String TWITTER_URL = "https://api.example/api/twitteroauth/";
    }

    /**
     * Codes 1 to 7, each distinct; not final, so they cannot label switch cases.
     */
    public static class DigestConstants {
        public static int CALL = 2;
        public static int FOURESQUARE = 7;
        public static int GRAPH = 1;
        public static int IMAGE = 6;
        public static int PLACE = 5;
        public static int SMS = 3;
        public static int SONG = 4;
    }

    /**
     * TOTAL_CHECKIN matches ExtractJsonBaseConstants.TOTAL_CHECKIN, but the two
     * LAST_CHECKIN_ADDRESS values differ, so like-named keys in the two classes are not always
     * interchangeable.
     */
    public static class DashBoardBaseConstants {
        public static final String LAST_CHECKIN_ADDRESS = "lastcheckaddress";
        public static final String LATS_CHECKIN_TIME = "lastchecktime";
        public static final String TOTAL_CALL_COUNT = "callcount";
        public static final String TOTAL_CHECKIN = "total_checkins";
        public static final String TOTAL_FAVOURITE_COUNT = "favouritecount";
        public static final String TOTAL_IMAGE_COUNT = "imagecount";
        public static final String TOTAL_MAIL_COUNT = "mailcount";
        public static final String TOTAL_NOTE_COUNT = "notecount";
        public static final String TOTAL_PEOPLE_COUNT = "peoplecount";
        public static final String TOTAL_PLACES_VISITED = "placesvisited";
        public static final String TOTAL_SMS_COUNT = "smscount";
        public static final String TOTAL_SONG_COUNT = "songcount";
        public static final String TOTAL_TASK_COUNT = "taskcount";
        public static final String TOTAL_THIRD_COUNT = "thirdpartycount";

    }

    /**
     * DIGEST 1 and SUGGESTION 2 are distinct type codes; DAY_OF_WEEK and HOUR_OF_DAY equal
     * ExtractJsonBaseConstants.DOW and HOD, so either class names the same field.
     */
    public static class CacheApiBaseConstants {
        public static final String DAY_OF_WEEK = "day_of_week";
        public static final int DIGEST = 1;
        public static final String FIRST_TS = "first_ts";
        public static final String HOUR_OF_DAY = "hour_of_day";
        public static final String KEY = "key";
        public static final int SUGGESTION = 2;
        public static final String TIMESTAMP = "timestamp";
        public static final String TRIVIA = "trivia";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    /**
     * JSON field names, mostly final; CODE, DETAILS, NOTIFICATIONS, NOTIFICATION_ID, URL and
     * USER_MESSAGE are not, so they are read at run time instead of inlined and cannot be switch
     * case labels.
     */
    public static class ExtractJsonBaseConstants {

        public static final String ACCOUNT = "account";
        public static final String ACCOUNT_ID = "account_id";
        public static final String ACCURACY = "accuracy";
        public static final String ADDRESS = "address";
        public static final String ALBUM = "album";
        public static final String ARTIST = "artist";
        public static final String AVERAGE = "average";
        public static final String BATTERY_STATE = "battery_state";
        public static final String CALL = "call";
        public static final String CALLS = "calls";
        public static final String CAPTION = "caption";
        public static final String CATEGORY_NAME = "category_name";
        public static final String CATEGORY_URL = "category_url";
        public static final String CHECKINS = "checkins";
        public static String CODE = "code";
        public static final String CLOUD_PATH = "cloud_path";
        public static final String CONDITIONS = "conditions";
        public static final String CONTACTS = "contacts";
        public static final String CONTENT = "content";
        public static final String COUNT = "count";
        public static final String DATA = "data";
        public static final String DESCRIPTION = "description";
        public static String DETAILS = "details";
        public static final String DIALER = "dialer";
        public static final String DIRECT = "direct";
        public static final String DIST = "dist";
        public static final String DOW = "day_of_week";
        public static final String DURATION = "duration";
        public static final String EMAIL = "email";
        public static final String EXTENSION = "extension";
        public static final String FACEBOOK = "facebook";
        public static final String FAVOURITE = "favourite";
        public static final String FOURESQUARE = "foursquare";
        public static final String FRIDAY_ID = "friday_id";
        public static final String FROM_USER = "from_user";
        public static final String GENDER = "gender";
        public static final String HEIGHT = "height";
        public static final String HOD = "hour_of_day";
        public static final String IMAGE = "image";
        public static final String IMAGES = "images";
        public static final String IMAGE_DATA = "image_data";
        public static final String IMAGE_ID = "image_id";
        public static final String LAST_CHECKIN_ADDRESS = "last_chekin_address";
        public static final String LAST_CHECKIN_TIME = "last_chekin_time";
        public static final String LAST_SOLR_QUERY = "last_solr_query";
        public static final String LATEST_TIMESTAMP = "latest_timestamp";
        public static final String LATITUDE = "latitude";
        public static final String LINK = "link";
        public static final String LINK_NAME = "link_name";
        public static final String LOCAL_PATH = "local_path";
        public static final String LOCATION = "location";
        public static final String LOCATIONS = "locations";
        public static final String LONGITUDE = "longitude";
        public static final String MAIL = "mail";
        public static final String MESSAGE = "message";
        public static final String META_DATA = "meta_data";
        public static final String NAME = "name";
        public static final String NOTE = "note";
        public static final String NOTED_PHOTO = "noted_photo";
        public static final String NOTE_ID = "note_id";
        public static String NOTIFICATIONS = "notifications";
        public static String NOTIFICATION_ID = "notification_id";
        public static final String PEOPLE = "people";
        public static final String PHONE = "phone";
        public static final String PHONE_PROFILE = "phone_profile";
        public static final String PLACES = "places";
        public static final String RANK = "rank";
        public static final String RAW_CONTENT = "raw_content";
        public static final String RECOMMEND = "recommend";
        public static final String RESULT = "result";
        public static final String SCOPE = "scope";
        public static final String SENDER = "sender";
        public static final String SHARING_SERVICES = "sharing_services";
        public static final String SHOUT = "shout";
        public static final String SIGNATURE = "signature";
        public static final String SIGNUP = "signup";
        public static final String SMS = "sms";
        public static final String SNIPPET = "snippet";
        public static final String SONG = "song";
        public static final String STATISTICS = "statistics";
        public static final String STATUS = "status";
        public static final String STATUS_TYPE = "status_type";
        public static final String STORY = "story";
        public static final String SUBJECT = "subject";
        public static final String SUPPORTED_SIZE = "supported_size";
        public static final String TAG = "tag";
        public static final String TEXT = "text";
        public static final String THIRDPARTY = "thirdparty";
        public static final String THIRDPARTY_TYPE = "thirdparty_type";
        public static final String TIMELINE = "timeline";
        public static final String TIMESTAMP = "timestamp";
        public static final String TITLE = "title";
        public static final String TOKEN = "token";
        public static final String TOTAL_CHECKIN = "total_checkins";
        public static final String TOTAL_PLACES = "total_places";
        public static final String TRACK = "track";
        public static final String TTAG_MULTI_PEOPLE = "ttag_multi_people";
        public static final String TWITTER = "twitter";
        public static final String TYPE = "type";
        public static String URL = "url";
        public static String USER_MESSAGE = "user_message";
        public static final String VENUE = "venue";
        public static final String VENUE_ID = "venue_id";
        public static final String VENUE_NAME = "venue_name";
        public static final String WIDTH = "width";
    }

    /**
     * Note types run 1 to 15, each used once; NOTIFICATION_ID_* give each app its own id from 10
     * to 13. NOTE_NOTIFICATION_ID equals NOTIFICATION_ID_FRIDAY, and NotificationManager.notify
     * replaces a shown notification with the same id and tag.
     */
    public static class NoteConstants {
        public static final int NOTE_NOTIFICATION_ID = 10;

        public static final int NOTE_TYPE_AIRPLANE_OFF = 15;
        public static final int NOTE_TYPE_AIRPLANE_ON = 11;
        public static final int NOTE_TYPE_CHANGE_PHONE = 1;

        public static final int NOTE_TYPE_DRINK = 9;
        public static final int NOTE_TYPE_EAT = 8;
        public static final int NOTE_TYPE_FEEL = 7;
        public static final int NOTE_TYPE_LISTEN = 2;
        public static final int NOTE_TYPE_LOVE = 6;
        public static final int NOTE_TYPE_PLAY = 10;
        public static final int NOTE_TYPE_READ = 4;
        public static final int NOTE_TYPE_REBOOT = 13;
        public static final int NOTE_TYPE_SHUTDOWN = 12;
        public static final int NOTE_TYPE_THINK = 5;

        public static final int NOTE_TYPE_WATCH = 3;

        public static final int NOTE_TYPE_WILD = 14;

        public static final int NOTIFICATION_ID_DEJAVU = 13;
        public static final int NOTIFICATION_ID_DIALER = 11;

        public static final int NOTIFICATION_ID_FRIDAY = 10;
        public static final int NOTIFICATION_ID_TRAIL = 12;

    }

    /**
     * LOGINREQUESTCODE is 100; SUCCESS_CODE and FAILURE_CODE lie above RESULT_FIRST_USER and clear
     * of RESULT_OK and RESULT_CANCELED, so a back press, which yields RESULT_CANCELED, is told
     * apart from a failure.
     */
    public static class LoginWebConstants {
        public static final int FAILURE_CODE = 102;
        public static final int LOGINREQUESTCODE = 100;
        public static final String SIGNUP = "signup";
        public static final int SUCCESS_CODE = 101;
        public static final String TYPE = "type";
        public static final String USERNAME = "username";
    }
}
