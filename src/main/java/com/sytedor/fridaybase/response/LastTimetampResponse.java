package com.sytedor.fridaybase.response;

import android.content.Context;

import java.util.HashMap;

/**
 * The server's last synced timestamp per data type, keyed by the SyncToCloudBaseConstants names.
 * mLastSyncValues is null when the server reports a bulk sync in progress.
 */
public class LastTimetampResponse extends Response {
	public String mContent;
	public boolean mOnlyImage;
	public HashMap<String, Long> mLastSyncValues = new HashMap<String, Long>();

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
