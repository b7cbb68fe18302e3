/*
 * Draws a 24-hour time strip that must sit in a RelativeLayout whose parent is a
 * HorScrollViewWithlistener. The strip is as wide as the screen plus 24 hour slots, so scrolling
 * moves the hours under a fixed center line. Measuring finds the scroll parent, subscribes to its
 * scroll changes to trigger redraws, and sizes everything from the layout height and the screen
 * width. Each draw places the thumb and the previous/next day zones from the scroll offset, paints
 * hour labels and minute dots, and reports the hour under the center line when it changes. Taps
 * report a day step or select an hour.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytedor.trail.R;
import com.sytedor.trail.utils.L;
import com.sytedor.trail.utils.LoadFonts;

import java.util.ArrayList;

/**
 * This is timebar drawable timebar. it consists of these components
 * 1. Thumb
 * 2. event marker
 * 3. previus date indicator
 * 4. next date indicator
 * 5. red line
 */
public class Timebar extends View {
	/**
	 * Set during measure and read by both draw methods, so a measure pass must run before the
	 * first draw.
	 */
	HorScrollViewWithlistener mParent;
	BitmapDrawable mThumb, mNextDate, mPreviousDate, mDot;
	Paint mBgPaint, mHourPaint, mAmPmPaint, mRedLinePaint, mScalePaint;
	Rect mThumbRect = new Rect(), mPrevRect = new Rect(), mNextRect = new Rect(), mBoundsRect = new Rect();
	PaddingListener mPaddingListener;
	Listener mListener;

	public static String TAG = "Timebar";

	@Deprecated
	HorScrollViewWithlistener.ScrollChangeListener mInvalidate = new HorScrollViewWithlistener.ScrollChangeListener() {

		@Override
		public void onScrollChanged() {
			invalidate();
		}
	};
	/**
	 * 25 labels: entries 0 and 24 are both "12", so the strip runs from midnight to midnight, with
	 * noon at entry 12.
	 */
	final String[] TIMEARRAY = { "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "1", "2", "3",
			"4", "5", "6", "7", "8", "9", "10", "11", "12" };
	static final String AM = "AM", PM = "PM";
	/**
	 * Touch state: 2 after a down, 5 after a move that follows a down, and reset to 0 on an up in
	 * any other state.
	 */
	public int SWIPE_FLAG = 0;
	float mHourYPoint;
	/**
	 * mOldH starts at -1 so the first computed hour is always reported; mHOUR is recomputed from
	 * the scroll offset on every draw.
	 */
	int where = 0, mOldH = -1, mHOUR = 0;
	int mPADDING, mDOT_MARGINBOTTOM;
	float mHOURWIDTH = 0, mDOTSIZE, mHALFSCREENWIDTH = 0, mSCREENWIDTH = 0, mHEIGHT = 0;
	/**
	 * One list of minute values per hour; onDraw reads entries 0 to 23, so a non-null map needs at
	 * least 24 lists.
	 */
	ArrayList<ArrayList<Integer>> mHourMap;
	ArrayList<Integer> mHourCache;
	/**
	 * Side length of the last scaled thumb bitmap; -1 forces scaling on the first draw.
	 */
	int mCacheSize = -1;

	public Timebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables(context);
		initPaint();
	}

	public Timebar(Context context) {
		this(context, null);
	}

	public Timebar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	private void initDrawables(Context context) {
		mThumb = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_timebar_thumb);
		mThumb.setGravity(Gravity.CENTER);
		mNextDate = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_timebar_nextday);
		mNextDate.setGravity(Gravity.CENTER);
		mPreviousDate = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_timebar_previousday);
		mPreviousDate.setGravity(Gravity.CENTER);
		mDot = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_timebar_reddot);
	}

	private void initPaint() {
		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.TrailBlack_transclusent));

		mHourPaint = new Paint();
		mHourPaint.setColor(Color.WHITE);
		mHourPaint.setAntiAlias(true);
		mHourPaint.setTextAlign(Align.LEFT);

		mAmPmPaint = new Paint();
		mAmPmPaint.setColor(Color.WHITE);
		mAmPmPaint.setAntiAlias(true);
		mAmPmPaint.setTextAlign(Align.LEFT);

		mRedLinePaint = new Paint();
		mRedLinePaint.setColor(Color.RED);
		mRedLinePaint.setStrokeWidth(4);
		// Must follow setColor, because setting an opaque color resets the alpha.
		mRedLinePaint.setAlpha(200); // about 80% opacity
		mRedLinePaint.setAntiAlias(true);

		mScalePaint = new Paint();
		mScalePaint.setColor(Color.GRAY);
		mScalePaint.setStrokeWidth(4);
		mScalePaint.setAlpha(125); // about 50% opacity
		mScalePaint.setAntiAlias(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event so the gesture keeps arriving after the down.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SWIPE_FLAG = 2;
			break;
		case MotionEvent.ACTION_UP:
			// Both the tap state and the swipe state end in onTap, so a drag is handled as a tap
			// where it is released.
			if (SWIPE_FLAG == 5 || SWIPE_FLAG == 2) { // swipe and tap action
				onTap(event);
			} else
				SWIPE_FLAG = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (SWIPE_FLAG == 2)
				SWIPE_FLAG = 5;
			break;
		}
		return true;
	}

	private void onTap(MotionEvent event) {
		L.d(TAG, "x: " + event.getX());
		float x = event.getX();
		// Hour slot i is centered at half the screen plus i slot widths, so this zone lies left of
		// slot 0.
		if (x < mHALFSCREENWIDTH - mHOURWIDTH / 2) { // left hand space
			if (mListener != null) {
				mListener.onTap(-1);
			}
			L.d(TAG, "left click ");

		} else if (x > getWidth() - mHALFSCREENWIDTH + mHOURWIDTH / 2) { // righthand
			// space
			if (mListener != null) {
				mListener.onTap(+1);
			}
			L.d(TAG, "right click ");
		} else { // center selection
			((HorScrollViewWithlistener) (((RelativeLayout) getParent()).getParent())).smoothScrollTo(
					(int) (x - mHALFSCREENWIDTH), 0);
			if (mListener != null) {
				// The hour is a truncated division. Example: slot 100 and half screen 540 with x
				// 790 gives 2.5, which becomes hour 2.
				mListener.onSelected((int) ((event.getX() - mHALFSCREENWIDTH) / mHOURWIDTH), true);
			}
			L.d(TAG, "you taped " + (int) ((event.getX() - mHALFSCREENWIDTH) / mHOURWIDTH));
		}
	}

	/**
	 * Keeps the given map as is and redraws with it.
	 */
	public void setData(ArrayList<ArrayList<Integer>> hourMap) {
		mHourMap = hourMap;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height comes from the layout params rather than the spec, so they must hold a pixel
		// height.
		recalculateValues(measuredWidth, getLayoutParams().height);

		// The screen-width margin, half on each side, lets both label 0 and label 24 reach the
		// center line.
		int w = (int) (mSCREENWIDTH + (mHOURWIDTH * 24));
		int h = getLayoutParams().height;
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initonDraw();
		// Background band inset by mPADDING at the top and bottom.
		canvas.drawRect(0, mPADDING, getWidth(), (int) (mHEIGHT - mPADDING), mBgPaint);
		// The line sits at the middle of the screen-width window currently scrolled into view.
		canvas.drawLine(mParent.getScrollX() + mHALFSCREENWIDTH, 0, mParent.getScrollX() + mHALFSCREENWIDTH, mHEIGHT,
				mRedLinePaint);
		mThumb.draw(canvas);
		for (int i = 0; i < 25; i++) {
			xpos = (i * mHOURWIDTH) + mHALFSCREENWIDTH;

			hourLength = mHourPaint.measureText(TIMEARRAY[i]);
			// Half the combined width of the number and its suffix, so the pair is centered on the
			// slot; entries 12 to 23 are PM, the rest AM.
			offset = (hourLength + mAmPmPaint.measureText((i > 11 && i < 24) ? PM : AM)) / 2;
			canvas.drawText(TIMEARRAY[i], xpos - offset, mHourYPoint, mHourPaint);
			canvas.drawText((i > 11 && i < 24) ? PM : AM, xpos - offset + hourLength, mHourYPoint, mAmPmPaint);
			if (mHourMap != null && i < 24) {
				mHourCache = mHourMap.get(i);
				if (mHourCache.size() != 0) {
					for (int j = 0; j < mHourCache.size(); j++) { // draw points
						minute = mHourCache.get(j);
						// Example: slot 120 wide with minute 30 gives an offset of 60.
						dotXoffest = (int) (minute * (mHOURWIDTH / 60)); // convert
																			// minute
																			// to
																			// distance
						varx = mHOURWIDTH - dotXoffest;
						// When the dot would overhang the slot's end, it is pulled left by the
						// overhang distance. Example: slot 120 and minute 59 give offset 118 and
						// varx 2, so the offset becomes 116.
						if (varx < mDOTSIZE) {
							dotXoffest = (int) (dotXoffest - (varx)); // if it
																		// comes
																		// near
																		// to
																		// right
						}
						mDot.setBounds((int) (xpos + dotXoffest),
								(int) (mHEIGHT - mDOTSIZE - mDOT_MARGINBOTTOM), (int) (xpos + dotXoffest + mDOTSIZE),
								(int) mHEIGHT - mDOT_MARGINBOTTOM);
						mDot.draw(canvas);
					}
				}
			}
		}

		mPreviousDate.draw(canvas);
		mNextDate.draw(canvas);

		// Hours are reported only while the scroll is short of the full range, only when the hour
		// changed, and only below 24.
		if (mParent.getScrollX() < (getWidth() - (mHALFSCREENWIDTH * 2))) {
			if (mListener != null && mOldH != mHOUR && mHOUR < 24) {
				mOldH = mHOUR;
				mListener.onSelected(mHOUR, false);
			}
		}
	}

	/**
	 * Scratch values reused by each iteration of the onDraw loop.
	 */
	float xpos, hourLength, offset, varx;
	int dotXoffest, minute;

	private void recalculateValues(int width, int height) {
		// The grandparent must be a HorScrollViewWithlistener; each measure reinstalls the redraw
		// listener on it.
		mParent = (HorScrollViewWithlistener) getParent().getParent();
		mParent.setScrollChangedListener(mInvalidate);

		mHEIGHT = height;

		mSCREENWIDTH = getContext().getResources().getDisplayMetrics().widthPixels;
		mHALFSCREENWIDTH = mSCREENWIDTH / 2;

		// Example: height 100 gives padding 12 and a dot margin of 4.
		mPADDING = (int) (mHEIGHT * .12);
		mDOT_MARGINBOTTOM = mPADDING / 3;

		if (mPaddingListener != null) {
			mPaddingListener.onPaddingFound(mPADDING);
		}

		if (LoadFonts.getInstance() != null) {
			mHourPaint.setTypeface(LoadFonts.getInstance().getRegular());
			mAmPmPaint.setTypeface(LoadFonts.getInstance().getRegular());
		}

		float hourSize = (float) (mHEIGHT * .50);
		mHourPaint.setTextSize(hourSize);
		mAmPmPaint.setTextSize((float) (mHEIGHT * .15));

		mHourPaint.getTextBounds(" 12", 0, " 12".length(), mBoundsRect);
		// Centers the glyph box vertically. Example: height 100 with bounds top -36 and bottom 0
		// gives y 68.
		mHourYPoint = (mHEIGHT - mBoundsRect.bottom - mBoundsRect.top) / 2;

		// One slot fits " 12AM", the widest label plus a leading space.
		mHOURWIDTH = mHourPaint.measureText(" 12") + mAmPmPaint.measureText(AM);
		mDOTSIZE = mHOURWIDTH / 7;
	}

	private void initonDraw() {

		mThumbRect.left = (int) (mParent.getScrollX() + mHALFSCREENWIDTH - (mHOURWIDTH / 2));
		mThumbRect.top = 0;
		mThumbRect.right = (int) (mParent.getScrollX() + mHALFSCREENWIDTH + (mHOURWIDTH / 2));
		mThumbRect.bottom = (int) (mHEIGHT);

		// The thumb bitmap is scaled to a square of the box's smaller side, and only rescaled when
		// that size changes.
		int size = Math.min(mThumbRect.bottom - mThumbRect.top, mThumbRect.right - mThumbRect.left);
		if (mCacheSize != size) {
			mCacheSize = size;
			mThumb = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
					((BitmapDrawable) getResources().getDrawable(R.drawable.ic_timebar_thumb)).getBitmap(), size, size,
					true));
			mThumb.setGravity(Gravity.CENTER);
		}

		mThumb.setBounds(mThumbRect);

		mPrevRect.left = 0;
		mPrevRect.top = 0;
		// Matches the left tap zone in onTap.
		mPrevRect.right = (int) (mHALFSCREENWIDTH - (mHOURWIDTH / 2));
		mPrevRect.bottom = (int) (mHEIGHT);
		mPreviousDate.setBounds(mPrevRect);

		// Matches the right tap zone in onTap.
		mNextRect.left = (int) ((getWidth() - mHALFSCREENWIDTH + (mHOURWIDTH / 2)));
		mNextRect.top = 0;
		mNextRect.right = getWidth();
		mNextRect.bottom = (int) (mHEIGHT);
		mNextDate.setBounds(mNextRect);

		// Scrolling by i slots centers hour i. Example: slot 100 and scroll 250 give hour 2.
		mHOUR = (int) (mParent.getScrollX() / mHOURWIDTH);

		// A full scroll of 24 slots would give 24, which is past the last entry of the hour map.
		if (mHOUR == 24)
			mHOUR = 23; // clamp to the last hour of the day

	}

	public void setPaddingListener(PaddingListener paddingListener) {
		mPaddingListener = paddingListener;
	}

	/**
	 * onSelected gets true for taps and false for scroll-driven changes; onTap gets -1 or +1.
	 */
	public interface Listener {
		void onSelected(int hour, boolean userSelected);

		void onTap(int where);
	}

	public interface PaddingListener {
		void onPaddingFound(int padding);
	}

}
