/*
 * Holds a place as coordinates with address and city text. It serves as the location attached to
 * other snaps and as a snap of type 12 itself. getLastLocation reads the latest stored fix at or
 * before a given time.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.application.BaseApplication;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSnap extends WrapperBase {

	private static final long serialVersionUID = -3415344150103928217L;
	private String mAddress;
	private String mCity;
	private float mLatitude;
	private float mLongitude;
    private String mVenueId;
	
	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	/**
	 * Locations built this way get timestamp -1. The snap classes here pass venue_name as the
	 * city, and use -1, -1 as the no-location coordinates.
	 */
	public LocationSnap(String address, String city, float latitude, float longitude) {
		super(-1);
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mAddress = address;
		this.mCity = city;
	}
	
	public LocationSnap(Long timeStamp, String address, float latitude, float longitude) {
		super(timeStamp);
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mAddress = address;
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
	public int getType() {
		return 12;
	}

	@Override
	public int getChildType() {
		return 12;
	}

	@Override
	public void extractFromCursor(Context context, Cursor cursor) {

	}

	@Override
	public void extractSnapDetail(Context context,
			WeakReference<JSONObject> detailedSnap) throws JSONException {

	}

	@Override
	public void writeChanges(Context context) {

	}
	
	public float getLatitude() {
		return mLatitude;
	}

	public void setLatitude(float latitude) {
		this.mLatitude = latitude;
	}

	public float getLongitude() {
		return mLongitude;
	}

	public void setLongitude(float longitude) {
		this.mLongitude = longitude;
	}
	
	public static LocationSnap getLastLocation(long timestamp, Context context){
		 // Rows are filtered to timestamp <= the given time and sorted newest first, so the first
		 // row is the latest fix not after it; e.g. rows at 100, 200 and 300 with 250 give the row
		 // at 200.
		 Cursor cursor = context.getContentResolver()
				 				.query(((BaseApplication)context.getApplicationContext()).getContentUri(106), 
						 			   null, 
						 			   "timestamp <= ?", 
						 			   new String[]{String.valueOf(timestamp)},
						 			   "timestamp DESC");
		 LocationSnap ls = null;
		 // The result is null when the query returns no cursor or no row. Address and city are
		 // empty strings, and the cursor is closed either way.
		 if(cursor != null && cursor.moveToFirst()){
			 ls = new LocationSnap("", "", cursor.getFloat(cursor.getColumnIndex("latitude")), cursor.getFloat(cursor.getColumnIndex("longitude")));
		 }
		 if(cursor != null){cursor.close();}
		return ls;
	}
	
	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public String getVenueId() {
		return mVenueId;
	}

	public void setVenueId(String venueId) {
		this.mVenueId = venueId;
	}
}
