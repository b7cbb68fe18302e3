/*
 * Holds one image as a snap: its size, ids, local and cloud paths, and the widths offered for it.
 * It is filled either from a detailed JSON record or from a generic cursor row. It also builds the
 * JSON pieces used when posting the image: user data from device events at its timestamp, image
 * data, and location. getCloudPath(int) and extractSnapDetail share one rule: a sized copy lives
 * beside the original, under the file name prefixed with the size and an underscore.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.utils.SystemEventUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSnap extends WrapperBase {

	private static final long serialVersionUID = -3915519865698894249L;
	private String mName;
	private String mCloudPath;
	private int mImageWidth;
	private int mImageHeight;
	private int mImageId;
	private String mImageSignature;
	private String mImageUrl;
	private String mMimeType;
	private long mLength;
	private int mIsNoteImage = 0;
	
	/**
	 * Sorted ascending when loaded from a cursor; null when the stored list is empty or
	 * unparsable.
	 */
	private int [] mSupportedImageSize;

	public ImageSnap(long ts) {
		super(ts);
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public boolean isGroup() {
		return false;
	}
	
	@Override
	public int getChildType() {
		return 4;
	}
	
	public JSONObject getUserdataForPost(Context activity){
		JSONObject userdata= null;
		try {
			userdata = new JSONObject();
			// SystemEventUtils gives -1 when no event is known, and each lookup runs twice, once
			// for the test and once for the value.
			if(SystemEventUtils.getLastPowerEvent(mTimeStamp, activity) != -1){
				userdata.put("battery_state", SystemEventUtils.getLastPowerEvent(mTimeStamp, activity));
			}
			if(SystemEventUtils.getCurrentDeviceProfile(activity, mTimeStamp) != -1){
				userdata.put("phone_profile", SystemEventUtils.getCurrentDeviceProfile(activity, mTimeStamp));
			}
			userdata.put("timestamp", mTimeStamp);
			userdata.put("noted_photo", mIsNoteImage);
		} catch (JSONException e) {
			e.printStackTrace();
			userdata = null;
		}
		return userdata;
	}
	
	public JSONObject getImageDataForPost(){
		JSONObject image_data = null;
		try {
			image_data = new JSONObject();
	        // org.json removes a key whose value is null, so a null name, local path or signature
	        // is simply left out.
	        image_data.put("name", mName);
	        image_data.put("width", mImageWidth);
	        image_data.put("height", mImageHeight);
	        image_data.put("image_id", mImageId);
	        image_data.put("local_path", mImageUrl);
	        image_data.put("signature", mImageSignature);
		} catch (JSONException e) {
			e.printStackTrace();
			image_data = null;
		}
		return image_data;
	}
	
	public String getLocationForImagePost(){
		String locobj = null;
		try {
			JSONObject location = new JSONObject();
			// Returns null when the snap has no location; otherwise a JSON string holding just
			// latitude and longitude.
			if(mLocationSnap != null){
				location.put("latitude", mLocationSnap.getLatitude());
				location.put("longitude", mLocationSnap.getLongitude());
				locobj = location.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locobj;
	}
	
	public int getImageId() {
		return mImageId;
	}

	public void setImageId(int mImageId) {
		this.mImageId = mImageId;
	}

	public String getLocalUrl() {
		return mImageUrl;
	}

	public void setLocalUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getCloudPath() {
		return mCloudPath;
	}
	
	public String getCloudPath(int size) {
		// 0 and -1 mean the original size. Otherwise the size and an underscore go before the last
		// path segment, e.g. a/b/pic.jpg with 320 gives a/b/320_pic.jpg. The path must be non-null
		// and contain a slash, or substring throws.
		if(size == 0 || size == -1){
			return mCloudPath;
		}
		return new StringBuilder(mCloudPath.substring(0, mCloudPath.lastIndexOf("/"))).append("/")
				   .append(size).append("_").append(mCloudPath.substring(mCloudPath.lastIndexOf("/")+1)).toString();
	}

	public void setCloudPath(String mCloudPath) {
		this.mCloudPath = mCloudPath;
	}

	public int getHeight() {
		return mImageHeight;
	}

	public void setHeight(int mImageHeight) {
		this.mImageHeight = mImageHeight;
	}

	public int getWidth() {
		return mImageWidth;
	}

	public void setWidth(int mImageWidth) {
		this.mImageWidth = mImageWidth;
	}
	
	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}
	
	public long getLength() {
		return mLength;
	}

	public void setLength(long mLength) {
		this.mLength = mLength;
	}
	
	public int getIsNoteImage() {
		return mIsNoteImage;
	}

	public void setIsNoteImage(int isNoteImage) {
		this.mIsNoteImage = isNoteImage;
	}

	@Override
	public void writeChanges(Context context) throws JSONException {}
	
	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		super.extractFromCursor(context, cursor);
		// Column mapping: extra_int1 is the image id, extra_1 the name, extra_2 the local path and
		// extra_3 the cloud path.
		setImageId(cursor.getInt(cursor.getColumnIndex("extra_int1")));
	    setName(cursor.getString(cursor.getColumnIndex("extra_1")));
	    setLocalUrl(cursor.getString(cursor.getColumnIndex("extra_2")));
	    setCloudPath(cursor.getString(cursor.getColumnIndex("extra_3")));
	    // Supported sizes are read only when the running app's package name equals this hard-coded
	    // one.
	    if(context.getPackageName().equals("com.sytedor.dejavu")){
	    	String temp_supportedimages = cursor.getString(cursor.getColumnIndex("imagesize"));
	    	// A null imagesize column leaves the current sizes untouched; an empty array or bad
	    	// JSON sets them to null.
	    	if(temp_supportedimages != null){
				try{
					JSONArray supportedsize = new JSONArray(temp_supportedimages);
					if(supportedsize.length() > 0){
						int [] tempsupportedimage= new int[supportedsize.length()];
						for(int i=0; i< supportedsize.length(); i++){
							tempsupportedimage[i] = supportedsize.getInt(i);
						}
						// Sorting fixes the order regardless of how it was stored, e.g.
						// [640,160,320] becomes {160,320,640}.
						Arrays.sort(tempsupportedimage);
						setSupportedImageSize(tempsupportedimage);
					}else{
						setSupportedImageSize(null);
					}
				} catch (JSONException e) {
					setSupportedImageSize(null);
					e.printStackTrace();
				}
			}
	    }
		
	}

	@Override
	public void extractSnapDetail(Context context,
	        					  WeakReference<JSONObject> detailedSnap)
	        					  throws JSONException {
		// local_path, width, height, image_id, name and cloud_path in image_data, and signature in
		// data, are required; battery_state and phone_profile are optional.
		setLocalUrl(detailedSnap.get().getJSONObject("image_data").getString("local_path"));
        setWidth(detailedSnap.get().getJSONObject("image_data").getInt("width"));
        setHeight(detailedSnap.get().getJSONObject("image_data").getInt("height"));
        setSignature(detailedSnap.get().getJSONObject("data").getString("signature"));
        if(detailedSnap.get().getJSONObject("data").has("battery_state")){
        	setBatteryState(detailedSnap.get().getJSONObject("data").getInt("battery_state"));
		}
        if(detailedSnap.get().getJSONObject("data").has("phone_profile")){
        	setPhoneProfile(detailedSnap.get().getJSONObject("data").getInt("phone_profile"));
		}
        setImageId(detailedSnap.get().getJSONObject("image_data").getInt("image_id"));
        setName(detailedSnap.get().getJSONObject("image_data").getString("name"));
    	if(detailedSnap.get().has("location")){
			setLocation(new LocationSnap(detailedSnap.get().getJSONObject("location").getString("address"),
	        		 					 detailedSnap.get().getJSONObject("location").getString("venue_name"),
	        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("latitude"),
	        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("longitude")));
    	}else{
    		// A missing location falls back to the no_location text and -1 coordinates.
    		setLocation(new LocationSnap(context.getString(R.string.no_location),
					  					 context.getString(R.string.no_location),
					  					 -1, -1));
    	}
    	if(detailedSnap.get().getJSONObject("image_data").has("supported_size")){
    		int maxsupportedsize = 0;
    		mSupportedImageSize = new int[detailedSnap.get().getJSONObject("image_data").getJSONArray("supported_size").length()];
    		// take the first listed size that fits the screen width
    		for(int i=0; i<detailedSnap.get().getJSONObject("image_data").getJSONArray("supported_size").length(); i++){
    			mSupportedImageSize[i] = detailedSnap.get().getJSONObject("image_data").getJSONArray("supported_size").getInt(i);
    			// The pick follows listed order, not the largest fit. With sizes [1024, 480, 320]
    			// and a 720 px wide screen, 1024 is skipped and 480 is chosen, giving
    			// .../480_name. Zero or negative sizes are never chosen.
    			if(mSupportedImageSize[i] <= context.getResources().getDisplayMetrics().widthPixels && mSupportedImageSize[i] > 0){
 					maxsupportedsize = mSupportedImageSize[i];
 					break;
 				}
    		}
    		String urlpath = detailedSnap.get().getJSONObject("image_data").getString("cloud_path");
    		// When no size fits, maxsupportedsize stays 0 and the original cloud path is kept.
    		if(maxsupportedsize != 0){
    			urlpath = new StringBuilder(urlpath.substring(0, urlpath.lastIndexOf("/"))).append("/")
    						.append(maxsupportedsize).append("_").append(urlpath.substring(urlpath.lastIndexOf("/")+1)).toString();
    			setCloudPath(urlpath);
    		}else{
    			setCloudPath(urlpath);
    		}
    	}else{
    		setCloudPath(detailedSnap.get().getJSONObject("image_data").getString("cloud_path"));
    	}
    	if(detailedSnap.get().has("tag")){
			extractTags(context, detailedSnap.get().getJSONObject("tag"));
		}
	}
	
	public String getImageSignature() {
		return mImageSignature;
	}

	public void setImageSignature(String imageSignature) {
		this.mImageSignature = imageSignature;
	}
	
	public int[] getSupportedImageSize() {
		return mSupportedImageSize;
	}

	public void setSupportedImageSize(int [] supportedImageSize) {
		this.mSupportedImageSize = supportedImageSize;
	}
}
