/*
 * Represents one text message as a snap and converts it between three forms. extractFromCursor
 * reads it from a cursor row, and extractSnapDetail reads it from a detailed JSON object.
 * writeChanges turns the fields set by either reader into a JSON string and queues it under the
 * application's content URI. restore writes the message back into the device's SMS inbox provider.
 * writeChanges also replaces mName with a fresh contact lookup, and every type code this class
 * returns is 1.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.utils.AppUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSnap extends WrapperBase {
	private static final long serialVersionUID = -1878851604533864469L;
	private String mPhoneNumber;
	private String mContent;
	/**
	 * Direction code, written as data.type in the payload and passed unchanged as the provider's
	 * type column in restore.
	 */
	private int mSmsType;
	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	/**
	 * Starts null, and getName falls back to the phone number while it stays null.
	 */
	private String mName = null;

	public SmsSnap(long timestamp) {
		super(timestamp);
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getChildType() {
		return 1;
	}

	/**
	 * Filled only from the first people entry's friday_id in extractSnapDetail; writeChanges never
	 * emits it.
	 */
	private long mFridayId;

	public long getFridayId() {
		return mFridayId;
	}

	@Override
	public void writeChanges(Context ctx) throws JSONException {
		// Builds a payload with type 1, a data object, a one-element people array and an optional
		// location that carries only latitude and longitude. phone_profile and battery_state are
		// left out when -1, and content is left out when null or empty.
		JSONObject obj = new JSONObject();
		obj.put("type", 1);
		SoftReference<JSONObject> data = new SoftReference<JSONObject>(
				new JSONObject());
		data.get().put("timestamp", mTimeStamp);
		data.get().put("type", mSmsType);
		if (mContent != null && !mContent.equals(""))
			data.get().put("content", mContent);
		if (mPhoneProfile != -1)
			data.get().put("phone_profile", mPhoneProfile);
		if (mBatteryState != -1)
			data.get().put("battery_state", mBatteryState);
		obj.put("data", data.get());
		JSONArray alPeople = new JSONArray();
		JSONObject someone = new JSONObject();
		// Overwrites any name set earlier, so after this call getName returns the looked-up name
		// or, if the lookup gave null, the phone number.
		mName = AppUtils.getNameFromPhonenumber(ctx, mPhoneNumber);
		if (mName != null)
			someone.put("name", mName);
		someone.put("phone", mPhoneNumber);
		JSONObject meta_data = getMetaDataForCall(ctx, mPhoneNumber);
		if (meta_data != null && meta_data.length() != 0)
			someone.put("meta_data", meta_data);

		alPeople.put(someone);
		obj.put("people", alPeople);

		if (mLocationSnap != null) {
			SoftReference<JSONObject> location = new SoftReference<JSONObject>(
					new JSONObject());
			location.get().put("latitude", mLocationSnap.getLatitude());
			location.get().put("longitude", mLocationSnap.getLongitude());
			obj.put("location", location.get());
		}
		// The queued row is keyed by the timestamp together with snap_type 1, the same pair the
		// delete below matches on.
		final ContentValues cv = new ContentValues();
		cv.put("timestamp", mTimeStamp);
		cv.put("snap_type", 1);
		cv.put("object", obj.toString());

		// replace any queued entry for this snap before inserting the new one
		ctx.getContentResolver().delete(
				((BaseApplication) ctx.getApplicationContext())
						.getContentUri(100),
				"timestamp = ? AND snap_type  = ?",
				new String[] { String.valueOf(mTimeStamp),
						String.valueOf(1) });
		ctx.getContentResolver().insert(
				((BaseApplication) ctx.getApplicationContext())
						.getContentUri(100), cv);
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phonebkid) {
		this.mPhoneNumber = phonebkid;
	}

	public void setFridayId(long fridayid) {
		mFridayId = fridayid;
	}

	public String getName() {
		return mName != null ? mName : mPhoneNumber;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getSmstype() {
		return mSmsType;
	}

	public void setSmstype(int calltype) {
		this.mSmsType = calltype;
	}

	@Override
	public void extractFromCursor(Context ctx, Cursor c) {
		// The base class fills the shared columns first; then extra_int1, extra_1, extra_2 and
		// extra_3 supply direction, name, phone number and body.
		super.extractFromCursor(ctx, c);
		setSmstype(c.getInt(c.getColumnIndex("extra_int1")));
		setName(c.getString(c.getColumnIndex("extra_1")));
		setContent(c.getString(c.getColumnIndex("extra_3")));
		setPhoneNumber(c.getString(c.getColumnIndex("extra_2")));

	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public void extractSnapDetail(Context ctx,
			WeakReference<JSONObject> detailedSnap) throws JSONException {
		// signature and data.type are required and throw JSONException when absent. battery_state
		// and phone_profile replace the current values only when present, and content falls back
		// to the no_content string.
		mSignature = detailedSnap.get().getJSONObject("data")
				.getString("signature");
		if (detailedSnap.get().getJSONObject("data").has("battery_state")) {
			mBatteryState = detailedSnap.get().getJSONObject("data")
					.getInt("battery_state");
		}
		if (detailedSnap.get().getJSONObject("data").has("phone_profile")) {
			mPhoneProfile = detailedSnap.get().getJSONObject("data")
					.getInt("phone_profile");
		}
		mContent = detailedSnap.get().getJSONObject("data")
				.optString("content", ctx.getString(R.string.no_content));
		// Only the first people entry is read; it must carry friday_id and phone, while name
		// defaults to the phone number.
		if (detailedSnap.get().has("people")) {
			mFridayId = detailedSnap.get().getJSONArray("people")
					.getJSONObject(0).getLong("friday_id");
			mPhoneNumber = detailedSnap.get().getJSONArray("people")
					.getJSONObject(0).getString("phone");
			mName = detailedSnap.get().getJSONArray("people")
					.getJSONObject(0).optString("name",mPhoneNumber);
		}
		mSmsType = detailedSnap.get().getJSONObject("data").getInt("type");
		// A location needs address, venue_name, latitude and longitude. Without a location object,
		// a placeholder with the no_location text and coordinates -1, -1 is set instead.
		if (detailedSnap.get().has("location")) {
			setLocation(new LocationSnap(detailedSnap.get()
					.getJSONObject("location").getString("address"),
					detailedSnap.get().getJSONObject("location")
							.getString("venue_name"), (float) detailedSnap
							.get().getJSONObject("location")
							.getDouble("latitude"), (float) detailedSnap.get()
							.getJSONObject("location").getDouble("longitude")));
		} else {
			setLocation(new LocationSnap(ctx.getString(R.string.no_location), ctx
					.getString(R.string.no_location), -1, -1));
		}
		if (detailedSnap.get().has("tag"))
			extractTags(ctx, detailedSnap.get().getJSONObject("tag"));
	}

	public void restore(Context ctx) {
		// Inserts one row into the inbox URI, marked read, with the stored direction as type and
		// the snap timestamp as date. Any failure is printed and swallowed, so callers get no
		// signal that it failed.
		try {
			ContentValues values = new ContentValues();

			values.put("address", mPhoneNumber);
			values.put("body", mContent);
			values.put("read", 1);
			values.put("type", mSmsType);
			values.put("date", mTimeStamp);
			ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"),
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
