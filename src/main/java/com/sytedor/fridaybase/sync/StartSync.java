/*
 * Wraps the Android sync framework and AlarmManager around one sync account, which is built from
 * the application's primary email and a fixed account type string. Every public method first
 * checks that the primary email is non-null; without it, each one does nothing or returns null or
 * false. getAuthority maps the running package name to a content provider authority, so the same
 * code drives whichever of the four known packages is installed. addSyncAccount ties the rest
 * together: it either registers the account with AccountManager, or, once the account exists,
 * enables automatic sync, registers the periodic sync and schedules the daily alarm, in that
 * order.
 */
package com.sytedor.fridaybase.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.utils.SystemEventUtils;

import java.util.Calendar;

public class StartSync {

	/**
	 * Returns null for any package name other than the four listed.
	 */
	private static String getAuthority(Context c) {
		if (c.getPackageName().equals("com.sytedor.friday"))
			return "com.sytedor.friday.fridayprovider";
		else if (c.getPackageName().equals("com.sytedor.trail"))
			return "com.sytedor.trail.trailprovider";
		else if (c.getPackageName().equals("com.sytedor.dejavu"))
			return "com.sytedor.dejavu.dejavuprovider";
		else if (c.getPackageName().equals("com.sytedor.dialer"))
			return "com.sytedor.dialer.dialerprovider";
		return null;

	}

	/**
	 * Does nothing without a primary email. Otherwise it schedules the daily
	 * "com.sytedor.fridaybase.dailysync" broadcast at the stored hour and minute, which default to
	 * 1:00.
	 */
	public static void startScheduleSync(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() != null) {
			// The Calendar starts at the current moment and only the hour and minute are
			// overwritten, so it keeps today's date and the current seconds; with the defaults 1
			// and 0 the first trigger is 1:00 today.
			Calendar updateTime = Calendar.getInstance();
			updateTime.set(Calendar.HOUR_OF_DAY, PreferenceServer.getInstance(
					context).getInt("syncSchhour", 1));
			updateTime.set(Calendar.MINUTE, PreferenceServer.getInstance(
					context).getInt("syncSchmin", 0));
			// FLAG_CANCEL_CURRENT with request code 0 and the same action cancels the pending
			// intent from any earlier call, so an older schedule can no longer fire and only the
			// newest time stays in effect.
			PendingIntent recurringDownload = PendingIntent
					.getBroadcast(context.getApplicationContext(), 0,
							new Intent("com.sytedor.fridaybase.dailysync"),
							PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarms = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Inexact repeating lets the system shift delivery to batch with other alarms, and
			// RTC_WAKEUP wakes the device for it.
			alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					updateTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, recurringDownload);
		}
	}

	/**
	 * The period in seconds is 3600 times the stored "syncTimeIntervel". For example, 1 gives 3600 s
	 * and 7 gives 25200 s. A stored 0 skips registration entirely.
	 */
	public static void startPeriodicSync(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() != null
				&& PreferenceServer.getInstance(context).getInt("syncTimeIntervel",
						1) != 0) {
			// Every method here builds the account the same way, so periodic, one-off, cancel and
			// status calls all address one account.
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");
			// Adding a periodic sync with the same account, authority and extras replaces the
			// earlier period rather than adding a second one.
			ContentResolver.addPeriodicSync(
					account,
					getAuthority(context),
					new Bundle(),
					3600 * PreferenceServer.getInstance(context).getInt(
							"syncTimeIntervel", 1));

		}
	}

	/**
	 * Asks the framework for a one-off sync with empty extras, which it hands to the sync adapter
	 * bound to this authority.
	 */
	public static void requestSync(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() != null) {
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");
			ContentResolver.requestSync(account, getAuthority(context),
					new Bundle());
		}
	}

	/**
	 * Returns null when there is no primary email, or when the account is both syncable and set to
	 * sync automatically; otherwise it returns a user-facing message. Syncability is checked
	 * first, so an account that is neither syncable nor auto-syncing gets the add-to-accounts
	 * text.
	 */
	public static String isSyncEnabled(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() == null) {
			return null;
		} else {
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");

			if (ContentResolver.getIsSyncable(account,
					getAuthority(context)) <= 0) {
				return context.getString(R.string.friday_addto_accounts);
			}
			if (!ContentResolver
					.getSyncAutomatically(account, getAuthority(context))) {
				return context.getString(R.string.friday_enable_autosync);
			}
			return null;

		}
	}

	/**
	 * True only while a sync for this account and authority is actually running.
	 */
	public static boolean isSyncActive(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() == null) {
			return false;
		} else {
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");
			return ContentResolver.isSyncActive(account, getAuthority(context));
		}
	}

	public static void addSyncAccount(Context context, String passkey) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() != null) {
			try {
				// The first call only adds the account; automatic sync, periodic sync and the
				// alarm are set up only by a later call, made once the account already exists.
				if (!SystemEventUtils.isSyncAccountAlreadyAdded(context)) {
					Account account = new Account(
							((BaseApplication) context.getApplicationContext())
									.getPrimaryEmail(), "com.sytedor");
					AccountManager accountManager = AccountManager
							.get(context);
					// Stores passkey as the account password, with no user data bundle.
					accountManager.addAccountExplicitly(account, passkey, null);
				} else {
					setAutoSync(context);
					startPeriodicSync(context);
					startScheduleSync(context);
				}
			} catch (SecurityException e) {
				// AccountManager throws SecurityException when the caller may not manage accounts
				// of this type; the exception is printed and the method returns normally.
				e.printStackTrace();
			}
			return;
		}
	}

	public static void setAutoSync(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() == null) {
			return;
		} else {
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");
			// Turns on the system "sync automatically" flag for this authority, which
			// isSyncEnabled checks.
			ContentResolver.setSyncAutomatically(account,
					getAuthority(context), true);

			return;
		}
	}

	public static void cancelSync(Context context) {
		if (((BaseApplication) context.getApplicationContext())
				.getPrimaryEmail() == null) {
			return;
		} else {
			Account account = new Account(
					((BaseApplication) context.getApplicationContext())
							.getPrimaryEmail(), "com.sytedor");
			// Cancels a pending or running sync only; the periodic registration and the daily
			// alarm stay in place.
			ContentResolver.cancelSync(account, getAuthority(context));
			return;
		}
	}

}
