package com.sytedor.fridaybase.server;

import android.content.Context;

import com.sytedor.fridaybase.response.Response;

/**
 * What ApiFactory.getParamPair needs to build the common request pairs.
 */
public class ParamsBuilder {
	public Context mContext;
	public Response mResponse;
	/** -1 sends no BULKSYNC-TIMESTAMP. */
	public long mLatestSyncTs = -1;
	public boolean mDoDeleteAccount, mDoChangeUUID;
	public String mUUID;

	public ParamsBuilder build(Response response) {
		mResponse = response;
		return this;
	}
}
