package com.sytedor.fridaybase.utils;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytedor.fridaybase.server.CloudRestClient;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class ImageMusicUtils {

	/**
	 * Album art of the album with this name on the device, or null.
	 */
	public static Uri getSongArtUri(Context context, String album) {
		Uri uri = null;
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums._ID }, MediaStore.Audio.Albums.ALBUM + " = ?",
				new String[] { album }, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
						cursor.getLong(0));
			cursor.close();
		}
		return uri;
	}

	/**
	 * Hex SHA-1 of the image's first 64 KB and its size: the same photo always gets the same
	 * signature. Null when the image cannot be read.
	 */
	public static String getImageSignature(Context context, String contentUri, long size) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(contentUri));
			byte[] buffer = new byte[65536];
			int read, total = 0;
			while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0)
				total += read;
			in.close();
			digest.update(buffer, 0, total);
			digest.update(Long.toString(size).getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Google Static Maps image centred on, and marking, the point. The server setting of
	 * CloudRestClient replaces the host, as for every other request.
	 */
	public static String getStaticMapURL(int zoom, int width, int height, double latitude, double longitude) {
		return String.format(Locale.US,
				"%s/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&markers=%f,%f&sensor=false",
				CloudRestClient.sServerOverride != null ? CloudRestClient.sServerOverride : "https://maps.googleapis.com",
				latitude, longitude, zoom, width, height, latitude, longitude);
	}

	/**
	 * Asks a music app to play (or, when play is false, to look up) the song.
	 */
	public static Intent getMusicIntent(Context context, boolean play, String track, String artist, String album) {
		Intent intent = new Intent(play ? MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH
				: MediaStore.INTENT_ACTION_MEDIA_SEARCH);
		intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
		intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, track);
		intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
		intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
		intent.putExtra(SearchManager.QUERY, track);
		return intent;
	}
}
