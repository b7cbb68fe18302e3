/*
 * Supplies twenty consecutive years as text items for a gallery-style list. The years start nine
 * before the current calendar year and end ten after it. Each row is one inflated TextView that
 * shows the year.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.Calendar;

public class YearGalleryAdapter extends BaseAdapter {
	public int mCurrentYear;
	/**
	 * With current year Y, this array holds Y-9 through Y+10, so Y sits at index 9.
	 */
	public int[] mYearIds;
	Context mContextYear;
	float mWidth;

	public YearGalleryAdapter(Context context, float width) {
		mWidth = width;
		mContextYear = context;
		mYearIds = new int[20];
		int currentYear = Calendar.getInstance().get(Calendar.YEAR) - 9;

		for (int i = 0; i < 20; i++) {
			mYearIds[i] = currentYear + i;
		}

	}

	@Override public int getCount() {
		return mYearIds.length;
	}

	@Override public String getItem(int position) {
		return Integer.toString(mYearIds[position]);
	}

	@Override public long getItemId(int position) {
		// The year itself serves as the item id, and ids are unique because the years are
		// consecutive.
		return mYearIds[position];
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			// The typeface and minimum width are set only on a fresh inflation, because a recycled
			// view keeps both and only needs new text.
			convertView = View.inflate(mContextYear, R.layout.adapter_calendar_yeargallery, null);
			text = (TextView) convertView.findViewById(R.id.yeargallerytxt);

			if (LoadFonts.getInstance() != null) {
				text.setTypeface(LoadFonts.getInstance().getLight());
			}
			text.setMinimumWidth((int) mWidth);
		}
		else {
			text = (TextView) convertView.findViewById(R.id.yeargallerytxt);
		}
		text.setText(getItem(position));
		return convertView;
	}

}
