package com.sytedor.fridaybase.utils;

public class DigestCall extends DigestEvents {

	public String mContactName;
	public String mPhoneNumber;
}
