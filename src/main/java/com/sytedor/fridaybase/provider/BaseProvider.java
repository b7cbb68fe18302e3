/*
 * Exposes one SQLite database through a content provider, mapping each path under the authority
 * from BaseApplication to a single table. onCreate builds a DatabaseHelper, whose constructor also
 * fills the static UriMatcher, so every other entry point depends on onCreate having run first.
 * insert, update and delete match the URI to a code, run the matching SQLite call on that table
 * and notify observers of the caller's URI, while query registers most cursors on that URI so they
 * hear those notifications. Which tables exist depends on the host package name, checked at
 * creation and upgrade. URIs outside the matcher throw UnsupportedOperationException, and URIs for
 * tables that were never created fail inside SQLite.
 */
package com.sytedor.fridaybase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.sytedor.fridaybase.application.BaseApplication;

public class BaseProvider extends ContentProvider {
	/**
	 * Created in onCreate and used for every read and write; SQLiteOpenHelper opens the file
	 * lazily on the first getReadableDatabase or getWritableDatabase call, which is when the
	 * helper's onCreate or onUpgrade runs.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Match codes returned by sUriMatcher for each table path; the same codes are handed to
	 * BaseApplication to get content URIs and MIME types, so a code must stay in step with
	 * whatever BaseApplication maps it to.
	 */
	public final static int TIMELINE = 100;
	public final static int BATTERY = 103;
	public final static int SYSEVENT = 104;
	public final static int LOCATION = 106;
	public final static int ACCOUNTS = 107;
	public final static int PRIMARY_ACCOUNT = 108;
	public final static int COUNT_CACHE = 109;
	public final static int TIMELINE_CACHE = 110;
	public final static int NOTE_CACHE = 111;
	public final static int ERROR_CACHE = 112;
	public final static int DIGEST_CACHE = 114;
	public final static int TAG_CACHE = 115;
	public final static int DIALER_LOGS = 116;
	public final static int NOTIFICATION = 117;

	/**
	 * Static but filled from the helper constructor, so it stays null until the provider's
	 * onCreate has run; each new helper replaces it with a fresh matcher built for the current
	 * authority.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * Owns the schema of the database file named below, creating a different set of tables
	 * depending on the host package name.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context mContext;

		DatabaseHelper(Context context) {
			// Version 15: a file created at a lower version goes through onUpgrade on first open,
			// so raising this number is what makes new upgrade steps run.
			super(context, "dbFridayStore", null, 15);
			mContext = context;
			sUriMatcher = buildUriMatcher(context);
		}

		/**
		 * Keyed by the account text, so inserting an account that already exists makes
		 * insertOrThrow throw rather than replace the row.
		 */
		private static final String SQL_CREATE_PRIMARY_ACCOUNT = "CREATE TABLE IF NOT EXISTS primaryaccount(account TEXT PRIMARY KEY,  image TEXT, name TEXT, gender TEXT)";

		/**
		 * ON CONFLICT REPLACE on the key means inserting a second fix with an existing timestamp
		 * replaces the earlier row instead of making insertOrThrow fail.
		 */
		private static final String SQL_CREATE_LOCATION = "CREATE TABLE IF NOT EXISTS location(timestamp INTEGER PRIMARY KEY ON CONFLICT REPLACE, latitude REAL, longitude REAL)";

		/**
		 * Rows are keyed on the pair (timestamp, snap_type), so inserting the same pair twice
		 * makes insertOrThrow throw; the same timestamp with a different snap_type is allowed.
		 */
		private static final String SQL_CREATE_TIMELINE = "CREATE TABLE IF NOT EXISTS timeline(timestamp INTEGER,snap_type INTEGER, object TEXT,UNIQUE(timestamp,snap_type),PRIMARY KEY(timestamp,snap_type))";

		/**
		 * timestamp is the rowid here, as in errorcache, systemevent and notecache, so a second
		 * row with the same timestamp cannot be stored and its insert throws.
		 */
		private static final String SQL_CREATE_BATTERY = "CREATE TABLE IF NOT EXISTS battery(timestamp INTEGER PRIMARY KEY, state INTEGER)";

		private static final String SQL_CREATE_ERROR_CACHE = "CREATE TABLE IF NOT EXISTS errorcache(timestamp INTEGER PRIMARY KEY,value TEXT,type INTEGER)";

		private static final String SQL_CREATE_SYSTEMEVENT = "CREATE TABLE IF NOT EXISTS systemevent(timestamp INTEGER PRIMARY KEY, event INTEGER)";

		/**
		 * One of the two AUTOINCREMENT tables, with timelinecache; its counter lives in
		 * sqlite_sequence, which delete clears for this table.
		 */
		private static final String SQL_CREATE_DIALERLOGS = "CREATE TABLE IF NOT EXISTS dialerlogs(_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id INTEGER,name STRING DEFAULT NULL,number TEXT, dow INTEGER, hod INTEGER, latitude REAL, longitude REAL, coslatitude REAL, sinlatitude REAL, coslongitude REAL, sinlongitude REAL, city TEXT,type INTEGER DEFAULT -10, accuracy REAL)";

		/**
		 * _id is not part of the key; an account is unique by account, account_id and service
		 * together, and insert returns SQLite's rowid.
		 */
		private static final String SQL_CREATE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS accounts(_id INTEGER ,account TEXT ,service TEXT, account_id TEXT, name TEXT,status TEXT,imageurl TEXT, PRIMARY KEY (account,account_id,service))";

		private static final String SQL_CREATE_TIMELINE_CACHE = "CREATE TABLE IF NOT EXISTS timelinecache(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, snap_type INTEGER, weight INTEGER, is_group INTEGER, group_id INTEGER,filter TEXT, location_city TEXT, signature TEXT,imagesize TEXT, snap_detail TEXT, favourite INTEGER,extra_int1 INTEGER,extra_int2 INTEGER,extra_1 TEXT,extra_2 TEXT,extra_3 TEXT,extra_4 TEXT,extra_5 TEXT,extra_6 TEXT,cache_written_timestamp INTEGER)";

		/**
		 * The key is a TEXT primary key, so the id returned by insert is the separate rowid;
		 * inserting an existing key throws, so an existing entry can only be changed through
		 * update.
		 */
		private static final String SQL_CREATE_COUNT_CACHE = "CREATE TABLE IF NOT EXISTS countcache(key TEXT PRIMARY KEY,value TEXT,cache_written_timestamp INTEGER,cache_start_timestamp INTEGER,cache_end_timestamp INTEGER,has_direct TEXT, last_solr_query TEXT)";

		private static final String SQL_CREATE_NOTE_CACHE = "CREATE TABLE IF NOT EXISTS notecache(timestamp INTEGER PRIMARY KEY,snapdata TEXT,imageurl TEXT, hasimage TEXT,mimetype TEXT,imagename TEXT,isactualnote TEXT)";

		/**
		 * No key or unique constraint, so repeated inserts of the same type and range add
		 * duplicate rows.
		 */
		private static final String SQL_CREATE_DIGEST_CACHE = "CREATE TABLE IF NOT EXISTS mydaydigestcache(type INTEGER, value TEXT, startts INTEGER,endts INTEGER)";

		private static final String SQL_CREATE_TAG_CACHE = "CREATE TABLE IF NOT EXISTS tagcache(type INTEGER,signature TEXT, value TEXT,tagtype INTEGER, PRIMARY KEY (type,signature,tagtype))";

		private static final String SQL_CREATE_NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY, title TEXT, value TEXT,url TEXT, type INTEGER, flag INTEGER, timestamp INTEGER)";

		/**
		 * The pref and imagecache tables are only ever dropped by the upgrade steps; nothing here
		 * creates them.
		 */
		private static final String SQL_DROP_PREFERENCE = "DROP TABLE IF EXISTS " + "pref";

		private static final String SQL_DROP_TIMELINECACHE = "DROP TABLE IF EXISTS " + "timelinecache";

		private static final String SQL_DROP_COUNTCACHE = "DROP TABLE IF EXISTS " + "countcache";

		private static final String SQL_DROP_ACCOUNTS = "DROP TABLE IF EXISTS " + "accounts";

		private static final String SQL_DROP_PRIMARY_ACCOUNT = "DROP TABLE IF EXISTS " + "primaryaccount";

		private static final String SQL_DROP_TIMELINE = "DROP TABLE IF EXISTS " + "timeline";

		private static final String SQL_DROP_IMAGECACHE = "DROP TABLE IF EXISTS " + "imagecache";
		
		private static final String SQL_DROP_TAG = "DROP TABLE IF EXISTS " + "tagcache";

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_PRIMARY_ACCOUNT);
			db.execSQL(SQL_CREATE_LOCATION);
			db.execSQL(SQL_CREATE_TIMELINE);
			db.execSQL(SQL_CREATE_BATTERY);
			db.execSQL(SQL_CREATE_ERROR_CACHE);
			db.execSQL(SQL_CREATE_SYSTEMEVENT);
			if(mContext.getPackageName().equals("com.sytedor.dialer")){
				db.execSQL(SQL_CREATE_DIALERLOGS);
			}
			if (mContext.getPackageName().equals("com.sytedor.dejavu")) {
				db.execSQL(SQL_CREATE_TIMELINE_CACHE);
				db.execSQL(SQL_CREATE_COUNT_CACHE);
				db.execSQL(SQL_CREATE_NOTIFICATIONS);
			}
			if (mContext.getPackageName().equals("com.sytedor.friday")) {
				db.execSQL(SQL_CREATE_TIMELINE_CACHE);
				db.execSQL(SQL_CREATE_ACCOUNTS);
				db.execSQL(SQL_CREATE_COUNT_CACHE);
				db.execSQL(SQL_CREATE_NOTE_CACHE);
				db.execSQL(SQL_CREATE_DIGEST_CACHE);
				db.execSQL(SQL_CREATE_NOTIFICATIONS);
				db.execSQL(SQL_CREATE_TAG_CACHE);
			}
			if (mContext.getPackageName().equals("com.sytedor.trail")) {
				db.execSQL(SQL_CREATE_TIMELINE_CACHE);
				// systemevent is already created above; IF NOT EXISTS makes this second statement
				// a no-op.
				db.execSQL(SQL_CREATE_SYSTEMEVENT);
				db.execSQL(SQL_CREATE_ACCOUNTS);
				db.execSQL(SQL_CREATE_COUNT_CACHE);
				db.execSQL(SQL_CREATE_NOTE_CACHE);
				db.execSQL(SQL_CREATE_DIGEST_CACHE);
				db.execSQL(SQL_CREATE_NOTIFICATIONS);
				db.execSQL(SQL_CREATE_TAG_CACHE);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("FRIDAY", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Friday only: rebuilds most of its cache and account tables, drops pref and
			// imagecache for good, and adds the digest, dialer log, note and notification tables
			// only if they are missing.
			if(oldVersion <= 11){
				if(mContext.getPackageName().equals("com.sytedor.friday")){
					db.execSQL(SQL_CREATE_DIGEST_CACHE);
					db.execSQL(SQL_CREATE_DIALERLOGS);
					db.execSQL(SQL_DROP_PRIMARY_ACCOUNT);
					db.execSQL(SQL_CREATE_PRIMARY_ACCOUNT);
					db.execSQL(SQL_DROP_IMAGECACHE);
					db.execSQL(SQL_CREATE_NOTE_CACHE);
					db.execSQL(SQL_DROP_TIMELINE);
					db.execSQL(SQL_CREATE_TIMELINE);
					db.execSQL(SQL_CREATE_NOTIFICATIONS);
					db.execSQL(SQL_DROP_COUNTCACHE);
					db.execSQL(SQL_CREATE_COUNT_CACHE);
					db.execSQL(SQL_DROP_TIMELINECACHE);
					db.execSQL(SQL_CREATE_TIMELINE_CACHE);
					db.execSQL(SQL_DROP_PREFERENCE);
					db.execSQL(SQL_DROP_ACCOUNTS);
					db.execSQL(SQL_CREATE_ACCOUNTS);
				}
			}
			if (oldVersion <= 13) {
				if (mContext.getPackageName().equals("com.sytedor.friday")) {
					db.execSQL(SQL_DROP_COUNTCACHE);
					db.execSQL(SQL_CREATE_COUNT_CACHE);
					db.execSQL(SQL_DROP_TIMELINECACHE);
					db.execSQL(SQL_CREATE_TIMELINE_CACHE);
					db.execSQL(SQL_DROP_TAG);
					db.execSQL(SQL_CREATE_TAG_CACHE);
				}
			}
			if (oldVersion <= 14) {
				if (mContext.getPackageName().equals("com.sytedor.friday")) {
					db.execSQL(SQL_DROP_PRIMARY_ACCOUNT);
					db.execSQL(SQL_CREATE_PRIMARY_ACCOUNT);
					db.execSQL(SQL_DROP_IMAGECACHE);
					db.execSQL(SQL_CREATE_NOTE_CACHE);
				}
			}

			// With the helper at version 15, onUpgrade receives an oldVersion of at most 14, so
			// this block runs on every upgrade of the trail package; the CREATE IF NOT EXISTS
			// statements leave existing tables and rows untouched.
			if (oldVersion <= 15) {
				if (mContext.getPackageName().equals("com.sytedor.trail")) {
					db.execSQL(SQL_CREATE_PRIMARY_ACCOUNT);
					db.execSQL(SQL_CREATE_LOCATION);
					db.execSQL(SQL_CREATE_TIMELINE);
					db.execSQL(SQL_CREATE_BATTERY);
					db.execSQL(SQL_CREATE_ERROR_CACHE);
					db.execSQL(SQL_CREATE_TIMELINE_CACHE);
					db.execSQL(SQL_CREATE_SYSTEMEVENT);
					db.execSQL(SQL_CREATE_ACCOUNTS);
					db.execSQL(SQL_CREATE_COUNT_CACHE);
					db.execSQL(SQL_CREATE_NOTE_CACHE);
					db.execSQL(SQL_CREATE_DIGEST_CACHE);
					db.execSQL(SQL_CREATE_NOTIFICATIONS);
					db.execSQL(SQL_CREATE_TAG_CACHE);
				}
			}
		
			// For dejavu and trail there is no version test, and for friday the bound holds on
			// every upgrade, so the timeline cache is emptied whenever any of these three packages
			// upgrades.
			if((oldVersion <= 16 && mContext.getPackageName().equals("com.sytedor.friday"))
					|| (mContext.getPackageName().equals("com.sytedor.dejavu"))
					|| (mContext.getPackageName().equals("com.sytedor.trail"))){
				db.execSQL(SQL_DROP_TIMELINECACHE);
				db.execSQL(SQL_CREATE_TIMELINE_CACHE);
			}
		}
	}

	/**
	 * Registers one exact path per table, with no id segment or wildcard, so only the bare table
	 * path matches and anything longer falls to NO_MATCH. The application context must be a
	 * BaseApplication, or the cast throws ClassCastException.
	 */
	private static UriMatcher buildUriMatcher(Context context) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = ((BaseApplication) context.getApplicationContext()).getAuthority();

		matcher.addURI(authority, "timeline", TIMELINE);
		matcher.addURI(authority, "battery", BATTERY);
		matcher.addURI(authority, "systemevent", SYSEVENT);
		matcher.addURI(authority, "location", LOCATION);
		matcher.addURI(authority, "accounts", ACCOUNTS);
		matcher.addURI(authority, "primaryaccount", PRIMARY_ACCOUNT);
		matcher.addURI(authority, "countcache", COUNT_CACHE);
		matcher.addURI(authority, "timelinecache", TIMELINE_CACHE);
		matcher.addURI(authority, "notecache", NOTE_CACHE);
		matcher.addURI(authority, "errorcache", ERROR_CACHE);
		matcher.addURI(authority, "dialerlogs", DIALER_LOGS);
		matcher.addURI(authority, "mydaydigestcache", DIGEST_CACHE);
		matcher.addURI(authority, "tagcache", TAG_CACHE);
		matcher.addURI(authority, "notifications", NOTIFICATION);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper also builds sUriMatcher; the database file itself is not opened
		// here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI gives UriMatcher.NO_MATCH (-1), which is passed on to getContentType
		// unchanged.
		final int match = sUriMatcher.match(uri);
		return ((BaseApplication) getContext().getApplicationContext()).getContentType(match);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Opening for writing may run the helper's onCreate or onUpgrade on first use, before the
		// URI is checked.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		long id;
		// Each case inserts into one table, notifies observers of the incoming URI, and returns
		// the table's content URI from BaseApplication with the new row id appended; a row id of
		// 42 gives that URI plus /42. insertOrThrow throws SQLException on a constraint failure or
		// a missing table, so no notification is sent then.
		switch (match) {
			case TIMELINE: {
				id = db.insertOrThrow("timeline", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(TIMELINE).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}

			case BATTERY: {
				id = db.insertOrThrow("battery", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(BATTERY).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}

			case SYSEVENT: {
				id = db.insertOrThrow("systemevent", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(SYSEVENT).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}

			// timestamp is the INTEGER PRIMARY KEY, so the returned id is the timestamp itself: a
			// fix stored with timestamp 5000 yields id 5000, even when it replaced an older row.
			case LOCATION: {
				id = db.insertOrThrow("location", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(LOCATION).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case ACCOUNTS: {
				id = db.insertOrThrow("accounts", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(ACCOUNTS).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}

			case PRIMARY_ACCOUNT: {
				id = db.insertOrThrow("primaryaccount", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(PRIMARY_ACCOUNT)
						.buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case COUNT_CACHE: {
				id = db.insertOrThrow("countcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(COUNT_CACHE)
						.buildUpon()
						.appendPath(String.valueOf(id)).build();
			}

			case TIMELINE_CACHE: {
				id = db.insertOrThrow("timelinecache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(TIMELINE_CACHE)
						.buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case NOTE_CACHE: {
				id = db.insertOrThrow("notecache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(NOTE_CACHE)
						.buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case ERROR_CACHE: {
				id = db.insertOrThrow("errorcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(ERROR_CACHE).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case DIGEST_CACHE: {
				id = db.insertOrThrow("mydaydigestcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(DIGEST_CACHE).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case TAG_CACHE: {
				id = db.insertOrThrow("tagcache", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(TAG_CACHE).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case DIALER_LOGS: {
				id = db.insertOrThrow("dialerlogs", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(DIALER_LOGS).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			case NOTIFICATION: {
				id = db.insertOrThrow("notifications", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ((BaseApplication) getContext().getApplicationContext()).getContentUri(NOTIFICATION).buildUpon()
						.appendPath(String.valueOf(id)).build();
			}
			// Reached for NO_MATCH as well as for any code without a case.
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Each case only chooses the table; projection, selection, arguments and sort order pass
		// straight to SQLiteQueryBuilder, with no grouping or having.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case TIMELINE: {
				queryBuilder.setTables("timeline");
				break;
			}

			case BATTERY: {
				queryBuilder.setTables("battery");
				break;
			}

			case SYSEVENT: {
				queryBuilder.setTables("systemevent");
				break;
			}

			case LOCATION: {
				queryBuilder.setTables("location");
				break;
			}
			case ACCOUNTS: {
				queryBuilder.setTables("accounts");
				break;
			}
			case PRIMARY_ACCOUNT: {
				queryBuilder.setTables("primaryaccount");
				break;
			}
			
			case COUNT_CACHE: {
				queryBuilder.setTables("countcache");
				break;
			}
			case TIMELINE_CACHE:{
				queryBuilder.setTables("timelinecache");
				break;
			}
			case NOTE_CACHE:{
				queryBuilder.setTables("notecache");
				break;
			}
			case ERROR_CACHE: {
				queryBuilder.setTables("errorcache");
				break;
			}
			case DIGEST_CACHE: {
				queryBuilder.setTables("mydaydigestcache");
				break;
			}
			case TAG_CACHE: {
				queryBuilder.setTables("tagcache");
				break;
			}
			case DIALER_LOGS: {
				queryBuilder.setTables("dialerlogs");
				break;
			}
			case NOTIFICATION: {
				queryBuilder.setTables("notifications");
				break;
			}


			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		// The readable database is opened only after the URI is known to match, unlike in the
		// write methods.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		Cursor cursor;
		
		// Neither dialer-log path sets a notification URI, so these cursors are not told when
		// dialerlogs changes.
		if(match == DIALER_LOGS){
			// a "custom_location_search" projection marks the selection as a complete SQL statement,
			// whose ? placeholders take the selection arguments
			if(projection != null && projection.length != 0 && projection[0] != null && projection[0].equals("custom_location_search")){
				// rawQuery ignores the projection, the sort order and the table chosen above; the
				// columns come from the statement in selection.
				cursor = db.rawQuery(selection, selectionArgs);
			}
			else{
				cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}
		}else{
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Registers the cursor for the caller's URI, so a notifyChange from any write on an
			// equal URI marks it as changed for its observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int id = 0;

		switch (match) {
			case TIMELINE: {
				id = db.update("timeline", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case BATTERY: {
				id = db.update("battery", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case SYSEVENT: {
				id = db.update("systemevent", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case LOCATION: {
				id = db.update("location", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACCOUNTS: {
				id = db.update("accounts", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case PRIMARY_ACCOUNT: {
				id = db.update("primaryaccount", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case COUNT_CACHE: {
				id = db.update("countcache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TIMELINE_CACHE: {
				id = db.update("timelinecache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTE_CACHE: {
				id = db.update("notecache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case ERROR_CACHE: {
				id = db.update("errorcache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIGEST_CACHE: {
				id = db.update("mydaydigestcache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TAG_CACHE: {
				id = db.update("tagcache", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALER_LOGS: {
				id = db.update("dialerlogs", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case NOTIFICATION: {
				id = db.update("notifications", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return id;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// ContentProvider's default calls insert once per ContentValues and returns how many were
		// passed; the inserts share no transaction, so an exception stops the batch with the
		// earlier rows already stored.
		return super.bulkInsert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int count = 0;
		switch (match) {
			case TIMELINE: {
				count = db.delete("timeline", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case BATTERY: {
				count = db.delete("battery", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case SYSEVENT: {
				count = db.delete("systemevent", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case LOCATION: {
				count = db.delete("location", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ACCOUNTS: {
				count = db.delete("accounts", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case PRIMARY_ACCOUNT: {
				count = db.delete("primaryaccount", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case COUNT_CACHE: {
				count = db.delete("countcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TIMELINE_CACHE: {
				count = db.delete("timelinecache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			
			case NOTE_CACHE: {
				count = db.delete("notecache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case ERROR_CACHE: {
				count = db.delete("errorcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIGEST_CACHE: {
				count = db.delete("mydaydigestcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case TAG_CACHE: {
				count = db.delete("tagcache", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case DIALER_LOGS: {
				// Removing the dialerlogs entry from sqlite_sequence makes SQLite restart the
				// AUTOINCREMENT counter from the largest _id still present, or from 1 if the table
				// ends up empty; after deleting all rows the next insert gets _id 1. This runs
				// before the row delete and regardless of what the selection matches.
				try {
					db.delete("sqlite_sequence", "name = ?", new String[] { "dialerlogs" });
				} catch (SQLiteException e) {
					// "sqlite_sequence" probably doesn't exist
					e.printStackTrace();
				}
				count = db.delete("dialerlogs", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			case NOTIFICATION: {
				count = db.delete("notifications", selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
			default: {
				// Reached for NO_MATCH as well as for any code without a case; nothing is deleted.
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return count;
	}

}
