/*
 * Represents a snap tied to a Twitter, Foursquare or Facebook account, holding display text, a
 * service code, an account id and a Foursquare venue string on top of the WrapperBase fields.
 * Instances are filled from a database row via extractFromCursor, which sets all four, or from a
 * detail JSON via extractSnapDetail, which sets only the service code and account; the copy
 * constructor carries all four over.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySnap extends WrapperBase {

	/**
	 * Codes for mThirdPartyType, read from the extra_int1 column or the thirdparty_type JSON field
	 * and used to pick which sub-object of data holds the account id.
	 */
	public static final int	TWITTER = 0;
	public static final int	FOURSQUARE = 1;
	public static final int	FACEBOOK = 2;
	
	private static final long	serialVersionUID	= 2776770057537303488L;

	/**
	 * Starts empty rather than null, but a cursor row replaces it with whatever extra_3 holds,
	 * which may be null.
	 */
	private String 			mDisplayContent = "";

	String 					mAccount = null;

	private int 			mThirdPartyType;
	
	private String mVenueFourSquare;

	public ThirdPartySnap(long timestamp) {
		super(timestamp);
	}

	public ThirdPartySnap(ThirdPartySnap snap) {
		super(snap);
		this.mAccount = snap.getAccount();
		this.mDisplayContent = snap.getDisplayContent();
		this.mThirdPartyType = snap.getThirdPartyType();
		this.mVenueFourSquare = snap.getVenueFourSquare();
	}

	public String getVenueFourSquare() {
		return mVenueFourSquare;
	}

	public void setVenueFourSquare(String mVenueFourSquare) {
		this.mVenueFourSquare = mVenueFourSquare;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public String getDisplayContent() {
		return mDisplayContent;
	}

	public void setDisplayContent(String content) {
		this.mDisplayContent = content;
	}

	/**
	 * Type and child type return the same fixed code, 5, which WrapperGroup.getChildType passes
	 * through when this snap is the first in a group.
	 */
	@Override
	public int getType() {
		return 5;
	}

	@Override
	public int getChildType() {
		return 5;
	}

	public int getThirdPartyType() {
		return mThirdPartyType;
	}
	
	protected void setThirdPartyType(int thirdPartyType) {
		this.mThirdPartyType = thirdPartyType;
	}

	@Override
	public void writeChanges(Context context) throws JSONException {
	}

	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		// The base call runs first so location, signature and favourite are set before the
		// third-party columns are read.
		super.extractFromCursor(context, cursor);
		mDisplayContent = cursor.getString(cursor.getColumnIndex("extra_3"));
		setThirdPartyType(cursor.getInt(cursor.getColumnIndex("extra_int1")));
		mVenueFourSquare = cursor.getString(cursor.getColumnIndex("extra_4"));
		setAccount(cursor.getString(cursor.getColumnIndex("extra_2")));
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException {

		// Throws JSONException if data or thirdparty_type is absent. For example, a type of 1
		// reads data.foursquare.account_id; a type outside 0 to 2 matches no case and leaves the
		// account as it was.
		setThirdPartyType(detailedSnap.get().getJSONObject("data").getInt("thirdparty_type"));
        switch (mThirdPartyType) {
            case TWITTER:
                setAccount(detailedSnap.get().getJSONObject("data").getJSONObject("twitter").getString("account_id"));
                break;
            case FOURSQUARE:
                setAccount(detailedSnap.get().getJSONObject("data").getJSONObject("foursquare").getString("account_id"));
                break;
            case FACEBOOK:
                setAccount(detailedSnap.get().getJSONObject("data").getJSONObject("facebook").getString("account_id"));
                break;

		}

	}

	/**
	 * A single snap counts as one item, where WrapperGroup returns the size of its list.
	 */
	@Override
	public int groupCount() {
		return 1;
	}

}
