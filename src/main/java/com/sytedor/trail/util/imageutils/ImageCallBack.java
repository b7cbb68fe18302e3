/*
 * Receives a loaded drawable; ContactPhotoLoaderTask delivers its result, possibly null, through
 * setDrawable.
 */
package com.sytedor.trail.util.imageutils;

import android.graphics.drawable.Drawable;

public interface ImageCallBack {
	public void setDrawable(Drawable drawable);
}
