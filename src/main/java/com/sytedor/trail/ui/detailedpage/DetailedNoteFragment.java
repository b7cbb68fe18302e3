/*
 * Shows one note snap in detail: a fading title, an optional main image, a location map, extra
 * text, tags and a favourite checkbox. onCreate builds the location dialog before the base class
 * runs. onViewCreated looks up the views and wires the title switcher and the favourite checkbox.
 * bindData then fills them, either on a compact path (detailed false) that lays out the image and
 * location, or on a detailed path that adds extras, tags and touch listeners. Clicks go through
 * onClick, and more-menu ids 14 and 16 registered in onRefreshAction come back through
 * onMoreActionClick.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.trail.R;
import com.sytedor.trail.util.imageutils.ImageUtils;
import com.sytedor.trail.utils.LoadFonts;
import com.koushikdutta.urlimageviewhelper.BitmapCreater;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Acts as the click and long-click listener for its own views and for the action-bar buttons it
 * wires in onRefreshAction.
 */
public class DetailedNoteFragment extends DetailedFragment implements OnClickListener, OnLongClickListener {

	/**
	 * Shows the note's image, or the location map when there is no image; a tag of true marks that
	 * the image is shown and the map lives in the dialog.
	 */
	ImageView		mImageView;
	/**
	 * Text under the image, filled by setLocationTimeText; clicking it opens mLocationDialog.
	 */
	TextView		mTextView;
	/**
	 * Created in onCreate, but its content view is only set on the compact bindData path, so its
	 * findViewById lookups depend on that bind having run first.
	 */
	Dialog			mLocationDialog;
	/**
	 * Built lazily and cached by getImageDialog.
	 */
	Dialog			mImageDialog;
	View			mExtrasContainer;
	TextSwitcher	mTitleSwitcher;
	TextView		mTextView_overlay;

	/**
	 * Rounds the corners of the map bitmap shown in the location dialog, using a radius of 30.
	 */
	BitmapCreater	mCreater	= new BitmapCreater() {
									@Override
									public Bitmap create(Bitmap source) {
										return ImageUtils.getRoundedCornerBitmap(source, 30);
									}
								};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs the activity, so it is created in onCreate rather than at field initialisation.
		mLocationDialog = new Dialog(getActivity(), R.style.detailed_location_dialog);
		mLocationDialog.setCancelable(true);
		mLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view itself.
		return inflater.inflate(R.layout.frame_detailed_note, container, false);
	}

	@Override
	public boolean onCreateAction(LinearLayout actionContainer) {
		createPopUpMenu();
		return true;
	}

	@Override
	public void onRefreshAction(LinearLayout actionContainer) {
		// Nothing is changed until a snap is loaded; call, mail and message buttons are always
		// hidden for notes.
		if (getSnap() != null) {
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
			actionContainer.findViewById(R.id.imb_snap_call).setVisibility(View.GONE);
			actionContainer.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
			actionContainer.findViewById(R.id.imb_snap_message).setVisibility(View.GONE);

			// The tag button appears only in the detailed view and only when not read-only.
			actionContainer.findViewById(R.id.imb_snap_tag).setVisibility(
					isReadOnlyMode() || !isDetailed() ? View.GONE : View.VISIBLE);

			actionContainer.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);
			actionContainer.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
			actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);

			// Ids 14 and 16 must match the cases in onMoreActionClick.
			editMoreAction(true, 14, getActivity().getResources().getString(
					R.string.detailed_exta_menu_share_screenshot));
			editMoreAction(true, 16, getActivity().getResources().getString(
					R.string.detailed_extra_menu_delete));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a view, snap or activity the fields stay null, so later binding relies on this
		// block having run.
		if (view != null && getSnap() != null && getActivity() != null) {
			mTextView_overlay = (TextView) view.findViewById(R.id.txt_detailed_note_location_overlay);
			mExtrasContainer = view.findViewById(R.id.detailed_extra_container);
			// Stays hidden until bindData finds a non-null extras string.
			mExtrasContainer.setVisibility(View.GONE);

			mImageView = (ImageView) view.findViewById(R.id.img_detailed_note_main);
			mTextView = (TextView) view.findViewById(R.id.txt_detailed_note_below_image);
			mTitleSwitcher = (TextSwitcher) view.findViewById(R.id.txs_detailed_note_content);
			// Must follow the lookup of mTitleSwitcher, which it configures.
			initSwitcherTitle();

			if (LoadFonts.getInstance() != null) {
				// setTypeface reads mExtrasContainer, so it has to run after that field is
				// assigned.
				setTypeface(view);
			}
			((CheckBox) view.findViewById(R.id.chk_detailed_note_favorite))
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// isPressed filters out the programmatic setChecked at the end of
							// bindData, so only a user tap writes 1 or 0 as the favourite value.
							if (buttonView.isPressed())
								writeFavourite(isChecked ? 1 : 0);
						}
					});
		}
	}

	private void initSwitcherTitle() {
		if (getActivity() != null) {
			mTitleSwitcher.setOnClickListener(this);
			mTitleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			mTitleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			// TextSwitcher calls this factory for each of its two child views, so both share the
			// colour, size, font and link settings.
			mTitleSwitcher.setFactory(new ViewFactory() {
				@SuppressLint("NewApi")
				@Override
				public View makeView() {
					final TextView tv = new TextView(getActivity());
					tv.setAutoLinkMask(Linkify.ALL);
					tv.setTextColor(DetailedNoteFragment.this.getResources().getColor(R.color.FridayBlack));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetailedNoteFragment.this.getResources()
							.getDimensionPixelSize(R.dimen.text_size_extra_large));
					// setTextIsSelectable only exists from API level 11.
					if (Build.VERSION.SDK_INT >= 11)
						tv.setTextIsSelectable(false);
					if (LoadFonts.getInstance() != null)
						tv.setTypeface(LoadFonts.getInstance().getLight());
					return tv;
				}
			});
		}
	}

	private void updateSwitcherTitle(String title) {
		// The tag caches the last title shown; re-binding the same text skips setText, so the fade
		// animation does not replay on every bind.
		String text = (String) mTitleSwitcher.getTag();
		if (text == null || !text.equals(title)) {
			text = title;
			mTitleSwitcher.setTag(text);
			mTitleSwitcher.setText(text);
		}
	}

	private void setTypeface(View container) {
		((TextView) container.findViewById(R.id.txt_detailed_note_below_image)).setTypeface(LoadFonts.getInstance()
				.getMedium());
		((TextView) container.findViewById(R.id.txt_detailed_note_location_overlay)).setTypeface(LoadFonts
				.getInstance().getRegular());
		((TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra)).setTypeface(LoadFonts.getInstance()
				.getLight());
	}

	@Override
	public void bindData(boolean detailed) {
		View container = getView();
		NoteSnap snap = getSnap();
		// The title is refreshed in both modes.
		updateSwitcherTitle(getNoteContentString(snap));
		if (detailed) {
			String extras = getDetailExtraString();
			// A null extras string leaves the container hidden as set in onViewCreated.
			if (extras != null) {
				mExtrasContainer.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra);
				tv.setText(extras);
			}
			if (isLocationAvailable() && isImageAvailable()) {
				// both image and location information present
				mLocationDialog.findViewById(R.id.img_detailed_location).setOnTouchListener(getLocationTouchListener());
				// Marks the image as the note's picture, so a click opens the full image dialog
				// instead of the location action.
				mImageView.setTag(true);
				mImageView.setOnClickListener(this);
			} else if (isLocationAvailable() && !isImageAvailable()) {
				// With no image, the main image view itself becomes the map, with its overlay
				// text.
				mImageView.setOnTouchListener(getLocationTouchListener());
				loadLocationImage(mImageView, mTextView_overlay, null, getLocation().getLatitude(), getLocation()
						.getLongitude());
			} else if ((!isLocationAvailable() && isImageAvailable()) || isLocationAvailable() || isImageAvailable()) {

			}
			// Tags and tagged contacts are only shown in the detailed pass.
			setTaggedString(getSnap().getTags());
			setTaggedContacts(getSnap().getTaggedContacts());
		} else {
			if (isLocationAvailable() && isImageAvailable()) {
				// both image and location information present
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				// Inflates a fresh dialog layout on each compact bind with both image and
				// location, before its map view is looked up.
				mLocationDialog.setContentView(View.inflate(getActivity(), R.layout.layout_detailed_location, null));
				mTextView.setOnClickListener(this);
				mImageView.setBackgroundResource(getDefaultBackgroundResId());
				setMainImage(mImageView, snap.getImageInNote());
				// The text below the image carries the location and time and is the click target
				// that opens the dialog.
				setLocationTimeText((TextView) container.findViewById(R.id.txt_detailed_note_below_image), snap);

				mLocationDialog.findViewById(R.id.img_detailed_location).setOnTouchListener(getLocationTouchListener());
				loadLocationImage((ImageView) mLocationDialog.findViewById(R.id.img_detailed_location),
						(TextView) mLocationDialog.findViewById(R.id.txt_detailed_location_overlay), mCreater,
						getLocation().getLatitude(), getLocation().getLongitude());
			} else if (isLocationAvailable() && !isImageAvailable()) {
				// only location information present
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.GONE);
				// TODO:may load map for this
				mImageView.setBackgroundResource(getDefaultBackgroundResId());
			} else if (!isLocationAvailable() && isImageAvailable()) {
				// only image information present
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.GONE);
				mImageView.setBackgroundResource(getDefaultBackgroundResId());
				setMainImage(mImageView, snap.getImageInNote());
			} else if (!isLocationAvailable() && !isImageAvailable()) {
				// neither location nor image information present
				mImageView.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			}
			// The underline shadow and the note-type icon are set only on the compact path.
			setBackgroundShadow(container.findViewById(R.id.view_detailed_note_underline),
					getResources().getColor(R.color.snap_underline_activity));
			((ImageView) container.findViewById(R.id.img_detailed_note_icon)).setImageResource(NoteSnap
					.getNoteTypeIcon(snap.getNoteType()));
		}
		((CheckBox) container.findViewById(R.id.chk_detailed_note_favorite)).setChecked(isFavourite());
	}

	/**
	 * Automatic notes show only the title. Otherwise people are joined as a sentence: title, the
	 * "with" string, then "A", ", ", "B", " and ", "C", ". " for three people; one person gives
	 * title, "with", "A. "; no people gives title then ".".
	 */
	private String getNoteContentString(NoteSnap snap) {
		StringBuilder builder = new StringBuilder();
		if (NoteSnap.isAutomaticNote(snap.getNoteType())) {
			builder.append(snap.getTitle());
		} else {
			builder.append(snap.getTitle());
			if (snap.getPeopleList().size() == 0) {
				builder.append(".");
			} else {
				builder.append(getString(R.string.with));
				for (int i = 0; i < snap.getPeopleList().size(); i++) {
					Contacts contacts = snap.getPeopleList().get(i);
					builder.append(contacts.name);
					if (i == snap.getPeopleList().size() - 1) {
						builder.append(". ");
					} else if (i == snap.getPeopleList().size() - 2) {
						builder.append(" " + getString(R.string.and) + " ");
					} else {
						builder.append(", ");
					}
				}
			}
		}
		return builder.toString();
	}

	@Override
	public NoteSnap getSnap() {
		// Narrows the base class's snap to NoteSnap; the cast assumes this fragment is only given
		// note snaps.
		return (NoteSnap) super.getSnap();
	}

	private Dialog getImageDialog() {
		// Created once; the image is loaded from the local URL, or the cloud path, at creation, so
		// later binds reuse the same dialog content.
		if (mImageDialog == null) {
			mImageDialog = new Dialog(getActivity(), R.style.Theme_detailed_note_image_dialog);
			mImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mImageDialog.setCancelable(true);
			mImageDialog.setCanceledOnTouchOutside(false);
			View view = View.inflate(getActivity(), R.layout.layout_detailed_note_image_dialog, null);
			ImageView touchImageView = (ImageView) view.findViewById(R.id.iv_note_image);
			// Only reached when the main image carries its tag, which bindData sets only when the
			// note has an image.
			ImageSnap snap = getSnap().getImageInNote();
			UrlImageViewHelper.setUrlDrawable(touchImageView, snap.getLocalUrl(), snap.getCloudPath(),
					getDefaultBackgroundResId());
			mImageDialog.setContentView(view);
			// Forces full width after the content view is set, with height following the image.
			mImageDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		return mImageDialog;
	}

	private boolean isImageAvailable() {
		return getSnap().getImageInNote() != null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txt_detailed_note_below_image:
				// Reloads the rounded map into the dialog each time before showing it.
				loadLocationImage((ImageView) mLocationDialog.findViewById(R.id.img_detailed_location),
						(TextView) mLocationDialog.findViewById(R.id.txt_detailed_location_overlay), mCreater,
						getLocation().getLatitude(), getLocation().getLongitude());
				mLocationDialog.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = mLocationDialog.getWindow();
				// Copies the current window attributes so only width and height are overridden.
				lp.copyFrom(window.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				break;
			case R.id.img_detailed_note_main:
				// a tag marks that the image is shown and the location is in the dialog
				if (view.getTag() != null) {
					getImageDialog().show();
				} else {
					// Without the tag, the image view is the map itself, so the location action is
					// used.
					actionShowLocation();
				}
				break;
			case R.id.imb_snap_tag:
				mActivity.goToTagActivity();
				break;
			case R.id.imb_extra_menu_pop:
				getMoreDialog().show();
				break;
		}
	}

	private void setMainImage(final ImageView imageview, final ImageSnap snap) {
		// The view height follows the image's aspect ratio at full screen width: a 800 by 600
		// image (width 800, height 600) on a 1080-pixel-wide screen gives 0.75 times 1080 = 810
		// pixels.
		int hieght = snap.getHeight();
		int width = snap.getWidth();
		int newHieght = getResources().getDisplayMetrics().heightPixels / 2;
		// If either stored dimension is 0 the ratio cannot be computed, so half the screen height
		// is used.
		if (hieght != 0 && width != 0) {
			float ratio = (float) hieght / width;
			newHieght = (int) (getResources().getDisplayMetrics().widthPixels * ratio);
		}
		// Assumes the image view sits in a RelativeLayout.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		param.height = newHieght;
		imageview.setLayoutParams(param);
		// Loading is posted so it runs after the new layout params have been applied.
		imageview.post(new Runnable() {
			@Override
			public void run() {
				UrlImageViewHelper.setUrlDrawable(imageview, snap.getLocalUrl(), snap.getCloudPath(),
						getDefaultBackgroundResId());
			}
		});
	}

	@Override
	public void setDrawable(Drawable drawable) {
	}

	@Override
	public void onMoreActionClick(int id) {
		// Ids match those added with editMoreAction in onRefreshAction.
		switch (id) {
			case 14:
				actionShareScreenShot();
				break;
			case 16:
				actionDeleteThisSnap();
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.imb_snap_tag:
				Toast toast = Toast.makeText(mActivity, "Tag", Toast.LENGTH_SHORT);
				toast.show();
				break;

			default:
				break;
		}
		// Returning true for every view consumes the long press, so no click follows it.
		return true;
	}
}
