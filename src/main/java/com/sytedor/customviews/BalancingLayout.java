package com.sytedor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them into a new row when the width runs out. The
 * measured height covers every row, so it can sit inside a ScrollView.
 */
public class BalancingLayout extends ViewGroup {

	private int mWidest;

	public BalancingLayout(Context context) {
		super(context);
	}

	public BalancingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = flow(limit, false);
		setMeasuredDimension(resolveSize(mWidest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the visible children in rows no wider than limit, placing them when layout is set.
	 * Returns the height of all rows; mWidest gets the widest row.
	 */
	private int flow(int limit, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		mWidest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > limit) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			if (layout)
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w;
			mWidest = Math.max(mWidest, x);
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
