package com.sytedor.fridaybase.utils;

/**
 * The signed-in user (table 108).
 */
public class PrimaryAccount {

	public String mName;
	public String mImageUrl;
	public String mGender;
}
