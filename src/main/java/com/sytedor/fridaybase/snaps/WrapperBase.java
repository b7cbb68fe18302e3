/*
 * Holds the state every snap kind shares: timestamp, signature, location, phone profile, battery
 * state, tag text, tagged people, favourite flag and a caller-set tag. Subclasses fill it from a
 * database row through extractFromCursor and from server JSON through extractTags, which also
 * writes the favourite value back to the content-provider rows with the same signature. Identity
 * is the pair of timestamp and signature, used by both equals and hashCode. getMetaDataForCall and
 * its two helpers query the device contacts provider to turn a phone number into that contact's
 * numbers and emails.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.utils.Contacts;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WrapperBase extends BaseConstants.WrapperBaseConstants implements WrapperInterface, Serializable {

	private static final long	serialVersionUID	= 8366653875929016113L;

	protected long							mTimeStamp;

	protected LocationSnap					mLocationSnap;

	/**
	 * -1 means not yet known; mBatteryState and mFavourite use the same convention.
	 */
	protected int							mPhoneProfile	= -1;

	protected int							mBatteryState	= -1;

	protected String						mTags			= "";

	protected ArrayList<Contacts>			mTaggedContacts	= new ArrayList<Contacts>();

	protected String						mSignature;

	private int								mFavourite		= -1;

	/**
	 * Caller-owned object reached only through setTag and getTag; it plays no part in equals or
	 * hashCode.
	 */
	private Object							mDevTag			= null;

	public WrapperBase(long date) {
		mTimeStamp = date;
	}

	/**
	 * The tagged-contacts list and the location object are shared with the source snap rather than
	 * duplicated, so changes made through one snap's list show in the other.
	 */
	public WrapperBase(WrapperBase snap) {
		this.mTimeStamp = snap.getDate();
		this.mBatteryState = snap.getBatteryState();
		this.mLocationSnap = snap.getLocation();
		this.mPhoneProfile = snap.getPhoneProfile();
		this.mSignature = snap.getSignature();
		this.mDevTag = snap.getTag();
		this.mFavourite = snap.getFavourite();
		this.mTaggedContacts = snap.getTaggedContacts();
	}

	public long getDate() {
		return mTimeStamp;
	}

	public LocationSnap getLocation() {
		return mLocationSnap;
	}

	public void setTag(Object tag) {
		mDevTag = tag;
	}

	public Object getTag() {
		return mDevTag;
	}

	/**
	 * Any two WrapperBase instances, even of different subclasses, are equal when timestamp and
	 * signature match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isequals = false;
		if (o != null && o instanceof WrapperBase) {
			WrapperBase temp = (WrapperBase) o;
			// Signatures are compared null-safely; two null signatures match.
			if (temp.mTimeStamp == mTimeStamp && (mSignature == null ? temp.mSignature == null : mSignature.equals(temp.mSignature)))
				isequals = true;
		}
		return isequals;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit timestamp into 32 bits the way Long.hashCode does, then adds the
		// signature's hash. For timestamp 4294967297 the high and low words are both 1, so the
		// fold gives 0 and the result is just the signature hash.
		return (int) (mTimeStamp ^ (mTimeStamp >>> 32)) * 31 + (mSignature == null ? 0 : mSignature.hashCode());
	}

	public void setLocation(LocationSnap mLocation) {
		this.mLocationSnap = mLocation;
	}

	public String getSignature() {
		return mSignature;
	}

	public void setSignature(String signature) {
		this.mSignature = signature;
	}

	/**
	 * Resolves phoneNumber to a contact id through the PhoneLookup filter URI, taking the first
	 * match, then gathers that contact's numbers under phone and emails under email. Returns null
	 * rather than an empty object when nothing is found; for example, a number with no saved
	 * contact leaves contactId at -1, so no keys are added.
	 */
	protected JSONObject getMetaDataForCall(Context context, String phoneNumber) throws JSONException {
		JSONObject metaJson = new JSONObject();
		long contactId = -1;
		Cursor contact = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			contact = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
			if (contact != null && contact.moveToFirst()) {
				contactId = contact.getInt(contact.getColumnIndex(ContactsContract.Contacts._ID));
			}
		} finally {
			if (contact != null)
				contact.close();
		}
		if (contactId != -1) {
			JSONArray numbersJson = getPhoneNumbersFromContactId(context, contactId);
			if (numbersJson != null && numbersJson.length() != 0) {
				metaJson.put("phone", numbersJson);
			}
			JSONArray emailJson = getEmailsFromContactId(context, contactId);
			if (emailJson != null && emailJson.length() != 0) {
				metaJson.put("email", emailJson);
			}
		}
		if (contact != null)
			contact.close();
		if (metaJson == null || metaJson.length() == 0)
			metaJson = null;
		return metaJson;

	}

	/**
	 * Returns every number of the contact in cursor order, or null when the query gives no cursor
	 * or no rows, never an empty array.
	 */
	private JSONArray getPhoneNumbersFromContactId(Context context, long contactId) {
		Cursor cursorNumber = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ", new String[] { String.valueOf(contactId) }, null);
		try {
			if (cursorNumber != null && cursorNumber.moveToFirst()) {

				JSONArray array = new JSONArray();
				do {
					String phoneNumber = cursorNumber.getString(cursorNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					array.put(phoneNumber);
				} while (cursorNumber.moveToNext());
				return array;
			}
		} finally {
			if (cursorNumber != null)
				cursorNumber.close();
		}
		return null;
	}

	private JSONArray getEmailsFromContactId(Context context, long contactId) {

		// A null projection asks for all columns; only DATA1, which holds the email address, is
		// read.
		Cursor cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		try {
			if (cursorEmail != null && cursorEmail.moveToFirst()) {
				JSONArray array = new JSONArray();
				do {
					String email = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
					array.put(email);
				} while (cursorEmail.moveToNext());
				return array;
			}
		} finally {
			if (cursorEmail != null)
				cursorEmail.close();
		}

		return null;
	}

	/**
	 * Only the city comes from the row; the other LocationSnap arguments are an empty string and
	 * -1.0F each.
	 */
	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		mLocationSnap = new LocationSnap("", cursor.getString(cursor.getColumnIndex("location_city")), -1.0F, -1.0F);
		mSignature = cursor.getString(cursor.getColumnIndex("signature"));
		mFavourite = cursor.getInt(cursor.getColumnIndex("favourite"));
	}

	/**
	 * Each of the three keys is optional and handled on its own; an absent key leaves its field as
	 * it was.
	 */
	public void extractTags(Context context, JSONObject tagJson) throws JSONException {

		if (tagJson.has("text"))
			mTags = tagJson.getString("text");

		if (tagJson.has("favourite")) {
			mFavourite = tagJson.getInt("favourite");
			// Writes the new favourite value to the rows of content URI 110 whose signature equals
			// mSignature, so the signature must be set, for example by extractFromCursor, before
			// this runs.
			ContentValues cv = new ContentValues();
			cv.put("favourite", mFavourite);
			context.getContentResolver()
					.update(((BaseApplication) context.getApplicationContext()).getContentUri(110), cv, "signature = ? ", new String[] { mSignature });
		}

		if (tagJson.has("people")) {

			// The tag's people replace those of an earlier extract (the timeline's, before the
			// detail's).
			mTaggedContacts = new ArrayList<Contacts>();
			for (int i = 0; i < tagJson.getJSONArray("people").length(); i++) {
				JSONObject jsonPeople = tagJson.getJSONArray("people").getJSONObject(i);
				Contacts contact = new Contacts();
				// A missing name, phone or email becomes null; a missing friday_id leaves the
				// Contacts default in place.
				contact.name = jsonPeople.has("name") ? jsonPeople.getString("name") : null;
				contact.phoneNumber = jsonPeople.has("phone") ? jsonPeople.getString("phone") : null;
				contact.email = jsonPeople.has("email") ? jsonPeople.getString("email") : null;
				if (jsonPeople.has("friday_id"))
					contact.fridayid = jsonPeople.getLong("friday_id");
				// Looks up the device contact by the tagged phone number and keeps its id when
				// found; otherwise contact_id keeps its default.
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.phoneNumber));
				Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts._ID }, null, null, null);
				if (cursor != null&&cursor.moveToFirst()) {
					contact.contact_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

				}
				if (cursor != null)
					cursor.close();
				
				mTaggedContacts.add(contact);
			}
		}
	}

	public int getPhoneProfile() {
		return mPhoneProfile;
	}

	public void setPhoneProfile(int phoneProfile) {
		this.mPhoneProfile = phoneProfile;
	}

	public int getBatteryState() {
		return mBatteryState;
	}

	public void setBatteryState(int batteryState) {
		this.mBatteryState = batteryState;
	}

	public String getTags() {
		return mTags;
	}

	public void setTags(String tags) {
		this.mTags = tags;
	}

	public ArrayList<Contacts> getTaggedContacts() {
		return mTaggedContacts;
	}

	public void setTaggedContacts(ArrayList<Contacts> taggedContacts) {
		mTaggedContacts = taggedContacts;
	}

	public int getFavourite() {
		return mFavourite;
	}

	public void setFavourite(int favourite) {
		mFavourite = favourite;
	}
}
