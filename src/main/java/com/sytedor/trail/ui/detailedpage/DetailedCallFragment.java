/*
 * Shows one call record on a detail page. It inflates a layout shared with SMS and song pages and
 * wires the action row and the more-menu through the DetailedFragment hooks. bindData(false) fills
 * the summary: location layout, call-type icon, duration text and a title that switches between
 * contact name and number. bindData(true) adds the map image, extras, tags and tagged contacts.
 * onViewCreated must run before bindData because it sets mLocationView, mExtrasContainer and
 * mTitleSwitcher, which bindData uses without null checks.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.ArrayList;

public class DetailedCallFragment extends DetailedFragment implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Set once the user taps the title; the pending timed title switches check it and stop.
	 */
	boolean mTitleClickFlag = false;
	View mLocationView, mExtrasContainer;
	TextSwitcher mTitleSwitcher;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_detailed_call_sms_song, container, false);
	}

	@Override public boolean onCreateAction(LinearLayout groupActionView) {
		createPopUpMenu();
		return true;
	}

	/**
	 * Mail stays hidden, message shows only when hasSmsService is true, and tag hides in read-only
	 * mode or before the detailed pass. Menu ids 11, 14, 17 and 16 match the cases in
	 * onMoreActionClick.
	 */
	@Override public void onRefreshAction(LinearLayout groupActionView) {
		if (getSnap() != null) {
			groupActionView.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
			groupActionView.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
			groupActionView.findViewById(R.id.imb_snap_call).setVisibility(View.VISIBLE);
			groupActionView.findViewById(R.id.imb_snap_message).setVisibility(hasSmsService() ? View.VISIBLE : View.GONE);
			groupActionView.findViewById(R.id.imb_snap_tag).setVisibility(isReadOnlyMode() || !isDetailed() ? View.GONE : View.VISIBLE);
			groupActionView.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
			groupActionView.findViewById(R.id.imb_snap_call).setOnClickListener(this);
			groupActionView.findViewById(R.id.imb_snap_message).setOnClickListener(this);
			groupActionView.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);
			groupActionView.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
			groupActionView.findViewById(R.id.imb_snap_call).setOnLongClickListener(this);
			groupActionView.findViewById(R.id.imb_snap_message).setOnLongClickListener(this);
			groupActionView.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);
			// The copy entry's label includes the phone number it will copy.
			editMoreAction(true, 11, getString(R.string.detailed_extra_menu_copy) + " " + getSnap().getPhoneNumber());
			editMoreAction(true, 14, getString(R.string.detailed_exta_menu_share_screenshot));
			editMoreAction(true, 17, getString(R.string.detailed_extra_menu_restore_call));
			editMoreAction(true, 16, getString(R.string.detailed_extra_menu_delete));
		}
	}

	/**
	 * Left empty, so a tile image passed in is ignored on the call page.
	 */
	@Override public void setDrawable(Drawable tileImage) {
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLocationView = view.findViewById(R.id.rel_detailed_location_container);
		mExtrasContainer = view.findViewById(R.id.detailed_extra_container);
		// Hidden from the start; bindData(true) shows it only when getDetailExtraString returns
		// non-null.
		mExtrasContainer.setVisibility(View.GONE);
		mTitleSwitcher = (TextSwitcher) view.findViewById(R.id.txs_detailed_call_sms_song_name);
		((CheckBox) view.findViewById(R.id.chk_detailed_call_sms_song_favorite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed is true only for a user touch, so the programmatic setChecked at the
				// end of bindData does not write the favourite back.
				if (buttonView.isPressed()) {
					writeFavourite(isChecked ? 1 : 0);
				}
			}
		});
		initSwitcherTitle();
		if (LoadFonts.getInstance() != null) {
			setTypeface(view);
		}
	}

	/**
	 * Runs only with an attached activity. The factory builds the TextViews the switcher
	 * alternates between, and the fades animate each change of title.
	 */
	@SuppressLint("NewApi") private void initSwitcherTitle() {
		if (getActivity() != null) {
			mTitleSwitcher.setOnClickListener(this);
			mTitleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			mTitleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			mTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override public View makeView() {
					TextView myText = new TextView(getActivity());
					myText.setTextColor(getResources().getColor(R.color.FridayBlack));
					myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_extra_extra_large));
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// setTextIsSelectable exists only from API 11.
						myText.setTextIsSelectable(false);
					}
					if (LoadFonts.getInstance() != null) {
						myText.setTypeface(LoadFonts.getInstance().getRegular());
					}
					return myText;
				}
			});
		}
	}

	/**
	 * The tag holds the string currently shown, and each call moves one step: null gives the name,
	 * the name gives the number, the number gives the name. Example: with name "Ann" and number
	 * "555", successive calls show Ann, 555, Ann. A tag that matches neither value is shown again
	 * unchanged. If the name equals the number, the second branch always matches and the title
	 * never changes.
	 */
	private void updateSwitcherTitle(TextSwitcher txs) {
		if (getSnap() != null) {
			String text = (String) txs.getTag();
			if (text == null) {
				text = getSnap().getName();
			}
			else if (text.equals(getSnap().getName())) {
				text = getSnap().getPhoneNumber();
			}
			else if (text.equals(getSnap().getPhoneNumber())) {
				text = getSnap().getName();
			}
			txs.setTag(text);
			txs.setText(text);
		}
	}

	private void setTypeface(View view) {
		((TextView) view.findViewById(R.id.txt_detailed_call_sms_song_content)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra)).setTypeface(LoadFonts.getInstance().getLight());
	}

	@Override public void bindData(boolean detailed) {
		final View view = getView();
		CallSnap snap = getSnap();
		if (detailed) {

			// The map loads only when the location view is visible, which the detailed=false pass
			// sets when isLocationAvailable is true.
			if (mLocationView.getVisibility() == View.VISIBLE) {
				mLocationView.setOnTouchListener(getLocationTouchListener());
				loadLocationImage((ImageView) mLocationView.findViewById(R.id.img_detailed_location),
						(TextView) getView().findViewById(R.id.txt_detailed_location_overlay), null, getLocation().getLatitude(),
						getLocation().getLongitude());
			}
			final String extras = getDetailExtraString();
			// A null extras string leaves the container hidden, as set in onViewCreated.
			if (extras != null) {
				mExtrasContainer.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra);
				tv.setText(extras);
			}
			setTaggedString(getSnap().getTags());
			setTaggedContacts(getSnap().getTaggedContacts());
		}
		else {

			if (isLocationAvailable()) {
				// With a map available, the text location line collapses to zero height. The
				// divider above the image has its RIGHT_OF rule replaced and gets the default left
				// padding as its margin.
				mLocationView.setVisibility(View.VISIBLE);
				((ImageView) mLocationView.findViewById(R.id.img_detailed_location)).setBackgroundResource(getDefaultBackgroundResId());
				view.findViewById(R.id.txt_detailed_call_sms_song_location).getLayoutParams().height = 0;
				((RelativeLayout.LayoutParams) view.findViewById(R.id.view_detailed_call_sms_song_line_above_location_image).getLayoutParams()).addRule(
						RelativeLayout.RIGHT_OF, -1);
				((RelativeLayout.LayoutParams) view.findViewById(R.id.view_detailed_call_sms_song_line_above_location_image).getLayoutParams()).leftMargin = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.padding_default);
			}
			else {
				// With no location, the map is hidden and the text line returns to wrap-content
				// height so it can show the location and time text.
				mLocationView.setVisibility(View.GONE);
				view.findViewById(R.id.txt_detailed_call_sms_song_location).getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				setLocationTimeText((TextView) view.findViewById(R.id.txt_detailed_call_sms_song_location), snap);
			}
			// On a first bind the tag is still null, so the name is shown first.
			updateSwitcherTitle(mTitleSwitcher);

			setBackgroundShadow(view.findViewById(R.id.view_detailed_call_sms_song_underline), getResources().getColor(R.color.snap_underline_call));

			// call type 1 is incoming, 2 is outgoing, anything else is missed
			switch (snap.getCalltype()) {
				case 1:
					((ImageView) view.findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_incomingcall);
					break;
				case 2:
					((ImageView) view.findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_outgoingcall);
					break;
				default:
					((ImageView) view.findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_missedcall);
					break;
			}

			// The duration, taken as seconds, is split into hours, minutes and seconds, and zero
			// parts are left out. Example: 3725 gives 3725/3600 = 1 hrs, (3725%3600)/60 = 2 mins
			// and 3725%60 = 5 secs, so the text reads "1 hrs 2 mins 5 secs". %2d pads single
			// digits with a space, which trim removes.
			final StringBuilder durationStr = new StringBuilder();

			if (0 != snap.getDuration() / 3600) {
				durationStr.append(String.format("%2d hrs", snap.getDuration() / 3600).trim());
				durationStr.append(" ");
			}
			if (0 != (snap.getDuration() % 3600) / 60) {
				durationStr.append(String.format("%2d mins", (snap.getDuration() % 3600) / 60).trim());
				durationStr.append(" ");
			}
			if (0 != (snap.getDuration() % 60)) {
				durationStr.append(String.format("%2d secs", (snap.getDuration() % 60)).trim());
			}
			// When every part is zero, for example a zero-length call, the content shows the
			// call-type word instead of a duration.
			if (!durationStr.toString().trim().equals("")) {
				final String s = durationStr.toString().trim();
				((TextView) view.findViewById(R.id.txt_detailed_call_sms_song_content)).setText("" + s);
			}
			else {
				final StringBuilder snapInfo = new StringBuilder();
				if (snap.getCalltype() == 1) {
					snapInfo.append(" ");
					snapInfo.append(getResources().getString(R.string.incoming));
				}
				else if (snap.getCalltype() == 2) {
					snapInfo.append(" ");
					snapInfo.append(getResources().getString(R.string.outgoing));
				}
				else {
					snapInfo.append(" ");
					snapInfo.append(getResources().getString(R.string.missed));
				}
				((TextView) view.findViewById(R.id.txt_detailed_call_sms_song_content)).setText(snapInfo.toString().trim());
			}

			// Two chained 3-second callbacks switch the title to the number at 3 s and back to the
			// name at 6 s. Each one is skipped once the user has tapped the title or the fragment
			// is detached or being removed.
			getHandler().postDelayed(new Runnable() {
				@Override public void run() {
					if (!mTitleClickFlag && !isDetached() && !isRemoving()) {
						updateSwitcherTitle(mTitleSwitcher);
						getHandler().postDelayed(new Runnable() {
							@Override public void run() {
								if (!mTitleClickFlag && !isDetached() && !isRemoving()) {
									updateSwitcherTitle(mTitleSwitcher);
								}
							}
						}, 3000L);
					}
				}
			}, 3000L);

		}
		((CheckBox) view.findViewById(R.id.chk_detailed_call_sms_song_favorite)).setChecked(isFavourite());
	}

	/**
	 * Narrows the base snap to CallSnap; the cast throws if the fragment holds any other snap
	 * type.
	 */
	@Override public CallSnap getSnap() {
		return (CallSnap) super.getSnap();
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imb_snap_call:
				actionCall(getSnap().getPhoneNumber());
				break;
			case R.id.imb_snap_message:
				actionSendMessage(getSnap().getPhoneNumber());
				break;
			case R.id.imb_snap_mail:
				if (getActivity() != null) {
					final ArrayList<String> mails = AppUtils.getEmailFromPhonenumber(getActivity(), getSnap().getPhoneNumber());
					// Mail is sent only when at least one address is found for the number.
					if (mails != null && mails.size() != 0) {
						actionSendMail(mails);
					}
				}
				break;
			case R.id.imb_snap_tag:
				mActivity.goToTagActivity();
				break;
			case R.id.imb_extra_menu_pop:
				getMoreDialog().show();
				break;
			case R.id.txs_detailed_call_sms_song_name:
				// A tap marks the title as user-controlled, which stops the timed switches, and
				// then advances it one step.
				mTitleClickFlag = true;
				updateSwitcherTitle((TextSwitcher) view);
				break;
		}
	}

	@SuppressLint({ "ServiceCast", "NewApi" }) @Override public void onMoreActionClick(int menuId) {
		switch (menuId) {
			case 11:
				// Before API 11 only the older android.text ClipboardManager exists. Newer
				// versions set a plain-text ClipData with an empty label.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(getSnap().getPhoneNumber());
				}
				else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("", getSnap().getPhoneNumber());
					clipboard.setPrimaryClip(clip);
				}
				// The toast shows the copied number followed by the copied-to-clipboard string.
				Toast.makeText(getActivity(),
						getSnap().getPhoneNumber() + getString(com.sytedor.trail.R.string._copied_to_clipboard), Toast.LENGTH_LONG).show();
				break;
			case 14:
				actionShareScreenShot();
				break;
			case 13:
				// Filters people by the snap's fridayId, passed as text, together with the contact
				// name.
				actionApplyPeopleFilter(String.valueOf(getSnap().getFridayId()), getSnap().getName());
				break;
			case 16:
				actionDeleteThisSnap();
				break;
			case 17:
				getSnap().restore(getActivity());
				break;
		}
	}

	@Override public boolean onLongClick(View view) {

		switch (view.getId()) {

			case R.id.imb_snap_call:
				// A duration of 0 equals Toast.LENGTH_SHORT, so each label shows briefly.
				Toast toast = Toast.makeText(mActivity, getString(R.string.call), 0);
				toast.show();
				break;
			case R.id.imb_snap_mail:
				toast = Toast.makeText(mActivity, getString(R.string.mail), 0);
				toast.show();
			case R.id.imb_snap_message:
				toast = Toast.makeText(mActivity, getString(R.string.message), 0);
				toast.show();
				break;
			case R.id.imb_snap_tag:
				toast = Toast.makeText(mActivity, getString(R.string.tag), 0);
				toast.show();
				break;
		}
		// Returns true for every view, so the long press is consumed and no click follows it.
		return true;
	}

}
