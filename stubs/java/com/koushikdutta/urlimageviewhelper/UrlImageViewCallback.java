// Stand-in for the UrlImageViewHelper fork's UrlImageViewCallback: called on the main thread once set.
package com.koushikdutta.urlimageviewhelper;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface UrlImageViewCallback {
	void onLoaded(View imageView, Drawable loadedDrawable, String url, boolean loadedFromCache);
}
