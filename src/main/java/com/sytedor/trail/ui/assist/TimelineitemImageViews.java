/*
 * Holds the views of one single-image timeline row. fromView looks up a time/location label, an
 * image view, a main container and a shadow view. The constructor first paints the shadow view
 * with a rounded-bottom background, then gives the label the light typeface if LoadFonts has an
 * instance. clear resets the label so the holder can be reused.
 */
package com.sytedor.trail.ui.assist;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.utils.LoadFonts;

public class TimelineitemImageViews extends ViewHolder {
	public final TextView mTimeLocTxt;
	public final ImageView mSingleImage;
	public final View mPrimaryAction;
	public final View mBackgroundLine;

	/**
	 * The holder owns this drawable, and each initShadowLine call replaces it with a new one.
	 */
	private ShapeDrawable mDrawable;

	private TimelineitemImageViews(View timeTxt, ImageView singleImage, View primary, View background) {
		mTimeLocTxt = (TextView) timeTxt;
		mSingleImage = singleImage;
		mPrimaryAction = primary;
		mBackgroundLine = background;
		initShadowLine();
		if (LoadFonts.getInstance() != null) {
			setTypeface();
		}

	}

	@SuppressLint("NewApi") private void initShadowLine() {
		mDrawable = new ShapeDrawable();
		// The radii are corner pairs in top-left, top-right, bottom-right, bottom-left order. The
		// first four zeros leave the top square, and the last four round the bottom corners by
		// padding_btw_drawable.
		float[] outerR = new float[] { 0, 0, 0, 0,
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
				mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable) };
		mDrawable.setShape(new RoundRectShape(outerR, null, null));
		mDrawable.getPaint().setColor(mBackgroundLine.getContext().getResources().getColor(R.color.snap_underline_image));
		// setBackground exists only from API 16; earlier versions fall back to
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mBackgroundLine.setBackground(mDrawable);
		}
		else {
			mBackgroundLine.setBackgroundDrawable(mDrawable);
		}
	}

	/**
	 * Called only after the constructor has checked that LoadFonts.getInstance() is non-null.
	 */
	private void setTypeface() {
		mTimeLocTxt.setTypeface(LoadFonts.getInstance().getLight());
	}

	public static TimelineitemImageViews fromView(View v) {
		return new TimelineitemImageViews(v.findViewById(R.id.txt_timewarp_image_child_time_loc),
				(ImageView) v.findViewById(R.id.img_timewarp_image_child_single), v.findViewById(R.id.lin_timewarp_image_child_main),
				v.findViewById(R.id.view_timewarp_image_child_shadow));
	}

	@Override
	public void clear() {
		// Clears the text and forces visibility back on, so a reused row does not keep another
		// row's state.
		mTimeLocTxt.setText("");
		mTimeLocTxt.setVisibility(View.VISIBLE);
	}
}
