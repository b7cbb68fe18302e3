/*
 * Fills the list from a fixed offset down to its bottom with a color before drawing the rows, so
 * the rows paint over it. init computes the offset once: the larger display side minus the header
 * bar height, scaled by one minus a ratio from TimelineAdapterBase. Because it uses the larger
 * side, the offset is the same in either orientation.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.TimelineAdapterBase;

/**
 * List view that paints a background block below a computed offset before drawing its rows.
 */
public class TrailListView extends ListView {

	public TrailListView(Context context) {
		super(context);
		init();

	}

	public TrailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	Paint mPaint;
	int mFakeHeight;

	public void init() {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.TimeLineBg));
		mFakeHeight = (int) ((1 - TimelineAdapterBase.WINDOW_HIEGHT_TO_SCREENHEIGHT) * (Math.max(getResources()
				.getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) - getResources()
				.getDimensionPixelSize(R.dimen.headbar_height)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, mFakeHeight, getWidth(), getHeight(), mPaint);
		super.onDraw(canvas);
	}
}
