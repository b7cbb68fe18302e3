/*
 * Holds one mail entry: its type, sender address and name, subject, content summary and recipient
 * count. It is filled either from a database cursor row through extractFromCursor or from a detail
 * JSON object through extractSnapDetail. In the cursor path, the INCOMING constant decides which
 * columns supply the address.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MailSnap extends WrapperBase {

	private static final long serialVersionUID = -756823511762687696L;

	/**
	 * These are the values compared against mMailType; extractFromCursor treats any value other
	 * than INCOMING like an outgoing mail.
	 */
	public static final int INCOMING = 1, OUTGOING = 2;

	private int mMailType;
	private String mSenderEmailId, mDisplayContent;
	private int mRecipientsCount;
	private String mSubject;
	private String mSenderName;

	public MailSnap(long timeStamp) {
		super(timeStamp);
	}

	/**
	 * After the superclass copy, every mail-specific field is read through the source's getters,
	 * so the new snap has the same sender, subject, summary, type and recipient count.
	 */
	public MailSnap(MailSnap snap) {
		super(snap);
		mDisplayContent = snap.getDisplayContent();
		mMailType = snap.getMailType();
		mRecipientsCount = snap.getRecipientsCount();
		mSenderEmailId = snap.getSenderMailId();
		mSubject = snap.getSubject();
		mSenderName = snap.getSenderName();
	}

	@Override
	public void writeChanges(Context context) throws JSONException {
	}

	@Override
	public int groupCount() {
		return 1;
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public int getChildType() {
		return 6;
	}

	public String getSenderMailId() {
		return mSenderEmailId;
	}

	public void setSenderMailId(String senderid) {
		this.mSenderEmailId = senderid;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String mSubject) {
		this.mSubject = mSubject;
	}

	public String getDisplayContent() {
		return mDisplayContent;
	}

	public void setContentSummary(String mContent) {
		this.mDisplayContent = mContent;
	}

	public int getMailType() {
		return mMailType;
	}

	public void setMailType(int mMailType) {
		this.mMailType = mMailType;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String mName) {
		this.mSenderName = mName;
	}

	@Override
	public void extractFromCursor(Context context, Cursor cursor) {
		super.extractFromCursor(context, cursor);
		// The type must be set before the branch below reads mMailType. An incoming row takes its
		// address from extra_2 and leaves the recipient count unchanged. Any other type reads the
		// count from extra_int2 and the address from extra_3.
		setMailType(cursor.getInt(cursor.getColumnIndex("extra_int1")));
		setSenderName(cursor.getString(cursor.getColumnIndex("extra_1")));
		setSubject(cursor.getString(cursor.getColumnIndex("extra_4")));
		setContentSummary(cursor.getString(cursor.getColumnIndex("extra_5")));
		if (mMailType == MailSnap.INCOMING) {
			setSenderMailId(cursor.getString(cursor.getColumnIndex("extra_2")));
		} else {
			setRecipientsCount(cursor.getInt(cursor.getColumnIndex("extra_int2")));
			setSenderMailId(cursor.getString(cursor.getColumnIndex("extra_3")));
		}
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	public int getRecipientsCount() {
		return mRecipientsCount;
	}

	public void setRecipientsCount(int recipientsCount) {
		this.mRecipientsCount = recipientsCount;
	}

	@Override
	public void extractSnapDetail(Context context,	WeakReference<JSONObject> detailedSnap) throws JSONException {
		// The subject falls back to the localized no_subject string. The sender name falls back to
		// the email just read, so a sender with only an email shows that address as its name.
		// getInt("type") throws JSONException when the key is absent, after the subject and sender
		// are already assigned.
		mSubject = detailedSnap.get().getJSONObject("data").optString("subject", context.getString(R.string.no_subject));
		if (detailedSnap.get().getJSONObject("data").has("sender")) {
			mSenderEmailId = detailedSnap.get().getJSONObject("data").getJSONObject("sender").optString("email");
			mSenderName = detailedSnap.get().getJSONObject("data").getJSONObject("sender").optString("name", mSenderEmailId);
		}
		mMailType = detailedSnap.get().getJSONObject("data").getInt("type");
		
	}

}
