/*
 * Adapter for a strip of the days in one month. Each item shows the day number and, from
 * Gingerbread on, its short upper-cased weekday name. The month and year start at the current ones
 * and sit in public fields; updateMax derives mCount from them, so getCount covers only that
 * month's real days.
 */
package com.sytedor.trail.ui.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.Calendar;
import java.util.Locale;

public class DateGalleryAdapter extends BaseAdapter {
	/**
	 * Holds 1 to 31; a position maps to the day position + 1.
	 */
	private int[] mDateIds = new int[31];
	public int mCount = 31;

	Context mContext;
	public int mCurrentDate;
	public int mCurrentMonth;
	public int mCurrentYear;
	float mWidth;

	public DateGalleryAdapter(Context c, float itemwidth) {

		for (int i = 0; i < 31; i++) {
			mDateIds[i] = i + 1;
		}
		this.mContext = c;
		// Calendar months are zero-based, so January is 0.
		mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
		mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		updateMax();
		this.mWidth = itemwidth;
	}

	@Override
	public int getCount() {

		return mCount;
	}

	@Override
	public String getItem(int position) {
		return Integer.toString(mDateIds[position]);
	}

	@Override
	public long getItemId(int id) {
		return mDateIds[id];
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.adapter_calendar_dategallery, null);
			txt = (TextView) convertView.findViewById(R.id.dategallerytxt);
			if(LoadFonts.getInstance()!=null){
				((TextView)convertView.findViewById(R.id.dategallerytxt_day)).setTypeface(LoadFonts.getInstance().getLight());
				txt.setTypeface(LoadFonts.getInstance().getMedium());
			}
			// Font and minimum width are applied only when a view is inflated; recycled views keep
			// them.
			txt.setMinimumWidth((int) (mWidth));
		} else {
			txt = (TextView) convertView.findViewById(R.id.dategallerytxt);
		}
		// Calendar.getDisplayName needs API 9, hence the version check and the suppressed lint
		// warning; older devices hide the weekday label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			((TextView)convertView.findViewById(R.id.dategallerytxt_day)).setVisibility(View.VISIBLE);
			Calendar calstart = Calendar.getInstance();
			calstart.set(mCurrentYear, mCurrentMonth, position + 1, 0, 0, 0);
			((TextView)convertView.findViewById(R.id.dategallerytxt_day)).setText(calstart.getDisplayName(Calendar.DAY_OF_WEEK,
					Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
		} else {
			((TextView)convertView.findViewById(R.id.dategallerytxt_day)).setVisibility(View.GONE);
		}
		txt.setText(getItem(position));
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Must be rerun after changing mCurrentMonth or mCurrentYear, since mCount is not otherwise
	 * recomputed.
	 */
	public void updateMax() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mCurrentYear);
		cal.set(Calendar.MONTH, mCurrentMonth);
		cal.set(Calendar.DATE, 1);
		// Rolling the 1st back one day wraps inside the same month to its last day: for February
		// 2024 this gives 29.
		cal.roll(Calendar.DATE, false);
		mCount = cal.get(Calendar.DATE);
	}

}
