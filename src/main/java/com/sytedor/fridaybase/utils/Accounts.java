package com.sytedor.fridaybase.utils;

import java.io.Serializable;

/**
 * A linked account a note is shared to. mType: 0 twitter, 1 foursquare, 2 facebook.
 */
public class Accounts implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mType;
	public String mAccountId;
}
