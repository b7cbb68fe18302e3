/*
 * Holds the views of one note timeline row, so the adapter can rebind a recycled row without
 * looking its views up again. fromView finds each view by id and passes it to the constructor. The
 * constructor gives the underline view a rounded background in a fixed colour and applies the app
 * fonts when LoadFonts has an instance. clear returns the row to its default state before each
 * bind: empty texts, most views visible, the people count hidden and the content image collapsed.
 */
package com.sytedor.trail.ui.assist;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.utils.LoadFonts;

public final class TimelineItemNoteViews extends ViewHolder {
	public final TextView mSnapExtraTxt;
    public final TextView mSnapContentTxt;
    public final TextView mSnapPeopleCountTxt;
    
    public final TextView mSnapTimeLocTxt;
    public final ImageView mSnapImage;
    public final ImageView mContentImage;
    public final  View  mPrimaryAction;
    private ShapeDrawable mDrawable;
    public final  View mBackgroundLine;
	
    private TimelineItemNoteViews(View snapTimeLocTxt, View extraTxt, View snapContentTxt,
            View snapImage, View contentImage,View peopleCount, View primaryAction,View backgroundLine) {
		super();
		mSnapTimeLocTxt = (TextView) snapTimeLocTxt;
		mSnapExtraTxt = (TextView) extraTxt;
		mSnapContentTxt = (TextView) snapContentTxt;
		mContentImage = (ImageView) contentImage;
		mSnapImage = (ImageView) snapImage;
		mPrimaryAction = primaryAction;
		mBackgroundLine = backgroundLine;
		mSnapPeopleCountTxt = (TextView) peopleCount;
		initShadowLine();
		if (LoadFonts.getInstance() != null) {
        	setTypeface();
		}
	}


    @SuppressLint("NewApi") 
	private void initShadowLine(){
    	mDrawable = new ShapeDrawable();
    	float[] outerRadii = new float[8];
        outerRadii[0] = 0;
        outerRadii[1] = 0;
        outerRadii[2] = 0;
        outerRadii[3] = 0;
        
        outerRadii[4] = mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable);
        outerRadii[5] = mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable);
        outerRadii[6] = mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable);
        outerRadii[7] = mBackgroundLine.getContext().getResources().getDimension(R.dimen.padding_btw_drawable);
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);

        mDrawable.setShape(rr);
        mDrawable.getPaint()
		.setColor(mBackgroundLine.getContext().getResources().getColor(R.color.snap_underline_activity));
        // The SDK check keeps setBackground, which needs API 16, off older versions, and that is
        // why the NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    mBackgroundLine.setBackground(mDrawable);
		} else {
		    mBackgroundLine.setBackgroundDrawable(mDrawable);
		}
    }
    
    private void setTypeface(){
		mSnapTimeLocTxt.setTypeface(LoadFonts.getInstance().getLight());
		mSnapExtraTxt.setTypeface(LoadFonts.getInstance().getLight());
		mSnapContentTxt.setTypeface(LoadFonts.getInstance().getRegular());
		mSnapPeopleCountTxt.setTypeface(LoadFonts.getInstance().getLight());
    }

    public static TimelineItemNoteViews fromView(View v) {
        return new TimelineItemNoteViews(v.findViewById(R.id.txt_timewarp_note_child_time_loc),
                v.findViewById(R.id.txt_timewarp_note_child_extra),
                v.findViewById(R.id.txt_timewarp_note_child_content),
                v.findViewById(R.id.img_timewarp_note_child_snap),
                v.findViewById(R.id.img_timewarp_note_child_content_image),
                v.findViewById(R.id.txt_timewarp_note_child_people_count),
                v.findViewById(R.id.rel_timewarp_note_main_primaryaction),
                v.findViewById(R.id.view_timewarp_note_child_shadow));
    }

	@Override
	public void clear() {
		mSnapContentTxt.setText("");
		mSnapExtraTxt.setText("");
		mSnapTimeLocTxt.setText("");
		mSnapPeopleCountTxt.setText("");
		mSnapExtraTxt.setVisibility(View.VISIBLE);
		mSnapContentTxt.setVisibility(View.VISIBLE);
		mSnapTimeLocTxt.setVisibility(View.VISIBLE);
		mSnapImage.setVisibility(View.VISIBLE);
		// Hidden by default; a binder that shows a count must make it visible again.
		mSnapPeopleCountTxt.setVisibility(View.GONE);
		// The cast requires the content image's parent to be a RelativeLayout. Height 0 collapses
		// the image, so a note with a picture needs its height set again while binding.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentImage.getLayoutParams();
		params.height = 0;
		mContentImage.setLayoutParams(params);
	}
}
