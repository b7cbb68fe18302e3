package com.sytedor.fridaybase.response;

/**
 * Raw result of a GET or DELETE: the status code and the body, null when there is none.
 */
public class FridayHttpResponse {
	public int mStatusCode;
	public String mContent;
}
