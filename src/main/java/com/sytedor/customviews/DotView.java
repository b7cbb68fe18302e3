/*
 * Draws a single row of square dots, one per color resource id in mDotColors. The row starts with
 * three default colors. setData adds the color for each snap type not already shown, and clear
 * empties the row. onMeasure sizes the view from the dot count and mDotSize, and onDraw resolves
 * each id into a color when painting.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.TimelineAdapter;

import java.util.ArrayList;

public class DotView extends View {
	Paint mDotPaint;
	int mDotSize = 10;
	int mGAP_BTW_DOTS = 0;
	// color resource ids of the dots
	ArrayList<Integer> mDotColors = new ArrayList<Integer>(7);

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public DotView(Context context) {
		this(context, null);
	}

	public DotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initPaint() {
		mDotPaint = new Paint();
		mDotPaint.setColor(0xffff0000);
		mDotPaint.setStrokeWidth(4.0f);
		mDotPaint.setAlpha(200);
		mDotPaint.setAntiAlias(true);
		mDotColors.add(R.color.snap_underline_activity);
		mDotColors.add(R.color.snap_underline_call);
		mDotColors.add(R.color.snap_underline_sms);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three dots of size 10 with no gap give a width of 30; a gap of 2 gives 34.
		int measuredWidth = (mDotSize * mDotColors.size())
				+ (mGAP_BTW_DOTS * (mDotColors.size() - 1));
		setMeasuredDimension(measuredWidth, mDotSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mDotColors.size(); i++) {
			mDotPaint.setColor(getResources().getColor(mDotColors.get(i)));
			// Each dot is offset by i times mDotSize plus one gap; with size 10 and gap 0, dot 2
			// spans 20 to 30.
			canvas.drawRect(i * (mDotSize) + mGAP_BTW_DOTS, 0, i * (mDotSize)
					+ mGAP_BTW_DOTS + mDotSize, mDotSize, mDotPaint);
		}
		super.onDraw(canvas);
	}

	public void clear() {
		mDotColors.clear();
		invalidate();
	}

	public void setData(ArrayList<WrapperBase> mSnaps) {
		for (int i = 0; i < mSnaps.size(); i++) {
			// The contains check keeps each color once. Existing entries, including the defaults,
			// stay, so call clear first to replace the set.
			if(!mDotColors.contains(TimelineAdapter
				.getColorResId(mSnaps.get(i).getType())))
			mDotColors.add(TimelineAdapter
					.getColorResId(mSnaps.get(i).getType()));
		}
		// Requests a new layout because adding colors changes the measured width.
		requestLayout();
	}

	public void setDotSize(int size) {
		mDotSize = size;
		invalidate();
	}

}
