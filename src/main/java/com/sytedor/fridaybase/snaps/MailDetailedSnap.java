/*
 * Extends a mail snap with the full message: its recipients, the sender's id and the body.
 * extractSnapDetail reads these from the detailed JSON and writes the body to the private file
 * mailtemp.html. It then hands the same JSON to MailSnap's own parsing.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.utils.EmailRecipients;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailDetailedSnap extends MailSnap {

	private static final long serialVersionUID = 4024339267776485175L;
	private ArrayList<EmailRecipients> mRecipients = new ArrayList<EmailRecipients>();
	private long mSenderFridayId;
	private String mFullContent;

	public MailDetailedSnap(long timeStamp) {
		super(timeStamp);
	}

	public MailDetailedSnap(MailSnap emailSnap) {
		super(emailSnap);
	}

	/**
	 * Returns the live list, so changes made by the caller affect this snap.
	 */
	public ArrayList<EmailRecipients> getRecipientIds(){
		return mRecipients;
	}
	
	public long getSenderFridayId(){
		return mSenderFridayId;
	}
	
	public String getFullContent(){
		return mFullContent;
	}
	
	@Override
	public void extractSnapDetail(Context context,
			WeakReference<JSONObject> detailedSnap) throws JSONException {
		mSignature = detailedSnap.get().getJSONObject("data").getString("signature");
		 if(detailedSnap.get().has("location")){
				setLocation(new LocationSnap(detailedSnap.get().getJSONObject("location").getString("address"),
		        		 					 detailedSnap.get().getJSONObject("location").getString("venue_name"),
		        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("latitude"),
		        		 					 (float) detailedSnap.get().getJSONObject("location").getDouble("longitude")));
		 }else{
			 	setLocation(new LocationSnap(context.getString(R.string.no_location),
		 									context.getString(R.string.no_location),
		 									-1, -1));
		 }
		 if(detailedSnap.get().has("people")){
			 JSONArray peoplearray = detailedSnap.get().getJSONArray("people");
			 if(mRecipients == null){
				 mRecipients = new ArrayList<EmailRecipients>();
			 }
			 // One recipient is appended to the existing list per people entry, and the name
			 // defaults to the email address.
			 for(int i=0; i<peoplearray.length(); i++){
				 EmailRecipients email_ids = new EmailRecipients();
				 email_ids.mEmailAddress = peoplearray.getJSONObject(i).getString("email");
				 // getString also turns a numeric friday_id into text, so either form parses; text
				 // that is not a number makes Long.parseLong throw NumberFormatException.
				 email_ids.mFridayId = Long.parseLong(peoplearray.getJSONObject(i).getString("friday_id"));
				 email_ids.mName = peoplearray.getJSONObject(i).optString("name", email_ids.mEmailAddress);
				 mRecipients.add(email_ids);
			 }
		 }
		 if(detailedSnap.get().getJSONObject("data").has("sender")){
			 // optLong gives 0 when the sender has no friday_id, and the field keeps its old value
			 // when data has no sender.
			 mSenderFridayId = detailedSnap.get().getJSONObject("data").getJSONObject("sender").optLong("friday_id");
		 }
		 mFullContent = detailedSnap.get().getJSONObject("data").optString("content",
				 												context.getString(R.string.no_content));

		 try {
			 // The file is deleted and rewritten, so it holds only the latest message's body; I/O
			 // errors are printed, not thrown.
			 context.deleteFile("mailtemp.html");
			 FileOutputStream fos = context.openFileOutput("mailtemp.html",
					 Context.MODE_PRIVATE);
			 fos.write(mFullContent.getBytes());
			 fos.close();
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();

		 } catch (IOException e) {
			 e.printStackTrace();

		 }
		 if(detailedSnap.get().has("tag")){
			 extractTags(context, detailedSnap.get().getJSONObject("tag"));
		 }
		 // The superclass parse runs last, after this class's fields are set.
		 super.extractSnapDetail(context, detailedSnap);
	}
}
