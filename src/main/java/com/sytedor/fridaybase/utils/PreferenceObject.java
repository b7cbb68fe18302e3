package com.sytedor.fridaybase.utils;

/**
 * One server preference as sent in the bulk sync.
 */
public class PreferenceObject {

	public String key;
	public String state;
}
