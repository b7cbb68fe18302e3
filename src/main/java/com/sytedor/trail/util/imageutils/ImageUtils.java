package com.sytedor.trail.util.imageutils;

import android.graphics.Bitmap;

import com.sytedor.trail.ui.MenuFragment_;

public final class ImageUtils {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPixelSize) {
		return MenuFragment_.getRoundedCornerBitmap(bitmap, roundPixelSize);
	}
}
