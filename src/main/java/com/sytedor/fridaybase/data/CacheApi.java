/*
 * Reads and writes the app's local cache of server responses through the content resolver, using
 * content URIs obtained from BaseApplication.getContentUri with numeric codes. Write methods turn
 * a parsed response's JSON into ContentValues rows and often delete the matching rows first, so a
 * key keeps only its latest data. Read methods copy the first matching row back into the response
 * object's fields, such as mResult, mSuccess and the cache timestamps. The timeline writer also
 * updates the shared AppData.mFilters list and signals InterfaceNotifier when it finishes, and the
 * timeline reader needs rows from both the 109 and 110 URIs.
 */
package com.sytedor.fridaybase.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.fridaybase.utils.L;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and stateless. Each one casts the application context to BaseApplication
 * to get its URIs, so the Context passed in must belong to an app whose Application class is
 * BaseApplication.
 */
public class CacheApi {

	/**
	 * Looks up the row in the 110 URI whose filter column equals the request key. If a row is
	 * found, its stored JSON becomes mResult, its write time becomes mCachedTsp and mSuccess is
	 * set to true. If no row is found, only mSuccess is changed, to false. The row read is the
	 * first one the cursor returns.
	 */
	public static void getTrailsCacheIfAvailable(Context context,LocationResponse locationResponse)throws JSONException{
		
			Cursor cursor =context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(110), null, 
					"filter =?", new String[]{locationResponse.getRequestKey() }, null);
			
			if(null !=cursor && cursor.moveToFirst()){
				// The stored text is parsed again here, so a row holding text that is not valid
				// JSON makes this throw JSONException to the caller.
				locationResponse.mResult  = new JSONObject(cursor.getString(cursor.getColumnIndex("snap_detail")));
				// This is the time that writeTrailCache recorded with System.currentTimeMillis, so
				// callers can compare it with the current time to judge how old the entry is.
				locationResponse.mCachedTsp = cursor.getLong(cursor.getColumnIndex("cache_written_timestamp"));
				locationResponse.mSuccess = true;
			}else{
				locationResponse.mSuccess = false;
			}
			
			if(null != cursor)
				cursor.close();
	}
	
	/**
	 * Replaces the entry for this request key. The earlier rows for the key are deleted first, so
	 * writing the same key twice leaves one row, not two.
	 */
	public static void writeTrailCache(Context context,LocationResponse locationResponse){
		
		removeTrailCache(context, locationResponse);
		ContentValues cv = new ContentValues();
		
		cv.put("filter", locationResponse.getRequestKey());
		cv.put("snap_detail", locationResponse.mResult.toString());
		// Stored in milliseconds and read back by getTrailsCacheIfAvailable as mCachedTsp.
		cv.put("cache_written_timestamp", System.currentTimeMillis());
		context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(110), cv);
		
	}
	
	/**
	 * A non-null response deletes only the rows whose filter equals its request key. A null
	 * response deletes every row behind the 110 URI. That includes the timeline rows that
	 * writeTimelineCache stores there under the same filter column.
	 */
	public static void removeTrailCache(Context context,LocationResponse locationResponse){
		
		if(null != locationResponse){
			context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(110), "filter =?", new String[]{locationResponse.getRequestKey()});
			L.d("deleted cached data "+locationResponse.getRequestKey() );
			
		}
		else{
			
			context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(110), null, null);
			L.d("deleted all cached data " );
			
		}
		
	}
	
	/**
	 * Decides whether a timeline cache exists for filterKey in two steps. First the summary row in
	 * the 109 URI must exist, which also supplies the cache start and end timestamps. Then at
	 * least one content row with that filter must exist in the 110 URI. mSuccess ends up true only
	 * when both checks pass.
	 */
	protected static void getCacheTimeline(Context context,String filterKey,TimelineResponse timelineResponse)throws JSONException, SQLiteDiskIOException{
		
		Cursor cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(109), null, 
				"key = ?", new String[]{filterKey}, null);
		
		 if (null != cursor && cursor.moveToFirst()) {
			 timelineResponse.mSuccess =true;
			 timelineResponse.mCacheStartTs = cursor.getLong(cursor.getColumnIndexOrThrow("cache_start_timestamp"));
			 timelineResponse.mCacheEndTs = cursor.getLong(cursor.getColumnIndexOrThrow("cache_end_timestamp"));
			 // When filters exist, the cached direct-answer flag and query are put back on the
			 // last filter in AppData.mFilters. writeTimelineCache uses the same last-filter
			 // position when it writes them.
			 if(AppData.mFilters.size()!=0){
				 // writeTimelineCache stores has_direct as the text "true" or "false".
				 // Boolean.parseBoolean turns a missing value or any other text into false.
				 AppData.mFilters.get(AppData.mFilters.size()-1).setHasDirectAnswer(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("has_direct"))));
				 AppData.mFilters.get(AppData.mFilters.size()-1).mSolrQuery = cursor.getString(cursor.getColumnIndex("last_solr_query"));
			 }
		 }
		 else{
			 timelineResponse.mSuccess =false;
		 }
		 
		 if(null !=cursor)
			 cursor.close();
		 
		 // Only the count of matching rows matters here, so the query asks for the timestamp
		 // column alone.
		 cursor = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(110), new String[]{ "timestamp"}, "filter = ?", new String[]{filterKey}, null);
		 
		 // Example: a summary row exists but its content rows were deleted. mSuccess becomes false
		 // even though mCacheStartTs and mCacheEndTs were already filled, so callers must check
		 // mSuccess before using them.
		 if(null == cursor || cursor.getCount()==0 || !timelineResponse.mSuccess){
			 timelineResponse.mSuccess =false;
		 }else{
			 timelineResponse.mSuccess =true;
		 }
		
		 if( null !=cursor )
			 cursor.close();
	}
	
	
	/**
	 * Copies each key/value pair in the accounts result into PreferenceServer. A JSONException
	 * stops the loop at the entry that caused it, but pairs already added stay in place. The
	 * exception is handed to AppUtils.convertAndWriteErrors. Constraint errors are only printed,
	 * and disk I/O errors go to the caller.
	 */
	protected static void writePreference(Context context,AccountsResponse accountsResponse)throws SQLiteDiskIOException{
		int i = 0;
		try {
			for ( ;i < accountsResponse.mResult.length(); i++) {
				JSONObject obj = accountsResponse.mResult.getJSONObject(i);
				
				if( null ==obj.get("key")  || null ==obj.get("value") ){
					continue;
				}
				else{
					PreferenceServer.getInstance(context).addPreference(obj.getString("key"), obj.get("value") );
				}
			}	
		}
		catch (JSONException e) {
			AppUtils.convertAndWriteErrors(context, e);
			e.printStackTrace();
		}catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Keeps a single signup profile: the whole 108 table is cleared, then one row is inserted for
	 * this user.
	 */
	protected static void writeSignupDetails(Context context,SignupResponse signupResponse)throws JSONException, SQLiteDiskIOException{
	
		context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(108), null, null);
		ContentValues cv = new ContentValues();
		
		cv.put("account", signupResponse.mUserName);
		// Optional profile fields that the response lacks are stored as SQL NULL rather than left
		// out of the row.
		cv.put("gender", signupResponse.mResult.has("gender")? signupResponse.mResult.getString("gender"):null);
		cv.put("image", signupResponse.mResult.has("image")? signupResponse.mResult.getString("image"):null);
		cv.put("name", signupResponse.mResult.has("name")? signupResponse.mResult.getString("name"):null);
		
		context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(108) , cv);
		
	}
	
	/**
	 * Adds or replaces the GOOGLE account row for mAccountToAdd. The granted scope goes into the
	 * service column and status is stored as the text "true".
	 */
	protected static void writeGoogleAccount(Context context,SignupResponse signupResponse)throws JSONException, SQLiteDiskIOException{
		
		ContentValues cv = new ContentValues();
		
		cv.put("account", BaseConstants.ThirdPartyConstants.GOOGLE);
		cv.put("account_id", signupResponse.mAccountToAdd);
		cv.put("name", signupResponse.mResult.has("name")? signupResponse.mResult.getString("name"):null);
		cv.put("service",signupResponse.mResult.has("scope")? signupResponse.mResult.getString("scope"):null);
		cv.put("status", "true");
		
		// Deleting on account and account_id before the insert works as an upsert, so linking the
		// same account again does not create a duplicate row.
		context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(107), "account = ? AND account_id = ? ", new String[]{BaseConstants.ThirdPartyConstants.GOOGLE,signupResponse.mAccountToAdd} );
		context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(107) , cv);
	}
	
	/**
	 * Rebuilds the 107 account rows from the server list, entry by entry. For each entry, any row
	 * with the same account and account_id is deleted and a new one inserted. A missing required
	 * field makes getString throw JSONException, which ends the loop; rows already written stay.
	 */
	protected static void writeAccounts(Context context,AccountsResponse accountsResponse)throws SQLiteDiskIOException{
		
		try {
			for (int i = 0; i < accountsResponse.mResult.length(); i++) {
				JSONObject obj = accountsResponse.mResult.getJSONObject(i);
				ContentValues cv = new ContentValues();
				
				cv.put("account", obj.getString("account"));
				cv.put("account_id", obj.getString("account_id"));
				cv.put("name", obj.getString("name"));
				cv.put("status", obj.getString("status"));
				// GOOGLE accounts store their scope as the service, while every other account
				// stores its own account name. For example, a FOURESQUARE entry gets service
				// FOURESQUARE.
				cv.put("service", (obj.getString("account").equals(BaseConstants.ThirdPartyConstants.GOOGLE)) ? obj.getString("scope") : obj.getString("account"));
				
				if (obj.getString("account") != null && obj.getString("account_id") != null
						&& obj.getString("name") != null
						&& obj.getString("status") != null
						&& (obj.getString("account").equals(BaseConstants.ThirdPartyConstants.GOOGLE) ? obj.getString("scope") : obj.getString("account")) != null) {
					context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(107), "account = ? AND account_id = ? ", new String[]{obj.getString("account"),obj.getString("account_id")} );
					context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(107), cv);
				}
				
				// The FOURESQUARE token is kept in PreferenceLocal under "foursquare_token", and
				// deleteThirdPartyAccount removes it again.
				if(BaseConstants.ThirdPartyConstants.FOURESQUARE.equals(obj.getString("account")) && obj.has("token"))
					PreferenceLocal.getInstance(context).addPreference("foursquare_token", obj.getString("token"));
				
			}
		} catch (JSONException e) {
			AppUtils.convertAndWriteErrors(context, e);
			e.printStackTrace();
		}catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the dialer object has a "dialer" array, the 116 table is cleared and filled again with
	 * one row per entry. Each row holds the entry's time, place and accuracy conditions plus the
	 * matching local contact, if there is one. The response timestamp is then saved as "dialerts".
	 * JSON errors are only printed, so rows inserted before the failure stay.
	 */
	protected static void writeDialer(Context context,TriviaResponse triviaResponse) throws SQLiteDiskIOException {
		try {
			
			if(triviaResponse.mDialerObject.has("timestamp") && triviaResponse.mDialerObject.getLong("timestamp")<=0)
				PreferenceLocal.getInstance(context).addPreference("dialerts", triviaResponse.mDialerObject.getLong("timestamp"));
			if(triviaResponse.mDialerObject.has("dialer"))
			{
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(116), null, null);
				for(int i =0;i<triviaResponse.mDialerObject.getJSONArray("dialer").length();i++){
					JSONObject dialerObject = triviaResponse.mDialerObject.getJSONArray("dialer").getJSONObject(i);
					// Conditions that are absent default to -1, and city defaults to null, so
					// every row has a value in each column.
					int dayofweek =dialerObject.getJSONObject("conditions").optInt("day_of_week",-1);
					int hourofday = dialerObject.getJSONObject("conditions").optInt("hour_of_day",-1);
					double latitude = dialerObject.getJSONObject("conditions").optDouble("latitude",-1);
					double longitude = dialerObject.getJSONObject("conditions").optDouble("longitude",-1);
					String City = dialerObject.getJSONObject("conditions").optString("city",null);
					String number = dialerObject.getJSONObject("result").optString("phone", null);
					double accuracy = dialerObject.getDouble("accuracy");
					Cursor phones = null;
					int contactId = -1;
					String contactname = null;
					// The phone lookup filter URI finds the contacts whose numbers match the given
					// number. Only the first match supplies the name and id. With no match,
					// contact_id stays -1 and name stays null.
					Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
					phones = context.getContentResolver().query(personUri, new String[]{"display_name","_id"}, null, null, null);
				       if(phones!=null&&phones.moveToFirst())
				       {
				    	   contactname = phones.getString(phones.getColumnIndex("display_name"));
				    	   contactId = phones.getInt(phones.getColumnIndex("_id"));
				       }
					if(null != phones)
						phones.close();
					ContentValues cv = new ContentValues();
					cv.put("contact_id", contactId);
					cv.put("dow", dayofweek);
					cv.put("hod", hourofday);
					cv.put("accuracy", -1);
					cv.put("number", number);
					cv.put("type", -10);
					cv.put("name", contactname);
					cv.put("latitude", latitude);
					// Cosine and sine of each coordinate are stored next to the raw degrees, after
					// converting to radians. For example, latitude 60 gives a coslatitude of 0.5.
					cv.put("coslatitude", Math.cos(Math.toRadians(latitude)));
					cv.put("sinlatitude", Math.sin(Math.toRadians(latitude)));
					cv.put("longitude", longitude);
					cv.put("coslongitude", Math.cos(Math.toRadians(longitude)));
					cv.put("sinlongitude", Math.sin(Math.toRadians(longitude)));
					cv.put("city", City);
					// This later put replaces the accuracy value put above, because ContentValues
					// keeps the last value for each key. The fraction is scaled and truncated, so
					// 0.873 becomes 87.
					cv.put("accuracy",(int) (accuracy *100));
					context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(116), cv);
				}
				
				// getLong throws if "timestamp" is missing. The catch below handles that, but the
				// rebuilt rows stay in the table.
				PreferenceLocal.getInstance(context).addPreference("dialerts", triviaResponse.mDialerObject.getLong("timestamp"));
				
			}	
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Digest rows in the 114 URI have type 1 and are matched on the exact start and end
	 * timestamps, so a range that differs even slightly counts as a miss.
	 */
	protected static void getDigestFromCache(Context context,DigestResponse response,long startTs,long endTs) throws JSONException,SQLiteDiskIOException{
		
		Cursor cursor=context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(114), null, "startts = ? AND endts = ? AND type = ? ", new String[]{Long.toString(startTs),Long.toString(endTs),Integer.toString(1)}, null);
		
		if(null != cursor && cursor.moveToFirst()){
			response.mSuccess = true;
			response.mResult =  new JSONObject(cursor.getString(cursor.getColumnIndex("value")));
		}
		else{
			response.mSuccess=false;
		}
		
		if(null != cursor)
			cursor.close();
	}
	
	/**
	 * Suggestions are the type 2 rows in the 114 URI and do not depend on a time range; the first
	 * such row is returned.
	 */
	protected static void getSuggestionFromCache(Context context,DigestResponse response) throws JSONException,SQLiteDiskIOException{
		
		Cursor cursor=context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(114), null, "type = ? ", new String[]{Integer.toString(2)}, null);
		
		if(null != cursor && cursor.moveToFirst()){
			response.mSuccess = true;
			response.mResult =  new JSONObject(cursor.getString(cursor.getColumnIndex("value")));
		}
		else{
			response.mSuccess=false;
		}
		
		if(null != cursor)
			cursor.close();
	}
	
	/**
	 * Saves first_ts, when the result has it, under "mydayfirstts". Then it replaces the digest
	 * row for this exact start/end range. Finally it always stamps "mydayrefershts" with the
	 * current time, even if no row was written.
	 */
	protected static void writeDigestCache(Context context,DigestResponse digestResponse) throws JSONException,SQLiteDiskIOException{
		
		ContentValues cv = new ContentValues();
		
		if(digestResponse.mResult.has("first_ts"))
			PreferenceLocal.getInstance(context).addPreference("mydayfirstts", digestResponse.mResult.getLong("first_ts"));
		
		if(digestResponse.mResult!=null){
			// The delete is keyed only on startts and endts. Suggestion rows have no values in
			// those columns, so "= ?" never matches them and they survive.
			context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(114), "startts = ? AND endts = ? ", new String[]{Long.toString(digestResponse.mStartTs),Long.toString(digestResponse.mEndTs)} );
			cv.clear();
			cv.put("type",1);
			cv.put("startts", digestResponse.mStartTs);
			cv.put("endts",  digestResponse.mEndTs);
			cv.put("value", digestResponse.mResult.toString());
			context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(114), cv);
		}
		
		PreferenceLocal.getInstance(context).addPreference("mydayrefershts", System.currentTimeMillis());
	}
	
	/**
	 * Only one suggestion set is kept: all type 2 rows are deleted before the new one is inserted.
	 * A null result leaves the existing rows unchanged.
	 */
	protected static void writeSuggestionCache(Context context,DigestResponse digestResponse) throws JSONException,SQLiteDiskIOException{
		
		ContentValues cv = new ContentValues();
		if(digestResponse.mResult != null){
			// Long.toString(2L) gives the text "2", the same text as the integer type stored
			// below.
			context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(114), "type = ? ", new String[]{Long.toString(2L)} );
			cv.clear();
			cv.put("type",2);
			cv.put("value", digestResponse.mResult.toString());
			context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(114), cv);
		}
	}
	
	/**
	 * Stores the tag payload for a signature and tag type. If the insert fails with
	 * SQLiteConstraintException, the matching signature and tag type row is updated with the same
	 * values instead, so a repeated tag overwrites rather than fails. Nothing is written when
	 * mDataToPush is null.
	 */
	public static void writeTagToCache(Context context,TagResponse tagResponse) throws JSONException, SQLiteDiskIOException {
		
			if(tagResponse.mDataToPush != null){
				 ContentValues cv = new ContentValues();
				 cv.put("signature",tagResponse.mSignature);
				 cv.put("type", tagResponse.mSnapType);
				 cv.put("tagtype", tagResponse.mTagType);
				 cv.put("value", tagResponse.mDataToPush.toString());
				try {
				 context.getContentResolver().insert( ((BaseApplication)context.getApplicationContext()).getContentUri(115), cv );
				}catch(SQLiteConstraintException e)
				{
					context.getContentResolver().update(((BaseApplication)context.getApplicationContext()).getContentUri(115),cv, "signature = ? AND tagtype = ?",new String[]{tagResponse.mSignature,String.valueOf(tagResponse.mTagType)});
				}
			}

		}

	protected static void removedTagCache(Context context,TagResponse tagResponse) throws SQLiteDiskIOException {
		
		// The tag type is turned into text by string concatenation so it can be used as a
		// selection argument.
		context.getContentResolver().delete( ((BaseApplication)context.getApplicationContext()).getContentUri(115), "signature = ? AND tagtype = ? ", new String[]{tagResponse.mSignature,tagResponse.mTagType+""} );
	}
	
	/**
	 * Converts a timeline response into one summary row in the 109 URI and one row per content
	 * item in the 110 URI. It runs only when there are no filters or the last filter in
	 * AppData.mFilters matches the response filter; otherwise it writes nothing and sends no
	 * notification. In append mode it adds rows to the existing ones; otherwise it replaces the
	 * rows for mFilterCacheWrite.
	 */
	protected static void writeTimelineCache(Context context,TimelineResponse timelineResponse)throws JSONException, SQLiteDiskIOException{
				
		// Insert the value into database		
		
		ContentValues countvalues = new ContentValues();
		int screensizeforimage;
		// The screen width in pixels is the upper limit used below when choosing a stored image
		// size.
		screensizeforimage=context.getResources().getDisplayMetrics().widthPixels;	
		long cache_write_ts = System.currentTimeMillis();
		ArrayList<ContentValues> valueList;
		ContentValues[] totalValues;
		long oldestCachedTimeStamp =0;
		// A response for an earlier filter that arrives after the user has moved on fails this
		// check. That makes the whole method do nothing, because this block encloses everything up
		// to the final notification.
		if(AppData.mFilters.size()==0 || AppData.mFilters.get(AppData.mFilters.size()-1).mValue.equals(timelineResponse.mFilter)){
			if(timelineResponse.mResult.has("statistics")){
				countvalues.put("key",timelineResponse.mFilterCacheWrite);
				// The stored summary value is a JSON object holding "statistics" and, when
				// present, "direct". getCacheTimeline reads only has_direct and the timestamps
				// back from this row.
				SoftReference<JSONObject> countDirect = new SoftReference<JSONObject>(new JSONObject());
				countDirect.get().put("statistics", timelineResponse.mResult.getJSONObject("statistics"));
				 if(timelineResponse.mResult.has("direct")){
					 countDirect.get().put("direct", timelineResponse.mResult.getJSONObject("direct"));
					 if(AppData.mFilters!=null&&AppData.mFilters.size()!=0){
						 AppData.mFilters.get(AppData.mFilters.size()-1).setHasDirectAnswer(true);
						 countvalues.put("has_direct", "true");
					 }
				 }
				 else{
					 if(AppData.mFilters!=null&&AppData.mFilters.size()!=0){
						 AppData.mFilters.get(AppData.mFilters.size()-1).setHasDirectAnswer(false);
						 countvalues.put("has_direct", "false");
					 }
				 }
				 countvalues.put("value", countDirect.get().toString());
				 countvalues.put("cache_written_timestamp",cache_write_ts);
				 if(timelineResponse.mResult.has("cache_start_ts") && timelineResponse.mResult.has("cache_end_ts")){
				 countvalues.put("cache_start_timestamp",timelineResponse.mResult.getLong("cache_start_ts"));
				 countvalues.put("cache_end_timestamp",timelineResponse.mResult.getLong("cache_end_ts"));
				 }
				 // In org.json, JSONObject.NULL.equals(null) returns true, so this skips a
				 // last_solr_query that is present but set to JSON null.
				 if(timelineResponse.mResult.has("last_solr_query") && !timelineResponse.mResult.get("last_solr_query").equals(null)){
						 for(int i =0;i<AppData.mFilters.size();i++){
						// The query is copied onto every filter of type 5 whose value matches, and
						// saved in the summary row so getCacheTimeline can put it back later.
						if(((Integer) AppData.mFilters.get(i).mType) == 5 && AppData.mFilters.get(i).mValue.equals(timelineResponse.mFilter)){
							 AppData.mFilters.get(i).mSolrQuery = timelineResponse.mResult.getString("last_solr_query");
							 countvalues.put("last_solr_query", timelineResponse.mResult.getString("last_solr_query"));
						 }
					 }
				 }
			}
			
			// Appending is only worth doing if the response reaches back past what is cached.
			// Example: the oldest cached row is at 1000. A response whose cache_start_ts is 1200
			// returns here without writing or notifying, while one starting at 800 goes on to
			// append.
			if(timelineResponse.mAppendCache){
				Cursor cursor  = context.getContentResolver().query(((BaseApplication)context.getApplicationContext()).getContentUri(110), new String[]{"timestamp"},"filter = ? " , 
						new String[]{ (AppData.mFilters!=null&&AppData.mFilters.size()!=0)? AppData.mFilters.get(AppData.mFilters.size()-1).mValueWriteCache.toString() :"all"}, "timestamp ASC LIMIT 1");
				if(cursor!=null && cursor.moveToFirst())
				{
					 oldestCachedTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					 if ( timelineResponse.mResult.getLong("cache_start_ts") >= oldestCachedTimeStamp ) {
						 cursor.close();
						 return;
					 }
				}
				if(cursor != null)
					cursor.close();
			}
		
		valueList = new ArrayList<ContentValues>();
		
		int j,typejson;
		// The timeline is a list of groups. Each group has a type and a content array, and every
		// content item becomes its own row.
		SoftReference<JSONArray> timelineArray = new SoftReference<JSONArray>(timelineResponse.mResult.getJSONArray("timeline"));
		for(int i = 0;i<timelineArray.get().length();i++){
			
			WeakReference<JSONObject> arrayelement = new WeakReference<JSONObject>(timelineArray.get().getJSONObject(i));
			// These checks let the loop skip an entry whose reference has already been cleared
			// instead of failing on it.
			if(arrayelement == null || arrayelement.get() == null ) continue;
			
			typejson= arrayelement.get().getInt("type");
			WeakReference<JSONArray> snaparray = new WeakReference<JSONArray>(arrayelement.get().getJSONArray("content"));
			if(snaparray == null || snaparray.get()==null) continue;
			 for(j = 0;j<snaparray.get().length();j++){
				
				WeakReference<JSONObject> snapjson = new WeakReference<JSONObject>(snaparray.get().getJSONObject(j));
				
				if(snapjson == null || snapjson.get() == null) continue;
				
				ContentValues timelinecv = new ContentValues();
				
				timelinecv.put("timestamp", snapjson.get().getJSONObject("data").getLong("timestamp"));
				timelinecv.put("snap_type", typejson);
				timelinecv.put("weight", 1);
				// Rows from the same group share group_id, which is the timestamp of the group's
				// first item. is_group is the size of the group. Example: a group of three items
				// gives all three rows is_group 3 and the first item's timestamp.
				timelinecv.put("is_group", snaparray.get().length());
				timelinecv.put("group_id",
						snaparray.get().getJSONObject(0).getJSONObject("data")
								.getLong("timestamp"));
				timelinecv.put("snap_detail",
						snapjson.get().toString());
				timelinecv.put("filter",
						timelineResponse.mFilterCacheWrite);
				timelinecv.put("signature", snapjson.get().getJSONObject("data").getString("signature"));

				// The group type decides how the type-specific data is mapped to the generic
				// extra_* columns. A type with no case here gets only the shared columns set above
				// and below.
				switch (typejson) {
				
				case 0:
					timelinecv.put("extra_int1", snapjson.get().getJSONObject("data").getInt("type"));
					timelinecv.put("extra_int2",snapjson.get().getJSONObject("data").getInt("duration"));
					// The first person's name is shown if there is one; otherwise their phone
					// number is used, which also always goes into extra_2.
					timelinecv.put("extra_1",snapjson.get().getJSONArray("people").getJSONObject(0).has("name") ?
							snapjson.get().getJSONArray("people").getJSONObject(0).getString("name"):
								snapjson.get().getJSONArray("people").getJSONObject(0).getString("phone"));
					timelinecv.put("extra_2",snapjson.get().getJSONArray("people").getJSONObject(0).getString("phone"));
					if(snapjson.get().has("location")){
				    timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					}else{
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					break;
					
				case 1:
					timelinecv.put("extra_int1",snapjson.get().getJSONObject("data").getInt("type"));
					timelinecv.put("extra_1",snapjson.get().getJSONArray("people").getJSONObject(0).has("name") ? 
							snapjson.get().getJSONArray("people").getJSONObject(0).getString("name"):
					        snapjson.get().getJSONArray("people").getJSONObject(0).getString("phone"));
					timelinecv.put("extra_2",snapjson.get().getJSONArray("people").getJSONObject(0).getString("phone"));//phone_number
					timelinecv.put("extra_3",snapjson.get().getJSONObject("data").has("content") ?
							snapjson.get().getJSONObject("data").getString("content") : context.getString(R.string.no_content_to_display));
					if(snapjson.get().has("location")){
					timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					}else{
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					break;

				
				case 2:
					timelinecv.put("extra_1",snapjson.get().getJSONObject("data").has("track") ? 
							snapjson.get().getJSONObject("data").getString("track") : context.getString(R.string.unknown_track));//song_name
					timelinecv.put("extra_2",snapjson.get().getJSONObject("data").has("artist") ? 
							snapjson.get().getJSONObject("data").getString("artist") : context.getString(R.string.unknown_artist));//artist_name
					timelinecv.put("extra_3",snapjson.get().getJSONObject("data").has("album") ? 
							snapjson.get().getJSONObject("data").getString("album") : context.getString(R.string.unknown_album));//album_name
					Uri albumArtUri = null;
					if(snapjson.get().getJSONObject("data").has("album"))
						albumArtUri = ImageMusicUtils.getSongArtUri(context, snapjson.get().getJSONObject("data").getString("album"));
					timelinecv.put("extra_4",albumArtUri != null?albumArtUri.toString():null);
					if(snapjson.get().has("location")){
					timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					}else{
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					break;
					
				case 3:
					
					if(snapjson.get().getJSONObject("data").has("type"))
						timelinecv.put("extra_int1", snapjson.get().getJSONObject("data").getInt("type"));

					timelinecv.put(
							"extra_1",
							Html.fromHtml(
									snapjson.get().getJSONObject("data")
											.getString("content")
											.startsWith("I'm") ? snapjson.get()
											.getJSONObject("data")
											.getString("content").substring("I'm".length()) : snapjson.get()
											.getJSONObject("data").getString(
													"content")).toString());// status

					
					if(snapjson.get().has("location") && snapjson.get().getJSONObject("location").has("venue_name")){
						timelinecv.put(
								"location_city",
								snapjson.get()
										.getJSONObject("location")
										.get("venue_name").equals(null) ? context.getString(R.string.no_location)
										: snapjson.get()
												.getJSONObject("location")
												.getString("venue_name"));
						
					}else{
					timelinecv.put("location_city", context.getString(R.string.no_location));	
					}
					
					JSONArray images = snapjson.get().optJSONArray("images");
					if(images!=null&&images.length()!=0){
						timelinecv.put("extra_int2",images.getJSONObject(0).getInt("image_id"));
						timelinecv.put("extra_2",images.getJSONObject(0).getString("name"));
						timelinecv.put("extra_3",images.getJSONObject(0).getString("local_path"));
						int imagenotesize = 0;
						// Picks the first size in the list that is positive and no larger than the
						// screen width, so the order of the list decides the result, not the size.
						// Example: sizes [1080, 480, 240] on a 720-pixel screen give 480.
						if(images.getJSONObject(0).has("supported_size"))
							for(int k = 0;k<images.getJSONObject(0).getJSONArray("supported_size").length();k++){
								if(images.getJSONObject(0).getJSONArray("supported_size").getInt(k)<=screensizeforimage&& images.getJSONObject(0).getJSONArray("supported_size").getInt(k)>0){
									imagenotesize = images.getJSONObject(0).getJSONArray("supported_size").getInt(k);
									break;
								}
								
							}
						String cloudpath = images.getJSONObject(0).getString("cloud_path");
				
						// A chosen size is put in front of the file name. Example: "a/b/pic.jpg"
						// with size 480 becomes "a/b/480_pic.jpg". When no size fits, the plain
						// cloud path is stored.
						if (imagenotesize != 0) {
							timelinecv
									.put("extra_4",
											cloudpath.substring(
													0,
													cloudpath
															.lastIndexOf("/"))
													+ "/"
													+ imagenotesize
													+ "_"
													+ cloudpath.substring(cloudpath
															.lastIndexOf("/") + 1));
						} else {
							timelinecv.put("extra_4", images
									.getJSONObject(0).getString("cloud_path"));
						}
					}
					
					if( snapjson.get().has("count") ){
					timelinecv.put("extra_5",snapjson.get().getInt("count"));
					}
				
					break;
					
				case 4:
					// Image items keep their metadata under "image_data" rather than "data", and
					// use the same size rule as case 3 to build the URL stored in extra_3.
					timelinecv.put("extra_int1",snapjson.get().getJSONObject("image_data").getInt("image_id"));
					String CloudPath = snapjson.get().getJSONObject("image_data").getString("cloud_path");
					int imagesize = 0;
					if(snapjson.get().getJSONObject("image_data").has("supported_size"))
					for(int k = 0;k<snapjson.get().getJSONObject("image_data").getJSONArray("supported_size").length();k++){
						if(snapjson.get().getJSONObject("image_data").getJSONArray("supported_size").getInt(k)<=screensizeforimage &&
								snapjson.get().getJSONObject("image_data").getJSONArray("supported_size").getInt(k)>0){
							imagesize = snapjson.get().getJSONObject("image_data").getJSONArray("supported_size").getInt(k);
							break;
						}
					}
					if( imagesize!=0 )
					timelinecv.put("extra_3",
							CloudPath.substring(0,CloudPath.lastIndexOf("/"))+"/"+
							imagesize+"_"+
							CloudPath.substring(CloudPath.lastIndexOf("/")+1));
					else
					timelinecv.put("extra_3",CloudPath);
					
					if(snapjson.get().getJSONObject("image_data").has("supported_size")){
					// The full list of supported sizes is also kept as JSON text, so a different
					// size can be chosen later without the original response.
					timelinecv.put("imagesize",snapjson.get().getJSONObject("image_data").getJSONArray("supported_size").toString());
					}		
					
					timelinecv.put("extra_1",snapjson.get().getJSONObject("image_data").has("name") ?
							snapjson.get().getJSONObject("image_data").getString("name") : context.getString(R.string.no_name));
					timelinecv.put("extra_2", snapjson.get().getJSONObject("image_data").getString("local_path"));
					
					if(snapjson.get().has("location")){
					timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					}else{
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					break;
					
				case 5:
					timelinecv.put("extra_int1", snapjson.get().getJSONObject("data").getInt("thirdparty_type"));
					timelinecv.put("extra_2", snapjson.get().getJSONObject("data").getString("account_id"));
					if(snapjson.get().has("location")){
					timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					if(snapjson.get().getJSONObject("location").has("venue"))
					timelinecv.put("extra_4", snapjson.get().getJSONObject("location").getString("venue"));
					}else{
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					// Missing content is stored as an empty string, not a placeholder message.
					timelinecv.put("extra_3",snapjson.get().getJSONObject("data").has("content")?snapjson.get().getJSONObject("data").getString("content"):"");
					break;
					
				case 6:
					timelinecv.put ("extra_int1",  snapjson.get().getJSONObject("data").getInt("type"));
					timelinecv.put ("extra_2",snapjson.get().getJSONObject("data").getString("email"));
					// The sender's name is shown when present, with the email address as a
					// fallback.
					timelinecv.put("extra_1",snapjson.get().getJSONObject("data").has("name") ?
							snapjson.get().getJSONObject("data").getString("name"):snapjson.get().getJSONObject("data").getString("email"));
					timelinecv.put("extra_4",snapjson.get().getJSONObject("data").has("subject") ?
							snapjson.get().getJSONObject("data").getString("subject") : context.getString(R.string.no_subject));//subject
					timelinecv.put("extra_5",snapjson.get().getJSONObject("data").has("snippet") ?
							snapjson.get().getJSONObject("data").getString("snippet") : context.getString(R.string.no_content_to_display));//snippet
					if(snapjson.get().has("location")){
					timelinecv.put("location_city",snapjson.get().getJSONObject("location").getString("venue_name"));
					}else{	
					timelinecv.put("location_city",context.getString(R.string.no_location));	
					}
					break;

				}
				// All rows from one call share the same write time.
				timelinecv.put("cache_written_timestamp", cache_write_ts);
				valueList.add(timelinecv);	
		}			
		}

		// All rows are built before this point, so a JSONException thrown while parsing leaves the
		// old cached rows untouched. When not appending, the old rows for this filter key are
		// deleted just before the new ones are inserted.
		if (!timelineResponse.mAppendCache)
			context.getContentResolver().delete(
					((BaseApplication)context.getApplicationContext()).getContentUri(110),
					"filter = ?",
					new String[] { timelineResponse.mFilterCacheWrite });

		totalValues = new ContentValues[valueList.size()];
		valueList.toArray(totalValues);
		context.getContentResolver().bulkInsert(((BaseApplication)context.getApplicationContext()).getContentUri(110),
				totalValues);
		// The summary row is replaced only on a full, non-append write that included statistics.
		// Failures on its insert are caught and printed, so the content rows already inserted
		// stay.
		if(!timelineResponse.mAppendCache && timelineResponse.mResult.has("statistics")){
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(109), 
					"key = ? ", new String[]{timelineResponse.mFilterCacheWrite});
					try{
					context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(109),countvalues );
				}catch(Exception e){e.printStackTrace();
				}
		}
	
		// The second argument tells the listener which kind of write finished: 1 after an append,
		// 0 after a full replace.
		if(timelineResponse.mAppendCache)
			InterfaceNotifier.getInstance().notifyTimeLineNotifier(1,1);
		else
			InterfaceNotifier.getInstance().notifyTimeLineNotifier(1,0);
		
		}
	}

	/**
	 * Removes the account row that matches both account and account_id. Unlinking FOURESQUARE also
	 * drops the token that writeAccounts saved.
	 */
	protected static void deleteThirdPartyAccount(Context context,
			DeleteUserResponse deleteUserResponse) throws SQLiteDiskIOException {

		context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(107),
				"account = ? AND account_id = ? ",
				new String[] { deleteUserResponse.mAccount,
						deleteUserResponse.mAccountId });
		
		if(deleteUserResponse.mAccount.equals(BaseConstants.ThirdPartyConstants.FOURESQUARE))
		PreferenceLocal.getInstance(context).removePreference("foursquare_token");

	}

	/**
	 * In the dialer package, six content URIs are cleared one by one. In any other package, the
	 * whole "dbFridayStore" database file is deleted. After any exception it waits one second and
	 * calls itself again, so it keeps trying until one attempt completes without throwing.
	 */
	public static void deleteAllData(Context context) {

		try {
			
			if (context.getPackageName().equals("com.sytedor.dialer")) {
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(100), null, null);	
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(103), null, null);
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(104), null, null);
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(106), null, null);
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(116), null, null);
				context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(108), null, null);
			}
			
			if (!context.getPackageName().equals("com.sytedor.dialer"))
				context.deleteDatabase("dbFridayStore");
		} catch (SQLiteDiskIOException e) {			
				try {
					// An interrupted sleep is only printed; the retry still happens.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
			deleteAllData(context);

		} catch (Exception e) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			deleteAllData(context);
		}
	}
}
