/*
 * Bundles a list of snaps into one group item whose date and location come from the first member
 * and whose child type is that member's child type.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperGroup extends WrapperBase {

	private static final long	serialVersionUID	= -1006564507508729315L;

	ArrayList<WrapperBase>		mList;

	/**
	 * Leaves mList null, for which getChildCount reports 0.
	 */
	public WrapperGroup() {
		super(-1);
	}

	/**
	 * The list must hold at least one snap, since its first element supplies date and location; it
	 * is kept by reference, not copied.
	 */
	public WrapperGroup(ArrayList<WrapperBase> wrapper) {
		super(wrapper.get(0).getDate());
		mList = wrapper;
		setLocation(mList.get(0).getLocation());
	}

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public int getChildType() {
		return mList.get(0).getChildType();
	}


	public int getChildCount() {
		return mList != null ? mList.size() : 0;
	}

	public ArrayList<WrapperBase> getList() {
		return mList;
	}

	@Override
	public void writeChanges(Context context) throws JSONException {
	}

	@Override
	public void extractFromCursor(Context context, Cursor cursor) {

	}

	@Override
	public void extractSnapDetail(Context context, WeakReference<JSONObject> json) throws JSONException {

	}

	/**
	 * Counts the members, where a single snap returns 1.
	 */
	@Override
	public int groupCount() {
		return mList.size();
	}

	@Override
	public boolean isGroup() {
		return true;
	}
}
