package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lists the twelve month names of R.array.Months in upper case. The id is the 0-based month, as
 * Calendar.MONTH counts it.
 */
public class MonthGalleryAdapter extends BaseAdapter {
	public int mCurrentMonth;
	String[] mMonths;
	Context mContextMonth;
	float mWidth;

	public MonthGalleryAdapter(Context context, float width) {
		mWidth = width;
		mContextMonth = context;
		mMonths = context.getResources().getStringArray(R.array.Months);
		mCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
	}

	@Override public int getCount() {
		return mMonths.length;
	}

	@Override public String getItem(int position) {
		return mMonths[position].toUpperCase(Locale.getDefault());
	}

	@Override public long getItemId(int position) {
		return position;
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
			convertView = View.inflate(mContextMonth, R.layout.adapter_calendar_monthgallery, null);
			text = (TextView) convertView.findViewById(R.id.monthgallerytxt);

			if (LoadFonts.getInstance() != null) {
				text.setTypeface(LoadFonts.getInstance().getLight());
			}
			text.setMinimumWidth((int) mWidth);
		}
		else {
			text = (TextView) convertView.findViewById(R.id.monthgallerytxt);
		}
		text.setText(getItem(position));
		return convertView;
	}

}
