/*
 * Wraps a horizontal scroll view so that one registered callback hears about every scroll change.
 * The view holds a single listener, and each setScrollChangedListener call replaces it. The
 * listener is called with no arguments after the base class has handled the change, so a receiver
 * must read the scroll offset itself.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scrollview that notifies a listener whenever its scroll position changes.
 */
public class HorScrollViewWithlistener extends HorizontalScrollView {
	ScrollChangeListener mhaandler;

	public HorScrollViewWithlistener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorScrollViewWithlistener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorScrollViewWithlistener(Context context) {
		super(context);
	}

	public void setScrollChangedListener(ScrollChangeListener listener) {
		mhaandler = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A null listener skips the notification, so passing null is how the callback is cleared.
		if (mhaandler != null) {
			mhaandler.onScrollChanged();
		}
	}

	public interface ScrollChangeListener {
		public void onScrollChanged();
	}
}
