/*
 * Animates a view's scroll by stepping a Scroller on the view's message queue. smoothScrollTo
 * starts the scroll and posts this runnable, and run applies each offset and reposts itself until
 * the scroller finishes. At zero distance or on completion, message 0 goes to the given handler
 * after 100 ms. The Scroller is built once and reused, so interpolators passed on later calls are
 * ignored.
 */
package com.sytedor.trail.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SmoothScroller implements Runnable {
    View mScrollingView;
    Scroller mScroller;

    int dx = 0;
    int dy = 0;

    int scrollX = 0;
    int scrollY = 0;

    Handler mHandler;

    boolean isScrolling = false;

    Context mContext;

    public SmoothScroller(Context context) {

        this.mContext = context;

    }

    public void smoothScrollTo(int mScrollX, int mScrollY, int duration,
            View scrollingView, Handler mHandlerParam, Interpolator interpolator) {

        this.mScrollingView = scrollingView;

        scrollX = mScrollingView.getScrollX();
        scrollY = mScrollingView.getScrollY();

        dx = mScrollX - mScrollingView.getScrollX();
        dy = mScrollY - mScrollingView.getScrollY();

        // Already at the target, so only the completion message is sent and the stored handler is
        // not replaced.
        if (dx == 0 && dy == 0) {
            if (mHandlerParam != null)
                mHandlerParam.sendEmptyMessageDelayed(0, 100);

        } else {
            mHandler = mHandlerParam;
            isScrolling = true;

            if (mScroller == null) {

                if (interpolator == null) {

                    mScroller = new Scroller(this.mContext);
                } else {
                    mScroller = new Scroller(this.mContext, interpolator);
                }

            }

            mScroller.startScroll(scrollX, scrollY, dx, dy, duration);

            mScrollingView.post(this);
        }

    }

    @Override
    public void run() {

        if (mScrollingView != null) {

            if (mScroller.computeScrollOffset()) {

                mScrollingView.scrollTo(mScroller.getCurrX(),
                        mScroller.getCurrY());
                mScrollingView.postInvalidate();
                mScrollingView.post(this);
            } else {

                // The last scrollTo lands on the end position, since a finished scroller reports
                // its final coordinates.
                isScrolling = false;
                mScrollingView.scrollTo(mScroller.getCurrX(),
                        mScroller.getCurrY());
                mScrollingView.postInvalidate();

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(0, 100);
                }

            }

        }

    }

}
