/*
 * Holds a task's author, body, duration, header, location, id and a JSON array of people ids
 * through plain accessors. Writing and detail parsing do nothing, and the type codes and group
 * count are all 0.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSnap extends WrapperBase {
	private String mAuthor;
	private String mBody;
	private String mDuration;
	private String mHeader;
	private String mLocation;
	/**
	 * Stored and returned as the same reference, so changes made through getPeopleId affect this
	 * object.
	 */
	private JSONArray mPeopleId;
	private int mId;

	public TaskSnap(long date) {
		super(date);
	}

	/**
	 * Empty, so nothing is queued for a task snap.
	 */
	@Override
	public void writeChanges(Context ctx) throws JSONException {
	}

	@Override
	public void extractSnapDetail(Context ctx,
			WeakReference<JSONObject> detailedJson) throws JSONException {
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getChildType() {
		return 0;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public int groupCount() {
		return 0;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String mBody) {
		this.mBody = mBody;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String mHeader) {
		this.mHeader = mHeader;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public JSONArray getPeopleId() {
		return mPeopleId;
	}

	public void setPeopleId(JSONArray peopleId) {
		this.mPeopleId = peopleId;
	}
}
