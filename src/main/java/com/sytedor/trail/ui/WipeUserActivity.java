/*
 * Builds the wipe-user summary. Once the description text has been laid out, an illustration is
 * attached to its right. One line per non-empty data category (photos, songs, calls, messages,
 * mails, locations, notes) is appended to the caller's builder, each led by a small icon span.
 * Each line ends with two spaces, and the last of them becomes the next line's icon.
 */
package com.sytedor.trail.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.sytedor.fridaybase.ui.WipeUserBaseActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.util.imageutils.ScaledImage;

import java.util.HashMap;

public class WipeUserActivity extends WipeUserBaseActivity{
	/**
	 * Wraps a bitmap resource in an ImageSpan sampled to 5% of the display height. Integer
	 * division comes first: a 1920-pixel height gives 1920/100 = 19, then 19 * 5 = 95 pixels.
	 */
	private ImageSpan getImageSpan(int resource_id){
		return new ImageSpan(mContext,new ScaledImage(mContext).getSampledBitmapFromResource(resource_id, (Math.min(mContext.getResources().getDisplayMetrics().heightPixels, mContext.getResources().getDisplayMetrics().heightPixels)/100)*5).get());
	}
	@Override
	protected SpannableStringBuilder setData(TextView wipeuser_desc_tv,HashMap<String,Long> countmap,SpannableStringBuilder builder) {
		((TextView)findViewById(R.id.txt_wipe_user_description)).post(new Runnable() {
			@Override
			public void run() {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wipeuser);
				BitmapDrawable drawable =  new BitmapDrawable(getResources(),b);
				// The width is half the view and the height keeps the bitmap's aspect ratio: an
				// 800-pixel view and a 200x100 bitmap give 400 by 800*100/400 = 200.
				drawable.setBounds(0,0,((TextView)findViewById(R.id.txt_wipe_user_description)).getWidth()/2,((TextView)findViewById(R.id.txt_wipe_user_description)).getWidth() * b.getHeight()/(b.getWidth() * 2));
				((TextView)findViewById(R.id.txt_wipe_user_description)).setCompoundDrawables(null,null,drawable,null);
			}
		});
        // The last of these two spaces is the character each icon span covers; every entry below
        // appends two more spaces after its newline for the next icon.
        builder.append("  ");
		// Every key read here must be present in countmap, because the Long is unboxed for the
		// comparison. A zero count skips the category and leaves its icon slot for the next one.
		if (countmap.get("imagecount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_photos),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("imagecount")));
			builder.append(" "+getString(R.string.sfc_photos)+",\n  ");
		}
		if (countmap.get("songcount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_songs),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("songcount")));
			builder.append(" "+getString(R.string.sfc_songs)+",\n  ");
		}
		if (countmap.get("callcount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_call),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("callcount")));
			builder.append(" " + getString(R.string.sfc_call) + ",\n  ");
		}
		if (countmap.get("smscount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_message),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("smscount")));
			builder.append(" "+getString(R.string.sfc_message)+",\n  ");
		}
		if (countmap.get("mailcount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_mails),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("mailcount")));
			builder.append(" "+getString(R.string.sfc_mails)+",\n  ");
		}
		if (countmap.get("total_checkins") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_foot),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("total_checkins")));
			builder.append(" "+getString(R.string.sfc_location)+",\n  ");
		}
		if (countmap.get("notecount") > 0) {
	        builder.setSpan(getImageSpan(R.drawable.ic_action_social),builder.length() - 1,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ");
			builder.append(AppUtils.getDisplayCount(countmap.get("notecount")));
			builder.append(" "+getString(R.string.sfc_notes)+",\n  ");
		}
		// If no count is positive, the builder gains only the two plain spaces.
		return builder;
	}
	
}
