package com.sytedor.trail.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.TagResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the work happens in the constructor. It replays every stored tag row through
 * UiController.writeTags.
 */
public class TagSync {
    public TagSync(Context context) {

        try {
            // A null cursor or an empty result leaves the loop unrun.
            Cursor tagCursor = context.getContentResolver().query(((BaseApplication) context.getApplicationContext())
                    .getContentUri(115), null, null, null, null);
            if ((tagCursor != null) && tagCursor.moveToFirst()) {
                do {
                    // A JSONException skips only the current row. Any other exception, such as new
                    // Handler() on a thread without a Looper, ends the whole loop.
                    try {
                        TagResponse response = new TagResponse();
                        response.mSignature = tagCursor.getString(tagCursor.getColumnIndex("signature"));
                        response.mSnapType = tagCursor.getInt(tagCursor.getColumnIndex("type"));
                        response.mTagType = tagCursor.getInt(tagCursor.getColumnIndex("tagtype"));
                        response.mDataToPush = new JSONObject(tagCursor.getString(tagCursor.getColumnIndex("value")));
                        // Each row is marked as coming from sync before it is written.
                        response.mFromSync = true;
                        UiController.writeTags(context, response, new Handler());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (tagCursor.moveToNext());
            }
            if (tagCursor != null)
                tagCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
