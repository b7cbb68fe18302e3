package com.sytedor.fridaybase.server;

import com.sytedor.fridaybase.response.Response;

/**
 * Input of ApiFactory.getUrl: the URL type it switches on and the response it reads.
 */
public class UrlBuilder {
	public int mUrlType;
	public Response mResponse;
}
