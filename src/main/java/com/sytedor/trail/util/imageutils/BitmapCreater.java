/*
 * Turns a decoded bitmap into a new bitmap; DefaultImageLoader runs each resource through it and
 * then recycles the input.
 */
package com.sytedor.trail.util.imageutils;

import android.graphics.Bitmap;

public interface BitmapCreater {
	public Bitmap createBitmap(Bitmap inputBitmap);
}
