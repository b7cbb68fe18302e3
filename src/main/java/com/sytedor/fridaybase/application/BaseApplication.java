/*
 * An abstract Application base that installs a crash handler, reads the signed-in account name
 * from a content provider that subclasses supply through getContentUri, and wipes the local
 * account and data on sign-out. getPrimaryEmail caches the name in mPrimaryMail, while isSignedIn
 * queries the provider on every call. clearApplicationData does its work on a new thread and
 * reports the outcome to the caller through a Handler.
 */
package com.sytedor.fridaybase.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sytedor.fridaybase.data.CacheApi;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.service.BaseService;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.CustomExceptionHandler;
import com.sytedor.fridaybase.utils.DefaultProgressDialog;
import com.sytedor.fridaybase.utils.TypeFaceInterface;

import java.io.File;

public abstract class BaseApplication extends Application {
    
    /**
     * Cached account name; null means not read yet or cleared, and the next getPrimaryEmail call
     * queries the provider again.
     */
    private String mPrimaryMail = null;

    @Override
    public void onCreate() {
        // Installed before super.onCreate so that failures during the rest of startup also reach
        // the custom handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext()));
        super.onCreate();
    }
    
    public abstract String getAuthority();
    public abstract Uri getContentUri(int name); 
    public abstract String getContentType(int name);
    
    public final String getPrimaryEmail()
    {
        // An empty or null cursor leaves the cache null, so a later call retries the query instead
        // of caching a missing account.
        if(mPrimaryMail == null)
        {
            Cursor cursor = getContentResolver().query(getContentUri(108),new String[] {"account"} , null, null, null); //used to query primary email
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    mPrimaryMail = cursor.getString(0);
                }
            }
            if(cursor!=null)
                cursor.close();
        }
        return mPrimaryMail;

    }
    
    public final boolean isSignedIn()
    {
        String temp = null;
        // Queries the same provider key as getPrimaryEmail but without caching, so the answer
        // reflects the provider's current state.
        Cursor cursor = getContentResolver().query(getContentUri(108),new String[] {"account"} , null, null, null); //used to query primary email
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                temp = cursor.getString(0);
            }
        }
        if(cursor!=null)
            cursor.close();
        // Both a null result and an empty string count as signed out.
        if(temp!=null && !temp.equals(""))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void clearApplicationData(final Context context,final Handler handler)
    {
        Thread t = new Thread()
        {
            @Override
            public void run() {
                // With no account, message 1 is sent and nothing is deleted.
                if(getPrimaryEmail() == null) {
                    if(handler!=null)
                        handler.sendEmptyMessage(1);
                }
                else
                {
                    // Clearing the cache makes the next getPrimaryEmail call re-query the
                    // provider, so the Account is built from the current name.
                    mPrimaryMail = null;
                    Account acc = new Account(getPrimaryEmail(), "com.sytedor");
                    AccountManager am = AccountManager.get(context);
                    // The null callback means the removal is started but not awaited before the
                    // wipe continues.
                    am.removeAccount(acc,null,null);
                    if (!context.getPackageName().equals("com.sytedor.dialer"))  Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                    Intent stopService = new Intent(context, BaseService.class);
                    context.stopService(stopService);
                    if (!context.getPackageName().equals("com.sytedor.dialer"))
                    {
                        // The parent of the cache directory is the app's data directory; each
                        // child except "lib" is deleted.
                        File cache = context.getCacheDir();
                        File appDir = new File(cache.getParent());
                        if (appDir.exists()) {
                            String[] children = appDir.list();
                            for (String s : children) {
                                if (!s.equals("lib")) {
                                    AppUtils.deleteDirectory(new File(appDir, s), false);
                                }

                            }
                        }
                    }
                    if (AppUtils.getParentPath(context)!=null)
                        AppUtils.deleteDirectory(new File(AppUtils.getParentPath(context)), false);
                    
                    if (!context.getPackageName().equals("com.sytedor.dialer"))
                        PreferenceLocal.getInstance(context).clearAllPreference();
                    PreferenceServer.getInstance(context).clearAllPreference();
                    CacheApi.deleteAllData(context);
                    // Reset again because the getPrimaryEmail call above refilled the cache before
                    // the data was wiped.
                    mPrimaryMail = null;
                    if(handler!=null) {
                    // Message 0 tells the caller the wipe finished.
                    handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        t.start();
    }

    public TypeFaceInterface getTypeFace() {
        // Returns null unless a subclass overrides it.
        return null;
    }
    
    public Dialog createDefaultProgressDialog(Context context) {
        return new DefaultProgressDialog(context);
    }

}
