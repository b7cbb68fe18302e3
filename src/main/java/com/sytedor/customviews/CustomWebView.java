/*
 * A WebView that asks a listener to change its layout mode based on how the user moves through the
 * page. Touches go through a gesture detector, and two flings in a row that do not go upward
 * request MAKEWRAPCONTENT. Scrolling far enough into tall content requests MAKEFILLPARENT once.
 * The mMakeFillParent flag then blocks both requests until the page is scrolled back to the top.
 */
package com.sytedor.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	
	private static final boolean DEBUG = false;
	public static final int MAKEWRAPCONTENT=0, MAKEFILLPARENT= 1;
	private OnRefreshListener mOnRefreshListener; 
	boolean mMakeFillParent=false;

	int mCount =0;
	public CustomWebView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, OnGestureListener);
	}
	
	public CustomWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		gestureDetector = new GestureDetector(context, OnGestureListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt){
		// The overridden gesture callbacks return false, so the WebView's own touch handling still
		// runs.
		return gestureDetector.onTouchEvent(evt) || super.onTouchEvent(evt);
		
	}
	
	/**
	 * <p>Interface definition for a callback to be invoked when refresh has been done. 
	 */
	    public interface OnRefreshListener{
	    	/**
	    	 * 
	    	 * @param mode MAKEWRAPCONTENT or MAKEFILLPARENT
	    	 */
	    	void onRefresh(int mode);
	    	
	    }
	    
	    /**
	     * Register a callback to be invoked when refresh has been done.
	     * @param onRefreshListener
	     */
	    public void setOnRefreshListener(OnRefreshListener onRefreshListener){
	    	mOnRefreshListener= onRefreshListener;
	    }
	        
	    /** 
	     * This is an inner class for detecting gestures on the View. 
	     */
		GestureDetector.SimpleOnGestureListener OnGestureListener = 
			new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// An upward fling resets the count. A listener call therefore needs two flings in
				// a row that are not upward. A third one raises mCount to 3 and calls nothing
				// until the count is reset.
				if(e1.getRawY()>e2.getRawY()){
					mCount = 0;
				}
				else{
					if(!mMakeFillParent)
					{
						mCount++;
						if(mCount==2 && mOnRefreshListener!=null)
							mOnRefreshListener.onRefresh(MAKEWRAPCONTENT);
					}
				}
				return false;
			}
		};

		
		//This is a GestureDetector.
		GestureDetector gestureDetector;
		@Override
		@SuppressLint("NewApi")
		protected void onScrollChanged(int l, int t, int oldl, int oldt) 
		{
			// getScale gives the page zoom on every release.
			float webViewScale = getScale();
			// Scales the content height into on-screen pixels; content 1000 at scale 1.5 gives
			// 1500.
			int contentHeight = (int) Math.floor(getContentHeight() * webViewScale);
			try{
				if(!mMakeFillParent && contentHeight > 0.6 * getHeight() && mOnRefreshListener!=null){
					// && binds tighter than ||. With a height of 800 and content of 1500, both
					// tests pass: the first needs scrollY over 750, the second scrollY over 375,
					// so the second fires first.
					if(contentHeight > getHeight() && (getScrollY() > (contentHeight / 2))
							|| contentHeight > getHeight() + (0.5 * getHeight()) && getScrollY() > (contentHeight / 4)){
						mOnRefreshListener.onRefresh(MAKEFILLPARENT);
						mMakeFillParent=true;
					}
				}
				else{
					// Clears the latch only when the view is back at the top and the vertical
					// offset actually changed.
					if(getScrollY() ==0 && t!=oldt)
					mMakeFillParent=false;
				}
			}
			catch(Exception e){
				
			}
		    super.onScrollChanged(l, t, oldl, oldt);
		}
}
