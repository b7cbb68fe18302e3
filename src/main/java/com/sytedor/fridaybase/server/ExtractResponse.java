/*
 * Turns raw HTTP results from the server into typed response objects. Each public method copies
 * the status code, decides mSuccess from it, and parses the body as JSON unless the body is null
 * or the code is 401 or 503 (bulk sync also skips 202). It then copies the "data" part, the
 * top-level "status" object and its code, and any notifications into the response. The private
 * helper getNotifications shows the first notification once and records shown ids in a
 * comma-separated preference string, which is the only state shared between calls. A body that is
 * not valid JSON makes the JSONObject constructor throw JSONException to the caller.
 */
package com.sytedor.fridaybase.server;

import android.content.Context;
import android.os.Looper;

import com.sytedor.fridaybase.constants.BaseConstants.ExtractJsonBaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.response.AccountsResponse;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.DetailedResponse;
import com.sytedor.fridaybase.response.DigestResponse;
import com.sytedor.fridaybase.response.FridayHttpPostResponse;
import com.sytedor.fridaybase.response.FridayHttpResponse;
import com.sytedor.fridaybase.response.LocationResponse;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.response.TimelineResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.utils.AppNotification;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call works on the response object passed in
 * plus the "notification" preference.
 */
public class ExtractResponse {
	
	/**
	 * Shows the first server notification once; shown ids are kept in preferences.
	 */
	private static void getNotifications(Context context,JSONArray notificationArray)throws JSONException
	{
		// Any exception here, including a JSONException from a malformed entry, is printed and
		// swallowed, so a bad notification never stops the caller's extraction even though the
		// method declares JSONException.
		try {
			// A null or empty array does nothing; when several entries arrive, only the one at
			// index 0 is ever read.
			if(notificationArray!=null&&notificationArray.length()!=0)	{
				String notificationid=null;
				JSONObject jsonObject	=	notificationArray.getJSONObject(0);
				// Without an id field, notificationid stays null.
				if(jsonObject.has(ExtractJsonBaseConstants.NOTIFICATION_ID))
					notificationid	=	jsonObject.getString(ExtractJsonBaseConstants.NOTIFICATION_ID);
				// The default is "", so on first use the split below yields a one-element list
				// holding "".
				String notifi_ids	=	PreferenceLocal.getInstance(context).getString("notification", "");
				// For example, a stored ",7,9" splits into "", "7" and "9", so an incoming id "9"
				// is skipped while "12" passes.
				List<String> idlist	=	Arrays.asList(notifi_ids.split(","));
				// A null id is never in the list, so an entry without an id is shown, and the text
				// "null" is appended to the stored string.
				if(jsonObject!=null&&!idlist.contains(notificationid))	{
					// The id is stored before the notification is shown, so if showing throws, the
					// same id will not be shown on a later call. From an empty store, id 7 gives
					// ",7".
					notifi_ids	=	notifi_ids+","+notificationid;
					PreferenceLocal.getInstance(context).addPreference("notification", notifi_ids);
					String content			=	"";
					String url			=	"";
					if(jsonObject.has(ExtractJsonBaseConstants.DETAILS))
						content			=	jsonObject.getString(ExtractJsonBaseConstants.DETAILS);
					if(jsonObject.has(ExtractJsonBaseConstants.URL))
						url			=	jsonObject.getString(ExtractJsonBaseConstants.URL);
					// Gives a worker thread a Looper before the notification is built. The check
					// is needed because Looper.prepare throws if the thread already has one.
					if(Looper.myLooper() == null)
						Looper.prepare();
					new AppNotification(context).showUtilActionNotifications(content,url);
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the caller gets no signal that the notification was skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Fills a LocationResponse the same way the TimelineResponse overload below does. Success
	 * needs a 200, a parsed body and a non-empty "data" object.
	 */
	public static void extractTimelineResponse(Context _context,LocationResponse response,FridayHttpResponse httpresponse) throws JSONException	{
		AtomicReference<JSONObject> tempresult;
		response.mResponseCode = httpresponse.mStatusCode;
		if(httpresponse.mStatusCode ==200){
			response.mSuccess=true;
		}
		else{
			response.mSuccess=false;
		}	
		// Mixes httpresponse.mStatusCode and response.mResponseCode, which hold the same value
		// after the copy above. A 200 with a null body, or a 401 or 503, ends with mSuccess false.
		if(httpresponse.mContent != null && httpresponse.mStatusCode != 401 && response.mResponseCode!=503){
			tempresult = new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && tempresult.get().has("data")){
				SoftReference<JSONObject> totalResult = new SoftReference<JSONObject>(tempresult.get().getJSONObject("data"));
				// An empty "data" object such as {} turns a 200 into a failure, and mResult is
				// left unchanged.
				if(totalResult!=null&&totalResult.get()!=null&&totalResult.get().length()!=0)
					response.mResult = totalResult.get();
				else
					response.mSuccess = false;
			}		
			else{
				// A 200 body without "data" also counts as failure.
				response.mSuccess = false;
			}	
			// The status block is read even on failure, so callers can inspect mCustomCode for
			// errors. getInt throws JSONException if the code field is missing.
			if(tempresult.get().has("status")){
				response.mStatus = tempresult.get().getJSONObject("status");
				response.mCustomCode = response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			// Notifications are shown whatever the success outcome.
			if(tempresult.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,tempresult.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		else{
			response.mSuccess =false;
		}
	}

	/**
	 * Works on the PushResponse itself with no Context, so no notifications are shown here.
	 */
	public static void extractBulkSyncResponse(PushResponse httpresponse)throws JSONException
	{
		SoftReference<JSONObject> result;
		// A 202 body is never parsed, so mStatus and mCustomCode keep their earlier values for it.
		if(httpresponse.mContent!=null&&httpresponse.mResponseCode!=401&&httpresponse.mResponseCode!=202&& httpresponse.mResponseCode!=503)
		{
			result		=	new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(result.get().has("status"))
			{
				httpresponse.mStatus 		= 	result.get().getJSONObject("status");
				httpresponse.mCustomCode	=	httpresponse.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
		}
		// Success depends only on the code: 200 or 202 gives true, and anything else gives false,
		// whatever the body held.
		if(httpresponse.mResponseCode!=200&&httpresponse.mResponseCode!=202)
			httpresponse.mSuccess	=	false;
		else
			httpresponse.mSuccess	=	true;
	}
	
	/**
	 * Copies the code from mResponseCode, the post-response field, rather than mStatusCode.
	 */
	public static void extractChangeUuidResponse(Context _context,SignupResponse response,FridayHttpPostResponse httpresponse)throws JSONException
	{
		response.mResponseCode = httpresponse.mResponseCode;
		SoftReference<JSONObject> result;
		if(httpresponse.mContent!=null&&httpresponse.mResponseCode!=401&&httpresponse.mResponseCode!=503)
		{
			result		=	new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(result.get().has("status"))
			{
				response.mStatus 		= 	result.get().getJSONObject("status");
				response.mCustomCode	=	response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(result.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,result.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		// Success is decided after parsing and accepts 200 or 201. A 201 with a "status" block is
		// therefore both parsed and successful.
		if(response.mResponseCode!=200&&response.mResponseCode!=201)
			response.mSuccess	=	false;
		else
			response.mSuccess	=	true;
	}
	
	/**
	 * Besides the common fields, reads signup flags and the scope string out of "data" on a 200.
	 */
	public static void extractSignupResponse(Context _context,SignupResponse response,FridayHttpResponse httpresponse)throws JSONException
	{
		response.mResponseCode = httpresponse.mStatusCode;
		if(response.mResponseCode == 200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode!=401&&response.mResponseCode !=503)
		{
			SoftReference<JSONObject> temp= new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				// getJSONObject throws JSONException if "data" is present but is not an object.
				response.mResult	=	temp.get().getJSONObject("data");
				if(response.mResult!=null)
				{
					// mIsSignUp is only ever set to true here; a false or missing flag leaves its
					// earlier value.
					if(response.mResult.has("signup")&&response.mResult.getBoolean("signup")==true)
						response.mIsSignUp = response.mResult.getBoolean("signup");
					// This "status" lives inside "data" and is a boolean, separate from the
					// top-level "status" object read below.
					if(response.mResult.has("status")&&response.mResult.getBoolean("status")==true)
						response.mIsUserExistInServer	=	true;
					// The scope is copied as a raw string with no parsing.
					if(response.mResult.has("scope"))
						response.mSelectedServices	=	response.mResult.getString("scope");
				}
			}
			if(temp.get().has("status"))
			{
				response.mStatus 		= 	temp.get().getJSONObject("status");
				response.mCustomCode	=	response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	
	/**
	 * Same steps as the LocationResponse overload above. An empty "data" object or a missing one
	 * turns a 200 into a failure.
	 */
	public static void extractTimelineResponse(Context _context,TimelineResponse response,FridayHttpResponse httpresponse) throws JSONException	{
		AtomicReference<JSONObject> tempresult;
		response.mResponseCode = httpresponse.mStatusCode;
		if(httpresponse.mStatusCode ==200){
			response.mSuccess=true;
		}
		else{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent != null && httpresponse.mStatusCode != 401 && response.mResponseCode!=503){
			tempresult = new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && tempresult.get().has("data")){
				SoftReference<JSONObject> totalResult = new SoftReference<JSONObject>(tempresult.get().getJSONObject("data"));
				if(totalResult!=null&&totalResult.get()!=null&&totalResult.get().length()!=0)
					response.mResult = totalResult.get();
				else
					response.mSuccess = false;
			}		
			else{
				response.mSuccess = false;
			}	
			if(tempresult.get().has("status")){
				response.mStatus = tempresult.get().getJSONObject("status");
				response.mCustomCode = response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(tempresult.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,tempresult.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		else{
			response.mSuccess =false;
		}
	}
	
	/**
	 * Success is decided after parsing from both the HTTP code and the server's status code.
	 */
	public static void extractDeleteThirdPartyResponse(Context _context,DeleteUserResponse response,FridayHttpResponse httpresponse)throws JSONException
	{
		response.mResponseCode = httpresponse.mStatusCode;
		SoftReference<JSONObject> result;
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			result		=	new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(result.get().has("status"))
			{
				response.mStatus 		= 	result.get().getJSONObject("status");
				response.mCustomCode	=	response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(result.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,result.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		// Success holds for a 204, or for any code whose status code parses to 580. For example, a
		// 200 with code "580" gives true, a 200 with code "400" gives false, and a non-204 with
		// mStatus still null gives false. A non-numeric code makes Integer.parseInt throw
		// NumberFormatException.
		if(response.mResponseCode!=204&&(response.mStatus==null||Integer.parseInt(response.mStatus.getString(ExtractJsonBaseConstants.CODE))!=580))
			response.mSuccess	=	false;
		else
			response.mSuccess	=	true;
	}
	
	/**
	 * Succeeds only on 204. The body is still parsed for status and notifications when present.
	 */
	public static void extractDeleteUserResponse(Context _context,DeleteUserResponse response,FridayHttpResponse httpresponse)throws JSONException
	{
		response.mResponseCode = httpresponse.mStatusCode;
		SoftReference<JSONObject> result;
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			result		=	new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(result.get().has("status"))
			{
				response.mStatus 		= 	result.get().getJSONObject("status");
				response.mCustomCode	=	response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(result.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,result.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		// Any code other than 204, including 200, is treated as failure.
		if(response.mResponseCode==204)
			response.mSuccess	=	true;
		else
			response.mSuccess	=	false;
	}
	
	/**
	 * Same rule as user deletion: only a 204 is success.
	 */
	public static void extractDeleteSnapResponse(Context _context,DeleteSnapResponse response,FridayHttpResponse httpresponse)throws JSONException
	{
		response.mResponseCode = httpresponse.mStatusCode;
		SoftReference<JSONObject> result;
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			result		=	new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(result.get().has("status"))
			{
				response.mStatus 		= 	result.get().getJSONObject("status");
				response.mCustomCode	=	response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(result.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,result.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
		if(response.mResponseCode==204)
			response.mSuccess	=	true;
		else
			response.mSuccess	=	false;
	}
	
	/**
	 * On a 200, copies the whole "data" object into mResult with no emptiness check, unlike the
	 * timeline methods.
	 */
	public static void extractDigestResponse(Context _context,DigestResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		SoftReference<JSONObject> temp;
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				SoftReference<JSONObject> token= new SoftReference<JSONObject>(temp.get().getJSONObject("data"));
				response.mResult	=	token.get();
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	
	/**
	 * Fills a DigestResponse with only the "recommend" object nested under "data".
	 */
	public static void extractSuggestionResponse(Context _context,DigestResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		SoftReference<JSONObject> temp;
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				SoftReference<JSONObject> token= new SoftReference<JSONObject>(temp.get().getJSONObject("data"));
				// If "recommend" is missing, mResult keeps whatever it held before.
				if(token.get().has("recommend"))
					response.mResult	=	token.get().getJSONObject("recommend");
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	
	/**
	 * Reads no "data" at all; only success, the status code and notifications are filled.
	 */
	public static void extractTagResponse(Context _context,TagResponse response,FridayHttpPostResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mResponseCode;
		SoftReference<JSONObject> temp;
		
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new SoftReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	
	/**
	 * Success comes from a 200 alone. The body is parsed under the same 401/503/null rule as the
	 * other methods.
	 */
	public static void extractDetailedSnapResponse(Context _context,DetailedResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		AtomicReference<JSONObject> temp;
		
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				SoftReference<JSONObject> token= new SoftReference<JSONObject>(temp.get().getJSONObject("data"));
				response.mStatus	=	token.get();
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	
	/**
	 * Here "data" must be a JSON array; getJSONArray throws JSONException if the server sends an
	 * object.
	 */
	public static void exractGetAccountsResponse(Context _context,AccountsResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		AtomicReference<JSONObject> temp;
		
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				SoftReference<JSONArray> token= new SoftReference<JSONArray>(temp.get().getJSONArray("data"));
				response.mResult	=	token.get();
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	/**
	 * Success comes from a 200 alone, and the status code and notifications are copied as in the
	 * other methods.
	 */
	public static void exractTriviaResponse(Context _context,TriviaResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		AtomicReference<JSONObject> temp;
		
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				SoftReference<JSONObject> token= new SoftReference<JSONObject>(temp.get().getJSONObject("data"));
				response.mStatus	=	token.get();
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
	/**
	 * The "data" object goes into mDialerObject, a field the status block below does not touch, so
	 * both survive.
	 */
	public static void exractDialerResponse(Context _context,TriviaResponse response,FridayHttpResponse httpresponse) throws JSONException{
		response.mResponseCode = httpresponse.mStatusCode;
		AtomicReference<JSONObject> temp;
		
		if(response.mResponseCode ==200)
		{
			response.mSuccess=true;
		}	
		else
		{
			response.mSuccess=false;
		}	
		if(httpresponse.mContent!=null&&response.mResponseCode !=401&&response.mResponseCode !=503)
		{
			temp= new AtomicReference<JSONObject>(new JSONObject(httpresponse.mContent));
			if(response.mSuccess && temp.get().has("data"))
			{
				// getJSONObject throws JSONException if "data" is not an object.
				SoftReference<JSONObject> token= new SoftReference<JSONObject>(temp.get().getJSONObject("data"));
				response.mDialerObject	=	token.get();
			}
			if(temp.get().has("status"))
			{
				response.mStatus	=	temp.get().getJSONObject("status");
				response.mCustomCode=response.mStatus.getInt(ExtractJsonBaseConstants.CODE);
			}
			if(temp.get().has(ExtractJsonBaseConstants.NOTIFICATIONS))
				getNotifications(_context,temp.get().getJSONArray(ExtractJsonBaseConstants.NOTIFICATIONS));
		}
	}
}
