package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytedor.trail.utils.LoadFonts;

import java.util.List;

/**
 * Rows of the detail page's "more" menu. It shows the caller's own list, so changes to that list
 * appear after notifyDataSetChanged.
 */
public class MoreActionListAdapter extends ArrayAdapter<String> {
	int mTextViewResourceId;

	public MoreActionListAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (convertView == null && LoadFonts.getInstance() != null) {
			((TextView) view.findViewById(mTextViewResourceId)).setTypeface(LoadFonts.getInstance().getLight());
		}
		return view;
	}
}
