/*
 * Represents one note entry that can carry a title, a note type, tagged people, sharing accounts,
 * a location and one attached image. extractFromCursor fills it from a cursor row, and
 * extractSnapDetail fills it from a detail JSON object. writeChanges turns the current state into
 * a JSON payload plus flat columns and replaces the stored row that has the same timestamp. The
 * static helpers map a note type number to an icon, a string resource and an automatic flag.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.provider.MediaStore;
import android.text.Html;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.utils.Accounts;
import com.sytedor.fridaybase.utils.Contacts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSnap extends WrapperBase {

	private static final long serialVersionUID = -764267229125918159L;

	private int mNoteType;
	private ImageSnap mImageInNote;
	private String mNoteId;
	private String mLocationList;
	private ArrayList<Accounts> mShareServices;
	/**
	 * Starts as an empty list rather than null, so extractSnapDetail can append to it directly.
	 * writeChanges also accepts a null list set through setPeopleList.
	 */
	private ArrayList<Contacts> mPeopleList = new ArrayList<Contacts>();
	private int mPeopleCount;
	/**
	 * writeChanges stores mTitle as "content" and mRawTitle as "raw_content".
	 */
	String mTitle, mRawTitle;
	/**
	 * writeChanges stores this as the text "true" or "false" in the isactualnote column.
	 */
	private boolean mActualNote = false;

	public NoteSnap(long timestamp) {
		super(timestamp);
	}

	public boolean isActualNote() {
		return mActualNote;
	}

	public void setActualNote(boolean actualNote) {
		this.mActualNote = actualNote;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public int getChildType() {
		return 3;
	}

	public ImageSnap getImageInNote() {
		return mImageInNote;
	}

	public void setImageInNote(ImageSnap imageInNote) {
		this.mImageInNote = imageInNote;
	}

	public String getNoteId() {
		return mNoteId;
	}

	public void setNoteId(String noteId) {
		this.mNoteId = noteId;
	}

	@Override
	public void writeChanges(Context context) throws JSONException {
		// The payload has "type" and "data" at the top level. Optional "location",
		// "ttag_multi_people", "image" and "images" entries sit beside them, and the whole object
		// goes into the snapdata column.
		JSONObject json = new JSONObject();
		json.put("type", 3);
		JSONObject notedata = new JSONObject();
		notedata.put("timestamp", mTimeStamp);
		// A value of -1 marks the battery state or phone profile as unknown, and the key is then
		// left out.
		if (mBatteryState != -1) {
			notedata.put("battery_state", mBatteryState);
		}
		if (mPhoneProfile != -1) {
			notedata.put("phone_profile", mPhoneProfile);
		}
		notedata.put("content", mTitle);
		notedata.put("raw_content", mRawTitle);
		notedata.put("type", mNoteType);
		// Accounts are sorted by mType: 0 goes to twitter, 2 to facebook and 1 to foursquare, and
		// other types are dropped. Only non-empty arrays are added, so two type-0 accounts and one
		// type-2 account give {"twitter":[a,b],"facebook":[c]}. If every account has an unmapped
		// type, sharing_services is an empty object.
		if (mShareServices != null && mShareServices.size() != 0) {
			JSONObject shareAccounts = new JSONObject();
			JSONArray twitteracconts = new JSONArray();
			JSONArray facebookacconts = new JSONArray();
			JSONArray fouresquareacconts = new JSONArray();

			for (int i = 0; i < mShareServices.size(); i++) {
				if (mShareServices.get(i).mType == 0) {
					twitteracconts.put(mShareServices.get(i).mAccountId);
				} else if (mShareServices.get(i).mType == 2) {
					facebookacconts.put(mShareServices.get(i).mAccountId);
				} else if (mShareServices.get(i).mType == 1) {
					fouresquareacconts.put(mShareServices.get(i).mAccountId);
				}
			}
			if (twitteracconts != null && twitteracconts.length() != 0) {
				shareAccounts.put("twitter", twitteracconts);
			}
			if (facebookacconts != null && facebookacconts.length() != 0) {
				shareAccounts.put("facebook", facebookacconts);
			}
			if (fouresquareacconts != null && fouresquareacconts.length() != 0) {
				shareAccounts.put("foursquare", fouresquareacconts);
			}
			notedata.put("sharing_services", shareAccounts);
		}
		if (mImageInNote != null) {
			notedata.put("signature", mImageInNote.getImageSignature());
		}

		json.put("data", notedata);

		// There are two location shapes. With a non-empty venue id, venue_name is always taken
		// from getCity(). Without one, venue_name is added only for a non-empty city. In both
		// shapes a coordinate of -1 counts as absent, which matches the placeholder that
		// extractSnapDetail builds.
		if (getLocation() != null) {
			JSONObject location = new JSONObject();
			if (getLocation().getVenueId() != null && !getLocation().getVenueId().equals("")) {
				location.put("venue_id", getLocation().getVenueId());
				if (getLocation().getLatitude() != -1) {
					location.put("latitude", getLocation().getLatitude());
				}
				if (getLocation().getLongitude() != -1) {
					location.put("longitude", getLocation().getLongitude());
				}

				location.put("venue_name", getLocation().getCity());

			} else {
				if (getLocation().getLatitude() != -1) {
					location.put("latitude", getLocation().getLatitude());
				}
				if (getLocation().getLongitude() != -1) {
					location.put("longitude", getLocation().getLongitude());
				}
				if (getLocation().getCity() != null && !getLocation().getCity().equals("")) {
					location.put("venue_name", getLocation().getCity());
				}
			}
			json.put("location", location);
		}
		// Each person gets name, phone and email. meta_data comes from getMetaDataForCall on the
		// phone number and is attached only when it is non-null and non-empty.
		if (mPeopleList != null && mPeopleList.size() != 0) {
			JSONArray peoplelist = new JSONArray();
			for (int i = 0; i < mPeopleList.size(); i++) {
				JSONObject people = new JSONObject();
				people.put("name", mPeopleList.get(i).name);
				people.put("phone", mPeopleList.get(i).phoneNumber);
				people.put("email", mPeopleList.get(i).email);
				JSONObject metaData = getMetaDataForCall(context, mPeopleList.get(i).phoneNumber);
				if (metaData != null && metaData.length() != 0) {
					people.put("meta_data", metaData);
				}
				peoplelist.put(people);
			}
			if (peoplelist != null && peoplelist.length() != 0) {
				json.put("ttag_multi_people", peoplelist);
			}
		}
		ContentValues cv = new ContentValues();
		// The image is written twice: as an "image" object with user data, metadata and name, and
		// as an "images" array built by legacyCode. The hasimage column is set only in this case.
		if (mImageInNote != null) {
			JSONObject jsonImage = new JSONObject();
			jsonImage.put("data", mImageInNote.getUserdataForPost(context));
			jsonImage.put("meta_data", mImageInNote.getImageDataForPost());
			jsonImage.put("name", mImageInNote.getName());
			json.put("image", jsonImage);
			json.put("images", legacyCode(mImageInNote));
			cv.put("hasimage", "true");
		}
		cv.put("timestamp", mTimeStamp);
		cv.put("snapdata", json.toString());
		if (mImageInNote != null) {
			cv.put("imagename", mImageInNote.getName());
			// The id is appended to the MediaStore external images URI, so image id 42 gives
			// "<EXTERNAL_CONTENT_URI>/42".
			cv.put("imageurl", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mImageInNote.getImageId());
			cv.put("mimetype", mImageInNote.getMimeType());
		}
		cv.put("isactualnote", "" + mActualNote);
		// Rows with this timestamp are deleted before the insert, which makes writeChanges a
		// replace: calling it twice for one note leaves one row. A constraint failure on insert is
		// printed and swallowed, so the caller sees no exception.
		context.getContentResolver().delete(((BaseApplication) context.getApplicationContext())
				.getContentUri(111), "timestamp = ?  ",
				new String[] { Long.toString(mTimeStamp) });
		try {
			context.getContentResolver().insert(
					((BaseApplication) context.getApplicationContext()).getContentUri(111), cv);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-element array holding the signature and the extension. The extension is the
	 * text after the last dot of the name, so "beach.photo.jpg" gives "jpg". A name with no dot
	 * yields the whole name.
	 */
	private JSONArray legacyCode(ImageSnap snap) throws JSONException {
		JSONArray imagesForPost = new JSONArray();
		JSONObject imagesignatures = new JSONObject();
		imagesignatures.put("signature", snap.getImageSignature());
		String temp[] = snap.getName().split("[.]");
		imagesignatures.put("extension", temp[temp.length - 1]);
		imagesForPost.put(imagesignatures);
		return imagesForPost;
	}

	public int getNoteType() {
		return mNoteType;
	}

	public void setNoteType(int noteType) {
		this.mNoteType = noteType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		super.extractFromCursor(context, cursor);
		// extra_5 holds the people count as text. It is parsed only when non-null, and non-numeric
		// text throws NumberFormatException.
		setTitle(cursor.getString(cursor.getColumnIndex("extra_1")));
		setNoteType(cursor.getInt(cursor.getColumnIndex("extra_int1")));
		if (cursor.getString(cursor.getColumnIndex("extra_5")) != null) {
			setPeopleCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("extra_5"))));
		}
		// An image is built only when extra_4, the cloud path, is present. extra_2, extra_3 and
		// extra_int2 then supply its name, local path and id.
		if (cursor.getString(cursor.getColumnIndex("extra_4")) != null) {
			mImageInNote = new ImageSnap(-1);
			mImageInNote.setName(cursor.getString(cursor.getColumnIndex("extra_2")));
			mImageInNote.setLocalUrl(cursor.getString(cursor.getColumnIndex("extra_3")));
			mImageInNote.setCloudPath(cursor.getString(cursor.getColumnIndex("extra_4")));
			mImageInNote.setImageId(cursor.getInt(cursor.getColumnIndex("extra_int2")));
		}
	}

	public ArrayList<Contacts> getPeopleList() {
		return mPeopleList;
	}

	public void setPeopleList(ArrayList<Contacts> peopleList) {
		this.mPeopleList = peopleList;
	}

	public String getLocationList() {
		return mLocationList;
	}

	public void setLocationList(String locationList) {
		this.mLocationList = locationList;
	}

	public ArrayList<Accounts> getShareServices() {
		return mShareServices;
	}

	public void setShareServices(ArrayList<Accounts> shareServices) {
		this.mShareServices = shareServices;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException {
		setSignature(detailedSnap.get().getJSONObject("data").getString("signature"));
		setTitle(Html.fromHtml(	
									detailedSnap.get().getJSONObject("data").getString("content").startsWith("I'm")
										     ? detailedSnap.get().getJSONObject("data").getString("content").substring("I'm".length())
											 : detailedSnap.get().getJSONObject("data").getString("content")).toString());
		if (detailedSnap.get().getJSONObject("data").has("note_id")) {
			setNoteId(detailedSnap.get().getJSONObject("data").getString("note_id"));
		}

		setNoteType(detailedSnap.get().getJSONObject("data").getInt("type"));
		// Each entry needs a name, while phone and email are optional. Entries are appended to
		// mPeopleList as it stands, without clearing it first.
		if (detailedSnap.get().has("people")) {
			JSONArray peopleArray = detailedSnap.get().getJSONArray("people");
			for (int i = 0; i < peopleArray.length(); i++) {
				Contacts contact = new Contacts();
				contact.name = peopleArray.getJSONObject(i).getString("name");
				if (peopleArray.getJSONObject(i).has("phone")) {
					contact.phoneNumber = peopleArray.getJSONObject(i).getString("phone");
				}
				if (peopleArray.getJSONObject(i).has("email")) {
					contact.email = peopleArray.getJSONObject(i).getString("email");
				}
				mPeopleList.add(contact);
			}
		}
		// Only the first element of "images" is read. image_id, local_path, height, width, name
		// and supported_size must all be present, or getInt/getString throws.
		if (detailedSnap.get().has("images") && detailedSnap.get().getJSONArray("images").length() != 0) {

			JSONObject image = detailedSnap.get().getJSONArray("images").getJSONObject(0);
			mImageInNote = new ImageSnap(-1);
			mImageInNote.setImageId(image.getInt("image_id"));
			mImageInNote.setLocalUrl(image.getString("local_path"));
			mImageInNote.setHeight(image.getInt("height"));
			mImageInNote.setWidth(image.getInt("width"));
			mImageInNote.setName(image.getString("name"));
			int[] supportedsize = new int[image.getJSONArray("supported_size").length()];
			for (int i = 0; i < image.getJSONArray("supported_size").length(); i++) {
				supportedsize[i] = image.getJSONArray("supported_size").getInt(i);
			}
			mImageInNote.setSupportedImageSize(supportedsize);

			if (supportedsize != null && supportedsize.length != 0) {
				// pick the first supported size that fits the screen width
				int imagenotesize = 0;
				for (int k = 0; k < supportedsize.length; k++) {
					if (supportedsize[k] <= context.getResources().getDisplayMetrics().widthPixels
							&& supportedsize[k] > 0) {
						imagenotesize = supportedsize[k];
						break;
					}
				}
				// The resized path is built from local_path by prefixing the file name with the
				// chosen size. For sizes [1024, 480, 240] on a 720-pixel-wide screen, 480 is
				// chosen, and "/x/pics/a.jpg" becomes "/x/pics/480_a.jpg". When no size is
				// positive and within the width, local_path is used unchanged.
				String cloudpath = image.getString("local_path");
				if (imagenotesize != 0) {
					String s = cloudpath.substring(0, cloudpath.lastIndexOf("/"));
					String s1 = cloudpath.substring(cloudpath.lastIndexOf("/") + 1);
					mImageInNote.setCloudPath(s + "/" + imagenotesize + "_" + s1);
				} else {
					mImageInNote.setCloudPath(cloudpath);
				}
			} else {
				// An empty supported_size array makes the cloud path come from the separate
				// "cloud_path" key instead.
				mImageInNote.setCloudPath(image.getString("cloud_path"));
			}
		}
		// A location is built only when it has an "address". venue_name, latitude and longitude
		// are then required too. Otherwise the placeholder has an empty address, the no_location
		// string and -1 coordinates, which writeChanges later treats as absent.
		if (detailedSnap.get().has("location") && detailedSnap.get().getJSONObject("location").has("address")) {
			setLocation(new LocationSnap(detailedSnap.get().getJSONObject("location").getString("address"), detailedSnap
					.get().getJSONObject("location").getString("venue_name"), (float) detailedSnap.get()
					.getJSONObject("location").getDouble("latitude"), (float) detailedSnap.get()
					.getJSONObject("location").getDouble("longitude")));
		}else{
			setLocation(new LocationSnap("",context.getString(R.string.no_location),-1,-1));
		}
		// Tags are parsed only when the detail object has a "tag" key.
		if(detailedSnap.get().has("tag")){
			extractTags(context, detailedSnap.get().getJSONObject("tag"));
		}
	}

	public int getPeopleCount() {
		return mPeopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.mPeopleCount = peopleCount;
	}

	public String getRawTitle() {
		return mRawTitle;
	}

	public void setRawTitle(String rawTitle) {
		this.mRawTitle = rawTitle;
	}

	/**
	 * Each of types 1 to 15 has its own icon. Any other value, including 0 and negatives, falls
	 * back to the thinking icon.
	 */
	public static int getNoteTypeIcon(int type) {
		int i;
		switch (type) {
		case 1:
			i = R.drawable.ic_note_changed_deivce;
			break;
		case 2:
			i = R.drawable.ic_note_listening;
			break;
		case 3:
			i = R.drawable.ic_note_watching;
			break;
		case 4:
			i = R.drawable.ic_note_reading;
			break;
		case 5:
			i = R.drawable.ic_note_thinking;
			break;
		case 6:
			i = R.drawable.ic_note_loving;
			break;
		case 7:
			i = R.drawable.ic_note_feeling;
			break;
		case 8:
			i = R.drawable.ic_note_eating;
			break;
		case 9:
			i = R.drawable.ic_note_drinking;
			break;
		case 10:
			i = R.drawable.ic_note_playing;
			break;
		case 11:
			i = R.drawable.ic_note_airplane_on;
			break;
		case 12:
			i = R.drawable.ic_note_unplugged;
			break;
		case 13:
			i = R.drawable.ic_note_reboot;
			break;
		case 14:
			i = R.drawable.ic_note_wild;
			break;
		case 15:
			i = R.drawable.ic_note_airplane_off;
			break;

		default:
			i = R.drawable.ic_note_thinking;
			break;
		}
		return i;
	}

	/**
	 * Types 1, 11, 12, 13 and 15 have no case and fall to thought_think, as unknown values do.
	 * These are the same types that isAutomaticNote reports as automatic.
	 */
	public static int getNoteTypeStringResource(int type) {
		int i = R.string.thought_think;
		switch (type) {
		case 2:
			i = R.string.thought_listen;
			break;
		case 3:
			i = R.string.thought_watch;
			break;
		case 4:
			i = R.string.thought_read;
			break;
		case 5:
			i = R.string.thought_think;
			break;
		case 6:
			i = R.string.thought_love;
			break;
		case 7:
			i = R.string.thought_feel;
			break;
		case 8:
			i = R.string.thought_eat;
			break;
		case 9:
			i = R.string.thought_drink;
			break;
		case 10:
			i = R.string.thought_play;
			break;
		case 14:
			i = R.string.thought_timeline_string_for_wild;
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Only types 1, 11, 12, 13 and 15 return true. Every other value, including unknown ones,
	 * returns false.
	 */
	public static boolean isAutomaticNote(int notetype) {
		boolean isautomatic = false;
		switch (notetype) {
		case 11:
		case 12:
		case 13:
		case 1:
		case 15:
			isautomatic = true;
			break;
		default:
			break;
		}
		return isautomatic;
	}
}
