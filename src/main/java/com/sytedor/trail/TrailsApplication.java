package com.sytedor.trail;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.TableConstants;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.trail.data.TrailData;
import com.sytedor.trail.ui.LoginActivity;
import com.sytedor.trail.utils.LoadFonts;

public class TrailsApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		TrailData.CreateInstance();
		LoadFonts.CreateInstance();
		AppData.initVariables();
	}

	@Override
	public String getAuthority() {
		return "com.sytedor.trail.trailprovider";
	}

	@Override
	public Uri getContentUri(int name) {
		return Uri.parse("content://" + getAuthority() + "/" + getTable(name));
	}

	/**
	 * Null for a code the provider does not know, such as UriMatcher.NO_MATCH (-1).
	 */
	@Override
	public String getContentType(int name) {
		String table = getTable(name);
		return table == null ? null : "vnd.android.cursor.dir/vnd." + getAuthority() + "." + table;
	}

	/**
	 * The path of each provider code is the name of the table BaseProvider keeps under it.
	 */
	private static String getTable(int name) {
		switch (name) {
		case BaseProvider.TIMELINE:
			return TableConstants.TIMELINE.TABLENAME;
		case BaseProvider.BATTERY:
			return TableConstants.BATTERY.TABLENAME;
		case BaseProvider.SYSEVENT:
			return TableConstants.SYSEVENT.TABLENAME;
		case BaseProvider.LOCATION:
			return TableConstants.LOCATION.TABLENAME;
		case BaseProvider.ACCOUNTS:
			return TableConstants.ACCOUNTS.TABLENAME;
		case BaseProvider.PRIMARY_ACCOUNT:
			return TableConstants.PRIMARYACCOUNT.TABLENAME;
		case BaseProvider.COUNT_CACHE:
			return TableConstants.COUNTCACHE.TABLENAME;
		case BaseProvider.TIMELINE_CACHE:
			return TableConstants.TIMELINECACHE.TABLENAME;
		case BaseProvider.NOTE_CACHE:
			return TableConstants.NOTECACHE.TABLENAME;
		case BaseProvider.ERROR_CACHE:
			return TableConstants.ERRORCACHE.TABLENAME;
		case BaseProvider.DIGEST_CACHE:
			return TableConstants.DIGESTCACHE.TABLENAME;
		case BaseProvider.TAG_CACHE:
			return TableConstants.TAGCACHE.TABLENAME;
		case BaseProvider.DIALER_LOGS:
			return TableConstants.DIALERLOGS.TABLENAME;
		case BaseProvider.NOTIFICATION:
			return TableConstants.NOTIFICATION.TABLENAME;
		default:
			return null;
		}
	}

	/**
	 * Called when the server refuses the user (403). Sync is cancelled and the user's data cleared,
	 * as the settings logout does, and the sign-in screen opens once clearing ends. The process then
	 * ends, as after the settings logout: the provider still holds the removed database open.
	 */
	public void logout() {
		StartSync.cancelSync(this);
		clearApplicationData(this, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				startActivity(new Intent(TrailsApplication.this, LoginActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				Process.killProcess(Process.myPid());
				return true;
			}
		}));
	}
}
