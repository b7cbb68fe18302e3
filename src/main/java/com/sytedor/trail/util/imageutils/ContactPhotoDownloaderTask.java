/*
 * Loads a contact photo for a content URI off the main thread and puts it into the view passed to
 * execute, falling back to a random placeholder person image. The view is held through a
 * SoftReference. Its tag must still equal the URI string when the photo is read, so a view reused
 * for another contact keeps its own image.
 */
package com.sytedor.trail.util.imageutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

@Deprecated
public class ContactPhotoDownloaderTask extends AsyncTask<View, Void, Drawable> {

	private SoftReference<View> mImageObject;
	Context mContext;
	private String mUriString;
	PersonRandomPlaceholder mPersonRandomPlaceholder;

	public ContactPhotoDownloaderTask(Context context, String uri) {
		mUriString = uri;
		mContext = context;
		mPersonRandomPlaceholder = new PersonRandomPlaceholder(mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Drawable doInBackground(View... params) {
		Drawable drawable = null;
		// The soft reference lets the view be collected while the task runs; with no view left,
		// the stream is opened and closed without decoding.
		mImageObject = (params[0] != null) ? new SoftReference<View>(params[0])
				: null;
		if (mUriString != null) {
			Uri conUri = Uri.parse(mUriString);
			InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					mContext.getContentResolver(), conUri);
			View view = (mImageObject != null) ? mImageObject.get() : null;
			try {
				// The tag check drops the photo if the view has since been bound to a different
				// URI.
				if (photoInputStream != null && view != null && view.getTag() != null
						&& mUriString.equals(view.getTag().toString())) {
					drawable = new BitmapDrawable(mContext.getResources(),
							photoInputStream);
				}
			} finally {
				// The stream is closed whether or not it was decoded.
				if (photoInputStream != null) {
					try {
						photoInputStream.close();
					} catch (IOException e) {
						// ignored
					}
				}
			}
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable d) {
		// A cancelled task discards its drawable, so the placeholder branch runs if the ImageView
		// is still reachable.
		if (isCancelled()) {
			d = null;
		}
		if (d != null && (mImageObject!= null) && mImageObject.get()!=null) {
			if (mImageObject.get() instanceof ImageView){
				((ImageView) mImageObject.get()).setAdjustViewBounds(true);
			((ImageView) mImageObject.get()).setImageDrawable(d);
		}}
		else {
			if (mImageObject!=null && mImageObject.get()!=null && mImageObject.get() instanceof ImageView) {
				((ImageView) mImageObject.get())
						.setImageResource(mPersonRandomPlaceholder
								.getRandomEmptyPersonResource());
			
		}}
		cancel(true);
	}
}
