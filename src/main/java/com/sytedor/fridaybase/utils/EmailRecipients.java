package com.sytedor.fridaybase.utils;

import java.io.Serializable;

public class EmailRecipients implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mEmailAddress;
	public long mFridayId;
	public String mName;
}
