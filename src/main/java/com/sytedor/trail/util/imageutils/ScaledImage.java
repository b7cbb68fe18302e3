package com.sytedor.trail.util.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

/**
 * Decodes drawables down-sampled to about the size they are shown at.
 */
public class ScaledImage {

	private final Context mContext;

	public ScaledImage(Context context) {
		mContext = context;
	}

	/**
	 * The drawable scaled to a height of sizePx, keeping its aspect ratio.
	 */
	public SoftReference<Bitmap> getSampledBitmapFromResource(int resId, int sizePx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		options.inSampleSize = Math.max(1, options.outHeight / sizePx);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		return new SoftReference<Bitmap>(Bitmap.createScaledBitmap(bitmap,
				Math.max(1, bitmap.getWidth() * sizePx / bitmap.getHeight()), sizePx, true));
	}
}
