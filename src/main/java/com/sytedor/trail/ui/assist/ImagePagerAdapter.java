/*
 * Adapter for a horizontal strip of image snaps. Each item is an ImageView whose height comes from
 * the shared TimelineViewHelper. Its picture is set through UrlImageViewHelper from the snap's
 * local url and cloud path. changeDataSet follows the same replace, clear and notify rules as the
 * group adapter.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.trail.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

class ImagePagerAdapter extends BaseAdapter{
	Context mContext;
	TimelineViewHelper mHelper;
	ArrayList<ImageSnap> mImageArray;
	public ImagePagerAdapter(Context context,ArrayList<ImageSnap> viewObjects,TimelineViewHelper helper) {
		this.mContext = context;
		this.mHelper  = helper;
		this.mImageArray = viewObjects;
	}
	@Override
	public int getCount() {
		return mImageArray==null?0:mImageArray.size();
	}

	@Override
	public ImageSnap getItem(int position) {
		return mImageArray==null?null:mImageArray.get(position);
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
	 * An equal list is ignored; otherwise the old list is cleared and replaced, and a null list
	 * invalidates the adapter.
	 */
	public void changeDataSet(ArrayList<ImageSnap> imagearray){
    	if(imagearray==null||!imagearray.equals(mImageArray)){
    		if(mImageArray!=null) mImageArray.clear();
    		mImageArray = imagearray;
	        if (imagearray != null) this.notifyDataSetChanged();
	        else this.notifyDataSetInvalidated();
    	}
    }
	@Override
	public boolean isEmpty() {
		return mImageArray==null ||mImageArray.size()==0;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public  View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
	    if(convertView==null)
	       {   convertView = mHelper.getLayoutInflater().inflate(R.layout.adapter_horizontal_imagepager, parent, false);
	    	   img = (ImageView) convertView.findViewById(R.id.img_horizontal_imagepager);
	    	   RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams) img.getLayoutParams();
	    	   // The height is set only when the view is inflated, so recycled views keep the
	    	   // helper's value from that time.
	    	   param.height = mHelper.getImageHieght();
	    	   img.setLayoutParams(param);
	       }else{
	    	   img = (ImageView) convertView.findViewById(R.id.img_horizontal_imagepager);
	       }
	    ImageSnap imagesnap = getItem(position);
	    // A placeholder background is set only once per view; a recycled view keeps the background
	    // chosen for the position it was first built for.
	    if(img.getBackground()==null)
	    	img.setBackgroundResource(mHelper.getBgResourceId(position));
	   // The tag holds the snap's signature, replacing any earlier tag on a recycled view.
	   convertView.setTag(imagesnap.getSignature());
	   UrlImageViewHelper.setUrlDrawable(img, imagesnap.getLocalUrl(), imagesnap.getCloudPath()); 
	  return convertView;
	}
}
