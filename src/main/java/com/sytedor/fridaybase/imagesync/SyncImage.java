package com.sytedor.fridaybase.imagesync;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.utils.AppNotification;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.fridaybase.utils.NetworkUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Uploads queued note snaps and new camera images to the cloud.
 */
public class SyncImage {

	/**
	 * The cached batch is always pushed first; the MediaStore scan runs only when onlynote is
	 * false.
	 */
	public void startSync(Context context, boolean onlynote)
			throws ParserConfigurationException, SAXException {
       syncImageCache(context);
       if(!onlynote)
    	   fetchAndSync(context);
	}

	/**
	 * Pushes the cached snaps to the server in one batch, carrying at most
	 * one image per batch
	 */
	private void syncImageCache(Context context) {
		if (context == null)
			return;
		// 111 is the content uri of the image cache table
		Cursor cursor = context.getContentResolver().query(
				((BaseApplication) context.getApplicationContext())
						.getContentUri(111),
				null, null, null, "timestamp ASC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				JSONArray snapsJson = new JSONArray();
				PushResponse response = new PushResponse();
				long timeStamp = 0;
				boolean isactualnote = false;
				boolean hasimge = false;
				long tempts = System.currentTimeMillis();
				try {
					do {
						// Only one image may ride in a batch. A second image row ends the loop, so
						// it and every later row stay cached for the next call.
						if (Boolean.parseBoolean(cursor.getString(cursor
								.getColumnIndex("hasimage")))) {
							if (!hasimge) {
								response.mImageUrl = cursor.getString(cursor
										.getColumnIndex("imageurl"));
								response.mImageMimeType = cursor.getString(cursor
										.getColumnIndex("mimetype"));
								response.mImageName = cursor.getString(cursor
										.getColumnIndex("imagename"));
								hasimge = true;
							} else
								break;
						}
						snapsJson
								.put(new JSONObject(
										cursor.getString(cursor
												.getColumnIndex("snapdata"))));
						// Rows arrive in ascending timestamp order. The delete below removes every
						// cached row up to this value.
						timeStamp = cursor.getLong(cursor
								.getColumnIndex("timestamp"));
						if (!isactualnote)
							isactualnote = Boolean
									.parseBoolean(cursor.getString(cursor
											.getColumnIndex("isactualnote")));
					} while (cursor.moveToNext());
				} catch (IllegalStateException e) {
					// On a read or parse error, the rows gathered so far are still pushed. If the
					// first row fails, timeStamp stays 0.
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				response.mData = snapsJson.toString();
				AppData.pushNoteToCloud(context, response);
				if (response.mSuccess) {
					if (isactualnote) {
						if (Looper.myLooper() == null)
							Looper.prepare();
						new AppNotification(context).cancelNotification();
					}
					context.getContentResolver().delete(
							((BaseApplication) context.getApplicationContext())
									.getContentUri(111),
							"timestamp <= ? ",
							new String[] { timeStamp + "" });
					EasyTracker.getTracker().trackTiming(
							BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
							System.currentTimeMillis() - tempts,
							BaseConstants.AnalyticsBaseConstants.NAME_PUSH_IMAGE_CLOUD,
							"true");
				} else {
					EasyTracker.getTracker().trackTiming(
							BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
							System.currentTimeMillis() - tempts,
							BaseConstants.AnalyticsBaseConstants.NAME_PUSH_DATA_CLOUD,
							"false");
					// On failure nothing is deleted, and the same rows are sent again on the next
					// call.
					return;
				}
			}

		}
		if (cursor != null)
			cursor.close();
	}

	private void fetchAndSync(Context context)
			throws ParserConfigurationException, SAXException {
		
		if (context == null)
			return;
		
		long lastsyncts = PreferenceServer.getInstance(context).getLong(
				"imagelastts", 0);
		
		long lastsettingsenablets = PreferenceServer.getInstance(context)
				.getLong("ImgServTs", 0);
		
		// Start from the later of the last synced image and the moment the setting was enabled.
		// Images taken before enabling are never uploaded.
		if (lastsyncts < lastsettingsenablets)
			lastsyncts = lastsettingsenablets;

		final String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.Media._ID, 
														 MediaStore.Images.Media.DATA,
														 MediaStore.Images.Media.DISPLAY_NAME,
														 MediaStore.Images.Media.DATE_TAKEN,
														 MediaStore.Images.Media.MIME_TYPE,
														 MediaStore.Images.Media.SIZE,
														 MediaStore.Images.Media.LATITUDE,
														 MediaStore.Images.Media.LONGITUDE
														 };
		// Oldest first, so each successful push moves the stored timestamp forward in order.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
				MediaStore.Images.Media.DATE_TAKEN + " > " + lastsyncts, null,
				 MediaStore.Images.Media.DATE_TAKEN + " ASC");
		
		 if(cursor != null && cursor.moveToFirst()) {  
	         do {  
	        	 // The setting and the network are checked before every image, so turning either
	        	 // off stops the scan between uploads.
	        	 if(PreferenceServer.getInstance(context).getInt("ImgServ", 1) != 1)
	        		 return;
	        	 
	        	 long tempts = System.currentTimeMillis();
					if (!NetworkUtils.canUseData(context))
						return;
	        	 
	        	 String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	        	 // Only images whose path contains "dcim", in any case, are uploaded.
	        	 if(filePath.toLowerCase(Locale.getDefault()).contains("dcim") ) {
	        		 
	        		 //Create ImageSnap and push to cloud
	        		 int imageid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	        		 double lat = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
	        		 double lon = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
	        		 String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
	        		 String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
	        		 long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
	        		 long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
	        		 // A capture time in the future is clamped to now. The clamped value is what
	        		 // gets stored as the sync point.
	        		 if (date > System.currentTimeMillis())
	        		     date = System.currentTimeMillis();
	        		 ImageSnap snap = new ImageSnap(date);
	        		 snap.setImageId(imageid);
	        		 snap.setName(name);
	        		 snap.setLocalUrl(filePath);
	        		 snap.setMimeType(mimetype);
	        		 snap.setLength(size);
	        		 snap.setBatteryState(SystemEventUtils.getLastPowerEvent(date, context));
	        		 snap.setPhoneProfile(SystemEventUtils.getCurrentDeviceProfile(context, date));
	        		 LocationSnap locSnap ;
	        		 // A missing coordinate reads as 0. If either coordinate is 0, the last known
	        		 // location at the capture time is used instead.
	        		 if((lat != 0) && (lon != 0))
	        			 locSnap = new LocationSnap("","",(float)lat,(float)lon); 
	        		 else
	        			 locSnap = LocationSnap.getLastLocation(date, context); 
	        		 snap.setLocation(locSnap);
	        		 try
	        		 {
	        		 ExifInterface exif = new ExifInterface(filePath);
	        		 snap.setHeight(Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)));
	        		 snap.setWidth(Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)));
	        		 } catch (IOException e) {
						e.printStackTrace();
					}
	        		 
	        		 //Compute the image signature and push the snap
	        		 try {
		        		 // continue goes on to moveToNext. A skipped image does not advance the
		        		 // stored timestamp, but a later success moves past it.
		        		 if(snap.getName() == null)
		        			 continue;
		        		 String imageSignature = ImageMusicUtils.getImageSignature(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + imageid, size);
		        		 if(imageSignature == null)
		        			 continue;
		        		 snap.setImageSignature(imageSignature);
		        		 
		        		 PushResponse response = new PushResponse();
		        		 AppData.pushImageToCloud(context, snap, response);
							// On failure the timestamp is not advanced, so this image is retried
							// on the next call.
							if (!response.mSuccess) {
								EasyTracker.getTracker().trackTiming(
										BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
										System.currentTimeMillis() - tempts,
										BaseConstants.AnalyticsBaseConstants.NAME_PUSH_IMAGE_CLOUD,
										"false");
								return;
							}
		        		 PreferenceLocal.getInstance(context).addPreference("imagelastts", snap.getDate());
		        		 EasyTracker.getTracker().trackTiming(
									BaseConstants.AnalyticsBaseConstants.CAT_DATA_FETCH,
									System.currentTimeMillis() - tempts,
									BaseConstants.AnalyticsBaseConstants.NAME_PUSH_IMAGE_CLOUD,
									"true");
	        		 } catch (IllegalStateException e) {
							e.printStackTrace();
							return;
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						return;
					}catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						return;
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						return;
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	        	 }
	         }  
	         while(cursor.moveToNext());
	 }
	   if(cursor!=null)
		cursor.close();	
	}	
}
