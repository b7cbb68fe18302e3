/*
 * Holds one phone call as a snap: its type, duration, number, contact name and id.
 * extractSnapDetail fills it from the detailed JSON, and extractFromCursor fills it from a generic
 * row whose extra_ columns carry the call fields. writeChanges turns it back into JSON and
 * replaces its stored row, keyed by timestamp and snap type 0. restore writes the call back into
 * the system call log.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.utils.AppUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSnap extends WrapperBase {

	private static final long serialVersionUID = -6079276654991278924L;
	/**
	 * These values match CallLog.Calls INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE, which lets
	 * restore write mCalltype straight into the TYPE column.
	 */
	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	public static final int MISSED = 3;
	
	private long mDuration;
	private int mCalltype;
	private String mPhoneNumber;
	/**
	 * Stays null until a name is found; getName then falls back to the phone number.
	 */
	private String mName = null;
	private long mFridayId;
	
	public CallSnap(long ts) {
		super(ts);
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public boolean isGroup() {
		return false;
	}
	

	@Override
	public int getChildType() {
		return 0;
	}

	@Override
	public void extractSnapDetail(Context context,
						         WeakReference<JSONObject> detailedSnap)
						         throws JSONException {	
		// data.type, data.duration and data.signature are required, so a missing key throws
		// JSONException and stops the parse; battery_state and phone_profile are read only when
		// present.
		mCalltype = detailedSnap.get().getJSONObject("data").getInt("type");
		if(detailedSnap.get().getJSONObject("data").has("battery_state")){
			mBatteryState = detailedSnap.get().getJSONObject("data").getInt("battery_state");
		}
		if(detailedSnap.get().getJSONObject("data").has("phone_profile")){
			mPhoneProfile = detailedSnap.get().getJSONObject("data").getInt("phone_profile");
		}
        mDuration = detailedSnap.get().getJSONObject("data").getLong("duration");
        // Only the first entry of people is read, and its name defaults to the phone number when
        // absent.
        if(detailedSnap.get().has("people") ){
            mPhoneNumber = detailedSnap.get().getJSONArray("people").getJSONObject(0).getString("phone");
            mName = detailedSnap.get().getJSONArray("people").getJSONObject(0).optString("name", mPhoneNumber);
            mFridayId = detailedSnap.get().getJSONArray("people").getJSONObject(0).getLong("friday_id");
        }
        mSignature = detailedSnap.get().getJSONObject("data").getString("signature");
        if(detailedSnap.get().has("location")){
			setLocation(new LocationSnap(detailedSnap.get().getJSONObject("location").getString("address"),
	        		 					 detailedSnap.get().getJSONObject("location").getString("venue_name"),
	        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("latitude"),
	        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("longitude")));
    	}else{
    		// Without a location the snap gets the no_location text for both address and city, and
    		// -1 for both coordinates.
    		setLocation(new LocationSnap(context.getString(R.string.no_location),
					  					 context.getString(R.string.no_location),
					  					 -1, -1));
    	}
        if(detailedSnap.get().has("tag")){
			extractTags(context, detailedSnap.get().getJSONObject("tag"));
		}
	}
	
	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		super.extractFromCursor(context, cursor);
		// Column mapping: extra_int1 is the call type, extra_int2 the duration, extra_1 the name
		// and extra_2 the number; the superclass reads the shared columns first.
		setCalltype(cursor.getInt(cursor.getColumnIndex("extra_int1")));
	    setDuration(cursor.getInt(cursor.getColumnIndex("extra_int2")));
	    setName(cursor.getString(cursor.getColumnIndex("extra_1")));
	    setPhoneNumber(cursor.getString(cursor.getColumnIndex("extra_2")));

	}
	
	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}
	
	public void setFridayId(long fridayid){
		mFridayId = fridayid;
	}
	
	public long getFridayId(){
		return mFridayId;
	}
	
	public String getName(){
		return (mName != null)?mName:mPhoneNumber;
	}
	
	public void setName(String name){
		this.mName = name;
	}

	public int getCalltype() {
		return mCalltype;
	}

	public void setCalltype(int calltype) {
		this.mCalltype = calltype;
	}

	@Override
	public void writeChanges(Context context) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", 0);
		SoftReference<JSONObject> data = new SoftReference<JSONObject>(new JSONObject());
		data.get().put("timestamp", mTimeStamp);
		data.get().put("type", mCalltype);
		data.get().put("duration", mDuration);
		// -1 marks an absent profile or battery state, so those keys are left out of the JSON.
		if(mPhoneProfile != -1){
			data.get().put("phone_profile", mPhoneProfile);
		}
		if(mBatteryState != -1){
			data.get().put("battery_state", mBatteryState);
		}
		json.put("data", data.get());
		JSONArray people = new JSONArray();
		JSONObject peopledata = new JSONObject();
		// The name is looked up again from the number on every write, overwriting mName, and is
		// left out of the JSON when the lookup gives null.
		mName = AppUtils.getNameFromPhonenumber(context, mPhoneNumber);
        if(mName != null){
        	peopledata.put("name", mName);
        }
        peopledata.put("phone", mPhoneNumber);
        JSONObject metaData = getMetaDataForCall(context, mPhoneNumber);
        if(metaData != null && metaData.length() != 0){
        	peopledata.put("meta_data", metaData);
        }
        people.put(peopledata);
		json.put("people", people);
		// Only latitude and longitude are written; the address and venue text are not stored.
		if(mLocationSnap != null){
		    SoftReference<JSONObject> location = new SoftReference<JSONObject>(new JSONObject());
	    	location.get().put("latitude", mLocationSnap.getLatitude());
	        location.get().put("longitude", mLocationSnap.getLongitude());
	        json.put("location", location.get());
		}
        ContentValues snapCV = new ContentValues();
		snapCV.put("timestamp", mTimeStamp);
		snapCV.put("snap_type", 0);
		snapCV.put("object", json.toString());
		// Delete then insert replaces any earlier row with the same timestamp and snap type 0, so
		// writing the same call twice leaves one row.
		context.getContentResolver().delete(((BaseApplication)context.getApplicationContext()).getContentUri(100), "timestamp = ? AND snap_type  = ?", new String[]{String.valueOf(mTimeStamp), String.valueOf(0)});
		context.getContentResolver().insert(((BaseApplication)context.getApplicationContext()).getContentUri(100), snapCV);
	}
	
	public void restore(Context context){
		try{
			ContentValues caller = new ContentValues();
			// The cached name is set only for a non-empty name, so the call log never gets a blank
			// one from here.
			if(mName != null && !mName.equals("")){
				caller.put(CallLog.Calls.CACHED_NAME, mName);
			}
			caller.put(CallLog.Calls.NUMBER, mPhoneNumber);
			caller.put(CallLog.Calls.DURATION, mDuration);
			caller.put(CallLog.Calls.DATE, mTimeStamp);
			caller.put(CallLog.Calls.TYPE, mCalltype);
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, caller);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
