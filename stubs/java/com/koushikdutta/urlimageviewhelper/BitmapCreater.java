// Stand-in for the UrlImageViewHelper fork's BitmapCreater: turns the loaded bitmap into the one shown.
package com.koushikdutta.urlimageviewhelper;

import android.graphics.Bitmap;

public interface BitmapCreater {
	Bitmap create(Bitmap source);
}
