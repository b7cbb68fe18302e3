/*
 * Holds the views of one grouped-image timeline row. fromView looks up a time/location label, an
 * image pager and two plain views, in that order. The constructor gives the label the light
 * typeface when LoadFonts has an instance, then paints the fourth view with a rounded-bottom
 * background. clear resets the label so the holder can be reused for another row.
 */
package com.sytedor.trail.ui.assist;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.utils.LoadFonts;

public class TimelineitemImageGroupViews extends ViewHolder {
	public final TextView mTimeLocTxt;
	public final CustomViewPager mImagePager;
	public final View mPrimaryAction;
	public final View mBackgroundLine;

	/**
	 * Null until initBackgroundShadow first runs; any later call reshapes and recolours this same
	 * instance instead of making a new one.
	 */
	public ShapeDrawable mDrawable;

	private TimelineitemImageGroupViews(View timeTxt, CustomViewPager gridView, View primary, View background) {
		mTimeLocTxt = (TextView) timeTxt;
		mImagePager = gridView;
		mPrimaryAction = primary;
		mBackgroundLine = background;
		if (LoadFonts.getInstance() != null) {
			mTimeLocTxt.setTypeface(LoadFonts.getInstance().getLight());
		}
		initBackgroundShadow();
	}

	public static TimelineitemImageGroupViews fromView(View v) {
		return new TimelineitemImageGroupViews(v.findViewById(R.id.txt_timewarp_image_group_time_loc),
				(CustomViewPager) v.findViewById(R.id.hlv_timewarp_image_group),
				v.findViewById(R.id.view_timewarp_image_group_background),
				v.findViewById(R.id.view_timewarp_image_group_shadow));
	}

	@SuppressLint("NewApi") private void initBackgroundShadow() {
		if (mDrawable == null) {
			mDrawable = new ShapeDrawable();
		}
		// RoundRectShape reads eight radii as x/y pairs for the top-left, top-right, bottom-right
		// and bottom-left corners. The four zeros keep the top corners square, and
		// padding_btw_drawable rounds only the bottom two. The null inset and inner arrays make
		// the shape a solid fill.
		float[] outerR = new float[] { 0, 0, 0, 0,
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable) };
		mDrawable.setShape(new RoundRectShape(outerR, null, null));
		mDrawable.getPaint().setColor(mBackgroundLine.getContext().getResources().getColor(R.color.snap_underline_image));

		// View.setBackground exists only from API 16, so older devices use setBackgroundDrawable;
		// the NewApi suppression covers this branch.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mBackgroundLine.setBackground(mDrawable);
		}
		else {
			mBackgroundLine.setBackgroundDrawable(mDrawable);
		}
	}

	@Override
	public void clear() {
		// A recycled holder could still show the previous row's text or stay hidden, so both the
		// text and the visibility are reset.
		mTimeLocTxt.setText("");
		mTimeLocTxt.setVisibility(View.VISIBLE);
	}
}
