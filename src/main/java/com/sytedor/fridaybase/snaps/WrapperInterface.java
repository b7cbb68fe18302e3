package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The snap contract: its WrapperBaseConstants type, grouping, and (de)serialisation from the
 * local cursor, local changes and the server's detail JSON.
 */
public interface WrapperInterface {
	int getType();

	int getChildType();

	boolean isGroup();

	int groupCount();

	void writeChanges(Context context) throws JSONException;

	void extractFromCursor(Context context, Cursor cursor);

	void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException;
}
