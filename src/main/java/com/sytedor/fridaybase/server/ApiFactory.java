/*
 * Sends the app's requests to its backend API and records each outcome on a caller-supplied
 * response object. Most public methods follow one path: check that the response carries a user
 * name and token, check the network, build a URL with getUrl and a shared parameter list with
 * getParamPair, call a CloudRestClient method, then pass the raw result to an extract method
 * inherited from ExtractResponse, which fills the same object. A missing user name or token sets
 * code 403 and mSuccess false without any request, and most methods set code 1001 when no network
 * is available. Request contents also depend on shared state: AppData.mFilters and the
 * PreferenceLocal keys gcmdeviceid, gmtdelta, dialerts and mydayfirstts.
 */
package com.sytedor.fridaybase.server;

import android.content.Context;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.DetailedResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.FridayHttpPostResponse;
import com.sytedor.fridaybase.response.FridayHttpResponse;
import com.sytedor.fridaybase.response.FridaySyncCancelException;
import com.sytedor.fridaybase.response.LastTimetampResponse;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.NetworkUtils;
import com.sytedor.fridaybase.utils.SystemEventUtils;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * All members are static, so the class acts as a namespace; extending ExtractResponse lets each
 * method call the extract methods without qualifying them.
 */
public class ApiFactory extends ExtractResponse {

	/**
	 * Builds the common parameters sent with every account-bound request, in a fixed order:
	 * account fields when deleting an account, UUID, version, API_VERSION, application_id, the
	 * optional DEVICE_ID, user_tz_delta and BULKSYNC-TIMESTAMP, then email and id_token, and
	 * finally code and scope for sign-ups. parambuilder.mResponse must be non-null, and
	 * parambuilder.mContext must be set before this call because application_id reads it. Callers
	 * assign it right after build().
	 */
	public static ArrayList<BasicNameValuePair> getParamPair(Context context,
			ParamsBuilder parambuilder) throws NoSuchAlgorithmException {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// The cast is only valid because deleteThirdParty, the only method shown that sets
		// mDoDeleteAccount, also puts a DeleteUserResponse in mResponse.
		if (parambuilder.mDoDeleteAccount) {
			final SoftReference<BasicNameValuePair> thirdpartyaccount = new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
					"ACCOUNTID",
					((DeleteUserResponse) parambuilder.mResponse).mAccountId));
			final SoftReference<BasicNameValuePair> thirdpartyaccounttype = new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
					"ACCOUNT",
					((DeleteUserResponse) parambuilder.mResponse).mAccount));
			list.add(thirdpartyaccount.get());
			list.add(thirdpartyaccounttype.get());
		}
		// The flag lets the caller choose the UUID to send; otherwise the device's current UUID is
		// read here.
		if (parambuilder.mDoChangeUUID) {
			list.add(new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair("UUID", parambuilder.mUUID)).get());
		} else {
			list.add(new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair("UUID", SystemEventUtils
							.getUUID(context))).get());
		}
		list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
				"version", AppUtils.getVersion(context))).get());
		// The API version is a fixed value, so the server receives 3 on every request built here.
		list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
				"API_VERSION", Integer.toString(3))).get());
		list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
				"application_id", parambuilder.mContext.getPackageName())).get());
		// Send the GCM registration id only when it differs from the stored one
		String device_id = GCMRegistrar.getRegistrationId(context);
		// A null or empty registration id is never sent. The comparison reads gcmdeviceid but this
		// method never writes it, so the id goes out on every call until that stored value
		// matches.
		if ((device_id != null ) && (!device_id.equals("")) && ((PreferenceLocal.getInstance(
				context).getString("gcmdeviceid", null) == null) || !(device_id.equals(
						PreferenceLocal.getInstance(context).getString("gcmdeviceid", null))))) {
			list.add(new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair("DEVICE_ID", device_id)).get());
		}
		// The offset is in milliseconds and is widened to long before being compared with the
		// stored gmtdelta, whose default is -1. For example, a zone at UTC+5:30 gives 19800000,
		// which is sent unless gmtdelta already holds 19800000.
		if (TimeZone.getDefault().getOffset(System.currentTimeMillis()) != PreferenceLocal
				.getInstance(context).getLong("gmtdelta", -1)) {
			list.add(new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair("user_tz_delta",
							Integer.toString(TimeZone.getDefault().getOffset(
									System.currentTimeMillis())))).get());
		}
		// -1 means no sync timestamp. Of the callers shown, only pushToCloud sets mLatestSyncTs,
		// copying it from the push response.
		if (parambuilder.mLatestSyncTs != -1) {
			list.add(new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair("BULKSYNC-TIMESTAMP", Long
							.toString(parambuilder.mLatestSyncTs))).get());
		}
		// When a sign-up adds another account, the email sent is that account (mAccountToAdd); in
		// every other case it is the signed-in mUserName.
		final SoftReference<BasicNameValuePair> email = new SoftReference<BasicNameValuePair>(
				new BasicNameValuePair(
						"email",
						((parambuilder.mResponse instanceof SignupResponse) && (((SignupResponse) parambuilder.mResponse).mIsAddAccount) ? ((SignupResponse) parambuilder.mResponse).mAccountToAdd
								: parambuilder.mResponse.mUserName)));

		list.add(email.get());

		// String concatenation turns the token into text. The calling methods check mToken for
		// null before they get here.
		list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
				"id_token", "" + parambuilder.mResponse.mToken)).get());

		// The code and scope pair is sent only for a sign-up that carries a one-time token, with
		// scope taken from mSelectedServices.
		if (parambuilder.mResponse instanceof SignupResponse && ((SignupResponse) parambuilder.mResponse).mOneTimeToken != null) {
			list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
					"code", "" + ((SignupResponse) parambuilder.mResponse).mOneTimeToken)).get());
			list.add(new SoftReference<BasicNameValuePair>(new BasicNameValuePair(
					"scope", ((SignupResponse) parambuilder.mResponse).mSelectedServices)).get());
		}
		return list;

	}

	/**
	 * Returns the endpoint for urlbuilder.mUrlType with its query string appended. An unmatched
	 * type appends nothing and returns an empty string. The common parameters from getParamPair
	 * are not included here; callers pass them to CloudRestClient separately.
	 */
	public static String getUrl(Context context, UrlBuilder urlbuilder)
			throws NoSuchAlgorithmException {
		final StringBuilder url = new StringBuilder();
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Tracks the first text-query filter: -1 until one is seen, then 1 if search_mode was
		// added or 0 if not. Because mIsVoice is the same for the whole loop,
		// search_mode=full_text is added at most once, and only for a non-voice request.
		int tempVoiceFlag = -1;
		switch (urlbuilder.mUrlType) {

		// Every branch of this case casts mResponse to TimelineResponse, so TIMELINE_URL must only
		// be used with that type, as getTimeline does.
		case BaseConstants.ApiFactoryBaseConstants.TIMELINE_URL:
			url.append("https://api.service.example/api/search/");

			// For this one package a fixed filter value is placed ahead of the user's filters.
			if ((context.getPackageName().equals(
					"com.sytedor.dejavu"))
					) {
				params.add(new BasicNameValuePair("filter", Integer
						.toString(4)));
			}
			// Each entry of the shared AppData.mFilters list is mapped by its mType, in list
			// order. Types other than 1 to 5 add nothing, and the same key may appear more than
			// once. For example, two type-1 filters produce two filter parameters.
			for (int i = 0; i < AppData.mFilters.size(); i++) {
				if (((Integer) AppData.mFilters.get(i).mType) == 1) {
					params.add(new BasicNameValuePair("filter",
							Integer.toString(AppData.mFilters.get(i).mBasicValue)));

				} else if (((Integer) AppData.mFilters.get(i).mType) == 2) {
					params.add(new BasicNameValuePair("place", AppData.mFilters
							.get(i).mValue.toString()));

				} else if (((Integer) AppData.mFilters.get(i).mType) == 3) {
					params.add(new BasicNameValuePair("friday_id",
							AppData.mFilters.get(i).mValue.toString()));
				} else if (((Integer) AppData.mFilters.get(i).mType) == 5) {
					// The offset is added again for every type-5 filter, so two text filters send
					// user_tz_delta twice.
					params.add(new BasicNameValuePair("user_tz_delta",
							Integer.toString(TimeZone.getDefault().getOffset(
									System.currentTimeMillis()))));

					// A text filter that has a stored query and is not the last in the list sends
					// that stored query as last_solr_query. The last filter always sends its raw
					// value as query. With three filters, index 0 holding mSolrQuery gives
					// last_solr_query, and index 2 gives query.
					if (AppData.mFilters.get(i).mSolrQuery != null
							&& (AppData.mFilters.size() != i + 1)) {
						params.add(new BasicNameValuePair("last_solr_query",
								AppData.mFilters.get(i).mSolrQuery));
					} else {
						params.add(new BasicNameValuePair("query",
								AppData.mFilters.get(i).mValue.toString()));
					}
					// direct=1 is requested only for the last filter, only when counts are wanted,
					// and only if that filter reports a direct answer.
					if (((TimelineResponse) urlbuilder.mResponse).mCountNeeded
							&& i == AppData.mFilters.size() - 1
							&& AppData.mFilters.get(i).hasDirectAnswer()) {
						params.add(new BasicNameValuePair("direct", String
								.valueOf(1)));
					}
					if (!((TimelineResponse) urlbuilder.mResponse).mIsVoice
							&& (tempVoiceFlag == -1)) {
						params.add(new BasicNameValuePair("search_mode",
								"full_text"));
						tempVoiceFlag = 1;
					} else {
						tempVoiceFlag = 0;
					}
				} else if (((Integer) AppData.mFilters.get(i).mType) == 4) {

					// The range filter always sends its start. Its end is sent only for a fresh
					// request (mRequestTs -1); a paged request takes to_ts from mRequestTs below
					// instead.
					params.add(new BasicNameValuePair("from_ts", Long
							.toString(AppData.mFilters.get(i).mStartTs)));

					if (((TimelineResponse) urlbuilder.mResponse).mRequestTs == -1) {
						params.add(new BasicNameValuePair("to_ts", Long
								.toString(AppData.mFilters.get(i).mEndTs)));
					}

				}
			}

			// When more results are being loaded into the cache, the page ends at mRequestTs and
			// load_more=1 is added. If mRequestTs is set but mAppendCache is false, no to_ts is
			// sent from either place.
			if (((TimelineResponse) urlbuilder.mResponse).mRequestTs != -1
					&& ((TimelineResponse) urlbuilder.mResponse).mAppendCache) {
				params.add(new BasicNameValuePair("to_ts", Long
						.toString(((TimelineResponse) urlbuilder.mResponse).mRequestTs)));

				params.add(new BasicNameValuePair("load_more", Integer
						.toString(1)));

			}

			// Statistics and the cache bounds below both depend on mCountNeeded, so a counted
			// request also sends the cache start and end timestamps from the response.
			if (((TimelineResponse) urlbuilder.mResponse).mCountNeeded) {
				params.add(new BasicNameValuePair("statistics", Integer
						.toString(1)));

			}
			if (((TimelineResponse) urlbuilder.mResponse).mCountNeeded) {
				params.add(new BasicNameValuePair("cache_start_ts", Long
						.toString(urlbuilder.mResponse.mCacheStartTs)));
				params.add(new BasicNameValuePair("cache_end_ts", Long
						.toString(urlbuilder.mResponse.mCacheEndTs)));
			}

			break;

		// Shared by writeTag (PUT), getDetaiedSnap (GET) and deleteSnap (DELETE); the snap is
		// identified by its signature and type, and the HTTP method is chosen by the caller.
		case BaseConstants.ApiFactoryBaseConstants.DETAILEDSNAP_URL_CONSTANT:
			url.append("https://api.service.example/api/snapaction/");
			params.add(new BasicNameValuePair("signature",
					urlbuilder.mResponse.mSignature));
			params.add(new BasicNameValuePair("snaptype",
					String.valueOf(urlbuilder.mResponse.mSnapType)));
			break;

		case BaseConstants.ApiFactoryBaseConstants.DIALER_URL_CONSTANT:
			url.append("https://api.service.example/api/ml/");
			// The GMT delta is the current offset in milliseconds, and the timestamp is the stored
			// dialerts value, or -1 if none has been stored.
			params.add(new BasicNameValuePair("gmt_delta",
					String.valueOf(TimeZone.getDefault().getOffset(
							System.currentTimeMillis()))));
			params.add(new BasicNameValuePair("app_id", "dialer"));
			params.add(new BasicNameValuePair("timestamp", String
					.valueOf(PreferenceLocal.getInstance(context).getLong(
							"dialerts", -1))));
			break;

		case BaseConstants.ApiFactoryBaseConstants.DELETE_GOOGLE_URL_CONSTANT:
			// The path depends on the account type being removed: the GOOGLE constant selects the
			// Google path, and every other value selects the generic third-party path. No query
			// parameters are added, because the account fields travel in getParamPair's list.
			if (((DeleteUserResponse) urlbuilder.mResponse).mAccount
					.equals(BaseConstants.ThirdPartyConstants.GOOGLE)) {
				url.append("https://api.service.example/api/user/google/");
			} else {
				url.append("https://api.service.example/api/user/thirdparty/");
			}
			break;

		case BaseConstants.ApiFactoryBaseConstants.SIGNUP_URL_CONSTANT:
			url.append("https://api.service.example/api/gplusunioauth/");
			// check_user=true is added only when the sign-up response asks for a user check.
			// addGoogleAccount uses this same case.
			if (urlbuilder.mResponse instanceof SignupResponse && ((SignupResponse) urlbuilder.mResponse).mIsCheckUser) {
				params.add(new BasicNameValuePair("check_user", "true"));
			}
			break;
		case BaseConstants.ApiFactoryBaseConstants.DIGEST_URL_CONSTANT:

			url.append("https://api.service.example/api/infograph/");
			// Unlike the other cases, this sends the time zone's ID string rather than a
			// millisecond offset.
			params.add(new BasicNameValuePair("tz", String.valueOf(TimeZone
					.getDefault().getID())));
			params.add(new BasicNameValuePair("from_ts", String
					.valueOf(((DigestResponse) urlbuilder.mResponse).mStartTs)));
			params.add(new BasicNameValuePair("to_ts", String
					.valueOf(((DigestResponse) urlbuilder.mResponse).mEndTs)));
			// first_ts is included only after mydayfirstts has been stored, since -1 is the absent
			// marker.
			if (PreferenceLocal.getInstance(context).getLong("mydayfirstts", -1) != -1) {
				params.add(new BasicNameValuePair("first_ts", String
						.valueOf(PreferenceLocal.getInstance(context).getLong(
								"mydayfirstts", -1))));
			}
			break;

		case BaseConstants.ApiFactoryBaseConstants.TRAIL_URL:
			url.append("https://api.service.example/api/trail/");
			params.add(new BasicNameValuePair("from_ts",
					Long.toString(((LocationResponse) urlbuilder.mResponse).mStartTs)));
			params.add(new BasicNameValuePair("to_ts",
					Long.toString(((LocationResponse) urlbuilder.mResponse).mEndTs)));
			// A non-null mStats on the response requests statistics along with the trail range.
			if (((LocationResponse) urlbuilder.mResponse).mStats != null) {
				params.add(new BasicNameValuePair("statistics", Integer
						.toString(1)));
			}

			break;

		case BaseConstants.ApiFactoryBaseConstants.SUGGESTION_URL_CONSTANT:
			// Same endpoint as the dialer case; app_id and a zero timestamp select the
			// recommendation data instead.
			url.append("https://api.service.example/api/ml/");
			params.add(new BasicNameValuePair("app_id",
							"recommend"));
			params.add(new BasicNameValuePair("timestamp", "0"));
			break;

		default:
			break;

		}

		// A request with no parameters gets no "?". URLEncodedUtils.format form-encodes each pair
		// and joins them with "&", so filter=4 plus a query of "a b" yields "?filter=4&query=a+b".
		if (params.size() != 0) {
			url.append("?");
			url.append(URLEncodedUtils.format(params, "utf-8"));
		}
		return url.toString();
	}

	/**
	 * Uploads the bulk sync payload (mDataInBytes) by POST, with the push response's last
	 * timestamp sent as BULKSYNC-TIMESTAMP. It copies the body and status code onto pushresponse
	 * and then parses them with extractBulkSyncResponse. Unlike the GET methods, it makes no
	 * network-availability check before the request.
	 */
	public static void pushToCloud(Context context, HashMap<String, Long> pushdata,
			PushResponse pushresponse) throws JSONException,
			NoSuchAlgorithmException, IOException, FridaySyncCancelException {

		if (pushresponse.mUserName != null && pushresponse.mToken != null) {

			FridayHttpPostResponse response;

			final ParamsBuilder parambuilder = new ParamsBuilder()
					.build(pushresponse);
			parambuilder.mContext = context;
			// A value of -1 here makes getParamPair leave out BULKSYNC-TIMESTAMP.
			parambuilder.mLatestSyncTs = pushresponse.mLatestTimeStamp;
			response = CloudRestClient
					.doPostRequest("https://api.service.example/api/timeline/all/",
							pushresponse.mDataInBytes,
							getParamPair(context, parambuilder));
			pushresponse.mContent = response.mContent;
			pushresponse.mResponseCode = response.mResponseCode;
			ExtractResponse.extractBulkSyncResponse(pushresponse);
		} else {
			// Without credentials no request is made, and the result is marked with 403 and
			// mSuccess false.
			pushresponse.mResponseCode = 403;
			pushresponse.mSuccess = false;
		}

	}

	/**
	 * Uploads one snap's image through CloudRestClient.doPostImageRequest. The server's body is
	 * not read; success is set only for status 200, and any other code, including other 2xx codes,
	 * counts as failure.
	 */
	public static void pushImageToCloud(Context context, WrapperBase snapdata,
			PushResponse pushresponse) throws JSONException,
			NoSuchAlgorithmException, IOException, OutOfMemoryError, IllegalArgumentException {

		if (pushresponse.mUserName != null && pushresponse.mToken != null) {

			FridayHttpPostResponse response;

			final ParamsBuilder parambuilder = new ParamsBuilder()
					.build(pushresponse);
			parambuilder.mContext = context;

			response = CloudRestClient
					.doPostImageRequest(context,
							"https://img.service.example/api/photo/", snapdata,
							getParamPair(context, parambuilder));
			pushresponse.mResponseCode = response.mResponseCode;
			if (pushresponse.mResponseCode == 200) {
				pushresponse.mSuccess = true;
			} else {
				pushresponse.mSuccess = false;
			}
		} else {
			pushresponse.mResponseCode = 403;
			pushresponse.mSuccess = false;
		}
	}

	/**
	 * Posts a note by handing the whole push response to CloudRestClient.doPostNoteRequest. As
	 * with images, only status 200 sets mSuccess true.
	 */
	public static void pushNoteToCloud(Context context,
			PushResponse pushresponse) throws JSONException,
			NoSuchAlgorithmException, IOException, OutOfMemoryError, IllegalArgumentException {

		if (pushresponse.mUserName != null && pushresponse.mToken != null) {

			FridayHttpPostResponse response;

			final ParamsBuilder parambuilder = new ParamsBuilder()
					.build(pushresponse);
			parambuilder.mContext = context;

			response = CloudRestClient.doPostNoteRequest(context,
					"https://api.service.example/api/note/", pushresponse,
					getParamPair(context, parambuilder));
			pushresponse.mResponseCode = response.mResponseCode;
			if (pushresponse.mResponseCode == 200) {
				pushresponse.mSuccess = true;
			} else {
				pushresponse.mSuccess = false;
			}
		} else {
			pushresponse.mResponseCode = 403;
			pushresponse.mSuccess = false;
		}
	}

	/**
	 * Fetches the server's last sync timestamps but does not parse them: the raw content is kept
	 * only when the status is 200 and a body is present, and is set to null otherwise. mSuccess is
	 * left unchanged on every path except missing credentials.
	 */
	public static void getLastSyncTimestamps(Context context,
			LastTimetampResponse lastsynctsresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {
		if (lastsynctsresponse.mUserName != null
				&& lastsynctsresponse.mToken != null) {

			FridayHttpResponse response = new FridayHttpResponse();

			if (NetworkUtils.isNetworkAvilable(context)) {
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(lastsynctsresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(
						"https://api.service.example/api/timeline/lasttimestamp/",
						getParamPair(context, parambuilder));
			} else {
				// Offline, the placeholder response's status 1001 is copied to mResponseCode
				// below, and the content ends up null.
				response.mStatusCode = 1001;
			}
			lastsynctsresponse.mResponseCode = response.mStatusCode;
			if (response.mStatusCode == 200
					&& response.mContent != null) {
				lastsynctsresponse.mContent = response.mContent;
			} else {
				lastsynctsresponse.mContent = null;
			}
		} else {
			lastsynctsresponse.mResponseCode = 403;
			lastsynctsresponse.mSuccess = false;
		}
	}

	/**
	 * Searches the timeline with the query built from AppData.mFilters by getUrl and sends the
	 * common parameters alongside. extractTimelineResponse then fills timelineresposne from the
	 * reply.
	 */
	public static void getTimeline(Context context,
			TimelineResponse timelineresposne) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {

		if (timelineresposne.mUserName != null
				&& timelineresposne.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.TIMELINE_URL;
				urlbuilder.mResponse = timelineresposne;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(timelineresposne);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractTimelineResponse(context, timelineresposne, response);
			} else {
				timelineresposne.mSuccess = false;
				timelineresposne.mResponseCode = 1001;
			}
		} else {
			timelineresposne.mResponseCode = 403;
			timelineresposne.mSuccess = false;
		}
	}

	/**
	 * Requests the location trail for the response's time range. The reply is parsed by the same
	 * extractTimelineResponse used for timeline searches.
	 */
	public static void getLocation(Context context,
			LocationResponse locationresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (locationresponse.mUserName != null
				&& locationresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.TRAIL_URL;
				urlbuilder.mResponse = locationresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(locationresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractTimelineResponse(context, locationresponse, response);
			} else {
				locationresponse.mSuccess = false;
				locationresponse.mResponseCode = 1001;
			}
		} else {
			locationresponse.mResponseCode = 403;
			locationresponse.mSuccess = false;
		}
	}

	/**
	 * Signs the user in or up. mUUID is filled, but because mDoChangeUUID stays false,
	 * getParamPair reads the device UUID itself.
	 */
	public static void signUp(Context context, SignupResponse signupresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (signupresponse.mUserName != null && signupresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.SIGNUP_URL_CONSTANT;
				urlbuilder.mResponse = signupresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(signupresponse);
				parambuilder.mContext = context;
				parambuilder.mUUID = SystemEventUtils.getUUID(context);
				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractSignupResponse(context, signupresponse, response);
			} else {
				signupresponse.mSuccess = false;
				signupresponse.mResponseCode = 1001;
			}
		} else {
			signupresponse.mResponseCode = 403;
			signupresponse.mSuccess = false;
		}
	}

	/**
	 * Uses the same endpoint and parsing as signUp. The request differs only through the
	 * SignupResponse fields, such as mIsAddAccount, which makes getParamPair send mAccountToAdd as
	 * the email.
	 */
	public static void addGoogleAccount(Context context,
			SignupResponse googleaccont) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {

		if (googleaccont.mUserName != null && googleaccont.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.SIGNUP_URL_CONSTANT;
				urlbuilder.mResponse = googleaccont;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(googleaccont);
				parambuilder.mContext = context;
				parambuilder.mUUID = SystemEventUtils.getUUID(context);
				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractSignupResponse(context, googleaccont, response);
			} else {
				googleaccont.mSuccess = false;
				googleaccont.mResponseCode = 1001;
			}
		} else {
			googleaccont.mResponseCode = 403;
			googleaccont.mSuccess = false;
		}
	}

	/**
	 * Sends the device's current UUID to the preference endpoint as a PUT with no body. Setting
	 * mDoChangeUUID makes getParamPair use parambuilder.mUUID.
	 */
	public static void changeUUID(Context context, SignupResponse signupresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (signupresponse.mUserName != null && signupresponse.mToken != null) {
			FridayHttpPostResponse response;
			if (NetworkUtils.isNetworkAvilable(context)) {

				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(signupresponse);
				parambuilder.mContext = context;
				parambuilder.mUUID = SystemEventUtils.getUUID(context);
				parambuilder.mDoChangeUUID = true;
				response = CloudRestClient
						.doPutRequest(null,
								"https://api.service.example/api/user/preference/",
								getParamPair(context, parambuilder));

				extractChangeUuidResponse(context, signupresponse, response);
			} else {
				signupresponse.mResponseCode = 1001;
				signupresponse.mSuccess = false;
			}
		} else {
			signupresponse.mResponseCode = 403;
			signupresponse.mSuccess = false;
		}
	}

	/**
	 * Fetches digest data for the range mStartTs to mEndTs with the zone ID, plus first_ts once it
	 * is stored, and parses the reply with extractDigestResponse.
	 */
	public static void getDigest(Context context,
			DigestResponse digestresponse) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {

		if (digestresponse.mUserName != null && digestresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DIGEST_URL_CONSTANT;
				urlbuilder.mResponse = digestresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(digestresponse);
				parambuilder.mContext = context;
				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractDigestResponse(context, digestresponse, response);
			} else {
				digestresponse.mSuccess = false;
				digestresponse.mResponseCode = 1001;
			}
		} else {
			digestresponse.mResponseCode = 403;
			digestresponse.mSuccess = false;
		}
	}

	/**
	 * Reuses DigestResponse as the carrier, but the suggestion URL and extractSuggestionResponse
	 * decide what is requested and how it is read.
	 */
	public static void getSuggestion(Context context, DigestResponse suggest)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (suggest.mUserName != null && suggest.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.SUGGESTION_URL_CONSTANT;
				urlbuilder.mResponse = suggest;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(suggest);
				parambuilder.mContext = context;
				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractSuggestionResponse(context, suggest, response);
			} else {
				suggest.mSuccess = false;
				suggest.mResponseCode = 1001;
			}
		} else {
			suggest.mResponseCode = 403;
			suggest.mSuccess = false;
		}
	}

	/**
	 * Writes tag data for one snap as the body of a PUT to the snap action URL. The snap is
	 * selected by the signature and type from tagresponse.
	 */
	public static void writeTag(byte[] tagdata, Context context,
			TagResponse tagresponse) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {
		if (tagresponse.mUserName != null && tagresponse.mToken != null) {
			FridayHttpPostResponse response = new FridayHttpPostResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DETAILEDSNAP_URL_CONSTANT;
				urlbuilder.mResponse = tagresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(tagresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doPutRequest(tagdata, getUrl(
						context, urlbuilder),
						getParamPair(context, parambuilder));

				extractTagResponse(context, tagresponse, response);
			} else {
				tagresponse.mSuccess = false;
				tagresponse.mResponseCode = 1001;
			}
		} else {
			tagresponse.mResponseCode = 403;
			tagresponse.mSuccess = false;
		}
	}

	/**
	 * Fetches dialer data, using the stored dialerts timestamp as its reference point, and parses
	 * it with exractDialerResponse.
	 */
	public static void getDialer(Context context,
			TriviaResponse triviarespose) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {

		if (triviarespose.mUserName != null && triviarespose.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DIALER_URL_CONSTANT;
				urlbuilder.mResponse = triviarespose;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(triviarespose);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));
				exractDialerResponse(context, triviarespose, response);
			} else {
				triviarespose.mResponseCode = 1001;
				triviarespose.mSuccess = false;
			}
		} else {
			triviarespose.mResponseCode = 403;
			triviarespose.mSuccess = false;
		}
	}

	/**
	 * GETs one snap's details, identified by its signature and snap type, and parses them into
	 * detailedresponse.
	 */
	public static void getDetaiedSnap(Context context,
			DetailedResponse detailedresponse) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {

		if (detailedresponse.mUserName != null
				&& detailedresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DETAILEDSNAP_URL_CONSTANT;
				urlbuilder.mResponse = detailedresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(detailedresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractDetailedSnapResponse(context, detailedresponse, response);

			} else {
				detailedresponse.mSuccess = false;
				detailedresponse.mResponseCode = 1001;
			}
		} else {
			detailedresponse.mResponseCode = 403;
			detailedresponse.mSuccess = false;
		}
	}

	/**
	 * Removes a linked account with a DELETE to the Google or generic third-party path, which
	 * getUrl chooses by account type.
	 */
	public static void deleteThirdParty(Context context,
			DeleteUserResponse deleteuserresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (deleteuserresponse.mUserName != null
				&& deleteuserresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DELETE_GOOGLE_URL_CONSTANT;
				urlbuilder.mResponse = deleteuserresponse;

				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(deleteuserresponse);
				parambuilder.mContext = context;
				// mResponse must hold the DeleteUserResponse because mDoDeleteAccount makes
				// getParamPair cast it to read ACCOUNTID and ACCOUNT.
				parambuilder.mResponse = deleteuserresponse;
				parambuilder.mDoDeleteAccount = true;

				response = CloudRestClient.doDeleteRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));
				extractDeleteThirdPartyResponse(context, deleteuserresponse,
						response);
			} else {
				deleteuserresponse.mResponseCode = 1001;
				deleteuserresponse.mSuccess = false;
			}
		} else {
			deleteuserresponse.mResponseCode = 403;
			deleteuserresponse.mSuccess = false;
		}
	}

	/**
	 * Sends a DELETE to the same timeline path that pushToCloud POSTs to, with only the common
	 * parameters, and parses the result with extractDeleteUserResponse.
	 */
	public static void deleteUser(Context context,
			DeleteUserResponse deleteuserresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (deleteuserresponse.mUserName != null
				&& deleteuserresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(deleteuserresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doDeleteRequest(
						"https://api.service.example/api/timeline/all/",
						getParamPair(context, parambuilder));
				extractDeleteUserResponse(context, deleteuserresponse, response);
			} else {
				deleteuserresponse.mResponseCode = 1001;
				deleteuserresponse.mSuccess = false;
			}
		} else {
			deleteuserresponse.mResponseCode = 403;
			deleteuserresponse.mSuccess = false;
		}
	}

	/**
	 * Deletes one snap through the snap action URL, which carries its signature and type.
	 */
	public static void deleteSnap(Context context,
			DeleteSnapResponse deletesnapresponse)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException {

		if (deletesnapresponse.mUserName != null
				&& deletesnapresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				UrlBuilder urlbuilder = new UrlBuilder();
				urlbuilder.mUrlType = BaseConstants.ApiFactoryBaseConstants.DETAILEDSNAP_URL_CONSTANT;
				urlbuilder.mResponse = deletesnapresponse;
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(deletesnapresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doDeleteRequest(getUrl(context,
						urlbuilder), getParamPair(context, parambuilder));

				extractDeleteSnapResponse(context, deletesnapresponse, response);
			} else {
				deletesnapresponse.mResponseCode = 1001;
				deletesnapresponse.mSuccess = false;
			}
		} else {
			deletesnapresponse.mResponseCode = 403;
			deletesnapresponse.mSuccess = false;
		}

	}

	/**
	 * Lists the user's linked third-party accounts through a GET on the same path used for
	 * removing them.
	 */
	public static void getAccounts(Context context,
			AccountsResponse accountsresponse) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {
		if (accountsresponse.mUserName != null
				&& accountsresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(accountsresponse);
				parambuilder.mContext = context;
				response = CloudRestClient.doGetRequest(
						"https://api.service.example/api/user/thirdparty/",
						getParamPair(context, parambuilder));

				exractGetAccountsResponse(context, accountsresponse, response);
			} else {
				accountsresponse.mResponseCode = 1001;
				accountsresponse.mSuccess = false;
			}
		} else {
			accountsresponse.mResponseCode = 403;
			accountsresponse.mSuccess = false;
		}
	}

	/**
	 * Reads preferences from the endpoint that changeUUID writes to, and parses the reply with the
	 * same extractor as getAccounts.
	 */
	public static void getPreferences(Context context,
			AccountsResponse accountsresponse) throws ClientProtocolException,
			NoSuchAlgorithmException, JSONException, IOException {
		if (accountsresponse.mUserName != null
				&& accountsresponse.mToken != null) {
			FridayHttpResponse response = new FridayHttpResponse();
			if (NetworkUtils.isNetworkAvilable(context)) {
				final ParamsBuilder parambuilder = new ParamsBuilder()
						.build(accountsresponse);
				parambuilder.mContext = context;

				response = CloudRestClient.doGetRequest(
						"https://api.service.example/api/user/preference/",
						getParamPair(context, parambuilder));
				exractGetAccountsResponse(context, accountsresponse, response);
			} else {
				accountsresponse.mResponseCode = 1001;
				accountsresponse.mSuccess = false;
			}
		} else {
			accountsresponse.mResponseCode = 403;
			accountsresponse.mSuccess = false;
		}
	}

	/**
	 * Returns the body as a string only for HTTP 200 with an entity; any other status, or a
	 * missing entity, returns null. The content stream is closed after it has been converted.
	 */
	public static String getStringFromResponse(HttpResponse responseGet)
			throws IllegalStateException, IOException {
		if (responseGet.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
			final HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				SoftReference<InputStream> is = new SoftReference<InputStream>(
						resEntityGet.getContent());
				String webResponse = CloudRestClient.convertStreamToString(is);
				is.get().close();
				return webResponse;
			}
		}
		return null;

	}

	/**
	 * Uploads locally stored error or usage records without any user credential check. On success,
	 * it deletes the local rows the server has confirmed. id selects both the parameter name and
	 * the row type to delete, and errordata is the already-serialized record set.
	 */
	public static void sendErrors(String errordata, int id, Context context)
			throws ClientProtocolException, NoSuchAlgorithmException,
			JSONException, IOException, NullPointerException {
		FridayHttpPostResponse response = new FridayHttpPostResponse();
		if (NetworkUtils.isNetworkAvilable(context)) {
			final SoftReference<ArrayList<BasicNameValuePair>> list = new SoftReference<ArrayList<BasicNameValuePair>>(
					new ArrayList<BasicNameValuePair>());
			// The user is identified by a SHA hash of the primary email rather than the address
			// itself.
			final SoftReference<BasicNameValuePair> user = new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair(
							"user",
							AppUtils.getSHAHash(((BaseApplication) (context.getApplicationContext()))
									.getPrimaryEmail())));
			SoftReference<BasicNameValuePair> api_key = null;
			SoftReference<BasicNameValuePair> api_secet = null;
			// The api_key and api_secret pair is chosen by the running app's package name.
			if (context.getPackageName().equals(
					"com.sytedor.friday")) {
				api_key = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_key", "YOUR_API_KEY"));
				api_secet = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_secret", "YOUR_API_SECRET"));
			} else if (context.getPackageName().equals(
					"com.sytedor.trail")) {
				api_key = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_key", "YOUR_API_KEY"));
				api_secet = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_secret", "YOUR_API_SECRET"));
			} else if (context.getPackageName().equals(
					"com.sytedor.dialer")) {
				api_key = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_key", "YOUR_API_KEY"));
				api_secet = new SoftReference<BasicNameValuePair>(
						new BasicNameValuePair("api_secret", "YOUR_API_SECRET"));
			}
			// An ERROR id sends the data under the error key; any other id sends it under the
			// usage key.
			final SoftReference<BasicNameValuePair> logs = new SoftReference<BasicNameValuePair>(
					new BasicNameValuePair(
							id == BaseConstants.AnalyticsBaseConstants.ERROR ? "error_info_json_array"
									: "usage_json_array", errordata));
			list.get().add(user.get());
			list.get().add(api_key.get());
			list.get().add(api_secet.get());
			list.get().add(logs.get());

			// errordata is sent twice: as the logs parameter and as the request body, encoded with
			// the platform default charset.
			response = CloudRestClient.dotempPostRequest(
					"https://logs.service.example/upload_client_crash_logs/",
					errordata.getBytes(), list.get());
			// Uploaded entries up to the server's timestamp are removed locally
			if ((response!= null) && (response.mSuccess) && (response.mErrorTimestamp != -1)) {
				context.getContentResolver()
						.delete(((BaseApplication) (context.getApplicationContext()))
										.getContentUri(112),
								"timestamp <= ? AND type = ? ",
								new String[] {
										Long.toString(response.mErrorTimestamp),
										Integer.toString(id) });
			}
		} else {
			response.mResponseCode = 1001;
		}

	}

}
