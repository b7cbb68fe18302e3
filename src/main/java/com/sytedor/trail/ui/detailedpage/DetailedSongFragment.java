/*
 * Shows a song snap on a detail screen. onViewCreated sets up the title switcher, the fonts and
 * the favourite checkbox. onActivityCreated then runs bindData(false), which fills the title,
 * artist and icon and lays out the location area. A bindData(true) pass loads the map image or the
 * location-time text, the extras and the tags. onCreateAction adds play and search buttons, and
 * onRefreshAction sets their visibility and sends their clicks and long clicks back to this
 * fragment, where the button drawable ids serve as view ids.
 */
package com.sytedor.trail.ui.detailedpage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.TrailUtils;

public class DetailedSongFragment extends DetailedFragment implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Animates between TextViews built by the factory set in onViewCreated; bindData(false) puts
	 * the track name into it.
	 */
	TextSwitcher mTitleSwitcher;
	/**
	 * The map preview area and the extra-info block; the detailed bindData pass loads the map only
	 * if the first pass left mLocationView visible.
	 */
	View mLocationView, mExtrasContainer;
	/**
	 * A drawable resource id reused as the play button's view id; onRefreshAction finds the button
	 * by this value and onClick and onLongClick switch on it.
	 */
	public static final int ACTION_PLAYSONG = R.drawable.btn_action_play;
	public static final int ACTION_SEARCHSONG = R.drawable.btn_action_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_detailed_call_sms_song, container, false);
	}

	@Override
	public boolean onCreateAction(LinearLayout actionContainer) {
		createPopUpMenu();
		View temp = createActionButton(ACTION_PLAYSONG, R.drawable.btn_action_play);
		if (temp != null) {
			// Each button is inserted at index 0, so search, added last, ends up ahead of play.
			actionContainer.addView(temp, 0);
		}
		temp = createActionButton(ACTION_SEARCHSONG, R.drawable.btn_action_search);
		if (temp != null) {
			actionContainer.addView(temp, 0);
		}
		return true;
	}

	@Override
	public void onRefreshAction(LinearLayout actionContainer) {
		// Without a snap there is nothing to show, so the host activity is closed instead of
		// wiring the buttons.
		if (getSnap() == null) {
			getActivity().finish();
		}
		else {
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
			// The call, mail and message buttons of the shared action layout do not apply to songs
			// and are hidden.
			actionContainer.findViewById(R.id.imb_snap_call).setVisibility(View.GONE);
			actionContainer.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
			actionContainer.findViewById(R.id.imb_snap_message).setVisibility(View.GONE);
			// Play is shown only when isPlayAble finds an app that can open the music intent.
			actionContainer.findViewById(R.drawable.btn_action_play).setVisibility(isPlayAble()?View.VISIBLE:View.GONE);
			actionContainer.findViewById(R.drawable.btn_action_search).setVisibility(View.VISIBLE);
			// Tagging is offered only in the detailed state and never in read-only mode.
			actionContainer.findViewById(R.id.imb_snap_tag).setVisibility((isReadOnlyMode() || !isDetailed())? View.GONE:View.VISIBLE);
			actionContainer.findViewById(R.drawable.btn_action_search).setOnClickListener(this);
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);
			actionContainer.findViewById(R.drawable.btn_action_play).setOnClickListener(this);
			actionContainer.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
			actionContainer.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);
			actionContainer.findViewById(R.drawable.btn_action_play).setOnLongClickListener(this);
			actionContainer.findViewById(R.drawable.btn_action_search).setOnLongClickListener(this);
			// Ids 14 and 16 must match the cases in onMoreActionClick, which map them to
			// share-screenshot and delete.
			editMoreAction(true,  14, getActivity().getResources().getString(R.string.detailed_exta_menu_share_screenshot));
			editMoreAction(true, 16,getActivity().getResources().getString(R.string.detailed_extra_menu_delete));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLocationView = view.findViewById(R.id.rel_detailed_location_container);
		mExtrasContainer = view.findViewById(R.id.detailed_extra_container);
		// Stays hidden unless the detailed bindData pass finds extra text.
		mExtrasContainer.setVisibility(View.GONE);
		mTitleSwitcher = (TextSwitcher) view.findViewById(R.id.txs_detailed_call_sms_song_name);
		mTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(getActivity());
				tv.setTextColor(getResources().getColor(R.color.FridayBlack));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_extra_extra_large));
				// setTextIsSelectable exists only from API level 11, so older devices skip the
				// call.
				if (Build.VERSION.SDK_INT >= 11) {
					tv.setTextIsSelectable(false);
				}
				if (LoadFonts.getInstance() != null) {
					tv.setTypeface(LoadFonts.getInstance().getRegular());
				}
				return tv;
			}
		});
		// Custom fonts are optional; setTypeface relies on mExtrasContainer already being assigned
		// above.
		if (LoadFonts.getInstance()!= null) {
			setTypeface(view);
		}
		((CheckBox)view.findViewById(R.id.chk_detailed_call_sms_song_favorite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed is true only for a user tap, so the setChecked call in bindData does
				// not write the favourite back; checking writes 1 and unchecking writes 0.
				if (buttonView.isPressed()) {
					writeFavourite(isChecked?1:0);
				}
			}
		});
	}
	private void setTypeface(View container) {
		((TextView)container.findViewById(R.id.txt_detailed_call_sms_song_content)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView)mExtrasContainer.findViewById(R.id.tv_detailed_extra)).setTypeface(LoadFonts.getInstance().getLight());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first, non-detailed bind runs before super.onActivityCreated and needs a snap for
		// the track and artist.
		if (getSnap() != null) {
			bindData(false);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void bindData(boolean detailed) {
		View container = getView();
		SongSnap snap = getSnap();
		if (detailed) {
			// The non-detailed pass set this visibility: with a location the map image is loaded
			// from its coordinates, otherwise location and time go into the text line.
			if (mLocationView.getVisibility() == View.VISIBLE) {
				mLocationView.setOnTouchListener(getLocationTouchListener());
				loadLocationImage(
						((ImageView) mLocationView.findViewById(R.id.img_detailed_location)), 
						(TextView)getView().findViewById(R.id.txt_detailed_location_overlay),
						 null,
						  getLocation().getLatitude(),
							getLocation().getLongitude());
			}
			else {
				setLocationTimeText(
						(TextView) container.findViewById(R.id.txt_detailed_call_sms_song_location),
						snap);
			}
			String extras = getDetailExtraString();
			// A null extras string leaves the block hidden, as onViewCreated set it.
			if (extras != null) {
				mExtrasContainer.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra);
				tv.setText(extras);
			}
			setTaggedString(getSnap().getTags());
			setTaggedContacts(getSnap().getTaggedContacts());
		}
		else {
			// With a location, the map area gets a placeholder background and the text location
			// line collapses to zero height. The separator line is also re-anchored and given the
			// default left padding.
			if(isLocationAvailable()) {
				mLocationView.setVisibility(View.VISIBLE);
				((ImageView)mLocationView.findViewById(R.id.img_detailed_location)).setBackgroundResource(getDefaultBackgroundResId());
				(container.findViewById(R.id.txt_detailed_call_sms_song_location)).getLayoutParams().height=0;
		        ((RelativeLayout.LayoutParams) container.findViewById(R.id.view_detailed_call_sms_song_line_above_location_image).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, -1);
		        ((RelativeLayout.LayoutParams) container.findViewById(R.id.view_detailed_call_sms_song_line_above_location_image).getLayoutParams()).leftMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_default);
			}
			else {
				// Without a location, the text line returns to wrap-content height so the detailed
				// pass can fill in location and time.
				mLocationView.setVisibility(View.GONE);
				(container.findViewById(R.id.txt_detailed_call_sms_song_location)).getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			mTitleSwitcher.setText(snap.getTrack());
			setBackgroundShadow(container.findViewById(R.id.view_detailed_call_sms_song_underline),
					getResources().getColor(R.color.snap_underline_music));
			((ImageView) container.findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_songs);
			((TextView)container.findViewById(R.id.txt_detailed_call_sms_song_content)).setText(snap.getArtistname());
		}
		((CheckBox)getView().findViewById(R.id.chk_detailed_call_sms_song_favorite)).setChecked(isFavourite());
		
	}

	@Override
	public SongSnap getSnap() {
		// The base snap must be a SongSnap, otherwise this cast throws ClassCastException.
		return (SongSnap)super.getSnap();
	}

	@Override
	public void setDrawable(Drawable drawable) {
	}

	/**
	 * Builds the same music intent that onClick launches and asks whether any app can open it; a
	 * detached fragment or any exception gives false.
	 */
	private boolean isPlayAble() {
		boolean playable = false;
		if (getActivity() != null) {
		try{
		Intent intent = ImageMusicUtils.getMusicIntent(getActivity(), true, getSnap().getTrack(), getSnap().getArtistname(), getSnap().getAlbum());
		playable = TrailUtils.isIntentOpenable(getActivity(), intent);
		}catch(Exception e){
		}
		}
		return playable;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.drawable.btn_action_play:
			if (getActivity() != null) {
				Intent intent = ImageMusicUtils.getMusicIntent(getActivity(), true, getSnap().getTrack(), getSnap().getArtistname(), getSnap().getAlbum());
				startActivity(intent);
			}
			break;
		case R.drawable.btn_action_search:
			// Joins the non-null track, artist and album with spaces; for example track "Rain",
			// artist "Kai" and a null album give "Rain Kai " with a trailing space.
			StringBuilder search = new StringBuilder();
			if (getSnap().getTrack() != null) {
				search.append(getSnap().getTrack());
				search.append(" ");
			}
			if (getSnap().getArtistname() != null) {
				search.append(getSnap().getArtistname() );
				search.append(" ");
			}
			if (getSnap().getAlbum() != null) {
				search.append(getSnap().getAlbum()  );
			}
			actionBrowse(search.toString());
			break;
			case R.id.imb_snap_tag:
				mActivity.goToTagActivity();
			break;
		case R.id.imb_extra_menu_pop:
			getMoreDialog().show();
			break;
			default:
			break;
		}
	}

	@Override
	public void onMoreActionClick(int id) {
		switch (id) {
		// 14 and 16 are the ids registered through editMoreAction in onRefreshAction.
		case 14:
			actionShareScreenShot();
			break;
			
		case 16:
			actionDeleteThisSnap();
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Shows a short label for play, search and tag; the extra-menu button is registered for
		// long clicks too but falls to default without a toast.
		switch(v.getId()){
		case ACTION_PLAYSONG:
			Toast toast=Toast.makeText(mActivity, getString(R.string.play),Toast.LENGTH_SHORT);
			toast.show();
		break;
		case ACTION_SEARCHSONG:
			 toast=Toast.makeText(mActivity, getString(R.string.search),Toast.LENGTH_SHORT);
			toast.show();
		break;
		case R.id.imb_snap_tag:
			toast=Toast.makeText(mActivity, getString(R.string.tag),Toast.LENGTH_SHORT);
			toast.show();
			break;
        default:
		break;
		}
		// Returning true consumes the long click, so no click follows it.
		return true;
	}

}
