package com.sytedor.fridaybase.utils;

public class DigestSms extends DigestEvents {

	public String mContactName;
	public String mPhoneNumber;
}
