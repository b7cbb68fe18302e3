package com.sytedor.fridaybase.response;

/**
 * Raw result of a POST or PUT. mSuccess and mErrorTimestamp (the newest error log the server
 * stored, -1 for none) are filled only by the error-log upload.
 */
public class FridayHttpPostResponse {
	public int mResponseCode;
	public String mContent;
	public boolean mSuccess;
	public long mErrorTimestamp = -1;
}
