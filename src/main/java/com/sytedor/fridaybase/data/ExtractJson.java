/*
 * Turns server JSON and cached JSON statistics into fields on the response objects passed in. Each
 * static method reads one source: the response's parsed mResult, its raw mContent, its
 * mPlacesjson, or a row from content URI 109 whose key equals response.mKey. It then fills that
 * response's lists, maps, strings or mSuccess flag. Strict getters such as getString and getInt
 * throw JSONException on a missing key, and that exception goes to the caller after some fields
 * may already be set. extractLastTs also writes server and local preferences. extractMenuDetails
 * calls three private helpers in a fixed order.
 */
package com.sytedor.fridaybase.data;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.response.CheckUpdateResponse;
import com.sytedor.fridaybase.response.ContactsResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.MenuResponse;
import com.sytedor.fridaybase.response.PlaceResponse;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.utils.Checkins;
import com.sytedor.fridaybase.utils.DigestCall;
import com.sytedor.fridaybase.utils.DigestEvents;
import com.sytedor.fridaybase.utils.DigestGraph;
import com.sytedor.fridaybase.utils.DigestImage;
import com.sytedor.fridaybase.utils.DigestLocation;
import com.sytedor.fridaybase.utils.DigestSms;
import com.sytedor.fridaybase.utils.DigestSong;
import com.sytedor.fridaybase.utils.People;
import com.google.android.gcm.GCMRegistrar;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractJson {
	/**
	 * Public mutable process-wide state shared through the class itself; no method in this class
	 * reads or writes these three fields.
	 */
	public static int				mTimelineFetchFlag	= 0;
	public static int				mCountFetchFlag		= 0;
	public static int				mListViewPosition	= 0;

	/**
	 * Copies the update URL and latest version only when status.code is 200; otherwise both fields
	 * keep their previous values. A missing "status" object throws JSONException.
	 */
	protected static void extractCheckAppletUpdate(Context context, CheckUpdateResponse response) throws JSONException {
		JSONObject item = response.mResult.getJSONObject("status");
		// optInt defaults to -1, so a missing or non-numeric code is handled like any non-200 code
		// and nothing is copied.
		if (item.optInt(BaseConstants.ExtractJsonBaseConstants.CODE, -1) == 200) {
			// A missing key gives the "nil" placeholder rather than an exception, so callers must
			// compare against "nil" to detect absence.
			response.mFridayApkUri = response.mResult.optString("apk-url", "nil");
			response.mServerVersion = response.mResult.optString("latest", "nil");
		}
	}

	/**
	 * Builds one list per category present in mResult and puts it into the map under that
	 * category's DigestConstants key. Absent categories leave any existing map entry untouched,
	 * and a null mResult leaves the map unchanged. An entry missing a required key throws partway
	 * through, after earlier categories have already been put.
	 */
	protected static void extractSuggestion(Context context, SparseArray<ArrayList<DigestEvents>> suggestions, DigestResponse response)
			throws JSONException {
		if (response.mResult != null) {
			if (response.mResult.has("calls")) {
				ArrayList<DigestEvents> calls = new ArrayList<DigestEvents>();
				// The array is looked up again on every pass, so the loop bound and the element
				// both come from the same "calls" array each time.
				for (int i = 0; i < response.mResult.getJSONArray("calls").length(); i++) {
					DigestCall digestCall = new DigestCall();
					JSONObject suggestionEvent = response.mResult.getJSONArray("calls").getJSONObject(i);
					digestCall.mContactName = suggestionEvent.getString("name");
					digestCall.mPhoneNumber = suggestionEvent.getString("phone");
					digestCall.mAccuracy = suggestionEvent.getDouble("dist");
					calls.add(digestCall);
				}
				suggestions.put(BaseConstants.DigestConstants.CALL, calls);
			}
			if (response.mResult.has("locations")) {
				ArrayList<DigestEvents> location = new ArrayList<DigestEvents>();
				for (int i = 0; i < response.mResult.getJSONArray("locations").length(); i++) {
					DigestLocation digestLocation = new DigestLocation();
					JSONObject suggestionEvent = response.mResult.getJSONArray("locations").getJSONObject(i);
					digestLocation.mLatitude = suggestionEvent.getDouble("latitude");
					digestLocation.mLongitude = suggestionEvent.getDouble("longitude");
					// A "title" is preferred over "venue_name" for the city. If neither key
					// exists, getString throws and the whole extraction stops.
					if (suggestionEvent.has("title"))
						digestLocation.mCity = suggestionEvent.getString("title");
					else
						digestLocation.mCity = suggestionEvent.getString("venue_name");
					digestLocation.mAccuracy = suggestionEvent.getDouble("dist");
					// Weather text is optional; without it mWeather keeps whatever default
					// DigestLocation gives it.
					if (suggestionEvent.has("text")) {
						digestLocation.mWeather = suggestionEvent.getString("text");
					}
					location.add(digestLocation);
				}
				suggestions.put(BaseConstants.DigestConstants.PLACE, location);
			}
			if (response.mResult.has("song")) {
				ArrayList<DigestEvents> song = new ArrayList<DigestEvents>();
				for (int i = 0; i < response.mResult.getJSONArray("song").length(); i++) {
					DigestSong digestSong = new DigestSong();
					JSONObject suggestionEvent = response.mResult.getJSONArray("song").getJSONObject(i);
					digestSong.mAlbum = suggestionEvent.getString("album");
					digestSong.mArtist = suggestionEvent.getString("artist");
					digestSong.mTrack = suggestionEvent.getString("track");
					digestSong.mAccuracy = suggestionEvent.getDouble("dist");
					song.add(digestSong);
				}
				suggestions.put(BaseConstants.DigestConstants.SONG, song);
			}
			// Foursquare entries are parsed like locations but without title or weather. They go
			// under their own key, so they never replace the PLACE list built above.
			if (response.mResult.has("foursquare")) {
				ArrayList<DigestEvents> location = new ArrayList<DigestEvents>();
				for (int i = 0; i < response.mResult.getJSONArray("foursquare").length(); i++) {
					DigestLocation digestLocation = new DigestLocation();
					JSONObject suggestionEvent = response.mResult.getJSONArray("foursquare").getJSONObject(i);
					digestLocation.mLatitude = suggestionEvent.getDouble("latitude");
					digestLocation.mLongitude = suggestionEvent.getDouble("longitude");
					digestLocation.mCity = suggestionEvent.getString("venue_name");
					digestLocation.mAccuracy = suggestionEvent.getDouble("dist");
					location.add(digestLocation);
				}
				suggestions.put(BaseConstants.DigestConstants.FOURESQUARE, location);
			}
		}
	}

	/**
	 * Unlike extractSuggestion, this stores one object per category rather than a list. The
	 * "count" array is folded into a single DigestGraph, and each other key gives one event with a
	 * count.
	 */
	protected static void extractDigest(Context context, SparseArray<DigestEvents> suggestions, DigestResponse response) throws JSONException {
		if (response.mResult != null) {
			if (response.mResult.has("count")) {
				DigestGraph digestGraph = new DigestGraph();
				for (int i = 0; i < response.mResult.getJSONArray("count").length(); i++) {
					JSONObject suggestionEvent = response.mResult.getJSONArray("count").getJSONObject(i);

					// type: 0 call, 1 sms, 2 song, 3 note, 4 image, 5 social, 6 mail
					switch (suggestionEvent.getInt("type")) {
					case 0:
						digestGraph.mCallCount = suggestionEvent.getInt("count");
						digestGraph.mCallAverageCount = suggestionEvent.getInt("average");
						break;
					case 1:
						digestGraph.mSmsCount = suggestionEvent.getInt("count");
						digestGraph.mSmsAverageCount = suggestionEvent.getInt("average");
						break;
					case 2:
						digestGraph.mSongCount = suggestionEvent.getInt("count");
						digestGraph.mSongAverageCount = suggestionEvent.getInt("average");
						break;
					case 3:
						digestGraph.mNoteCount = suggestionEvent.getInt("count");
						digestGraph.mNoteAverageCount = suggestionEvent.getInt("average");
						break;
					case 4:
						digestGraph.mImageCount = suggestionEvent.getInt("count");
						digestGraph.mImageAverageCount = suggestionEvent.getInt("average");
						break;

					case 5:
						digestGraph.mSocialCount = suggestionEvent.getInt("count");
						digestGraph.mSocialAverageCount = suggestionEvent.getInt("average");
						break;
					case 6:
						digestGraph.mMailCount = suggestionEvent.getInt("count");
						digestGraph.mMailAverageCount = suggestionEvent.getInt("average");
						break;
					default:
						break;
					}
				}
				suggestions.put(BaseConstants.DigestConstants.GRAPH, digestGraph);
			}
			if (response.mResult.has("call")) {
				JSONObject suggestionCall = response.mResult.getJSONObject("call");
				DigestCall digestCall = new DigestCall();
				// Without a name, the phone number becomes the display name. Either way "phone" is
				// required, because it is read again below.
				if (suggestionCall.has("name"))
					digestCall.mContactName = suggestionCall.getString("name");
				else
					digestCall.mContactName = suggestionCall.getString("phone");
				digestCall.mCount = suggestionCall.getInt("count");
				digestCall.mPhoneNumber = suggestionCall.getString("phone");
				suggestions.put(BaseConstants.DigestConstants.CALL, digestCall);
			}
			if (response.mResult.has("sms")) {
				JSONObject suggestionSms = response.mResult.getJSONObject("sms");
				DigestSms digestSms = new DigestSms();
				digestSms.mCount = suggestionSms.getInt("count");
				digestSms.mPhoneNumber = suggestionSms.getString("phone");
				// Same fallback as for calls: the contact name defaults to the already-read phone
				// number.
				if (suggestionSms.has("name")) {
					digestSms.mContactName = suggestionSms.getString("name");
				} else
					digestSms.mContactName = digestSms.mPhoneNumber;
				suggestions.put(BaseConstants.DigestConstants.SMS, digestSms);
			}
			if (response.mResult.has("song")) {
				JSONObject suggestionSong = response.mResult.getJSONObject("song");
				DigestSong digestSong = new DigestSong();
				digestSong.mAlbum = suggestionSong.getString("album");
				digestSong.mArtist = suggestionSong.getString("artist");
				digestSong.mTrack = suggestionSong.getString("track");
				digestSong.mCount = suggestionSong.getInt("count");
				suggestions.put(BaseConstants.DigestConstants.SONG, digestSong);
			}
			// Here the place name comes only from "venue_name". There is no "title" fallback as in
			// the suggestion list.
			if (response.mResult.has("location")) {
				JSONObject suggestionLocation = response.mResult.getJSONObject("location");
				DigestLocation digestLocation = new DigestLocation();
				digestLocation.mCity = suggestionLocation.getString("venue_name");
				digestLocation.mLatitude = suggestionLocation.getDouble("latitude");
				digestLocation.mLongitude = suggestionLocation.getDouble("longitude");
				digestLocation.mCount = suggestionLocation.getInt("count");
				suggestions.put(BaseConstants.DigestConstants.PLACE, digestLocation);
			}
			// Each image entry becomes an ImageSnap keyed by its timestamp. An empty "image" array
			// still stores a DigestImage, with an empty mImages.
			if (response.mResult.has("image")) {
				JSONArray images = response.mResult.getJSONArray("image");
				DigestImage digestImage = new DigestImage();
				ImageSnap imageSnap = null;
				for (int i = 0; i < images.length(); i++) {
					JSONObject object = images.getJSONObject(i);
					imageSnap = new ImageSnap(object.getLong("timestamp"));
					imageSnap.setCloudPath(object.getString("cloud_path"));
					imageSnap.setLocalUrl(object.getString("local_path"));
					imageSnap.setHeight(object.getInt("height"));
					imageSnap.setWidth(object.getInt("width"));
					imageSnap.setSignature(object.getString("signature"));
					// "supported_size" is optional. When present, its integers are copied in order
					// into a new int array of the same length; for example [200,400] gives
					// {200,400}.
					if (object.has("supported_size")) {
						int[] supportedSize = new int[object.getJSONArray("supported_size").length()];
						for (int n = 0; n < object.getJSONArray("supported_size").length(); n++) {
							supportedSize[n] = object.getJSONArray("supported_size").getInt(n);
						}
						imageSnap.setSupportedImageSize(supportedSize);
					}
					digestImage.mImages.add(imageSnap);
				}
				suggestions.put(BaseConstants.DigestConstants.IMAGE, digestImage);
			}
		}
	}

	/**
	 * Parses the raw mContent string rather than mResult, and reads everything from its "data"
	 * object.
	 */
	protected static void extractLastTs(Context context, LastTimetampResponse response) throws JSONException {
		JSONObject timestamp_json = new JSONObject(response.mContent);
		timestamp_json = timestamp_json.getJSONObject("data");
		if (timestamp_json == null) {
			return;
		}
		// bulk_sync
		if (!response.mOnlyImage && timestamp_json.has("BulksyncState") && timestamp_json.getBoolean("BulksyncState") == true) {
			response.mLastSyncValues = null;
		} else {
			// All eight timestamps are required, and mLastSyncValues must be non-null here. A
			// missing key throws after the earlier keys have already been put.
			response.mLastSyncValues.put("BatteryLog", timestamp_json.getLong("BatteryLog") != 0 ? timestamp_json.getLong("BatteryLog") : 0L);
			response.mLastSyncValues.put("Travelog", timestamp_json.getLong("Travelog") != 0 ? timestamp_json.getLong("Travelog") : 0L);
			response.mLastSyncValues.put("SystemEvent", timestamp_json.getLong("SystemEvent") != 0 ? timestamp_json.getLong("SystemEvent") : 0L);
			response.mLastSyncValues.put("Call", timestamp_json.getLong("Call") != 0 ? timestamp_json.getLong("Call") : 0L);
			response.mLastSyncValues.put("Sms", timestamp_json.getLong("Sms") != 0 ? timestamp_json.getLong("Sms") : 0L);
			response.mLastSyncValues.put("Image", timestamp_json.getLong("Image") != 0 ? timestamp_json.getLong("Image") : 0L);
			response.mLastSyncValues.put("Song", timestamp_json.getLong("Song") != 0 ? timestamp_json.getLong("Song") : 0L);
			response.mLastSyncValues.put("Note", timestamp_json.getLong("Note") != 0 ? timestamp_json.getLong("Note") : 0L);

			// The server UUID is stored only when a local UUID already exists and differs from it.
			// If none is stored yet, this branch does not save one.
			if (timestamp_json.getString("UUID") != null && timestamp_json.get("UUID") != null
					&& PreferenceServer.getInstance(context).getString("UUID", null) != null
					&& !PreferenceServer.getInstance(context).getString("UUID", null).equals(timestamp_json.getString("UUID"))) {
				PreferenceServer.getInstance(context).addPreference("UUID", timestamp_json.getString("UUID"));
			}
			// The Call, Sms and Image timestamps are also kept in server preferences under these
			// keys, so they persist beyond this response object.
			PreferenceServer.getInstance(context).addPreference("calllastts", timestamp_json.getLong("Call"));
			PreferenceServer.getInstance(context).addPreference("smslastts", timestamp_json.getLong("Sms"));
			PreferenceServer.getInstance(context).addPreference("imagelastts", timestamp_json.getLong("Image"));

			// When the server confirms it has the device id, the current GCM registration id is
			// recorded locally.
			if (timestamp_json.has("isDeviceIdSaved") && timestamp_json.getInt("isDeviceIdSaved") == 1) {
				PreferenceLocal.getInstance(context).addPreference("gcmdeviceid", GCMRegistrar.getRegistrationId(context));
			}

			// Stores the default time zone's current offset in milliseconds, daylight saving
			// included; for example, UTC+5:30 gives 19800000.
			if (timestamp_json.has("isGmtDeltaSaved") && timestamp_json.getInt("isGmtDeltaSaved") == 1) {
				PreferenceLocal.getInstance(context).addPreference("gmtdelta", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Loads the cached row for response.mKey from content URI 109 and reads "statistics" from its
	 * "value" column. A row with "contacts" fills mContactList and sets mSuccess true. A row
	 * without it throws, and no row sets mSuccess false.
	 */
	protected static void extractContactsDetails(Context context, ContactsResponse response) throws JSONException {

		Cursor resultCaches = context.getContentResolver().query(((BaseApplication) context.getApplicationContext()).getContentUri(109), null,
				"key = ?\t", new String[] { response.mKey }, null);

		// moveToFirst is false for an empty result, so only the first matching row is ever parsed.
		if (resultCaches != null && resultCaches.moveToFirst()) {
			SoftReference<JSONObject> result = new SoftReference<JSONObject>(new JSONObject(resultCaches.getString(resultCaches
					.getColumnIndex("value"))).getJSONObject("statistics"));
			if (result.get() != null && result.get().has("contacts")) {
				extractPeopleListJson(result.get().getJSONArray("contacts"), response);
				response.mSuccess = true;
			} else {
				throw new JSONException("Tag missing");
			}
		} else {
			response.mSuccess = false;
		}
		if (resultCaches != null) {
			resultCaches.close();
		}
	}

	/**
	 * Appends each checkin in mPlacesjson to mCheckins. mSuccess becomes true only for a non-empty
	 * array, and an absent array sets it false. An empty array leaves mSuccess as it was.
	 */
	protected static void extractPlaceDetails(PlaceResponse response) throws JSONException {
		if (response.mPlacesjson.has("checkins")) {
			SoftReference<JSONArray> checkins = new SoftReference<JSONArray>(response.mPlacesjson.getJSONArray("checkins"));
			if (checkins != null && checkins.get().length() != 0) {
				for (int i = 0; i < checkins.get().length(); i++) {
					SoftReference<JSONObject> checkplaces = new SoftReference<JSONObject>(checkins.get().getJSONObject(i));
					if (checkplaces != null) {
						SoftReference<Checkins> checkinobj = new SoftReference<Checkins>(new Checkins());
						checkinobj.get().place = (checkplaces.get().getString("venue_name") != null) ? checkplaces.get().getString("venue_name") : "";
						// Every checkin needs count, latest_timestamp, latitude and longitude. Any
						// missing key throws and stops the loop, leaving the earlier checkins
						// already added.
						checkinobj.get().numberofevents = checkplaces.get().getInt("count");
						checkinobj.get().timestamp = checkplaces.get().getLong("latest_timestamp");
						checkinobj.get().latitude = checkplaces.get().getDouble("latitude");
						checkinobj.get().longitude = checkplaces.get().getDouble("longitude");
						response.mCheckins.add(checkinobj.get());
					}
				}
				response.mSuccess = true;
			}
		} else {
			response.mSuccess = false;
		}
	}

	/**
	 * Clears and refills mContactList only for a non-empty array, so a null or empty list keeps
	 * the previous contacts. Each contact needs friday_id and rank.
	 */
	private static void extractPeopleListJson(JSONArray contactslist, ContactsResponse response) throws JSONException {
		if (contactslist != null && contactslist.length() != 0) {
			response.mContactList.clear();
			for (int i = 0; i < contactslist.length(); i++) {
				JSONObject jsoncontact = contactslist.getJSONObject(i);
				if (jsoncontact != null) {
					People contact = new People();
					contact.fridayid = jsoncontact.getLong("friday_id");
					contact.weight = jsoncontact.getInt("rank");
					// Name precedence ends up as name, then phone, then email, because later
					// assignments overwrite. For example, {email:"a", phone:"b"} gives name "b".
					if (jsoncontact.has("email")) {
						contact.email = jsoncontact.getString("email");
						contact.name = contact.email;
					}
					if (jsoncontact.has("phone")) {
						contact.phoneNumber = jsoncontact.getString("phone");
						contact.name = contact.phoneNumber;
					}
					if (jsoncontact.has("name")) {
						contact.name = jsoncontact.getString("name");
					}
					response.mContactList.add(contact);
				}
			}
		}
	}

	/**
	 * Initialises AppData first when its filters are null. It then reads the same cached
	 * statistics row as extractContactsDetails and requires the count, places and contacts
	 * sections.
	 */
	protected static void extractMenuDetails(Context context, MenuResponse response) throws JSONException {

		if (AppData.mFilters == null) {
			AppData.initVariables();
		}
		Cursor resultCaches = context.getContentResolver().query(((BaseApplication) context.getApplicationContext()).getContentUri(109), null,
				"key = ?\t", new String[] { response.mKey }, null);

		if (resultCaches != null && resultCaches.moveToFirst()) {
			JSONObject result = new JSONObject(resultCaches.getString(resultCaches.getColumnIndex("value"))).getJSONObject("statistics");
			int option = -1;
			// If any of the three sections is missing, option 1 is chosen, which closes the cursor
			// and throws instead of filling partial counts.
			if (result == null || !result.has("count") || !result.has("places") || !result.has("contacts")) {
				option = 1;
			}
			switch (option) {
			case -1: // no error
				// Order: totals first, then the check-in summary, then the check-in list. The last
				// two read the same "places" object.
				extractTotalCount(new WeakReference<JSONObject>(result.getJSONObject("count")), response);
				extractCheckinDetails(new SoftReference<JSONObject>(result.getJSONObject("places")), response);
				extractPlacesDetails(new SoftReference<JSONObject>(result.getJSONObject("places")), response);
				response.mSuccess = true;
				break;
			case 1:
				if (resultCaches != null) {
					resultCaches.close();
				}
				throw new JSONException("Tag missing");
			}
		} else {
			response.mSuccess = false;
		}
		if (resultCaches != null) {
			resultCaches.close();
		}
	}

	/**
	 * Fills nine counters in mAllCount, each defaulting to 0 when its key is absent. Keys are
	 * renamed on the way; for example, server "contacts" becomes "peoplecount".
	 */
	private static void extractTotalCount(WeakReference<JSONObject> resultCount, MenuResponse response) throws JSONException {
		response.mAllCount.put("callcount", (resultCount.get().has("call")) ? resultCount.get().getLong("call") : 0L);
		response.mAllCount.put("smscount", (resultCount.get().has("sms")) ? resultCount.get().getLong("sms") : 0L);
		response.mAllCount.put("mailcount", (resultCount.get().has("mail")) ? resultCount.get().getLong("mail") : 0L);
		response.mAllCount.put("notecount", (resultCount.get().has("note")) ? resultCount.get().getLong("note") : 0L);
		response.mAllCount.put("imagecount", (resultCount.get().has("image")) ? resultCount.get().getLong("image") : 0L);
		response.mAllCount.put("songcount", (resultCount.get().has("song")) ? resultCount.get().getLong("song") : 0L);
		response.mAllCount.put("thirdpartycount", (resultCount.get().has("thirdparty")) ? resultCount.get().getLong("thirdparty") : 0L);
		response.mAllCount.put("peoplecount", (resultCount.get().has("contacts")) ? resultCount.get().getLong("contacts") : 0L);
		response.mAllCount.put("favouritecount", (resultCount.get().has("favourite")) ? resultCount.get().getLong("favourite") : 0L);
	}

	private static void extractCheckinDetails(SoftReference<JSONObject> resultPlaces, MenuResponse response) throws JSONException {
		response.mAllCount.put("placesvisited", (resultPlaces.get().has("total_places")) ? resultPlaces.get().getLong("total_places") : 0L);
		response.mAllCount.put("total_checkins", (resultPlaces.get().has("total_checkins")) ? resultPlaces.get().getLong("total_checkins") : 0L);
		// The server keys are spelled "last_chekin_time" and "last_chekin_address", and lookups
		// must match that spelling.
		response.mAllCount.put("lastchecktime", (resultPlaces.get().has("last_chekin_time")) ? resultPlaces.get().getLong("last_chekin_time") : 0L);
		// isNull is true both for an absent key and for JSON null, and either case leaves
		// mLastcheckinAddress null.
		response.mLastcheckinAddress = resultPlaces.get().isNull("last_chekin_address")
				? null : resultPlaces.get().getString("last_chekin_address");
	}

	/**
	 * Parses check-ins the same way as extractPlaceDetails but appends to mCheckinsList and never
	 * touches mSuccess. An absent or empty "checkins" array adds nothing.
	 */
	private static void extractPlacesDetails(SoftReference<JSONObject> resultPlaces, MenuResponse response) throws JSONException {
		if (resultPlaces.get().has("checkins")) {
			SoftReference<JSONArray> checkins = new SoftReference<JSONArray>(resultPlaces.get().getJSONArray("checkins"));
			if (checkins != null && checkins.get().length() != 0) {
				for (int i = 0; i < checkins.get().length(); i++) {
					SoftReference<JSONObject> checkplaces = new SoftReference<JSONObject>(checkins.get().getJSONObject(i));
					if (checkplaces != null) {
						SoftReference<Checkins> checkinobj = new SoftReference<Checkins>(new Checkins());
						checkinobj.get().place = (checkplaces.get().getString("venue_name") != null) ? checkplaces.get().getString("venue_name") : "";
						checkinobj.get().numberofevents = checkplaces.get().getInt("count");
						checkinobj.get().timestamp = checkplaces.get().getLong("latest_timestamp");
						checkinobj.get().latitude = checkplaces.get().getDouble("latitude");
						checkinobj.get().longitude = checkplaces.get().getDouble("longitude");
						response.mCheckinsList.add(checkinobj.get());
					}
				}
			}
		}
	}
}
