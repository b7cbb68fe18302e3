package com.sytedor.fridaybase.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;

/**
 * The app's status-bar notifications: the capture service's ongoing one, import progress (shown
 * only with the "syncNotifications" setting on) and the notices the server sends.
 */
public class AppNotification {

	private static final String CHANNEL_ID = "sytedor";
	/**
	 * Server notices; import progress shares NoteConstants.NOTE_NOTIFICATION_ID with the note
	 * being posted.
	 */
	private static final int ACTION_NOTIFICATION_ID = 20;

	private Context mContext;
	private NotificationManager mManager;

	public AppNotification(Context context) {
		mContext = context.getApplicationContext();
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && mManager.getNotificationChannel(CHANNEL_ID) == null) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Id of the service notification, one per app of the family.
	 */
	public static int getUtilNotificationId(Context context) {
		String packageName = context.getPackageName();
		if (packageName.equals(BaseConstants.PackageBaseConstants.FRIDAY))
			return BaseConstants.NoteConstants.NOTIFICATION_ID_FRIDAY;
		if (packageName.equals(BaseConstants.PackageBaseConstants.DIALER))
			return BaseConstants.NoteConstants.NOTIFICATION_ID_DIALER;
		if (packageName.equals(BaseConstants.PackageBaseConstants.DEJAVU))
			return BaseConstants.NoteConstants.NOTIFICATION_ID_DEJAVU;
		return BaseConstants.NoteConstants.NOTIFICATION_ID_TRAIL;
	}

	public Notification getUtilNotification(Context context) {
		return getBuilder(null, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
				.setOngoing(true).build();
	}

	public void showProgressNotification(int position, int total, String message) {
		if (PreferenceServer.getInstance(mContext).getInt("syncNotifications", 0) != 1)
			return;
		mManager.notify(BaseConstants.NoteConstants.NOTE_NOTIFICATION_ID, getBuilder(message, null)
				.setProgress(total, position, false).setOngoing(true).build());
	}

	public void cancelNotification() {
		mManager.cancel(BaseConstants.NoteConstants.NOTE_NOTIFICATION_ID);
	}

	/**
	 * A tap opens url, or the app when there is none.
	 */
	public void showUtilActionNotifications(String content, String url) {
		Intent intent = url == null || url.length() == 0 ? mContext.getPackageManager()
				.getLaunchIntentForPackage(mContext.getPackageName()) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mManager.notify(ACTION_NOTIFICATION_ID, getBuilder(content, intent).setAutoCancel(true)
				.setStyle(new Notification.BigTextStyle().bigText(content)).build());
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder getBuilder(String text, Intent intent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(mContext, CHANNEL_ID)
				: new Notification.Builder(mContext);
		builder.setSmallIcon(R.drawable.ic_stat_notify_friday).setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(text);
		if (intent != null)
			builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return builder;
	}
}
