/*
 * Finds the contact photo for a phone number or, when the number is null, an email address, and
 * hands it to an ImageCallBack on the main thread. doInBackground resolves the address to a
 * contact id with a ContactsContract lookup query and opens that contact's photo stream.
 * getContactBitmap decodes the stream and either lets a DrawableCreater shape it or wraps it in a
 * BitmapDrawable. Any miss, such as no match, no photo or an undecodable stream, yields null,
 * which onPostExecute still passes on.
 */
package com.sytedor.trail.util.imageutils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ContactPhotoLoaderTask extends AsyncTask<Void, Void, Drawable> {

	Context mContext;
	DrawableCreater mCreater;
	/**
	 * Must be non-null, because onPostExecute calls it for every result, null included.
	 */
	ImageCallBack mCallBack;
	String number, email;

	public ContactPhotoLoaderTask(Context context, String number, String email,
			DrawableCreater creater, ImageCallBack callback) {
		mContext = context;
		mCreater = creater;
		mCallBack = callback;
		this.number = number;
		this.email = email;

	}

	@Override
	protected void onPostExecute(Drawable result) {
		mCallBack.setDrawable(result);
		super.onPostExecute(result);
	}

	/**
	 * Decodes and closes the stream. The decoded bitmap is recycled after mCreater runs, so a
	 * creator must not return a drawable that still draws from its input.
	 */
	private Drawable getContactBitmap(SoftReference<InputStream> photoDataStream) {
		Drawable drawable;
		InputStream in = photoDataStream.get();
		Bitmap temp = BitmapFactory.decodeStream(in);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (temp != null) {
			if (mCreater != null) {
				drawable = mCreater.createBitmap(temp);
				temp.recycle();
			} else {
				drawable = new BitmapDrawable(mContext.getResources(), temp);
			}

		} else {

			drawable = null;
		}
		return drawable;
	}

	@Override
	protected Drawable doInBackground(Void... param) {

		Drawable drawable;
		Uri uri;

		// A number takes precedence; email is used only when number is null, and if both are null
		// the result is null.
		if (number != null) {
			uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			Cursor contactCursor = mContext.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);

			if (contactCursor != null && contactCursor.moveToFirst()) {

				long UserId = contactCursor.getLong(contactCursor
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				// The cursor is closed and nulled as soon as the id is read, so the close at the
				// end of the branch does not run on it again.
				if (contactCursor != null) {
					contactCursor.close();
					contactCursor = null;
				}
				uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, UserId);
				if (uri != null) {
					SoftReference<InputStream> photoDataStream = new SoftReference<InputStream>(
							ContactsContract.Contacts.openContactPhotoInputStream(
									mContext.getContentResolver(), uri));
					if (photoDataStream != null
							&& photoDataStream.get() != null) {

						drawable = getContactBitmap(photoDataStream);
						// A failed decode falls through to the cursor cleanup and the final null.
						if (drawable != null) {
							return drawable;
						}
					}
				}
			}
			if (contactCursor != null) {
				contactCursor.close();
				contactCursor = null;
			}

		} else if (email != null) {
			uri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
					Uri.encode(email));
			if (uri == null) {
				return null;
			}
			Cursor cSys = mContext
					.getContentResolver()
					.query(uri,
							new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID },
							null, null, null);
			if (cSys != null && cSys.moveToFirst()) {

				// CONTACT_ID is read as an int here, unlike the long used on the phone path.
				int peopelid = cSys
						.getInt(cSys
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				if (cSys != null) {
					cSys.close();
					cSys = null;
				}
				uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, peopelid);
				if (uri != null) {

					SoftReference<InputStream> photoDataStream = new SoftReference<InputStream>(
							ContactsContract.Contacts.openContactPhotoInputStream(
									mContext.getContentResolver(), uri));
					if (photoDataStream != null
							&& photoDataStream.get() != null) {

						drawable = getContactBitmap(photoDataStream);
						if (drawable != null) {
							return drawable;
						}
					}
				}
			}
			if (cSys != null) {
				cSys.close();
				cSys = null;
			}
		}

		return null;
	}
}
