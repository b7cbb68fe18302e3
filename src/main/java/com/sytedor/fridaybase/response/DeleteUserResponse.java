package com.sytedor.fridaybase.response;

import android.content.Context;

/**
 * Deleting a linked account (mAccount is a ThirdPartyConstants value, mAccountId its id) or the
 * whole user.
 */
public class DeleteUserResponse extends Response {
	public String mAccount, mAccountId;

	@Override
	public String getMessage(Context context) {
		return getDefaultMessage(context);
	}
}
