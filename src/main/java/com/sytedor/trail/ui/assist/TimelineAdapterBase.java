/*
 * Backs a timeline list whose first row is a tall clickable window, whose last row is a footer,
 * and whose rows between show the snaps held in mSnaps. mSnaps is filled only by the Filter. A
 * constraint built with getLocationConstraint or getHourConstraint picks the first snap of each
 * matching location from the sorted trail, and publishResults swaps that list in and refreshes.
 * getView picks a layout per snap through getLayoutResId, reuses a recycled row only when its tag
 * holds the matching holder class, then clears the row and binds it through the TimelineViewHelper
 * methods that subclasses supply. The adapter registers for snap deletions when built, so destroy
 * must be called to unregister it.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.interfaces.SnapDeleteListener;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.snaps.WrapperGroup;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.ui.TrailActivity;
import com.sytedor.trail.utils.PrefUtil;

import java.util.ArrayList;

public abstract class TimelineAdapterBase extends CustomBaseAdapter implements TimelineViewHelper,Filterable,SnapDeleteListener{

	public static final boolean DEBUG = false;
	public static final String TAG = "timeline";
	ArrayList<WrapperBase> mSnaps;
	Context mContext;
	ArrayList<TrailLocation> mTrailSorted;
	PrefUtil mPrefUtil;
	/**
	 * Share of the long screen side, after the head bar, that the window row does not get; the
	 * window gets 1 - 0.45 = 55% of it. It is public and not final, so a change applies to any
	 * window row inflated after it.
	 */
	public static float WINDOW_HIEGHT_TO_SCREENHEIGHT = 0.45f;
	View.OnClickListener mDetailedClick;
	TimeLineFilter mFilter;
	/**
	 * Last value returned by getCount, refreshed on each call.
	 */
	int mCount = 0;
	AdapterView.OnItemClickListener mDetailedItemClick;
    /**
     * Registers for deletions right away. mSnaps stays null, so getCount is 0, until a filter pass
     * publishes results.
     */
    public TimelineAdapterBase(Context context, ArrayList<TrailLocation> trailSorted) {
        super();
        mContext = context;
        mPrefUtil = new PrefUtil(mContext);
        mTrailSorted = trailSorted;
        mFilter = new TimeLineFilter();
        InterfaceNotifier.getInstance().registerDeleteListeners(this);
    }
    
    @Override
    public void destroy(){
    	InterfaceNotifier.getInstance().unRegisterDeleteListeners(this);
    }
    
    @Override
    public void onSnapDelete(WrapperBase deletedSnap) {
    	// Every reported deletion arrives here; only a snap in the list currently shown causes a
    	// removal and refresh.
    	if(mSnaps != null && mSnaps.contains(deletedSnap)){
    		mSnaps.remove(deletedSnap);
    		notifyDataSetChanged();
    	}
    }

    View.OnClickListener mWindowClick;
	public void setWindowClick(View.OnClickListener onClickListener) {
		this.mWindowClick = onClickListener;
	}

    @Deprecated
    private String getLayLabel(int type) {
    	String reLabel = null;
    	switch (type) {
		case R.layout.adapter_timewarp_group:
			reLabel = "group basic";
			break;
		case R.layout.adapter_timewarp_image_group:
			reLabel = "group image";
			break;
		case R.layout.adapter_timewarp_call_child:
			reLabel = "single basic for call and song";
			break;
		case R.layout.adapter_timewarp_image_child:
			reLabel = "single image";
			break;
		case R.layout.adapter_timewarp_note_child:
			reLabel = "single note";
			break;

		default:
			break;
		}
    	return reLabel;
	}
    
    @Override
    public int getLayoutResId(boolean isGroup,int type){
    	// Returns -1 when no layout fits: a group of type 3, or any type outside 0 to 6. For
    	// example, type 5 gives the basic group layout as a group and the call layout as a child.
    	int reLayout = -1;
    	switch (type) {
		// call and song types
		case 0:
		case 1:
		case 2:
		case 5:
		case 6:
			reLayout = isGroup ? R.layout.adapter_timewarp_group : R.layout.adapter_timewarp_call_child;
			break;
		case 3:
			if (!isGroup) {
				reLayout = R.layout.adapter_timewarp_note_child;
			}
			break;
		case 4:
			reLayout = isGroup ? R.layout.adapter_timewarp_image_group : R.layout.adapter_timewarp_image_child;
			break;

		default:
			break;
		}
    	return reLayout;
    }
    
    @Override
    public int getCount() {
    	// the window row and the footer row surround the snaps
    	if(mSnaps != null){
    		// Example: 3 snaps give 5 rows, and rows 1 to 3 map to mSnaps indices 0 to 2.
    		mCount = mSnaps.size() + 2;
    	}else {
			// A null list shows no rows at all, not even the window or the footer.
			mCount= 0;
		}
        return mCount;
    }
    public boolean mIsLoading = false;
    @Override
    public boolean isEmpty() {
    	// True only while a filter pass is running and the current list has entries; a null list
    	// reports false.
    	return mSnaps != null && mIsLoading && mSnaps.size() != 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public WrapperBase getItem(int position) {
    	WrapperBase snap = null;
    	
    	// Window and footer positions return null. Each snap handed out first has its adapter
    	// position stored through setTag.
    	if(position != 0 && position != getCount() - 1){
    		mSnaps.get(position - 1).setTag(position);
        	snap = mSnaps.get(position - 1);
    	}
        return snap;
    }
    
    public View mWindowView;
    public View mFooterView;
    public void changeDataSet(ArrayList<TrailLocation> trailSorted) {
		// A null argument always passes this check, and a list equal by equals is ignored. The old
		// list is cleared in place, so a caller still holding that instance sees it emptied.
		// mSnaps is not touched, so the shown rows change only after the next filter pass.
		if(trailSorted == null || !trailSorted.equals(mTrailSorted)){
			if(mTrailSorted != null){
				mTrailSorted.clear();
			}
			mTrailSorted = trailSorted;
			if(mTrailSorted != null){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
    	if (position == 0) {
    		// The window row is inflated once and kept for the adapter's life, and its height is
    		// worked out only at that point.
    		if (mWindowView == null) {
    			mWindowView = getLayoutInflater().inflate(R.layout.adapter_timeline_window_item, parent, false);
    			// The longer screen side keeps the height the same in either orientation. Example:
    			// 1920 px minus a 168 px head bar is 1752, and 1752 times 0.55 is 963.6, which the
    			// compound assignment truncates to 963.
    			int hieght = Math.max(mContext.getResources().getDisplayMetrics().heightPixels, mContext.getResources().getDisplayMetrics().widthPixels);
    			hieght = hieght - mContext.getResources().getDimensionPixelSize(R.dimen.headbar_height);
    			hieght *= (1 - WINDOW_HIEGHT_TO_SCREENHEIGHT);
    			mWindowView.findViewById(R.id.rel_window).getLayoutParams().height = hieght;
    			mWindowView.findViewById(R.id.rel_window).requestLayout();
    		}
    		// Set on every call, so a listener passed to setWindowClick after the first inflation
    		// still takes effect.
    		mWindowView.setOnClickListener(mWindowClick);
    		view = mWindowView;
		}else if (position == getCount() - 1) {
			if (mFooterView == null) {
				mFooterView = getLayoutInflater().inflate(R.layout.adapter_timeline_footer_item, parent, false);  
			}
			view = mFooterView;
		}else {
			WrapperBase snap = getItem(position);
			final int layoutResId = getLayoutResId(snap.isGroup(), snap.getChildType());
			View newView = convertView;
			if (newView == null) {
				newView = newView(parent, layoutResId);
			} else {
				// A recycled row is kept only if its tag holds the holder class for the chosen
				// layout; otherwise a fresh row is inflated, because bindView casts the tag to
				// that class.
				switch (layoutResId) {
				case R.layout.adapter_timewarp_group:
					if (!(newView.getTag() instanceof TimelineItemGroupViews)) {
						newView = newView(parent, layoutResId);
					}
					break;
				case R.layout.adapter_timewarp_image_group:
					if (!(newView.getTag() instanceof TimelineitemImageGroupViews)) {
						newView = newView(parent, layoutResId);
					}
					break;
				case R.layout.adapter_timewarp_call_child:		
					if (!(newView.getTag() instanceof TimelineItemCallTypeViews)) {
						newView = newView(parent, layoutResId);
					}				
					break;
				case R.layout.adapter_timewarp_image_child:
					if (!(newView.getTag() instanceof TimelineitemImageViews)) {
						newView = newView(parent, layoutResId);
					}
					break;
				case R.layout.adapter_timewarp_note_child:
					if (!(newView.getTag() instanceof TimelineItemNoteViews)) {
						newView = newView(parent, layoutResId);
					}
					break;
				default:
					newView = null;
					break;
				}
			}
			bindView(newView, snap);
			view = newView;
		}
    	return view;
    	
    }
    
    @Override
    public int getItemViewType(int position) {
    	// Window and footer keep -1, which ListView treats as AdapterView.ITEM_VIEW_TYPE_IGNORE,
    	// so those cached rows are not handed to the recycler. Snap rows get 0 to 4 by layout. Any
    	// failure, such as a null snap, is logged and also yields -1.
    	int type = -1;
    	try {
    		if (position == 0) {
    		}else if(position == getCount() -1) {
    		}else {
    			WrapperBase snap = getItem(position);
    			switch (getLayoutResId(snap.isGroup(), snap.getChildType())) {
    			case R.layout.adapter_timewarp_group:
    				type = 1;
    				break;
    			case R.layout.adapter_timewarp_image_group:
    				type = 3;
    				break;
    				
    			case R.layout.adapter_timewarp_call_child:
    				type = 0;
    				break;
    				
    			case R.layout.adapter_timewarp_image_child:
    				type = 2;
    				break;
    			case R.layout.adapter_timewarp_note_child:
    				type = 4;
    				break;

    			default:
    				break;
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return type;
    }

	@Override
	public int getViewTypeCount() {
		// Must be larger than the highest type returned, which is 4.
		return 7;
	}
    
    public View newView(ViewGroup parent, int layoutResId) {
    	View newView = getLayoutInflater().inflate(layoutResId, parent, false);
    	// The holder is stored as the view's tag, where getView's reuse checks and bindView both
    	// read it.
    	ViewHolder holder = findAndCacheViews(newView, layoutResId);
    	newView.setTag(holder);
    	return newView;
    }
    
    private void bindView(View newView, WrapperBase snap) {
    	ViewHolder holder = (ViewHolder) newView.getTag();
    	// Clearing first removes text, images and visibility changes left by an earlier bind of
    	// this recycled row.
    	holder.clear();
        
        // Group snaps bind to the group layout that getView chose for them. Unknown child types throw.
        if (snap.isGroup()) {
        	if (holder instanceof TimelineitemImageGroupViews)
        		bindImageGroupView((TimelineitemImageGroupViews) holder, newView, (WrapperGroup) snap);
        	else
        		bindBasicGroupView((TimelineItemGroupViews) holder, newView, (WrapperGroup) snap);
        	return;
		}	
        switch (snap.getChildType()) {
 		// call and song types
 		case 0:
 		case 1:
 		case 2:
 		case 5:
 		case 6:
 			bindBasicSingleView((TimelineItemCallTypeViews) holder, newView, snap);
 			return;
 		case 3:
 			bindNoteView((TimelineItemNoteViews) holder,newView,(NoteSnap) snap);
 			return;
 		case 4:
 			bindImageSingleView((TimelineitemImageViews) holder,newView,(ImageSnap) snap);
 			return;
 		default:
 			throw new IllegalStateException("timelineadapter 1");
 		}
    }

    @Override
    public View.OnClickListener getDetailedClick() {     
    	// Built once and shared by every row. The clicked view's tag must hold an Integer adapter
    	// position. That position goes through getItem, so the window or footer position yields a
    	// null snap.
    	if (mDetailedClick == null) {
    		mDetailedClick = new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Integer position = (Integer) v.getTag();
					showDetailedSnap(null, getItem(position));
    			}
    		};
    	}
    	
		return mDetailedClick;
    }
    
    public AdapterView.OnItemClickListener getDetailedItemClick() {     
    	if (mDetailedItemClick == null) {
    		mDetailedItemClick = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listview, View view, int position,
						long id) {
					if (view != null) {
						// The inner list's tag must hold the adapter position of the group row.
						// Here position indexes the group's member list, not the adapter. A tag of
						// any other type makes the click do nothing.
						Object lisTag = listview.getTag();
						if (lisTag instanceof Integer) {
							Integer headPos = (Integer) lisTag;
							WrapperGroup groupSnap = (WrapperGroup) getItem(headPos);
							WrapperBase memberSnap = groupSnap.getList().get(position);
							showDetailedSnap(null, memberSnap);
						}
					}
				}
			};
    	}
    	return mDetailedItemClick;
    }

    View.OnClickListener mGroupCountClick;
    public View.OnClickListener getGroupCountClick(){
    	if(mGroupCountClick == null){
    		mGroupCountClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Advances the pager stored in the clicked view's tag; any other tag is
					// ignored.
					if (v.getTag() != null && v.getTag() instanceof CustomViewPager) {
						CustomViewPager pager = (CustomViewPager) v.getTag();
						pager.scrollPage();
					}
				}
			};
    	}
    	return mGroupCountClick;
    }
    
    /**
     * The signature argument is ignored. The adapter's Context must be a TrailActivity, or the
     * cast throws.
     */
    @Override
    public void showDetailedSnap(String signature, WrapperBase snap) {
    	((TrailActivity) mContext).openDetailedActivity(snap);
    }

	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * mSnaps is replaced only on the UI thread.
	 */
	private class TimeLineFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = null;
			// Null results are skipped by publishResults, so the shown list stays as it was.
			if (constraint == null) {				
				return null;
			}
			mCurrentFilter = constraint;
			mIsLoading = true;
			oReturn = new FilterResults();
			ArrayList<WrapperBase> lSnaps = new ArrayList<WrapperBase>(); 
			// The location prefix is tested first. The key is everything after the first
			// character, so "l12" gives location key 12; text that is not a number throws
			// NumberFormatException.
			if (constraint.toString().contains(LOC)) {
				int locFilterKey = Integer.parseInt(constraint.toString().substring(1, constraint.toString().length()));
				
				if (mTrailSorted != null && mTrailSorted.size() > 0) {
					for (TrailLocation location : mTrailSorted) {
						if(location.mLocationKey == locFilterKey){
							// Only the first snap of each matching location is taken, so each
							// matching location needs at least one snap.
							lSnaps.add(location.mSnaps.get(0));
						}
					}
				}
				oReturn.values = lSnaps;
			}else if (constraint.toString().contains(HOUR)) {
				// Example: "h14" selects the locations whose hour of day is 14.
				int hourFilterKey = Integer.parseInt(constraint.toString().substring(1, constraint.toString().length()));
				
				if (mTrailSorted != null && mTrailSorted.size() > 0) {
					for (TrailLocation location : mTrailSorted) {
						if(location.mHourOfDay == hourFilterKey){
							lSnaps.add(location.mSnaps.get(0));
						}
					}
				}
				oReturn.values = lSnaps;
			}
			// A constraint with neither prefix returns results with null values. publishResults
			// installs those, so the list becomes null and getCount drops to 0.
			return oReturn;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if(results != null){
				mSnaps = (ArrayList<WrapperBase>) results.values;
				mIsLoading = false;
				notifyDataSetChanged();
			}
		}
		
	}
	
	 /**
	  * Each constraint is one of these letters followed by a decimal number.
	  */
	 static final String LOC = "l";
	 static final String HOUR = "h";
	
	public static CharSequence getHourConstraint(int hour){
		// -1 means no filter and yields null, which the filter ignores. Example: hour 9 gives
		// "h9".
		return hour != -1 ? HOUR+hour :null;
	}
	
	public static CharSequence getLocationConstraint(int locationKey){
		return locationKey != -1 ? LOC+locationKey :null;
	}

	/**
	 * Last non-null constraint given to the filter. It is set when filtering starts, before any
	 * results are published.
	 */
	public CharSequence mCurrentFilter;
}
