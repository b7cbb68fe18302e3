/*
 * Decodes a fixed set of drawable resources on a background thread started by the constructor,
 * passes each through a BitmapCreater and keeps the results for random picking. mFlag turns true
 * once every slot is filled. Until then getRandomBitmap hands out only slot 0, decoding it on the
 * calling thread if needed.
 */
package com.sytedor.trail.util.imageutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

@Deprecated
public class DefaultImageLoader {
	int[] mResId;
	Resources mResources;
	Bitmap[] mBitmapArray;
	boolean mFlag = false;
	BitmapCreater mCreater;

	public DefaultImageLoader(Resources resources, int[] resid,
			BitmapCreater bitmapCreater) {
		mResources = resources;
		mResId = resid;
		mCreater = bitmapCreater;
		mBitmapArray = new Bitmap[resid.length];
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < resid.length; i++) {
					if (mBitmapArray[i] == null) {
						create(i);
					}
				}
				mFlag = true;
			}
		}).start();
	}
	
	private void create(int which) {
		Bitmap temp = BitmapFactory.decodeResource(mResources, mResId[which]);
		mBitmapArray[which] = mCreater.createBitmap(temp);
		// The decoded source is recycled after conversion, so the creator must return a separate
		// bitmap.
		temp.recycle();
	}
	
	public Bitmap getRandomBitmap() {
		if (mFlag == true) {
			// With 4 resources, Math.random()*4 lies in [0, 4), so the cast yields an index from 0
			// to 3.
			return mBitmapArray[(int) (Math.random() * mBitmapArray.length)];
		}
		else {
			if (mBitmapArray[0] != null) {
				return mBitmapArray[0];
			}
			else {
				create(0);
				return mBitmapArray[0];
			}
			
		}
			
		
	}
	
	/**
	 * Clears mFlag so later calls fall back to slot 0, then recycles every bitmap created so far.
	 */
	public void destroy() {
		mFlag = false;
		for(int i=0; i< mBitmapArray.length; i++) {
			if (mBitmapArray[i] != null) {
				mBitmapArray[i].recycle();
			}
		}
	}
	
	
}
