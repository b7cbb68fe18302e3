package com.sytedor.fridaybase.utils;

import android.content.Context;

/**
 * Writes an uncaught exception to errorcache, then hands it to the handler installed before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	public CustomExceptionHandler(Context context) {
		mContext = context;
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppUtils.convertAndWriteErrors(mContext, ex);
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, ex);
	}
}
