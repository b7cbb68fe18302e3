/*
 * Shows one image snap full screen in a zoomable view, with overlays for extra text and location,
 * tags and a favourite checkbox, plus buttons in the action bar. bindData works in two modes:
 * non-detailed loads the main image and plays a slide-up animation once it arrives, and detailed
 * fills the overlays and builds the location dialog. Touch callbacks from the zoomable view show
 * or hide the actions, the head bar and the overlays, depending on whether the zoom is above 1.0.
 * The more-menu entries 14 and 16 are added in onRefreshAction and handled in onMoreActionClick.
 */
package com.sytedor.trail.ui.detailedpage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.customviews.TouchImageView;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.trail.R;
import com.sytedor.trail.util.imageutils.ImageUtils;
import com.sytedor.trail.utils.LoadFonts;
import com.koushikdutta.urlimageviewhelper.BitmapCreater;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class DetailedImageFragment extends DetailedFragment implements View.OnClickListener, View.OnLongClickListener {
	TouchImageView mMainImageView;
	Animation mSlideUpAnim, mFadeIn, mFadeOut;
	/**
	 * Created only in bindData(true) when a location is available; the row click that shows it is
	 * wired in that same branch.
	 */
	Dialog mLocationDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frame_detailed_image, container, false);
	}

	@Override
	public boolean onCreateAction(LinearLayout actionContainer) {
		createPopUpMenu();
		return true;
	}

	@Override
	public void onRefreshAction(LinearLayout actionContainer) {
		if (getSnap() == null) {
			return;
		}
		// For an image, only the extra-menu and tag buttons stay usable; the call, mail and
		// message buttons are hidden.
		actionContainer.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
		actionContainer.findViewById(R.id.imb_snap_call).setVisibility(View.GONE);
		actionContainer.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
		actionContainer.findViewById(R.id.imb_snap_message).setVisibility(View.GONE);

		// The tag button appears only in detailed mode and when not read-only.
		actionContainer.findViewById(R.id.imb_snap_tag).setVisibility(isReadOnlyMode() || !isDetailed() ? View.GONE : View.VISIBLE);
		actionContainer.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
		actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);
		actionContainer.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
		actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);

		// Item IDs 14 and 16 must match the cases in onMoreActionClick.
		editMoreAction(true, 14, getActivity().getResources().getString(
				R.string.detailed_exta_menu_share_screenshot));
		editMoreAction(true, 16, getActivity().getResources().getString(R.string.detailed_extra_menu_delete));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a snap, no view reference, animations or listeners are set up.
		if (view == null || getSnap() == null) {
			return;
		}
		mMainImageView = (TouchImageView) view.findViewById(R.id.tiv_detailed_image_main);
		initAnimations();
		mMainImageView.setTouchScaleListener(mTouchScaleListener);
		((CheckBox) view.findViewById(R.id.chk_detailed_image_favorite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed() separates a user tap from the setChecked call in bindData, so
				// restoring the saved state does not write the favourite back.
				if (buttonView.isPressed()) {
					writeFavourite(isChecked ? 1 : 0);
				}
			}

		});
		((TextView) view.findViewById(R.id.txt_detailed_simple_tags)).setShadowLayer(2, 1, 1, getResources().getColor(R.color.FridayBlack));
	}

	@Override
	public void bindData(boolean isDetailed) {
		if (isDetailed) {
			// The location branch and the extra-text branch run independently, and either one
			// alone is enough to enter this block.
			if (getActivity() != null && (isLocationAvailable() || getDetailExtraString() != null)) {
				if (isLocationAvailable()) {
					mLocationDialog = new Dialog(getActivity(), R.style.detailed_location_dialog);
					mLocationDialog.setCancelable(true);
					mLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mLocationDialog.setContentView(View.inflate(getActivity(), R.layout.layout_detailed_location, null));
					mLocationDialog.findViewById(R.id.img_detailed_location).setOnTouchListener(getLocationTouchListener());

					// The location and time text goes in as the first child of the extra-content
					// row.
					TextView tv = new TextView(getActivity());
					((LinearLayout) getActivity().findViewById(R.id.lin_detailed_image_extra_content)).addView(tv, 0);
					((LinearLayout) getActivity().findViewById(R.id.lin_detailed_image_extra_content)).setOnClickListener(this);

					setLocationTimeText(tv, getSnap());
					tv.setTextColor(getResources().getColor(R.color.FridayWhite));
					tv.setShadowLayer(2, 1, 1, getResources().getColor(R.color.FridayBlack));
					// The size is set in pixels from a dimension so that it is not scaled a second
					// time.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_small));
				}
				if (getDetailExtraString() != null) {
					((TextView) getActivity().findViewById(R.id.tv_detailed_extra)).setTypeface(LoadFonts.getInstance().getLight());
					((TextView) getActivity().findViewById(R.id.tv_detailed_extra)).setText(getDetailExtraString());
				}
			}
			((CheckBox) getActivity().findViewById(R.id.chk_detailed_image_favorite)).setChecked(isFavourite());
			setTaggedString(getSnap().getTags());
			setTaggedContacts(getSnap().getTaggedContacts());
		} else {
			// Non-detailed mode only loads the picture; the overlays are filled in a later call
			// with isDetailed true.
			setMainImage(mMainImageView);
		}
	}

	// Rounds the corners of the location image shown in the dialog
	BitmapCreater mCreater = new BitmapCreater() {

		@Override
		public Bitmap create(Bitmap bitmap) {
			// Rounds the corners with a radius of 30.
			return ImageUtils.getRoundedCornerBitmap(bitmap, 30);

		}
	};

	private void initAnimations() {
		mSlideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_rotate_in);

		mFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.flipper_fade_in);
		// Both fades run for 500 ms, overriding whatever duration the resource sets.
		mFadeIn.setDuration(500);
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The views become visible when the fade-in starts, so they can be seen while it
				// fades them in.
				getView().findViewById(R.id.lin_detailed_image_extra_content).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.lin_detailed_image_tags).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.chk_detailed_image_favorite).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.flipper_fade_out);
		mFadeOut.setDuration(500);
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The views are hidden only when the fade-out ends, so they stay on screen while
				// they fade.
				getView().findViewById(R.id.lin_detailed_image_extra_content).setVisibility(View.GONE);
				getView().findViewById(R.id.lin_detailed_image_tags).setVisibility(View.GONE);
				getView().findViewById(R.id.chk_detailed_image_favorite).setVisibility(View.GONE);
			}
		});
	}

	private void showDataViews() {
		getView().findViewById(R.id.lin_detailed_image_extra_content).startAnimation(mFadeIn);
		getView().findViewById(R.id.lin_detailed_image_tags).startAnimation(mFadeIn);
		getView().findViewById(R.id.chk_detailed_image_favorite).startAnimation(mFadeIn);

	}

	private void hideDataViews() {
		getView().findViewById(R.id.lin_detailed_image_extra_content).startAnimation(mFadeOut);
		getView().findViewById(R.id.lin_detailed_image_tags).startAnimation(mFadeOut);
		getView().findViewById(R.id.chk_detailed_image_favorite).startAnimation(mFadeOut);
	}

	/**
	 * With null it flips the state; with true it shows only if hidden, and with false it hides
	 * only if visible. The state is read from the extra-content row alone. For example,
	 * toggleDataViews(true) while the row is VISIBLE does nothing, so the fade is not restarted.
	 */
	public void toggleDataViews(Boolean forceShow) {
		if (forceShow == null) {
			if (getActivity().findViewById(R.id.lin_detailed_image_extra_content).getVisibility() == View.GONE) {
				showDataViews();
			} else {
				hideDataViews();
			}
		} else {
			if (forceShow && getActivity().findViewById(R.id.lin_detailed_image_extra_content).getVisibility() == View.GONE) {
				showDataViews();
			} else if (forceShow == false && getActivity().findViewById(R.id.lin_detailed_image_extra_content).getVisibility() == View.VISIBLE) {
				hideDataViews();
			}
		}
	}

	private void setMainImage(ImageView imageview) {
		// Passes both the snap's local URL and its cloud path to the loader.
		UrlImageViewHelper.setUrlDrawable(imageview, getSnap().getLocalUrl(), getSnap().getCloudPath(), new UrlImageViewCallback() {
			@Override
			public void onLoaded(View imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {

				// The slide-up plays on every load, including loads from the cache.
				imageview.startAnimation(mSlideUpAnim);
			}
		});
	}

	TouchImageView.TouchScaleListener mTouchScaleListener = new TouchImageView.TouchScaleListener() {

		@Override
		public void onTouchEnd(float mCurrentZoom) {
			// Once a touch ends at zoom 1.0 or below, the actions, overlays and head bar are all
			// restored.
			if (mCurrentZoom <= 1.0f) {
				showActions();
				toggleDataViews(true);
				mActivity.showHeadbar(false);
			}
		}

		@Override
		public void onTap(float mCurrentZoom) {
			// When zoomed in, a tap also shows or hides the head bar. The result of showActions()
			// decides which way everything goes.
			if (mCurrentZoom > 1.0f) { // Allow actions even if zoomed
				if (showActions()) {
					mActivity.showHeadbar(false);
					toggleDataViews(true);
				} else {
					hideActions();
					mActivity.hideHeadBar(false);
					toggleDataViews(false);
				}
			} else {
				if (showActions()) {
					toggleDataViews(true);
				} else {
					hideActions();
					toggleDataViews(false);
				}
			}
		}

		@Override
		public void onScale(float mCurrentZoom) {
			// Zooming past 1.0 hides all controls so the image fills the screen.
			if (mCurrentZoom > 1.0f) {
				hideActions();
				toggleDataViews(false);
				mActivity.hideHeadBar(false);
			}
		}
	};

	@Override
	public ImageSnap getSnap() {
		// Assumes the snap held by the parent is an ImageSnap; any other type throws
		// ClassCastException.
		return (ImageSnap) super.getSnap();
	}

	@Override
	public void onClick(View v) {

		// The row is looked up through the activity and compared with the clicked view. A match
		// can only happen after bindData(true) with a location has set up both the dialog and the
		// listener.
		if (v.equals(getActivity().findViewById(R.id.lin_detailed_image_extra_content))) {
			loadLocationImage((ImageView) mLocationDialog.findViewById(R.id.img_detailed_location),
					(TextView) mLocationDialog.findViewById(R.id.txt_detailed_location_overlay), mCreater, getLocation().getLatitude(), getLocation().getLongitude());
			mLocationDialog.show();
			// The window attributes are changed after show(), so the dialog uses the full width
			// and wraps its height.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = mLocationDialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		} else {
			switch (v.getId()) {
				case R.id.imb_snap_tag:
					mActivity.goToTagActivity();
					break;
				case R.id.imb_extra_menu_pop:
					getMoreDialog().show();
					break;
			}
		}
	}

	@Override
	public void setDrawable(Drawable drawable) {
	}

	@Override
	public void onMoreActionClick(int itemID) {
		switch (itemID) {
			case 16:
				actionDeleteThisSnap();
				break;
			case 14:
				actionShareScreenShot();
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the tag button shows a hint toast. True is always returned, which consumes every
		// long press, including one on the extra-menu button.
		Toast toast = null;
		switch (v.getId()) {
			case R.id.imb_snap_tag:
				toast = Toast.makeText(mActivity, getString(R.string.tag), Toast.LENGTH_SHORT);
				toast.show();
				break;
		}
		return true;
	}
}
