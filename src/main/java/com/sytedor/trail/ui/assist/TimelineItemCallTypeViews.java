/*
 * Holds the views of one call or song timeline row, so a recycled row can be rebound without
 * looking its views up again. fromView finds each view by id in an inflated row and passes it to
 * the constructor. The constructor builds a rounded shape for the underline view and applies the
 * app fonts when LoadFonts has an instance. setBackgroundShadow paints that shape in a given
 * colour and sets it as the line's background. clear resets the row's text, image, background and
 * visibility before each bind.
 */
package com.sytedor.trail.ui.assist;

import android.annotation.TargetApi;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.utils.LoadFonts;

public final class TimelineItemCallTypeViews extends ViewHolder {
    public final TextView mSnapTypeTxt;
    public final TextView mSnapTimeLocTxt;
    public final TextView mContactNameTxt;
    public final ImageView mSnapImage;
    public final View  mPrimaryAction;
    
    public ShapeDrawable mDrawable;
    public final  View mBackgroundLine;
	
    private TimelineItemCallTypeViews(View snapTimeLocTxt, View contactNameTxt,
            View snapType, View snapImage,View primaryAction,View bgLines) {
		super();
		mSnapTimeLocTxt = (TextView) snapTimeLocTxt;
		mContactNameTxt = (TextView) contactNameTxt;
		mSnapImage = (ImageView) snapImage;
		mSnapTypeTxt = (TextView) snapType;
		mPrimaryAction = primaryAction;
		mBackgroundLine = bgLines;
		initLineDrawable();
		if (LoadFonts.getInstance() != null) {
			setTypeface();
		}
	}
    
    /**
     * RoundRectShape reads the eight values as x and y radius pairs for the top-left, top-right,
     * bottom-right and bottom-left corners. The top corners therefore stay square, and the bottom
     * ones are rounded by padding_btw_drawable.
     */
    private void initLineDrawable(){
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
    }
    
	private void setTypeface(){
		mContactNameTxt.setTypeface(LoadFonts.getInstance().getRegular());
		mSnapTimeLocTxt.setTypeface(LoadFonts.getInstance().getLight());
		mSnapTypeTxt.setTypeface(LoadFonts.getInstance().getLight());
	}


    
    public static TimelineItemCallTypeViews fromView(View v) {
        return new TimelineItemCallTypeViews(v.findViewById(R.id.txt_timewarp_call_child_time_loc),
                v.findViewById(R.id.txt_timewarp_call_child_name),
                v.findViewById(R.id.txt_timewarp_call_child_snap),
                v.findViewById(R.id.img_timewarp_call_child_snap),
                v.findViewById(R.id.rel_timewarp_call_child_main_primaryaction),
                v.findViewById(R.id.view_timewarp_call_child_shadow));
    }
    
    @TargetApi(16)
    public void setBackgroundShadow(int color){
    	// mDrawable is public and not final, so it may have been set to null, and it is rebuilt in
    	// that case.
    	if (mDrawable == null) {
			initLineDrawable();
		}
		// The same drawable is reused and only its paint colour changes, so each call recolours
		// the line.
		mDrawable.getPaint()
		.setColor(color);
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    mBackgroundLine.setBackground(mDrawable);
		} else {
		    mBackgroundLine.setBackgroundDrawable(mDrawable);
		}
    }

	@Override
	public void clear() {
		mContactNameTxt.setText("");
		mSnapTimeLocTxt.setText("");
		mSnapTypeTxt.setText("");
		// Resource 0 clears the image.
		mSnapImage.setImageResource(0);
		// This removes the coloured line, so the binder has to call setBackgroundShadow again to
		// show it.
		mBackgroundLine.setBackgroundResource(0);
		mContactNameTxt.setVisibility(View.VISIBLE);
		mSnapTimeLocTxt.setVisibility(View.VISIBLE);
		mSnapImage.setVisibility(View.VISIBLE);
	}


	
}
