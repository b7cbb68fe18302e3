package com.sytedor.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.sytedor.trail.R;
import com.sytedor.trail.utils.TrailUtils;

import java.util.ArrayList;

/**
 * Draws a dial with hour and minute hands that turn about the view centre. Hands animate toward a
 * set time a step per frame. The dial turns while loading and swings while in alarm mode. A filled
 * circle grows with the pull amount.
 */
public class CustomClock extends View {
	 	
	 	/*Clock Loading states*/
	 	private ArrayList<Long> mTimeStampQ;
	 	int availableWidth;
	    int availableHeight;
	    boolean mFlag = false;
	    int mAlpha = 255;
	    private OnRefreshListener mOnRefreshListener;
	    private long mLoadingTs = -1;
	    private float mWaitCount = 0;
	    private float[] mHourRotater; 
	    private float[] mMinRotater;
	    private boolean mFillCircle=true;
	    
	    //Current amount of currently angle rotated.
	    private float mHourMove = 0, mHourRotateDegree=0.5f;
	    private float mMinMove = 0, mMinRotateDegree = 6.0f;
	    
	    //Overall Movement
	    private float mClockMove = 0;
	    private float mDialRotate = 6.0f;
	    
	    /*Degree Values to rotate*/
	    private float mHourDeg =0;
	    private float mMinDeg =0;
	
	    private float mCount = 0;
	    boolean mIsACW;

	    
	    /*old alarm values*/
	    private float mHour =0;
	    private float mMinutes=0;
	    private float mMinOld=0;
	    private float mHourOld=0;

	    // These apply to the image which was interpreted as the dial
	    private Drawable mClock;
	    private Drawable mClockLoad;
	    private Drawable mCurrentClock;
	    private Drawable mHourHand;

	    private int mDialWidth;

	    private int mDialHeight;

	    private boolean mChanged;

	    // holds the current time
	    private Time mTime;
	    private Drawable mMinuteHand;
	    MediaPlayer mMediaPlayer;
	    private static final boolean DEBUG = false;
	    
	    private Paint mPaint;
	    private float mFillValue = 0;
	    private boolean mPulled =false;
	    Context mContext;
	    
	    public CustomClock(Context context) {
	        this(context, null);
	    }

	    public CustomClock(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }
	    
	    public CustomClock(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        mContext = context;
	        Resources r = context.getResources();
	        
	        TypedArray a = context.obtainStyledAttributes(
	                attrs, R.styleable.CustomClock, defStyle, 0);

	        // Attribute indices within R.styleable.CustomClock
	        mClock = a.getDrawable(2);
	        if (mClock == null) {
	            mClock = r.getDrawable(R.drawable.ic_clock_bg);
	        }

	        mHourHand = a.getDrawable(1);
	        if (mHourHand == null) {
	            mHourHand = r.getDrawable(R.drawable.ic_clock_hour);
	        }

	        mMinuteHand = a.getDrawable(0);
	        if (mMinuteHand == null) {
	            mMinuteHand = r.getDrawable(R.drawable.ic_clock_minute);
	        }
	        
	        mClockLoad = a.getDrawable(3);
	        if(mClockLoad == null){
	        	mClockLoad = mClock;
	        }

	        a.recycle();

	        init();
	    }

	    private void init() {

	        mTime = new Time();

	        // dial dimensions
	        mDialWidth = mClock.getIntrinsicWidth();
	        mDialHeight = mClock.getIntrinsicHeight();
	        
	        mIsACW = false;
	        
	        mTimeStampQ = new ArrayList<Long>();   
	        
	        // Both tables are indexed by the hour distance to travel, capped at 6. Each minute
	        // step is 12 times the hour step, so the hands keep a real clock's ratio: 0.5 degrees
	        // of hour per 6 of minute, 3.0 per 36.
	        mHourRotater= new float[]{ 0.5f, 0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f};
	        mMinRotater = new float[]{ 6.0f, 6.0f, 12.0f, 18.0f,  24.0f, 30.0f, 36.0f};
	        
	        mCurrentClock = mClock;
	        
	        mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setColor(Color.rgb(mR, mG, mB));
	        mPaint.setStyle(Paint.Style.FILL);
	        mPaint.setDither(true);	    
	        
	        // In the layout editor no player is created, so mMediaPlayer stays null there.
	        if(!isInEditMode())
	        	mMediaPlayer = MediaPlayer.create(getContext(),R.raw.pulltorefresh);
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	        // We need to make sure our desired dimensions "fit" within our allotted area. We do this
	        // using the limitations provided by the framework in the MeasureSpec. For example,
	        // in the "EXACTLY" case, we know that we have an exact dimension for our
	        // dimension, if we are in the "UPTO" case, we have a maximum possible
	        // dimension that we are allowed to use.

	        // These are the desired dimensions for our view.
	        final int desiredWidth = mDialWidth;
	        final int desiredHeight = mDialHeight;

	        // Our calculated dimensions. These should be UPTO the given dimensions.
	        // Remember, since we have the same width and height, we need to only be
	        // consistent in scaling so we use the scale to expand the drawable. We will
	        // constraint ourselves by the smaller of the two given bounds.
	        // This is where the actual resize occurs.
	        float widthScale = 1.0f;
	        float heightScale = 1.0f;
	        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < desiredWidth) {
	            widthScale = widthSize / (float) desiredWidth;
	        }

	        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < desiredHeight) {
	            heightScale = heightSize / (float) desiredHeight;
	        }

	        // One scale on both axes keeps the dial's shape. For example, a 200x200 dial given at
	        // most 100 wide and 150 tall gives scales 0.5 and 0.75, so it measures 100x100.
	        final float actualScale = Math.min(widthScale, heightScale);
	        setMeasuredDimension(resolveSize((int) (desiredWidth * actualScale), widthMeasureSpec),
	                resolveSize((int) (desiredHeight * actualScale), heightMeasureSpec));
	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	        mChanged = true;
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);

	        boolean changed = mChanged;
	        if (changed) {
	            // we need to see if we have to rescale because the available area changed
	            availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
	            availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();       
	      
	            mChanged = false;
	        }
	        
	        // center of the view
	        int w = getWidth() / 2;
	        int h = getHeight() / 2;
	        
	        int dialWidth = mCurrentClock.getIntrinsicWidth();
	        int dialHeight = mCurrentClock.getIntrinsicHeight();
	        
            // The canvas is only ever shrunk to fit, never enlarged.
            if (availableWidth < dialWidth || availableHeight < dialHeight) {
                float scale = Math.min(availableWidth / (float) dialWidth,
                        availableHeight / (float) dialHeight);
                canvas.save();
                canvas.scale(scale, scale, w, h);
            }	        
	       
	        // Bounds are recomputed only after a size change or a dial swap. They centre the
	        // intrinsic size on the view centre, and any fitting is done by the canvas scale.
	        if(changed){
	        	mCurrentClock.setBounds(w - (dialWidth/2), h - (dialHeight/2), w + (dialWidth/2), h + (dialHeight/2)); 
	        }
	        
            canvas.save();
            canvas.rotate(mClockMove, w , h);
	        mCurrentClock.draw(canvas);
            canvas.restore();
            
	        boolean redraw = false;
	        // Angles are normalised before getTimeValues reads them, so mHourMove/30 yields an
	        // hour in 0..11.
	        if(mTimeChanged){
		    	checkBounds();
		    	getTimeValues();
		    }
	        // draw the hour hand
            canvas.save();
            canvas.rotate(mHourMove, w , h);
            final Drawable hourHand = mHourHand;
            if (changed) {
                dialWidth = hourHand.getIntrinsicWidth();
                dialHeight = hourHand.getIntrinsicHeight();
                hourHand.setBounds(w - (dialWidth/2), h - (dialHeight/2), w + (dialWidth/2), h + (dialHeight/2)); 
            }
            hourHand.draw(canvas);
            canvas.restore();
            
            //draw the min hand
            canvas.save();
            canvas.rotate(mMinMove, w , h);
            final Drawable minuteHand = mMinuteHand;
            if (changed) {
                dialWidth = minuteHand.getIntrinsicWidth();
                dialHeight = minuteHand.getIntrinsicHeight();
                minuteHand.setBounds(w - (dialWidth/2), h - (dialHeight/2), w + (dialWidth/2), h + (dialHeight/2)); 
            }
            minuteHand.draw(canvas);
            canvas.restore();
            
            
            /*
             * This is where the Min and hour are rotated with move*/
            if(!mIsACW){                
            	if(mHourMove+mHourRotateDegree<=mHourDeg){           		
            		if(mHourMove<= mHourDeg){
            			mHourMove+= mHourRotateDegree;
            			if(mSimpleMode){
            				if(checkBound(mMinMove)!=mMinDeg)
            					mMinMove+=mMinRotateDegree;
            			}else
            				mMinMove+=mMinRotateDegree;
            		}
            		redraw = true;
            	}
            	else if(mSimpleMode && (checkBound(mMinMove)!=mMinDeg)){
            		mMinMove+=mMinRotateDegree;
            		redraw = true;
            	}
            	else{
            		// Resetting to -1 marks the trip as finished, which lets getTimeValues accept
            		// the next queued timestamp.
            		mLoadingTs = -1;
            		
            		if(mTimeStampQ.size()>0)
            			redraw = true;
            	}
            }
            else{
            	if(mHourMove-mHourRotateDegree>=mHourDeg){           		
            		
            		if(mHourMove>= mHourDeg){
		                mHourMove-=mHourRotateDegree;
		                if(mSimpleMode){
		                	if(checkBound(mMinMove)!=mMinDeg)
		                		mMinMove-=mMinRotateDegree;
		                }
		                else
		                	mMinMove-=mMinRotateDegree;
            		}
		            redraw =true;
            	}
            	else if(mSimpleMode && (checkBound(mMinMove)!=mMinDeg)){
            		mMinMove-=mMinRotateDegree;
            		redraw = true;
            	}
            	else{
            		mLoadingTs = -1;
            		
            		if(mTimeStampQ.size()>0)
            			redraw = true;
            	}
            }
            
            // Outside alarm mode the dial angle is kept in [0, 360). During the alarm it must stay
            // signed, because it swings between -30 and 30.
            if(!mOnAlarm)
            	checkFrameBounds();
            
            /*Clock on Alarm :: Rotate from -30 to 30 clockwise n 4 times / n clockwise*/
            if(mOnAlarm){
            	if(mNotify){
            		// The sound starts once, at the first swing end (mCount 1), and not in silent
            		// mode.
            		if(mCount==1){
            			mNotify=false;
            			if(!TrailUtils.isSilentMode(mContext))
            				mMediaPlayer.start();
            		}
            	}
            	
            	// The swing steps 6 degrees from 0, so it lands exactly on plus or minus 30 and
            	// the equality tests below match. Any angle outside that range restarts the swing
            	// from 0.
            	if(mClockMove>30 || mClockMove<-30)
            	{
            		mClockMove=0;
            		mDialRotate =6.0f;
            	}
            	redraw =true;
            	
            	// After more than three swing ends, with the dial back at 0, the view idles 15
            	// frames and then resets mCount so the swings repeat. When mAlarmOnce is set,
            	// loading starts on the first idle frame instead.
            	if(mCount>3 && mClockMove == 0 && mWaitCount<15){
            		mWaitCount++;
            		
            		if(mWaitCount==15)
            			mCount=0;
            		
            		if(mAlarmOnce){
            			mAlarmOnce=false;
            			mOnAlarm=false;
            			startLoading();
            		}
            	}
            	else{
            		mWaitCount=0;
            		
                	if(mClockMove==-30){
                		mDialRotate=6.0f;
                		mCount++;                		
                	}          		
                	else if(mClockMove==30){
                		mDialRotate=-6.0f;
                		mCount++;
                	}
                	mClockMove+=mDialRotate;	                	
            	}
            }
            
            else if(!mIsLoading && mClockMove !=0){
            	redraw = true;
            	mClockMove=0;
            }            
            
            /*Clock Animation*/
            if(!mOnAlarm &&mIsLoading){
            	redraw = true;        	
	            if(mIsLoadACW){
	            	mClockMove-=6.0f;
	            }
	            else{
	            	mClockMove+=6.0f;	            	
	            }	        	        
			}
	        else if(!mOnAlarm){
	        	// After loading stops, the dial keeps turning 6 degrees a frame until it wraps to
	        	// 0. Only then is the normal dial restored.
	        	if(mClockMove !=0){
		            if(mIsLoadACW){
		            	mClockMove-=6.0f;
		            	redraw=true;
		            }
		            else{
		            	mClockMove+=6.0f;		    
		            	redraw=true;
		            }	
	        	}    
	        	else if(mCurrentClock!=mClock)
	        	{
           		  mCurrentClock = mClock;
           		  mChanged=true;
           		  redraw = true;
	        	}
	            if(mClockMove ==0){
	            	mCurrentClock = mClock;
	        		mChanged=true;
	            }
	         }
	        
		    if(mFillCircle)
		    	canvas.drawCircle(w, h, mFillValue, mPaint);
		    
		    if(redraw)
		    	invalidate();
	    }
	    
	    /**
	     * Folds any angle into [0, 360). For example, -30 becomes 330 and 725 becomes 5.
	     */
	    private float checkBound(float x){
	    	if(x>=360)
	    		x = x%360;
	    	if(x<0)
	    		x = x%360 +360;
	    	return x;
	    }
	    
	    /**
	     * Interface definition for a callback to be invoked when a refresh is triggered by pulling.
	     */
	    public interface OnRefreshListener{
	    	void onRefresh();
	    }
	    
	    /**
	     * Register a callback to be invoked when a refresh is triggered by pulling.
	     * @param onRefreshListener
	     */
	    public void setOnRefreshListener(OnRefreshListener onRefreshListener){
	    	mOnRefreshListener= onRefreshListener;
	    }
	    int mR=0, mG=0, mB=0;
	    
	    /**
	     * Fills the circle in increments of the given value
	     * @param fill value for incremental fill
	     */
	    public void fillBy(float fill){
	    	// Ignored while loading. The radius is capped at half the width, and hitting the cap
	    	// sets mPulled. Negative values shrink the radius.
	    	if(!mIsLoading){
		    	if(fill>0 && mFillValue+fill<getWidth()/2)
		    	{
		    		mFillValue+=fill;
		    		mPulled = false;
		    	}
		    	else if(fill>0)
		    	{
		    		mPulled = true;
		    		mFillValue = getWidth()/2;
		    	}
		    	else if(fill<0)
		    	{
		    		mFillValue+=fill;
		    		mPulled = false;
		    	}
		    	invalidate();
	    	}
	    }
	    
	    
	    /** 
	     * Show fill or stop fill of the circle
	     * @param state- to start fill or hide fill 
	     */
	    public void startStopFilling(boolean state){
	    	mFillCircle= state;
	    	if(!state)
	    	{
	    		mFillValue=0;
	    		mPaint.setColor(Color.rgb(0, mG, mB));
				// Only a full pull released while not loading starts the alarm and notifies the
				// listener. Because mode is true, the alarm then hands over to loading.
				if(mPulled&& !mIsLoading){
					mPulled = false;
					setOnAlarm(true);
					mNotify = true;
					if(mOnRefreshListener!=null)
						mOnRefreshListener.onRefresh();
				}
	    		invalidate();
	    	}
	    }
	    
	    /**
	     * Check if frame is to be within bounds (0-360) degrees. 
	     * ( Keeps on rotating infinitely normally)
	     *
	     */
	    private void checkFrameBounds(){
	    	// For example, -6 becomes 354 and 366 becomes 6.
	    	if(mClockMove<0)
	    		mClockMove = mClockMove%360 + 360;
	    	if(mClockMove >=360)
	    		mClockMove = mClockMove%360 ;
	    }
	    
	    /**
	     * Check if hand and min are to be within bounds (0-360) degrees.
	     */
	    private void checkBounds(){
	    	if(mHourMove>=360)
		    	mHourMove = mHourMove%360;
			if(mHourDeg>=360)
				mHourDeg = mHourDeg%360;
		    if(mMinMove>=360)
		    	mMinMove = (mMinMove)%360;
		    
		    if(mHourMove<0)
		    	mHourMove = mHourMove%360 +360;
			if(mHourDeg<0)
				mHourDeg = mHourDeg%360 +360;
		    if(mMinMove<0)
		    	mMinMove = mMinMove%360 + 360;
	    }
	    
	    /**
	     * Set the direction of the clock loading animation
	     * @param frameRotate unused
	     * @param isACW to run anti-clockwise
	     */
	    public void setLoadingMode(Boolean frameRotate, Boolean isACW){
	    	// frameRotate is ignored; only the direction is stored.
	    	mIsLoadACW = isACW;
	    }
	    
	    /**
	     * Show Clock Animation 
	     */
	    public void startLoading(){
	    	mIsLoading = true;
	    	mOnAlarm=false;
	    	mCurrentClock = mClockLoad;
	    	mChanged = true;
	    	invalidate();
	    }
	    
	    /**
	     * Stop Clock Animation
	     */
	    public void stopLoading(){
	    	mChanged = true;
	    	mIsLoading = false;
	    }
	    
	    /**
	     * 
	     * @return loading state
	     */
	    public Boolean isLoading(){
	    	return mIsLoading;
	    }
	    
	    /**
	     * 
	     * @return refresh state
	     */
	    public Boolean isOnRefresh(){
	    	// True while an alarm is waiting to start loading, or while loading is running.
	    	return mAlarmOnce || mIsLoading;
	    }
	    
	    /**
	     * Rotate clock in Clock on Alarm Mode :: State with count down going from -30 to 30 n times
	     * @param mode start loading once the alarm has run
	     */
	    public void setOnAlarm(boolean mode){
	    	// Resets all swing counters. When mode is true, loading starts after the first idle
	    	// period.
	    	mIsLoading = false;
	    	mCurrentClock = mClock;
	    	mChanged = true;
	    	mOnAlarm= true;
	    	mAlarmOnce = mode;
	    	mCount = 0;
	    	mClockMove = 0;
	    	mWaitCount = 0;
	    	invalidate(); 
	    }
	    
	    public void setOffAlarm(){
	    	mOnAlarm= false;
	    }
	    
	    private long mTimeStamp = 0;

	    public long getTimestamp(){
	    	return mTimeStamp;
	    }

	    /**
	     * 
	     * @param timestamp to generate a min and hour from
	     */
	    public void setTime(long timestamp) {
	    	// A repeated timestamp is ignored. A timestamp earlier than the last one makes the
	    	// hands run anticlockwise. Only the newest queued value is ever used.
	    	if(timestamp!=getTimestamp())
	    	{
	    		if(mTimeStamp>timestamp)
			    	mIsACW = true;
			    else
			    	mIsACW = false;
			    
			    mTimeStamp = timestamp;
			    mTimeStampQ.add(timestamp);
	    		mTimeChanged = true;
	    		invalidate();
	    	}
	    }
	    
	    private void setTime(float hour, float minute) {
	    	mTimeChanged = true;
	    	mHourOld=mHour;
	    	mMinOld = mMinutes; 
	    	mHour = hour;
	    	mMinutes = minute;	    	
	    	// Only hours above 12 are folded, so 12 stays 12.
	    	if(mHour>12)
	    		mHour-=12;
	        invalidate();
	    }
	       
	    private boolean mTimeChanged = false;
	    private boolean mIsLoading = false;
	    private boolean mIsLoadACW = false;
	    private boolean mOnAlarm = false;
	    private boolean mNotify = false;
	    private boolean mAlarmOnce = false;
	    private boolean mSimpleMode=true;
	    
	    private boolean mStopFlag= false;
	    private void getTimeValues(){
	    	int qcount= mTimeStampQ.size();
	    	
	    	// Skipped while a trip is still running (mLoadingTs not -1) or when nothing is queued.
	    	// The queue is cleared below, so intermediate timestamps are dropped.
	    	if(mLoadingTs!=-1 || qcount==0)
	    		return;
	    	long ts = mTimeStampQ.get(qcount-1);
	    	
	    	// The starting time is read from where the hands are now, not from the previous
	    	// target. For example, an hour angle of 95 gives hour 3.
	    	mHour = (int)(mHourMove/30);
			mHourDeg= mHourMove;
			mMinutes = (mMinMove/6);
	    	
	        //Round min
	    	if(mMinutes>=60){
	    		mMinutes = mMinutes%60;
	    	}
	        mLoadingTs = ts;
	        mTime.set(ts);
	        float hc =0;
	        float temp = 0;
	        float diff =0 ;
	        
	        //Save Old
	        mMinOld = mMinutes; 
	    	mHourOld = mHour;
	        
	        // Current Time
	    	mHour = mTime.hour;
	        mMinutes = mTime.minute;
	        
	        if(mStopFlag)
	        	mMinOld = mMinutes;
	        
	        if(mHour>=12){
	        	mHour = mHour%12;
	        }
	        mTimeStampQ.clear();
	        
	        mTimeChanged = false;
	        
	        //Hours to move, clockwise or anti-clockwise
	        if(mHourOld!=mHour)
	        {
	        	// Clockwise hour distance is 12 - old + new, folded to at most 12. For example,
	        	// old 10 and new 2 give 4 clockwise and 8 anticlockwise. Equal hours leave hc at
	        	// 0.
	        	temp = 12.0f- mHourOld + mHour ;
	        	if(temp>12){
	        		temp-=12;
	        	}
	        	hc = temp;
	        	
	        	temp = 12.0f- mHour + mHourOld ;
	        	if(temp>12){
	        		temp-=12;
	        	}
	        	hc = (mIsACW? temp: hc);
	        }
	         
	        //Calculate the min hand approx degree to jump
	        diff = Math.abs(mMinOld - mMinutes);
	        mMinDeg = mMinutes *6.0f;
	        
	        if(diff!=0)
	        {
	        	if(!mIsACW){
	        		// When the minutes wrap past the hour, the minute distance goes the other way
	        		// round. For example, old 50 and new 10 give a diff of 40, which becomes 20.
	        		if(hc!=0 && mMinOld>mMinutes){
	        			if(!mSimpleMode)
	        				hc--;
	        			diff = 60- diff;
	        		}
	        	}
	        	else if(hc!=0 && mMinOld<mMinutes){
	        		if(!mSimpleMode)
	        			hc--;
	        		diff = 60- diff;
	        	}
	        }
	        
	        //Set Parameters
	    	if(!mStopFlag){
	    		//Set the degrees to move cw/acw - with hour and min and according change other timings
		        if(hc<=6){
		        	// hc picks the step size, so longer trips move faster. Trips above 6 hours use
		        	// the last entry.
		        	mMinRotateDegree = mMinRotater[(int)hc];
		        	mHourRotateDegree = mHourRotater[(int)hc];
		        }
		        else{ 
		        	mMinRotateDegree = mMinRotater[6];
		        	mHourRotateDegree = mHourRotater[6];    
		        }
	        	if(mSimpleMode){
	        		mMinRotateDegree = 6.0f;
	        	}
	    	}
	    	else{       
	        	mMinRotateDegree = mMinRotater[0];
	        	mHourRotateDegree = mHourRotater[0];  
	
	    	}
		    
				//Move hour hand approx ( no. of hours x 30)
		        if(mSimpleMode){
		        	// The minute angle is aligned to the step so that repeated 6-degree steps can
		        	// land exactly on mMinDeg.
		        	mHourDeg = hc *30 ;
		        	
		        	if((mMinMove + mMinDeg)%mMinRotateDegree!=0){
		        		float x = mMinMove%mMinRotateDegree;
		        		if(mIsACW)
		        			mMinMove+=x;
		        		else
		        			mMinMove-=x;
		        	}
		        }
		        else{
		        	mHourDeg = hc*30 + 0.5f*(diff);
		        }        
			
		        // The trip length is added to or subtracted from the current angle. The result may
		        // leave 0..360, and checkBounds folds it on the next time change.
		        if(!mIsACW){
			        mHourDeg+=mHourMove;
			    }
			    else{        	
			        mHourDeg=mHourMove-mHourDeg;
			    }
		
		    mStopFlag = false;
	    }
	    
	}
