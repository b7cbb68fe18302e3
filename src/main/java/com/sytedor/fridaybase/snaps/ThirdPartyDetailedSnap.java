/*
 * Extends ThirdPartySnap with the detail fields of posts from three services and fills them from a
 * detailed JSON object. extractSnapDetail first reads data.signature and data.thirdparty_type,
 * then switches on that type. Type 0 reads a twitter sub-object, 1 a foursquare one and 2 a
 * facebook one, each found under data. Each of these branches sets the account and a location.
 * When the running package name is com.sytedor.trail, the foursquare and facebook branches also
 * pick the display content; tags are read last whatever the type.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;

import com.sytedor.fridaybase.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyDetailedSnap extends ThirdPartySnap {

	private static final long serialVersionUID = 8222434849734916689L;

	public ThirdPartyDetailedSnap(long timestamp) {
		super(timestamp);
	}

	/**
	 * Builds from an existing ThirdPartySnap through the parent's copy constructor, so the detail
	 * fields below start null until extractSnapDetail runs.
	 */
	public ThirdPartyDetailedSnap(ThirdPartySnap tsnap) {
		super(tsnap);
	}

	/**
	 * Package-private, so classes in the same package can read these directly; within this class
	 * only the foursquare and facebook branches fill them.
	 */
	String mStatus;
	String mShout;
	String mStory;
	String mMessage;
	String mFromUser;
	String mLink;
	String mDescription;
	String mLinkName;
	String mCategoryName;
	String mCategoryUrl;
	String mCaption;
	String mStatusType;

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getShout() {
		return mShout;
	}

	public void setShout(String mShout) {
		this.mShout = mShout;
	}

	public String getStory() {
		return mStory;
	}

	public void setStory(String mStory) {
		this.mStory = mStory;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String mLink) {
		this.mLink = mLink;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getLinkName() {
		return mLinkName;
	}

	public void setLinkName(String mLinkName) {
		this.mLinkName = mLinkName;
	}

	public String getFromUser() {
		return mFromUser;
	}

	public void setFromUser(String mFromUser) {
		this.mFromUser = mFromUser;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getCategoryUrl() {
		return mCategoryUrl;
	}

	public void setCategoryUrl(String mCategoryUrl) {
		this.mCategoryUrl = mCategoryUrl;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String caption) {
		this.mCaption = caption;
	}

	public String getStatusType() {
		return mStatusType;
	}

	public void setStatusType(String statusType) {
		this.mStatusType = statusType;
	}

	@Override
	public void extractSnapDetail(Context ctx,
			WeakReference<JSONObject> detailedSnap) throws JSONException {
		setSignature(detailedSnap.get().getJSONObject("data")
				.getString("signature"));
		// A type value other than 0, 1 or 2 falls to default, so only the signature and tags are
		// read.
		setThirdPartyType(detailedSnap.get().getJSONObject("data")
				.getInt("thirdparty_type"));
		switch (getThirdPartyType()) {
		case 0:
			// twitter
			setDisplayContent(detailedSnap.get().getJSONObject("data")
					.getJSONObject("twitter").getString("content"));
			setAccount(detailedSnap.get().getJSONObject("data")
					.getJSONObject("twitter").getString("account_id"));
			// Twitter requires content and account_id. A location needs all four fields; without a
			// location object the no_location placeholder at -1, -1 is used.
			if (detailedSnap.get().has("location"))
				setLocation(new LocationSnap(detailedSnap.get()
						.getJSONObject("location").getString("address"),
						detailedSnap.get().getJSONObject("location")
								.getString("venue_name"), (float) detailedSnap
								.get().getJSONObject("location")
								.getDouble("latitude"),
						(float) detailedSnap.get().getJSONObject("location")
								.getDouble("longitude")));
			else
				setLocation(new LocationSnap(ctx.getString(R.string.no_location), ctx
						.getString(R.string.no_location), -1, -1));
			break;
		case 1:
			// foursquare
			setAccount(detailedSnap.get().getJSONObject("data")
					.getJSONObject("foursquare").getString("account_id"));
			// shout, category_name and category_url default to null when absent, as do the
			// location's address and venue_name below. In the twitter and facebook branches, those
			// two location fields are required instead.
			setShout(detailedSnap.get().getJSONObject("data")
					.getJSONObject("foursquare").optString("shout", null));
			setCategoryName(detailedSnap.get().getJSONObject("data")
					.getJSONObject("foursquare")
					.optString("category_name", null));
			setCategoryUrl(detailedSnap.get().getJSONObject("data")
					.getJSONObject("foursquare").optString("category_url", null));
			if (detailedSnap.get().has("location"))
				setLocation(new LocationSnap(detailedSnap.get()
						.getJSONObject("location").optString("address", null),
						detailedSnap.get().getJSONObject("location")
								.optString("venue_name", null), detailedSnap.get()
								.has("location") ? (float) detailedSnap.get()
								.getJSONObject("location").getDouble("latitude")
								: -1, detailedSnap.get().has("location") ? (float) detailedSnap
								.get().getJSONObject("location")
								.getDouble("longitude") : -1));
			else
				setLocation(new LocationSnap(ctx.getString(R.string.no_location), ctx
						.getString(R.string.no_location), -1, -1));

			// Under this package name, the venue comes from location.venue, or an empty string
			// when that key is missing, and the display content is replaced by the shout.
			if (ctx.getPackageName().equals("com.sytedor.trail")) {
				setVenueFourSquare(detailedSnap.get().getJSONObject("location")
						.optString("venue"));
				setDisplayContent(detailedSnap.get().getJSONObject("data")
						.getJSONObject("foursquare")
						.optString("shout", null));
			}
			break;
		case 2:
			// facebook
			setAccount(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").getString("account_id"));
			// account_id and from_user are required; the remaining facebook fields default to
			// null.
			setFromUser(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").getString("from_user"));
			setStatus(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("status", null));
			setStory(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("story", null));
			setCaption(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("caption", null));
			setStatusType(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("status_type", null));
			setMessage(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("message", null));
			setLink(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("link", null));
			setLinkName(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("link_name", null));
			setDescription(detailedSnap.get().getJSONObject("data")
					.getJSONObject("facebook").optString("description", null));
			if (detailedSnap.get().has("location"))
				setLocation(new LocationSnap(detailedSnap.get()
						.getJSONObject("location").getString("address"),
						detailedSnap.get().getJSONObject("location")
								.getString("venue_name"), (float) detailedSnap
								.get().getJSONObject("location")
								.getDouble("latitude"),
						(float) detailedSnap.get().getJSONObject("location")
								.getDouble("longitude")));
			else
				setLocation(new LocationSnap(ctx.getString(R.string.no_location), ctx
						.getString(R.string.no_location), -1, -1));
			// Under this package name, the display content takes the first key present in the
			// order message, link_name, description, story, status, caption, status_type. For
			// example, with only story and status present it becomes the story. With none of them
			// present it stays as it was.
			if (ctx.getPackageName().equals("com.sytedor.trail")) {
				if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("message")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("message"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("link_name")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("link_name"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("description")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("description"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("story")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("story"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("status")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("status"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("caption")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook").getString("caption"));
				} else if (detailedSnap.get().getJSONObject("data")
						.getJSONObject("facebook").has("status_type")) {
					setDisplayContent(detailedSnap.get().getJSONObject("data")
							.getJSONObject("facebook")
							.optString("status_type"));
				}
			}

		// The facebook case has no break and falls into here, which only leaves the switch.
		default:
			break;
		}
		if (detailedSnap.get().has("tag"))
			extractTags(ctx, detailedSnap.get().getJSONObject("tag"));
	}
}
