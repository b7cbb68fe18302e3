/*
 * Holds the pager, clickable area and count text of a basic group row; fromView finds them by id,
 * and the count gets the bold font when LoadFonts has an instance.
 */
package com.sytedor.trail.ui.assist;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.utils.LoadFonts;

public class TimelineItemGroupViews extends ViewHolder {
	
    public final CustomViewPager mImagePager;
    public final View mPrimaryAction;
    public final TextView mGroupCount;

    private TimelineItemGroupViews(View v,View primaryAction,View groupCount) {
		super();
		mImagePager = (CustomViewPager) v;
		mPrimaryAction = primaryAction;
		mGroupCount = (TextView) groupCount;
		if (LoadFonts.getInstance() != null) {
			mGroupCount.setTypeface(LoadFonts.getInstance().getBold());
		}
		
	}
    public static TimelineItemGroupViews fromView(View v) {
    	return new TimelineItemGroupViews(v.findViewById(R.id.hlv_timewarp_group),
    			v.findViewById(R.id.lin_timewarp_group_main),
    			v.findViewById(R.id.txt_timewarp_group_count));
	}
	
	@Override
	public void clear() {
		// Only the count text is reset; the pager keeps its previous pages until the binder fills
		// it.
		mGroupCount.setText("");
	}
    
}
