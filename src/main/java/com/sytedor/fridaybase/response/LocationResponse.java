package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.utils.Statistics;

import org.json.JSONObject;

/**
 * One trail request from mStartTs to mEndTs. Only the latest request made is valid; older ones
 * are abandoned by their callers.
 */
public class LocationResponse extends Response {
	private static volatile long sLatestRequest;

	private final long mRequestId;
	public long mStartTs, mEndTs;
	public Statistics mStats;
	public JSONObject mResult;
	public boolean mFromCloud, mFoundInCache;
	public long mCachedTsp;
	public Boolean mHasLocationData;

	/**
	 * useCache false makes the request skip the cached trail and go to the cloud.
	 */
	public LocationResponse(long startTs, long endTs, boolean useCache) {
		mStartTs = startTs;
		mEndTs = endTs;
		mFromCloud = !useCache;
		synchronized (LocationResponse.class) {
			mRequestId = ++sLatestRequest;
		}
	}

	public boolean isFutureDate() {
		return mStartTs > System.currentTimeMillis();
	}

	public boolean isTodaysRequest() {
		long now = System.currentTimeMillis();
		return mStartTs <= now && now < mEndTs;
	}

	public boolean isValidRequest() {
		return mRequestId == sLatestRequest;
	}

	/**
	 * The trail cache key (table 110 "filter"), kept apart from the timeline filter keys.
	 */
	public String getRequestKey() {
		return "trail_" + mStartTs + "_" + mEndTs;
	}

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
