/*
 * Shows the detail page for one snap record. The snap arrives as a serialized object in the launch
 * intent or saved state, or is built as a placeholder from a signature and type code. Its details
 * are then fetched through UiController.getDetailed, and a fragment chosen by snap type is put
 * into the frame. The snap's tag holds a Boolean: false while details are still to be fetched,
 * true once they have loaded. Results from background calls come back as messages to mTaskHandler,
 * which runs them only while isValid() holds. The page also animates the head bar and action bar,
 * closes on a fling that starts at the left edge, and writes tags and favourites back through
 * UiController and CacheApi.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytedor.customviews.MultiFaceTextView;
import com.sytedor.fridaybase.data.CacheApi;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.DetailedResponse;
import com.sytedor.fridaybase.response.TagResponse;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.MailDetailedSnap;
import com.sytedor.fridaybase.snaps.MailSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.snaps.ThirdPartyDetailedSnap;
import com.sytedor.fridaybase.snaps.ThirdPartySnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.TaggingActivity;
import com.sytedor.fridaybase.utils.DefaultProgressDialog;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.Tags;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts at most one DetailedFragment at a time, kept in mDetailedFragment and added to
 * frame_fragment under TAG_FRAGMENT.
 */
public class DetailedActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "DETAILED";

	public static final boolean DEBUG = false;

	/**
	 * Type code read from the intent. It is used to build a placeholder snap only when no snap
	 * object was passed in.
	 */
	int mSnapType = -1;

	private static String EXTRA_SIGNATURE = "signature";

	private static String EXTRA_SNAP_TYPE = "snap_type";

	/**
	 * Key under which the snap object travels in both the launch intent and the saved instance
	 * state.
	 */
	private static String EXTRA_SNAP = "1xta1";

	private DefaultProgressDialog mDialog;

	Calendar mCalendar;

	SimpleDateFormat mAMPMformat = new SimpleDateFormat("a");

	DetailedFragment mDetailedFragment;

	/**
	 * onCreate looks up a restored fragment by this tag and detaches it, so that
	 * loadDetailedFragment always builds a fresh one.
	 */
	private static String TAG_FRAGMENT = "2xta2";

	/**
	 * Set at the end of onCreate from the platform's scaled edge slop, in pixels. onDown compares
	 * the touch x against it.
	 */
	private int mEdgeSlop;

	String mSignature;

	ProgressBar mProgressBar;

	Animation mTextFadeAnimation;

	/**
	 * The record being shown. Its tag is false until details are fetched and true afterwards, and
	 * lazyloadDetailed checks that flag.
	 */
	WrapperBase mSnap;

	private GestureDetector mGdDetector;

	Animation mSlideIn;

	Animation mSlideOut;

	boolean mOnceFlag;

	/**
	 * True from an onDown inside the edge slop until a fling happens or the event stream resets it
	 * in dispatchTouchEvent.
	 */
	boolean mBezelSwipe = false;

	/**
	 * True for a fresh launch and false when onCreate restores the snap from saved state.
	 */
	boolean mIsNew;

	public static final int ACTION_LOAD_FINISHED = 13;

	public static final int ACTION_LOAD = 14;

	public static final int ACTION_LAZYLOADED = 2;

	boolean mOnAnim = false;

	/**
	 * Built with the activity, so its callback runs on the activity's thread. Every case checks
	 * isValid() before touching UI. Any exception is printed rather than thrown, and it always
	 * returns true, so the message is treated as handled.
	 */
	Handler mTaskHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			try {
				switch (msg.what) {
				case ACTION_LAZYLOADED:
					if (isValid()) {
						// onLazyloaded is forwarded to the fragment. This case is reached only
						// after loadDetailedFragment has set mDetailedFragment.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mDetailedFragment.onLazyloaded();
							}
						});
					}
					break;
				case 11:
					if (isValid()) {
					}
					break;
				case 12:
					if (isValid()) {
					}
					break;
				case ACTION_LOAD_FINISHED:
					if (isValid()) {
						// msg.obj has to be a String or null; getDialog turns null into empty
						// text.
						blockUI(false, (String) msg.obj);
					}
					break;
				case ACTION_LOAD:
					if (isValid()) {
						blockUI(true, (String) msg.obj);
					}
					break;
				// Sent by lazyloadDetailed when a fetch fails for a page opened by signature
				// alone, which has no fragment to show.
				case 20:
					if (isValid()) {
						finish();
					}
					break;
				case 30:
					if (isValid()) {
						// The text is the response message that lazyloadDetailed puts into
						// msg.obj.
						Toast.makeText(mContext, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mIsNew = true;
		// Saved state takes priority over the intent. A restored snap marks the page as not new
		// and skips the slide-in transition.
		if (mSnap == null && savedInstanceState != null) {
			mSnap = (WrapperBase) savedInstanceState.getSerializable(EXTRA_SNAP);
			mIsNew = false;
		} else {
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		if (mSnap == null && getIntent() != null && getIntent().getExtras() != null) {
			mSnap = (WrapperBase) getIntent().getExtras().getSerializable(EXTRA_SNAP);
			if (mSnap != null) {
				// A snap from the intent is marked as not yet loaded, so lazyloadDetailed fetches
				// its details.
				mSnap.setTag(false);
			}
		}
		// After a restart the fragment manager brings back the old fragment. It is detached and
		// dropped here so that the page is rebuilt from mSnap.
		mDetailedFragment = (DetailedFragment) getSupportFragmentManager().findFragmentByTag(
				TAG_FRAGMENT);
		if (mDetailedFragment != null) {
			getSupportFragmentManager().beginTransaction().detach(mDetailedFragment).commit();
			mDetailedFragment = null;
		}

		setContentView(R.layout.activity_detailed);
		// Passing true keeps the fragment's margin unchanged; only the bar's slide animation runs.
		showHeadbar(true);
		initViews();

		// Signature-only launch. A missing signature closes the page at once. A type outside 0 to
		// 6, including the default -1, makes initBasicSnapDetail throw IllegalStateException.
		if (mSnap == null) {
			mSignature = getIntent().getStringExtra(EXTRA_SIGNATURE);
			mSnapType = getIntent().getIntExtra(EXTRA_SNAP_TYPE, -1);
			if (mSignature == null) {
				finish();
				return;
			}
			mOnceFlag = false;
			initBasicSnapDetail(null, mSnapType);
			// With the callback enabled, binding and the fragment wait for a successful fetch, and
			// a failed fetch closes the page.
			lazyloadDetailed(true);

		} else {
			// mSnap is already set here, so the -1 type is ignored; only ThirdPartySnap and
			// MailSnap are swapped for their detailed forms.
			initBasicSnapDetail(null, -1);
			bindData();
			loadDetailedFragment(mSnap.getType());
			// The fragment is already present, so a successful fetch only signals
			// ACTION_LAZYLOADED. A restored snap whose tag is already true skips the fetch
			// entirely.
			lazyloadDetailed(false);
		}
		initListener();
		mEdgeSlop = ViewConfiguration.get(mContext).getScaledEdgeSlop();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the snap together with its loaded flag lets a recreated page skip the fetch.
		outState.putSerializable(EXTRA_SNAP, mSnap);

		super.onSaveInstanceState(outState);

	}

	private void initListener() {
		mGdDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
	}

	/** Each page's root takes every touch, so the detector sees them here, before the page does. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGdDetector.onTouchEvent(event);
		// Action codes 3 and 1 clear the edge flag, so a later gesture has to pass onDown's edge
		// test again.
		if (3 == event.getAction() || 1 == event.getAction()) {
			mBezelSwipe = false;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Pending messages are dropped so that no delayed callback touches the views of a
		// destroyed page.
		mTaskHandler.removeCallbacksAndMessages(null);
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Any failure while destroying loader 90 is ignored so the rest of teardown still
			// runs.
			getSupportLoaderManager().destroyLoader(90);
		} catch (Exception e) {
		}

		try {
			super.onDestroy();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		// Every finish request, including the back button, flings and message 20, goes through
		// finishActivity to the platform finish.
		finishActivity();

	}

	private void finishActivity() {
		super.finish();
	}

	public LinearLayout getActionContainer() {
		return (LinearLayout) findViewById(R.id.detailed_action_button_container);
	}

	public View getHeadBar() {
		return findViewById(R.id.headbar_detailed);
	}

	public LinearLayout getFragmentLayout() {
		return (LinearLayout) findViewById(R.id.frame_fragment);
	}

	@SuppressLint("NewApi")
	public boolean hideHeadBar(boolean enableMargin) {
		if (getHeadBar().getVisibility() == View.VISIBLE) {
			final int headbarHeight = getResources().getDimensionPixelSize(R.dimen.headbar_height);
			final Animation hideHeadBar = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_out);

			// On API 16 and up the bar is hidden on the next animation frame; below that, it is
			// hidden when the slide ends.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getHeadBar().postOnAnimation(new Runnable() {

					@Override
					public void run() {
						getHeadBar().setVisibility(View.GONE);
					}
				});
			} else {
				hideHeadBar.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation a) {
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationEnd(Animation a) {
						getHeadBar().setVisibility(View.GONE);
					}
				});
			}

			if (!enableMargin) {
				Animation animateView = new Animation() {

					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						if (interpolatedTime <= 1.0f) {
							RelativeLayout.LayoutParams layParam = (android.widget.RelativeLayout.LayoutParams) getFragmentLayout()
									.getLayoutParams();
							layParam.topMargin = headbarHeight
									+ (int) ((0 - headbarHeight) * interpolatedTime);
							getFragmentLayout().requestLayout();
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}

				};
				getFragmentLayout().startAnimation(animateView);
			}
			getHeadBar().startAnimation(hideHeadBar);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean showHeadbar(boolean enableMargin) {
		if (getHeadBar().getVisibility() != View.VISIBLE) { // this condition
			// causes the return
			// false
			final Animation showHeadBar = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_down_in);
			final int marginEnd = getResources().getDimensionPixelSize(R.dimen.headbar_height);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				if (Build.VERSION.SDK_INT >= 17) {
					// On API 17 and up the slide lasts 2.5 times its resource duration; a 300 ms
					// animation becomes 750 ms.
					showHeadBar.setDuration((long) (2.5 * showHeadBar.getDuration()));
				}

				getHeadBar().postOnAnimation(new Runnable() {

					@Override
					public void run() {
						getHeadBar().setVisibility(View.VISIBLE);

					}
				});
			} else {
				showHeadBar.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Below API 16 the bar must be visible when the slide starts, or the
						// slide-in would not be seen.
						getHeadBar().setVisibility(View.VISIBLE);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}

			if (!enableMargin) {
				Animation animateView = new Animation() {

					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						if (interpolatedTime <= 1.0f) {
							RelativeLayout.LayoutParams layParam = (android.widget.RelativeLayout.LayoutParams) getFragmentLayout()
									.getLayoutParams();
							layParam.topMargin = 0 + (int) ((marginEnd + 0) * interpolatedTime);
							getFragmentLayout().requestLayout();
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}

				};
				getFragmentLayout().startAnimation(animateView);
			}
			getHeadBar().startAnimation(showHeadBar);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean showActions() {
		if (getActionContainer().getVisibility() != View.VISIBLE) { // this
			// condition
			// causes
			// the
			// return
			// false
			Animation slideup = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_in);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				if (Build.VERSION.SDK_INT >= 17) {
					slideup.setDuration((long) (2.5 * slideup.getDuration()));
				}

				getActionContainer().setAnimation(slideup);
				getActionContainer().postOnAnimation(new Runnable() {

					@Override
					public void run() {
						getActionContainer().setVisibility(View.VISIBLE);
					}
				});
				getActionContainer().animate();

			} else {
				slideup.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						getActionContainer().setVisibility(View.VISIBLE);

					}
				});
				getActionContainer().startAnimation(slideup);
			}

			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean hideActions() {
		if (getActionContainer().getVisibility() == View.VISIBLE) {
			final Animation slidedown = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_down_out);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (Build.VERSION.SDK_INT >= 17) {
					slidedown.setDuration((long) (2.5 * slidedown.getDuration()));
				}

				getActionContainer().postOnAnimation(new Runnable() {

					@Override
					public void run() {
						getActionContainer().setVisibility(View.GONE);
					}
				});
			} else {
				slidedown.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation a) {
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationEnd(Animation a) {
						getActionContainer().setVisibility(View.GONE);
					}
				});
			}

			getActionContainer().startAnimation(slidedown);
			return true;
		}
		return false;
	}

	private void initViews() {
		mTextFadeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.flipper_fade_in);
		mTextFadeAnimation.setDuration(800L);
		((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
				.setTextColor(mContext.getResources().getColor(R.color.FridayWhite));
		((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
				.setTextAlign(1);

		// The back arrow in the head bar is routed through onClick to finish.
		findViewById(R.id.img_headbar_navigation_back_with_clock).setOnClickListener(this);

		if (LoadFonts.getInstance() != null) {
			setTypeface();
		}
	}

	private void setTypeface() {

	}

	@SuppressLint("SimpleDateFormat")
	private void bindData() {
		// mCalendar has to be set before mRunnable runs. Posting to the title view queues the
		// rebuild on the UI thread.
		if (mSnap != null) {
			mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(mSnap.getDate());
			((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
					.post(mRunnable);
		}
	}

	/**
	 * Rebuilds the head bar title from mCalendar as weekday, day and month. In an English locale a
	 * Monday, 5 January gives "MON", " 5 " and "JAN". The parts use the light, medium and light
	 * fonts, or a null typeface when LoadFonts has no instance.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
					.clear();
			if (LoadFonts.getInstance() != null) {
				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(
								new SimpleDateFormat("EEE").format(mCalendar.getTime())
										.toUpperCase(Locale.getDefault()), LoadFonts.getInstance()
										.getLight());

				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(new SimpleDateFormat(" d ").format(mCalendar.getTime()),
								LoadFonts.getInstance().getMedium());
				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(
								new SimpleDateFormat("MMM").format(mCalendar.getTime())
										.toUpperCase(Locale.getDefault()), LoadFonts.getInstance()
										.getLight());
			} else {
				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(
								new SimpleDateFormat("EEE").format(mCalendar.getTime())
										.toUpperCase(Locale.getDefault()), null);

				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(new SimpleDateFormat(" d ").format(mCalendar.getTime()), null);
				((MultiFaceTextView) findViewById(R.id.ftv_headbar_navigation_back_with_clock_title))
						.append(
								new SimpleDateFormat("MMM").format(mCalendar.getTime())
										.toUpperCase(Locale.getDefault()), null);
			}
		}
	};

	@Override
	protected void onStop() {
		// Clearing the queue here drops a delayed ACTION_LAZYLOADED or a pending close if the page
		// stops first.
		mTaskHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Only a touch inside the edge slop starts a bezel swipe.
			if (e.getX() < mEdgeSlop) {
				mBezelSwipe = true;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (mBezelSwipe) {
				// Only a mainly horizontal fling closes the page, in either direction. For
				// example, velocityX -1200 with velocityY 300 finishes, while 200 with 900 does
				// not.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					finish();
				}
			}
			// The flag is cleared after every fling, so one edge touch can close the page at most
			// once.
			mBezelSwipe = false;
			return false;
		}
	};

	/**
	 * Runs only while the snap's tag is exactly Boolean false, so calling it again after a
	 * successful load does nothing. The response carries the snap's type, signature and the snap
	 * itself. The reply handler is created on the calling thread, and what 0 means success.
	 */
	private void lazyloadDetailed(final boolean enableCallback) {
		if (mSnap != null && mSnap.getTag() != null && mSnap.getTag() instanceof Boolean
				&& !((Boolean) mSnap.getTag())) {
			mTaskHandler.sendEmptyMessage(11);
			final DetailedResponse response = new DetailedResponse();
			response.mSnapType = mSnap.getType();
			response.mSignature = mSnap.getSignature();
			response.mSnap = mSnap;
			UiController.getDetailed(mContext, response, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					mTaskHandler.sendEmptyMessage(12);
					if (msg.what == 0) {
						// Marking the snap loaded here also means a later save and restore skips
						// the fetch.
						mSnap.setTag(true);
						if (enableCallback) {

							// Binding and fragment creation are posted to mTaskHandler. The
							// fragment hears ACTION_LAZYLOADED 1000 ms after its transaction is
							// committed.
							mTaskHandler.post(new Runnable() {

								@Override
								public void run() {
									bindData();
									loadDetailedFragment(mSnap.getType());
									mTaskHandler.sendEmptyMessageDelayed(ACTION_LAZYLOADED, 1000);
								}
							});

						} else {
							mTaskHandler.sendEmptyMessage(ACTION_LAZYLOADED);
						}

					} else {
						// On failure, the response's own message is shown as a toast. A page
						// opened by signature has no fragment, so message 20 closes it.
						Message message = mTaskHandler
								.obtainMessage(30);
						message.obj = response.getMessage(mContext);
						mTaskHandler.sendMessage(message);
						if (enableCallback) {
							mTaskHandler.sendEmptyMessage(20);
						}
					}
					return true;
				}
			}));
		}
	}

	/**
	 * A single non-cancelable dialog is reused by every blockUI call, and only its text changes.
	 */
	private DefaultProgressDialog getDialog(String message) {
		if (mDialog == null) {
			mDialog = new DefaultProgressDialog(mContext);
			mDialog.setCancelable(false);
		}
		mDialog.setText(message == null ? "" : message);
		return mDialog;
	}

	private int mDefResId = -1;

	/**
	 * Picks one of four backgrounds on the first call and keeps it for the life of this activity.
	 * nextInt(4) gives 0 to 3, and 3 falls to the red background.
	 */
	public int getDefaultBackgroundResId() {
		if (mDefResId == -1) {
			int random = new Random().nextInt(4);
			if (random == 0) {
				mDefResId = R.drawable.def_greenback;
			} else if (random == 1) {
				mDefResId = R.drawable.def_blueback;
			} else if (random == 2) {
				mDefResId = R.drawable.def_greyback;
			} else {
				mDefResId = R.drawable.def_redback;
			}
		}
		return mDefResId;
	}

	public void blockUI(boolean enable, String message) {
		if (enable) {
			getDialog(message).show();
		} else {
			getDialog(message).dismiss();
		}
	}

	/**
	 * Does nothing if a fragment exists. The type codes match initBasicSnapDetail. The fragment
	 * replaces the frame's content without a back stack entry. commitAllowingStateLoss lets a late
	 * fetch commit after the state has been saved without throwing.
	 */
	private void loadDetailedFragment(int type) {
		if (mDetailedFragment == null) {
			switch (type) {
			case 0:
				mDetailedFragment = new DetailedCallFragment();
				break;
			case 1:
				mDetailedFragment = new DetailedSmsFragment();
				break;
			case 2:
				mDetailedFragment = new DetailedSongFragment();
				break;
			case 3:
				mDetailedFragment = new DetailedNoteFragment();
				break;
			case 4:
				mDetailedFragment = new DetailedImageFragment();
				break;
			case 5:
				mDetailedFragment = new DetailedSocialFragment();
				break;
			case 6:
				mDetailedFragment = new DetailedMailFragment();
				break;
			default:
				// Any type outside 0 to 6 stops here, before a transaction is started.
				throw new IllegalStateException("invalid detailed fragment " + type);
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.disallowAddToBackStack();
			transaction.replace(R.id.frame_fragment, mDetailedFragment, TAG_FRAGMENT);
			transaction.commitAllowingStateLoss();
		}
	}

	public void startInAnimation() {
		getFragmentLayout().setVisibility(View.VISIBLE);
	}

	private void initBasicSnapDetail(Cursor data, int type) {
		// With no snap, a placeholder with id -1 is built from the type, given mSignature and
		// marked not loaded. With a snap, only the third-party and mail kinds are wrapped in their
		// detailed forms, which are again marked not loaded.
		if (mSnap == null) {
			switch (type) {
			case 0:
				mSnap = new CallSnap(-1L);
				break;
			case 1:
				mSnap = new SmsSnap(-1L);
				break;
			case 2:
				mSnap = new SongSnap(-1L);
				break;
			case 3:
				mSnap = new NoteSnap(-1L);
				break;
			case 4:
				mSnap = new ImageSnap(-1L);
				break;
			case 5:
				mSnap = new ThirdPartyDetailedSnap(-1L);
				break;
			case 6:
				mSnap = new MailDetailedSnap(-1L);
				break;

			default:
				throw new IllegalStateException("invalid type");
			}
			mSnap.setSignature(mSignature);
			mSnap.setTag(false);
		} else {
			if (mSnap instanceof ThirdPartySnap) {
				mSnap = new ThirdPartyDetailedSnap(((ThirdPartySnap) mSnap));
				mSnap.setTag(false);
			} else if (mSnap instanceof MailSnap) {
				mSnap = new MailDetailedSnap(((MailSnap) mSnap));
				mSnap.setTag(false);
			}
		}
	}

	/**
	 * Launches by signature and type code. onCreate then builds a placeholder and fetches the
	 * details before showing anything.
	 */
	public static final Intent getlaunchIntent(Context context, String signature, int snapType) {
		Intent launchIntent = new Intent(context, DetailedActivity.class);
		launchIntent.addFlags(0x04000000);
		launchIntent.putExtra(EXTRA_SIGNATURE, signature);
		launchIntent.putExtra(EXTRA_SNAP_TYPE, snapType);
		return launchIntent;
	}

	/**
	 * Launches with a ready snap, which has to be Serializable to travel in the extras.
	 */
	public static final Intent getlaunchIntent(Context context, WrapperBase snap) {
		Intent launchIntent = new Intent(context, DetailedActivity.class);
		launchIntent.addFlags(0x04000000);
		launchIntent.putExtra(EXTRA_SNAP, snap);
		return launchIntent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_headbar_navigation_back_with_clock:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the snap's tag text and contacts into a Tags object. The tagging page's result comes
	 * back under request 2015 in onActivityResult.
	 */
	public void goToTagActivity() {
		Tags tags = new Tags();
		tags.mTags = mSnap.getTags();
		tags.mTaggedContacts = mSnap.getTaggedContacts();
		startActivityForResult(TaggingActivity.getlaunchIntent(mContext, tags), 2015);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2015:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, data is expected to be non-null. The snap is updated locally
				// before the push, and it keeps the new tags even if the push fails.
				final Tags temptags = (Tags) data.getSerializableExtra(TaggingActivity.EXTRA_TAG);
				if (temptags != null) {

					mSnap.setTags(temptags.mTags);
					mSnap.setTaggedContacts(temptags.mTaggedContacts);

					final TagResponse response = new TagResponse();
					response.mSignature = mSnap.getSignature();
					response.mSnapType = mSnap.getType();
					response.mTagType = 2;
					final JSONObject tags = getTagJson(2);
					response.mDataToPush = tags;
					// A null tag JSON means building it failed, and then nothing is pushed.
					if (tags != null) {
						// A separate dialog is used for each write, so it does not clash with
						// mDialog.
						final DefaultProgressDialog progressdialog = new DefaultProgressDialog(mContext);
						progressdialog.setCancelable(false);
						progressdialog.setText(getResources().getString(
								R.string.adding_tags_to_event));
						try {
							progressdialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						UiController.writeTags(mContext, response, new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								try {
									progressdialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// On success the fragment shows the new tags. On failure the user
								// is told they will sync later, and the local snap is left as
								// already updated.
								if (msg.what == 0) {
									if (mDetailedFragment != null) {
										mDetailedFragment.setTaggedString(mSnap.getTags());
										mDetailedFragment.setTaggedContacts(mSnap
												.getTaggedContacts());
									}

								} else {
									Toast.makeText(mContext,
											R.string.your_tag_would_be_synced_momentarily,
											Toast.LENGTH_LONG).show();
								}
								return true;
							}
						}));

					}
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the favourite value in the cache.
	 * 
	 * @param newfavourite
	 */
	protected void writeFavouriteToCache(int newfavourite) {
		// getTagJson catches its own JSONException, so the one caught here comes from a call in
		// this block that declares it. A favourite of -1 is written as an empty object.
		try {

			mSnap.setFavourite(newfavourite);
			final TagResponse response = new TagResponse();
			response.mSignature = mSnap.getSignature();
			response.mSnapType = mSnap.getType();
			response.mTagType = 1;
			response.mDataToPush = getTagJson(1);
			CacheApi.writeTagToCache(mContext, response);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 gives {"itag_favourite": n} unless n is -1. Type 2 lists the tagged contacts, each
	 * with only its non-null fields, plus the trimmed tag text. One contact named A with tags " x
	 * " gives {"ttag_multi_people":[{"name":"A"}],"ttag_text":"x"}. Other types give an empty
	 * object, and a JSON error gives null.
	 */
	private JSONObject getTagJson(int tagType) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();
			if (tagType == 1) {// overallfavourite
				if (mSnap.getFavourite() != -1) {
					jsonobject.put("itag_favourite", mSnap.getFavourite());
				}
			}
			if (tagType == 2) {
				if (mSnap.getTaggedContacts() != null) {
					JSONArray json = new JSONArray();
					final ArrayList<Contacts> alContacts = mSnap.getTaggedContacts();
					for (int i = 0; i < alContacts.size(); i++) {
						JSONObject peoplejson = new JSONObject();
						if (alContacts.get(i).name != null) {
							peoplejson.put("name", alContacts.get(i).name);
						}
						if (alContacts.get(i).phoneNumber != null) {
							peoplejson.put("phone", alContacts.get(i).phoneNumber);
						}
						if (alContacts.get(i).email != null) {
							peoplejson.put("email", alContacts.get(i).email);
						}
						json.put(peoplejson);
					}
					jsonobject.put("ttag_multi_people", json);
				}
				if (mSnap.getTags() != null) {
					jsonobject.put("ttag_text", mSnap.getTags().trim());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonobject = null;
		}

		return jsonobject;
	}

}
