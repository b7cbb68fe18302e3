package com.sytedor.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal pager over the adapter's views that snaps to whole pages. A tap reaches the
 * OnItemClickListener with this pager as the AdapterView. Pages are as wide as the pager less the
 * pager padding on each side, so the neighbours peek in; in image mode they take the full width.
 */
public class CustomViewPager extends AdapterView<ListAdapter> {

	public interface ImagePagerListener {
		/** A swipe or scrollPage moved to position. */
		void onPageScrolled(int position, CustomViewPager view);

		/** The pager came to rest on a new position. */
		void onPageChanged(int position, CustomViewPager view);
	}

	private ListAdapter mAdapter;
	private ImagePagerListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop, mMinFling;
	private VelocityTracker mVelocityTracker;
	private int mCurrent, mPageWidth, mPagerPadding;
	private boolean mImageMode, mFirstRun, mDragging, mSettling;
	private float mDownX, mDownY, mLastX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFling = (int) (400 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		populate();
	}

	/**
	 * Rebuilds one child per item, handing the old child at each position back as convertView.
	 */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
		}
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	/**
	 * Jumps to position without animation or listener calls.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mSettling = false;
		mCurrent = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrent * mPageWidth, 0);
	}

	public void setPagerPadding(int px) {
		mPagerPadding = px;
		requestLayout();
	}

	public void setImageMode(boolean imageMode) {
		mImageMode = imageMode;
		requestLayout();
	}

	/**
	 * With true, the next layout that has more than one page plays a short swipe hint.
	 */
	public void setFirstRun(boolean firstRun) {
		mFirstRun = firstRun;
	}

	public void setImagPagerListener(ImagePagerListener listener) {
		mListener = listener;
	}

	/**
	 * True on the first page at rest, where a swipe to the right belongs to the parent.
	 */
	public boolean isParentScrollable() {
		return mCurrent == 0 && getScrollX() <= 0;
	}

	/**
	 * Moves on one page, from the last back to the first.
	 */
	public void scrollPage() {
		if (getChildCount() > 1)
			snapTo((mCurrent + 1) % getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mPageWidth = width - (mImageMode ? 0 : 2 * mPagerPadding);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mPageWidth, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
					child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = mImageMode ? 0 : mPagerPadding;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left + i * mPageWidth, getPaddingTop(), left + (i + 1) * mPageWidth, getPaddingTop() + child.getMeasuredHeight());
		}
		if (!mDragging && mScroller.isFinished())
			scrollTo(mCurrent * mPageWidth, 0);
		if (mFirstRun && getChildCount() > 1) {
			mFirstRun = false;
			mScroller.startScroll(getScrollX(), 0, mPageWidth / 4, 0, 600);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mDragging)
						snapTo(mCurrent);
				}
			}, 700);
			invalidate();
		}
	}

	private void snapTo(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		if (page != mCurrent) {
			mCurrent = page;
			mSettling = true;
			if (mListener != null)
				mListener.onPageScrolled(page, this);
		}
		mScroller.startScroll(getScrollX(), 0, page * mPageWidth - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mSettling) {
			mSettling = false;
			if (mListener != null)
				mListener.onPageChanged(mCurrent, this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	/**
	 * A drag starts once the finger moves further sideways than down, past the touch slop; a swipe
	 * right on the first page is left to the parent.
	 */
	private void startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mDragging || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY) || (dx > 0 && isParentScrollable()))
			return;
		mDragging = true;
		mLastX = ev.getX();
		mScroller.forceFinished(true);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			if (mDragging) {
				int max = Math.max(0, (getChildCount() - 1) * mPageWidth);
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - ev.getX())), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				snapTo(velocity < -mMinFling ? mCurrent + 1 : velocity > mMinFling ? mCurrent - 1 : nearestPage());
			} else if (Math.abs(ev.getX() - mDownX) < mTouchSlop) {
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight())
						performItemClick(child, i, mAdapter.getItemId(i));
				}
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				snapTo(nearestPage());
			mDragging = false;
			break;
		}
		return true;
	}

	private int nearestPage() {
		return mPageWidth == 0 ? mCurrent : Math.round((float) getScrollX() / mPageWidth);
	}
}
