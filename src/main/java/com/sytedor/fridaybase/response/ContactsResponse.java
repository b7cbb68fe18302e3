package com.sytedor.fridaybase.response;

import android.content.Context;

import com.sytedor.fridaybase.utils.People;

import java.util.ArrayList;

/**
 * Ranked people from the cached statistics row keyed by mKey.
 */
public class ContactsResponse extends Response {
	public String mKey;
	public ArrayList<People> mContactList = new ArrayList<People>();

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
