package com.sytedor.fridaybase.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.ui.WebviewActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

public class AppUtils {

	/**
	 * This phone is the active device when the server's UUID is its own, or none is stored yet.
	 * Otherwise the app is read-only.
	 */
	public static boolean isUUIDSame(Context context) {
		String uuid = PreferenceServer.getInstance(context).getString("UUID", null);
		return uuid == null || uuid.equals(SystemEventUtils.getUUID(context));
	}

	public static String getIdToken(Context context, String account) throws IOException,
			UserRecoverableAuthException, GoogleAuthException {
		return GoogleAuthUtil.getToken(context, account,
				BaseConstants.AuthenticationBaseConstants.SCOPE_ID_TOKEN);
	}

	/**
	 * Gzip of the UTF-8 text.
	 */
	public static byte[] compress(String data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(data.getBytes(StandardCharsets.UTF_8));
		gzip.close();
		return bytes.toByteArray();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void convertAndWriteErrors(Context context, Throwable error) {
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		writeErrorsToDb(context, trace.toString(), true);
	}

	/**
	 * Queues an error row (type ERROR) in errorcache for SyncAdapter.sendErrorMessage. Never throws.
	 */
	public static void writeErrorsToDb(Context context, String message, boolean isException) {
		try {
			JSONObject error = new JSONObject();
			error.put("message", message);
			error.put("exception", isException);
			error.put("version", getVersion(context));
			error.put("device", Build.MANUFACTURER + " " + Build.MODEL);
			error.put("os", Build.VERSION.RELEASE);
			ContentValues cv = new ContentValues();
			cv.put("timestamp", System.currentTimeMillis());
			cv.put("type", BaseConstants.AnalyticsBaseConstants.ERROR);
			cv.put("value", error.toString());
			context.getContentResolver().insert(
					((BaseApplication) context.getApplicationContext()).getContentUri(112), cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hex SHA-1 of the text.
	 */
	public static String getSHAHash(String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Display name of the phonebook contact with this number, or null.
	 */
	public static String getNameFromPhonenumber(Context context, String number) {
		if (number == null || number.length() == 0)
			return null;
		String name = null;
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				name = cursor.getString(0);
			cursor.close();
		}
		return name;
	}

	/**
	 * Emails of the contact with this number; empty when none.
	 */
	public static ArrayList<String> getEmailFromPhonenumber(Context context, String number) {
		ArrayList<String> emails = new ArrayList<String>();
		if (number == null || number.length() == 0)
			return emails;
		Cursor contact = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (contact != null) {
			if (contact.moveToFirst()) {
				Cursor cursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS },
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { contact.getString(0) }, null);
				while (cursor != null && cursor.moveToNext())
					emails.add(cursor.getString(0));
				if (cursor != null)
					cursor.close();
			}
			contact.close();
		}
		return emails;
	}

	/**
	 * Phone numbers of the contact with this email, or null when there are none.
	 */
	public static ArrayList<String> getPhonenumberFromMail(Context context, String email) {
		if (email == null)
			return null;
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID },
				ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[] { email }, null);
		if (contact != null) {
			if (contact.moveToFirst()) {
				Cursor cursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contact.getString(0) }, null);
				while (cursor != null && cursor.moveToNext())
					numbers.add(cursor.getString(0));
				if (cursor != null)
					cursor.close();
			}
			contact.close();
		}
		return numbers.size() == 0 ? null : numbers;
	}

	/**
	 * Deletes the file, or the directory with everything in it; onlyContents keeps the directory.
	 */
	public static void deleteDirectory(File file, boolean onlyContents) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDirectory(child, false);
		}
		if (!onlyContents)
			file.delete();
	}

	/**
	 * The app's folder on external storage, or null for an app without one.
	 */
	public static String getParentPath(Context context) {
		String packageName = context.getPackageName();
		if (packageName.equals(BaseConstants.PackageBaseConstants.TRAIL))
			return BaseConstants.PathBaseConstants.TRAIL_PARENT_PATH;
		if (packageName.equals(BaseConstants.PackageBaseConstants.FRIDAY))
			return BaseConstants.PathBaseConstants.FRIDAY_PARENT_PATH;
		if (packageName.equals(BaseConstants.PackageBaseConstants.DEJAVU))
			return BaseConstants.PathBaseConstants.DEJAVU_PARENT_PATH;
		return null;
	}

	/**
	 * Fills account with the signed-in user's name, photo URL and gender (table 108).
	 */
	public static void getPrimaryAccountName(Context context, PrimaryAccount account) {
		Cursor cursor = context.getContentResolver().query(
				((BaseApplication) context.getApplicationContext()).getContentUri(108),
				new String[] { "name", "image", "gender" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				account.mName = cursor.getString(0);
				account.mImageUrl = cursor.getString(1);
				account.mGender = cursor.getString(2);
			}
			cursor.close();
		}
	}

	/**
	 * The count with grouping separators, e.g. 12345 gives "12,345".
	 */
	public static String getDisplayCount(long count) {
		return NumberFormat.getIntegerInstance().format(count);
	}

	/**
	 * Local midnight that starts the day of ts.
	 */
	public static long DayStarttsp(long ts) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(ts);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * True when a linked account of this type (table 107) is enabled.
	 */
	public static boolean hasAccountAndEnabled(Context context, String accountType) {
		Cursor cursor = context.getContentResolver().query(
				((BaseApplication) context.getApplicationContext()).getContentUri(107),
				new String[] { "account" }, "account = ? AND status = ?",
				new String[] { accountType, "true" }, null);
		boolean enabled = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return enabled;
	}

	/**
	 * Opens the service's sign-in page (/api/&lt;service&gt;oauth/) in WebviewActivity for the
	 * primary account, with the account to link and the chosen services. It answers 101 on
	 * success (request 2007).
	 */
	public static void openThirdPartyIntent(Context context, String service, String selectedServices,
			String email) {
		String user = ((BaseApplication) context.getApplicationContext()).getPrimaryEmail();
		Uri.Builder url = Uri.parse("https://" + BaseConstants.UrlBaseConstants.HOST_NAME + "/api/" + service + "oauth/")
				.buildUpon().appendQueryParameter("email", user);
		try {
			url.appendQueryParameter("user", getSHAHash(user));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (email != null)
			url.appendQueryParameter("account", email);
		if (selectedServices != null)
			url.appendQueryParameter("scope", selectedServices);
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra(BaseConstants.IntentExtraBaseConstants.URL, url.build().toString());
		intent.putExtra(BaseConstants.IntentExtraBaseConstants.TITLE, context.getString(R.string.add_account));
		((Activity) context).startActivityForResult(intent,
				BaseConstants.ActivityRequestBaseConstants.ACTIVITY_WEBVIEW);
	}
}
