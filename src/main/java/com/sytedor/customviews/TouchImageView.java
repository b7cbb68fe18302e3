package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its drawable and lets the user pinch-zoom (1 = fitted, up to 4) and pan
 * it. The listener hears the zoom on every scale step, on a single tap and when the finger lifts.
 */
public class TouchImageView extends ImageView {

	public interface TouchScaleListener {
		void onTouchEnd(float currentZoom);

		void onTap(float currentZoom);

		void onScale(float currentZoom);
	}

	private static final float MAX_ZOOM = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mZoom = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private TouchScaleListener mListener;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor())) / mZoom;
				mZoom *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				settle();
				if (mListener != null)
					mListener.onScale(mZoom);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				settle();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null)
					mListener.onTap(mZoom);
				return true;
			}
		});
	}

	public void setTouchScaleListener(TouchScaleListener listener) {
		mListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Centres the drawable at the largest size that fits, which is zoom 1. Waits until both the
	 * view and the drawable have a size.
	 */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the image centred on an axis where it is smaller than the view, and edge to edge where
	 * it is larger.
	 */
	private void settle() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// A zoomed image keeps the gesture for panning instead of the parent.
		getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null)
			mListener.onTouchEnd(mZoom);
		return true;
	}
}
