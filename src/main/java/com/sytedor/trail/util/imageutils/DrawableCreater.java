/*
 * Turns a decoded contact photo into a Drawable; ContactPhotoLoaderTask recycles the input bitmap
 * afterwards.
 */
package com.sytedor.trail.util.imageutils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface DrawableCreater {
	public Drawable createBitmap(Bitmap inputBitmap);

}
