/*
 * Adapter that renders a group's child snaps as rows, delegating inflation, view caching and
 * binding to a shared TimelineViewHelper. getView picks the layout from the helper by child type.
 * It then creates a view through newView, or reuses a recycled one whose tag is a matching holder.
 * Finally, bindView clears the holder and fills it from the snap. Only the call child layout and
 * child types 0, 1, 2, 5 and 6 are handled; anything else throws IllegalStateException.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.ViewHolder;

import java.util.ArrayList;

class GroupPagerAdapter extends BaseAdapter  {
    
	ArrayList<WrapperBase> mSnaps;
	 Context mContext;
	TimelineViewHelper mHelper;

    public GroupPagerAdapter(Context context,ArrayList<WrapperBase> snaps,TimelineViewHelper helper) {
        this.mContext = context;
        this.mSnaps = snaps;
        this.mHelper = helper;
    }
    @Override
    public int getCount() {
        return mSnaps==null?0:mSnaps.size();
    }

    @Override
    public WrapperBase getItem(int position) {
        return mSnaps==null?null:mSnaps.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    /**
     * Replaces the list only when the new one is null or holds different elements; an equal list
     * is ignored. The old list object is emptied before being dropped, so a caller still holding
     * it sees it cleared. A null list triggers invalidation instead of a data change.
     */
    public void changeDataSet(ArrayList<WrapperBase> snaps){
    	if(snaps==null||!snaps.equals(mSnaps)){
    		if(mSnaps!=null) mSnaps.clear();
    		mSnaps = snaps;
	        if (snaps != null) this.notifyDataSetChanged();
	        else this.notifyDataSetInvalidated();
    	}
    }
    
	@Override
	public boolean isEmpty() {
		return mSnaps==null ||mSnaps.size()==0;
	}
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The holder returned by the helper is stored as the view's tag so later getView calls can
     * reuse it.
     */
    private View newView(ViewGroup parent, int layout_id){
    	 View view = mHelper.getLayoutInflater().inflate(layout_id,parent,false);
    	 ViewHolder cacheviews = mHelper.findAndCacheViews(view,layout_id);
		 switch(layout_id){
	     		case R.layout.adapter_timewarp_call_child:
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((TimelineItemCallTypeViews)cacheviews).mPrimaryAction.getLayoutParams();
						// The primary action's side margins are zeroed for rows shown by this
						// adapter.
						params.rightMargin = 0;
						params.leftMargin = 0;
						((TimelineItemCallTypeViews)cacheviews).mPrimaryAction.setLayoutParams(params);
					}
					view.setTag(cacheviews);
					return view;
				default:
					throw new IllegalStateException("illegal layout called in gpa find and cache view");
			}
    }
    private void bindView(View view,WrapperBase snap){
    	if (view!=null) {
    		ViewHolder views = (ViewHolder) view.getTag();
    		// Clearing first stops values from the row's previous snap from leaking into the
    		// recycled view.
    		views.clear();
            switch (snap.getChildType()) {
	            case 0:
	            case 1:
	            case 2:
	            case 5:
	            case 6:
	            	mHelper.bindBasicSingleView(((TimelineItemCallTypeViews)views), view, snap);
				break;
	            default:
	                throw new IllegalStateException(
	                        "illegal snaptype called -" + snap.getChildType());
            }
        }
    }
    
    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {
        WrapperBase snap = getItem(position);
        int layout_id = mHelper.getLayoutResId(false,snap.getChildType());
        View view;
        if(convertView==null){
        	switch (snap.getChildType()) {
        		case 0:
        		case 1:
        		case 2:
        		case 5:
        		case 6:
        			view = newView(parent,layout_id);
				break;
				default:
					throw new IllegalStateException("undefined snap has been called in group  type-"+snap.getChildType());
			}
        	
        }else{
        	switch (layout_id) {
				case R.layout.adapter_timewarp_call_child:
					// A recycled view is reused only if its tag is a call-type holder; otherwise a
					// fresh view is inflated.
					if(!(convertView.getTag() instanceof TimelineItemCallTypeViews)){
						view = newView(parent,layout_id);
					}else{
						view = convertView;
					}	
				break;
				default:
					throw new IllegalStateException("illegal layout called -" + snap.getChildType());
        	}
        }
      this.bindView(view, snap);
        return view;
    }
}
