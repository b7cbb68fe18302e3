/*
 * Builds a settings screen whose sections are shown or hidden by one flag, and binds each row to a
 * key in PreferenceServer. onCreate starts a cursor loader for linked accounts, fills texts and
 * checkbox states from stored preferences, attaches click handlers, and then scrolls to the
 * section named in the launch intent. Checkbox rows write 1 or 0 to their key when pressed. List
 * dialogs map a list position to a stored number and back. The seek bar writes a whole sync
 * profile on a worker thread and refreshes the rows through a Handler on the UI thread. Child
 * screens report back through request and result codes, which this screen passes up to its own
 * caller before it finishes.
 */
package com.sytedor.trail.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.L;
import com.sytedor.trail.R;
import com.sytedor.trail.TrailsApplication;
import com.sytedor.trail.ui.assist.AppActionDialog;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.SmoothScroller;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends BaseActivity, which supplies mApplication and the showDialog(String) and dismissDialog()
 * pair used during logout, since none of them is declared here.
 */
public class SettingsActivity extends BaseActivity {

	public static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Gates the L.d trace calls in onDestroy and in the loader; while false, those calls are
	 * skipped.
	 */
	static boolean DEBUG = false;
	Context mContext;
	/**
	 * Section ids carried by the launch extra. showScreen scrolls to the matching label, and
	 * setSyncFrameData also opens the advanced sync panel for SHOW_SYNC_SETTING. Any other value,
	 * SHOW_DEFAULT included, leaves the scroll where the layout puts it.
	 */
	public static final int SHOW_DEFAULT =12;
	public static final int SHOW_ACCOUNTS_SETTINGS =13;
	public static final int SHOW_SYNC_SETTING =14;
	public static final int SHOW_SERVICE_SETTINGS =15;
	/**
	 * Maps a stored sync interval to its position in the Sync_time_interval list, using the stored
	 * number as the index: 1 gives 0, 3 gives 1, 7 gives 2, 9 gives 3 and 12 gives 4. These are
	 * the five values setTimeintervalFromPos and writeSyncLevel store. The table covers indexes 0
	 * through 12, and its other entries give 0 or 1.
	 */
	private final int[] TIMEPOSITIONS = { 0, 0, 1, 1, 0, 0, 0, 2, 0, 3, 0, 0, 4 };
	/**
	 * Time last passed to setScheduleTime; the time picker opens at this hour and minute.
	 */
	int mScheduledHour,mScheduledMinute;
	int mErrorAccounts=0;
	/**
	 * Section requested by the launch intent. onCreate reads it, and the layout listener in
	 * setSyncFrameData reads it again to decide whether the advanced panel opens.
	 */
	int mScreenToShow=SHOW_DEFAULT;
	/**
	 * Result of AppUtils.isUUIDSame, read once in onCreate. Data, listener and typeface setup all
	 * branch on it: when true, every section is filled and live; when false, the general, sync and
	 * services sections are hidden.
	 */
	boolean mShowAllSettings;
	ScrollView mScrollView;
	/**
	 * Container that setAccountsList clears and refills with one row per account type on every
	 * load.
	 */
	LinearLayout mAccountsListLayout;
	/**
	 * Account types already given a row during the current setAccountsList pass, so later cursor
	 * rows of the same type are skipped.
	 */
	ArrayList<String> mAddedAccountTypes;
	/**
	 * Intent extra key for the section to show, written by getLaunchIntent and read in onCreate.
	 */
	private static String EXTRA_1="extra1";
	// Account counts per account type
	int mFourSquareCount=0,mFacebookCount=0,mTwitterCount=0,mGoogleCount=0,mLastFmCount=0;
	SmoothScroller mSmoothScroller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in pair for entry; the finish override plays the slide-left pair on exit.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		setContentView(R.layout.activity_settings);
		mContext = this;
		mScrollView = (ScrollView)findViewById(R.id.scv_activity_settings);
		// An intent without the extra falls back to SHOW_DEFAULT.
		mScreenToShow = getIntent().getIntExtra(EXTRA_1, SHOW_DEFAULT);
		// Must exist before the loader delivers a cursor, because setAccountsList clears it on
		// every load.
		mAddedAccountTypes = new ArrayList<String>();
		// Loader id 0 is destroyed again in onDestroy. Its callbacks call setAccountsList, which
		// also needs mAccountsListLayout, set by setData later in this same method.
		getSupportLoaderManager().initLoader(0, null, new AccountsLoader(mContext));
		// Read before setData and setListeners because both branch on it.
		mShowAllSettings=AppUtils.isUUIDSame(mContext);
		setData();
		setListeners();
		// Runs after setData so that the labels it scrolls to are already in the view tree.
		showScreen(mScreenToShow);
		mSmoothScroller = new SmoothScroller(mContext);
	}
	/**
	 * Builds the intent that other screens use to open this one. A showWhich of -1 becomes
	 * SHOW_DEFAULT; any other value is passed through as is, and showScreen ignores ids it does
	 * not know. FLAG_ACTIVITY_CLEAR_TOP closes the screens stacked above an instance already in
	 * the task.
	 */
	public static Intent getLaunchIntent(Context context,int showWhich){
		Intent launchIntent = new Intent(context, SettingsActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.putExtra(EXTRA_1,showWhich==-1?SHOW_DEFAULT:showWhich);
		return launchIntent;
	}

	/**
	 * Scrolls the ScrollView so that the chosen section label lands near the top. Each case posts
	 * its work to the label view, so getTop is read only after layout; read directly during
	 * onCreate, it would still be 0. The scroll target is the label's top minus the current height
	 * of the advanced sync panel. SHOW_DEFAULT and unknown ids do nothing.
	 */
	private void showScreen(int screen) {
		switch (screen) {
		case SHOW_ACCOUNTS_SETTINGS:
			final View acc = findViewById(R.id.txt_settings_accounts_label);
			acc.post(new Runnable() {
				@Override
				public void run() {
					// Example: a label at top 1200 px with a 300 px panel scrolls the view to y =
					// 900.
					int y = acc.getTop()-findViewById(R.id.lin_frame_sync_settings_advanced).getHeight();
					mScrollView.scrollTo(0, y);
				}
			});
			break;
		case SHOW_SERVICE_SETTINGS:
			final View service = findViewById(R.id.txt_settings_services_label);
			service.post(new Runnable() {
				@Override
				public void run() {
					int y = service.getTop()-findViewById(R.id.lin_frame_sync_settings_advanced).getHeight();
					mScrollView.scrollTo(0, y);
				}
			});
			break;
		case SHOW_SYNC_SETTING:
			final View sync = findViewById(R.id.txt_settings_sync_label);
			sync.post(new Runnable() {
				@Override
				public void run() {
					int y = sync.getTop()-findViewById(R.id.lin_frame_sync_settings_advanced).getHeight();
					mScrollView.scrollTo(0, y);
				}
			});
			break;
		case SHOW_DEFAULT:
			break;
		default:
			break;
		}
	}

	private void setData() {
		// Fonts are applied only when LoadFonts already has an instance; otherwise the typefaces
		// from the layout stay.
		if(LoadFonts.getInstance()!=null) {
			setTypeface();
		}
		((TextView) findViewById(R.id.rel_settings_headbar).findViewById(R.id.txt_headbar_navigation_back_title)).setText(getString(R.string.settings));
		// Each frame method hides its own section when the flag is false, except the accounts
		// frame, which is filled in both cases.
		setGeneralFrameData();
		setSyncFrameData();
		setServicesFrameData();
		setAccountsFrameData();
		((ImageView) findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.sphone);
		// The same row reads as a status label when the flag is true and as an action otherwise;
		// setListeners disables it in the first case.
		if(mShowAllSettings) {
			((TextView) findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.is_active_device);
		}else {
			((TextView) findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.change_active_device);
		}
		((ImageView) findViewById(R.id.rel_settings_wipe_user).findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.ic_trash);
		((TextView) findViewById(R.id.rel_settings_wipe_user).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.delete_account);
		((ImageView) findViewById(R.id.rel_settings_about).findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.ic_action_about);
		((TextView) findViewById(R.id.rel_settings_about).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.about);
		((ImageView) findViewById(R.id.rel_settings_logout).findViewById(R.id.img_settings_item_image_text)).setImageResource(R.drawable.ic_action_logout);
		((TextView) findViewById(R.id.rel_settings_logout).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.logout);
	}

	/**
	 * Attaches the click handlers. When the flag is true, the wipe row and the general, sync and
	 * services handlers are bound, and the active-device row is disabled. When the flag is false,
	 * the wipe row is disabled and only the active-device row is live among the rows that depend
	 * on the flag. The back arrow, add-account, about and logout rows are bound in both cases.
	 */
	private void setListeners() {
		findViewById(R.id.img_headbar_navigation_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Disables both the row and its label, so the label takes its disabled text color as well.
		if(mShowAllSettings) {
			findViewById(R.id.rel_settings_change_active_device).setEnabled(false);
			((TextView)findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setEnabled(false);
			((TextView)findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setShadowLayer(1.0f, 0.5f, 0.5f, mContext.getResources().getColor(R.color.FridayWhite));
			findViewById(R.id.rel_settings_wipe_user).setEnabled(true);
			findViewById(R.id.rel_settings_wipe_user).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the wipe screen only when the application reports a primary email;
					// otherwise a toast says no user was found. Request code 2002 is matched in
					// onActivityResult, where result 4001 closes this screen too.
					if(((TrailsApplication)mContext.getApplicationContext()).getPrimaryEmail()!=null){
						Intent wiIntent = new Intent(mContext, WipeUserActivity.class);
						startActivityForResult(wiIntent,2002);
					}else {
						Toast.makeText(mContext, R.string.user_not_found, Toast.LENGTH_LONG).show();
					}
				}
			});
			setGeneralFrameListeners();
			setSyncFrameListeners();
			setServicesFrameListeners();
		}else {
			// With the flag false, the wipe row and its label are disabled and get no click
			// handler.
			findViewById(R.id.rel_settings_wipe_user).setEnabled(false);
			findViewById(R.id.rel_settings_change_active_device).setEnabled(true);
			((TextView)findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setEnabled(true);
			((TextView)findViewById(R.id.rel_settings_wipe_user).findViewById(R.id.txt_settings_item_image_text)).setEnabled(false);
			findViewById(R.id.rel_settings_change_active_device).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent activeIntent=new Intent(mContext, ChangeActiveDeviceActivity.class);
					activeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 2005; a 4002 result from that screen closes this one as well.
					startActivityForResult(activeIntent,2005);
				}
			});
		}
		setAccountsFrameListeners();
		findViewById(R.id.rel_settings_about).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutintent=new Intent(mContext, AboutActivity.class);
				aboutintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(aboutintent);
			}
		});
		findViewById(R.id.rel_settings_logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button carries the Continue label and performs the logout; the
				// close button only dismisses the popup.
				final AppActionDialog fridayPopupDialog = new AppActionDialog(mContext);
				fridayPopupDialog.setTitle(R.string.are_you_sure);
				fridayPopupDialog.setMessage(R.string.dialog_logout_warning_message);
				fridayPopupDialog.setNegativeButton(R.string.Continue,new OnClickListener() {
					@Override
					public void onClick(View v) {
						fridayPopupDialog.dismiss();
						// The progress dialog stays up until clearApplicationData posts to the
						// handler below.
						showDialog(getResources().getString(R.string.dialog_loading_logout_cloud));
						// Tracking and dispatch are wrapped separately, so a failure in either
						// only prints a trace and the logout still goes on.
						try {
							EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_LOGOUT, BaseConstants.AnalyticsBaseConstants.ACTION_BUTTON_CLICK, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
						}catch(Exception e) {
							e.printStackTrace();
						}
						try {
							EasyTracker.getInstance().setContext(mContext);
							EasyTracker.getInstance().dispatch();
						}catch(Exception e) {
							e.printStackTrace();
						}
						// Sync is cancelled before the application data is cleared.
						StartSync.cancelSync(mContext);
						// The Handler is created on the UI thread inside this click, so its
						// callback runs there. The callback hides the progress dialog, sets result
						// 4001 (the same code a wipe passes up through onActivityResult) and
						// finishes.
						mApplication.clearApplicationData(mContext,new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								dismissDialog();
								setResult(4001);
								finish();
								return true;
							}
						}));
					}
				});
				fridayPopupDialog.setCloseButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fridayPopupDialog.dismiss();
					}
				});
				fridayPopupDialog.show();
			}
		});
	}

	/**
	 * Binds the three rows of the general section. Each handler reads its own row's checkbox and
	 * acts only while the clicked view reports pressed state; a click without that state changes
	 * nothing.
	 */
	private void setGeneralFrameListeners() {
		findViewById(R.id.rel_frame_general_settings_suggestions).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View buttonView) {
				// Turning suggestions on takes effect at once: store 1 and tick the box. Turning
				// them off opens a confirmation first.
				if (!((CheckBox)findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.check_settings_item_checked)).isChecked() && buttonView.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("suggestionenabled", 1);
					((CheckBox)findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.check_settings_item_checked)).setChecked(true);
				} else if (buttonView.isPressed()) {
					final AppActionDialog fridayPopupDialog = new AppActionDialog(mContext);
					fridayPopupDialog.setTitle(R.string.suggestions_title);
					fridayPopupDialog.setMessage(R.string.suggestions_detail_desc_string);
					fridayPopupDialog.setNegativeButton(R.string.Continue,new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming stores 0 and unregisters from GCM. Turning the row back
							// on later only stores 1; nothing in this handler registers again.
							PreferenceServer.getInstance(mContext).addPreference("suggestionenabled", 0);
							GCMRegistrar.unregister(mContext);
							fridayPopupDialog.dismiss();
						}
					});
					// Closing the popup ticks the box again, undoing the provisional untick made
					// when the popup opened.
					fridayPopupDialog.setCloseButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fridayPopupDialog.dismiss();
							((CheckBox)findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.check_settings_item_checked)).setChecked(true);
						}
					});
					// The box is unticked while the popup shows. Only the close button ticks it
					// again, so after Continue the box stays off to match the stored 0.
					fridayPopupDialog.show();
					((CheckBox)findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.check_settings_item_checked)).setChecked(false);
				}
			}
		});
		// Toggles syncNotifications between 1 and 0. Unlike the other two general keys, it reads
		// as off in setGeneralFrameData when it has never been stored.
		findViewById(R.id.rel_frame_general_settings_notifications).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckBox)findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.check_settings_item_checked)).isChecked() && v.isPressed()) {
					PreferenceServer.getInstance(mContext).addPreference("syncNotifications", 1);
					((CheckBox)findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.check_settings_item_checked)).setChecked(true);
				} else if (v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("syncNotifications", 0);
					((CheckBox)findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.check_settings_item_checked)).setChecked(false);
				}
			}
		});
		// Toggles the newsletter key the same way; an unset key reads as on.
		findViewById(R.id.rel_frame_general_settings_news).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckBox)findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.check_settings_item_checked)).isChecked() && v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("newsletter", 1);
					((CheckBox)findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.check_settings_item_checked)).setChecked(true);
				} else if (v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("newsletter", 0);
					((CheckBox)findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.check_settings_item_checked)).setChecked(false);
				}
			}
		});
	}

	/**
	 * Binds the sync section: the profile seek bar, the interval and battery list dialogs, the
	 * Wi-Fi and boot checkbox rows, the schedule time picker and the advanced panel toggle.
	 */
	private void setSyncFrameListeners() {
		((SeekBar)findViewById(R.id.seek_frame_sync_settings)).setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Writes only the position where the drag ends, once per drag; the positions
				// passed during the drag are not written.
				writeSyncLevel(seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		findViewById(R.id.rel_frame_sync_settings_auto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preselects the entry for the stored interval through TIMEPOSITIONS. With nothing
				// stored, the key reads as 1, which maps to position 0.
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(getText(R.string.sync_automatically))
				.setSingleChoiceItems(R.array.Sync_time_interval, TIMEPOSITIONS[PreferenceServer.getInstance(mContext).getInt("syncTimeIntervel", 1)], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the interval for the chosen position and restarts periodic sync;
						// the row text is then taken from the same array position.
						setTimeintervalFromPos(which);
						((TextView)findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_desc)).setText(mContext.getResources().getStringArray(R.array.Sync_time_interval)[which]);
						dialog.dismiss(); 
					}
				}).create();
				alertDialog.show();
			}
		});
		// Toggles syncOnWifi between 1 and 0. The seek bar profiles also overwrite this key and
		// the box.
		findViewById(R.id.rel_frame_sync_settings_wifi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckBox)findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.check_settings_item_checked)).isChecked() && v.isPressed()) {
					PreferenceServer.getInstance(mContext).addPreference("syncOnWifi", 1);
					((CheckBox)findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.check_settings_item_checked)).setChecked(true);
				} else if (v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("syncOnWifi", 0);
					((CheckBox)findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.check_settings_item_checked)).setChecked(false);
				}
			}
		});
		// Toggles syncOnBoot between 1 and 0. The seek bar profiles also overwrite this key and
		// the box.
		findViewById(R.id.rel_frame_sync_settings_on_boot).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckBox)findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.check_settings_item_checked)).isChecked() && v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("syncOnBoot", 1);
					((CheckBox)findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.check_settings_item_checked)).setChecked(true);
				} else if (v.isPressed()) {
					// update Preference
					PreferenceServer.getInstance(mContext).addPreference("syncOnBoot", 0);
					((CheckBox)findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.check_settings_item_checked)).setChecked(false);
				}
			}
		});
		// Opens a time picker whose listener stores the chosen time and reschedules.
		findViewById(R.id.rel_frame_sync_settings_schedule).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts at the last time set through setScheduleTime, in 12-hour mode because the
				// last argument is false.
				TimePickerDialog timePicker = new TimePickerDialog(mContext, mTimeSetListener,
				mScheduledHour, mScheduledMinute, false);
				timePicker.setTitle(getText(R.string.scheduled_sync));
				timePicker.show();
			}
		});
		// Battery list: getBatteryLimitPos preselects the entry. A choice is stored with
		// setBatteryLimitFromPos and the row text is rewritten; unlike the interval dialog, no
		// sync call follows.
		findViewById(R.id.rel_frame_sync_settings_battery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(getText(R.string.min_battery_level))
				.setSingleChoiceItems(R.array.low_battery_sync, getBatteryLimitPos(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setBatteryLimitFromPos(which);
						((TextView)findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_desc)).setText(getText(R.string.low_battery_sync_desc_string)+" "+mContext.getResources().getStringArray(R.array.low_battery_sync)[which]);
						dialog.dismiss(); 
					}
				}).create();
				alertDialog.show();
			}
		});
		// Shows or hides the advanced sync panel with the height animations below.
		findViewById(R.id.rel_frame_sync_settings_advanced).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whether the panel is visible now, so a visible panel collapses and a
				// hidden one expands.
				showSyncSettings(findViewById(R.id.lin_frame_sync_settings_advanced).getVisibility() == View.VISIBLE);
			}
		});
	}

	/**
	 * When the flag is false, all six service rows are disabled and get no handlers. Otherwise
	 * each row toggles its key between 1 and 0 on a pressed click. Turning a service on also
	 * stores the current time in milliseconds under the same key with a Ts suffix, for every
	 * service except system. Turning a service off leaves that timestamp as it was.
	 */
	private void setServicesFrameListeners() {
		if(!mShowAllSettings) {
			findViewById(R.id.rel_frame_services_settings_call).setEnabled(false);
			findViewById(R.id.rel_frame_services_settings_sms).setEnabled(false);
			findViewById(R.id.rel_frame_services_settings_music).setEnabled(false);
			findViewById(R.id.rel_frame_services_settings_photos).setEnabled(false);
			findViewById(R.id.rel_frame_services_settings_system).setEnabled(false);
			findViewById(R.id.rel_frame_services_settings_location).setEnabled(false);
		}else {
			findViewById(R.id.rel_frame_services_settings_call).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: an unticked call row, pressed, stores CallServ = 1 and CallServTs =
					// the current time, then ticks the box.
					if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("CallServ", 1);
						PreferenceServer.getInstance(mContext).addPreference("CallServTs", Calendar.getInstance().getTimeInMillis());
						((CheckBox)findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
					}else if (v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("CallServ", 0);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
					}
				}
			});
			findViewById(R.id.rel_frame_services_settings_sms).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("TxtServ", 1);
						PreferenceServer.getInstance(mContext).addPreference("TxtServTs", Calendar.getInstance().getTimeInMillis());
						((CheckBox)findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
					} else if (v.isPressed()) {
						// update Preference
						PreferenceServer.getInstance(mContext).addPreference("TxtServ", 0);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
					}
				}
			});
			findViewById(R.id.rel_frame_services_settings_music).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turning music on while a LASTFM account exists and is enabled asks for
					// confirmation first. Turning it off, or turning it on without such an
					// account, goes straight to musicServiceUtil with the row.
					if (AppUtils.hasAccountAndEnabled(mContext,BaseConstants.ThirdPartyConstants.LASTFM) && !((CheckBox)findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.check_settings_item_services_checked)).isChecked()) {
						final AppActionDialog fridayPopupDialog = new AppActionDialog(mContext);
						fridayPopupDialog.setTitle(R.string.enable_music_service);
						fridayPopupDialog.setMessage(getResources().getString(R.string.enable_music_service_desc));
						fridayPopupDialog.setNegativeButton(R.string.Continue,new OnClickListener() {
							@Override
							public void onClick(View v) {
								// This v is the popup's Continue button, not the row, so
								// musicServiceUtil checks the pressed state of that button.
								musicServiceUtil(v);
								fridayPopupDialog.dismiss();
							}
						});
						fridayPopupDialog.setCloseButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fridayPopupDialog.dismiss();
							}
						});
						fridayPopupDialog.show();
					}else {
						musicServiceUtil(v);
					}
				}
			});
			// Photos row: the same toggle, with ImgServTs stamped on enable.
			findViewById(R.id.rel_frame_services_settings_photos).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
						// update Preference
						PreferenceServer.getInstance(mContext).addPreference("ImgServ", 1);
						PreferenceServer.getInstance(mContext).addPreference("ImgServTs", Calendar.getInstance().getTimeInMillis());
						((CheckBox)findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
					} else if (v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("ImgServ", 0);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
					}
				}
			});
			// System row: the same toggle, but no timestamp key is written.
			findViewById(R.id.rel_frame_services_settings_system).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("SystemServ", 1);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
					} else if (v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("SystemServ", 0);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
					}
				}
			});
			// Location row: the same toggle, with GPSServTs stamped on enable.
			findViewById(R.id.rel_frame_services_settings_location).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("GPSServ", 1);
						PreferenceServer.getInstance(mContext).addPreference("GPSServTs", Calendar.getInstance().getTimeInMillis());
						((CheckBox)findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
					}else if (v.isPressed()) {
						PreferenceServer.getInstance(mContext).addPreference("GPSServ", 0);
						((CheckBox)findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
					}
				}
			});
		}
	}

	/**
	 * Toggles the music service key the way the other service rows do, storing MusicServTs on
	 * enable. It reads the checkbox from the music row, but the pressed state from the view passed
	 * in, and does nothing when that view is not pressed.
	 */
	protected void musicServiceUtil(View v) {
		if (!((CheckBox)findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.check_settings_item_services_checked)).isChecked() && v.isPressed()) {
			PreferenceServer.getInstance(mContext).addPreference("MusicServ", 1);
			PreferenceServer.getInstance(mContext).addPreference("MusicServTs", Calendar.getInstance().getTimeInMillis());
			((CheckBox)findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.check_settings_item_services_checked)).setChecked(true);
		} else if (v.isPressed()) {
			PreferenceServer.getInstance(mContext).addPreference("MusicServ", 0);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.check_settings_item_services_checked)).setChecked(false);
		}	
	}

	/**
	 * The back arrow, logout and forwarded child results all end here, so each of those exits
	 * plays the slide-left pair.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * With the flag true, the add row opens the account service list. Otherwise it opens the
	 * active-device screen, using the same request code 2005 as the active-device row.
	 */
	private void setAccountsFrameListeners() {
		findViewById(R.id.rel_frame_accounts_settings_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mShowAllSettings) {
					Intent addAccountsIntent = new Intent(mContext, AddAccountServicesActivity.class);
					startActivity(addAccountsIntent);
				}else {	Intent activeIntent=new Intent(mContext, ChangeActiveDeviceActivity.class);
				activeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(activeIntent,2005);
				}
			}
		});

	}
	/**
	 * Called only when LoadFonts has an instance. The four section typefaces are applied only when
	 * the flag is true, since those sections are hidden otherwise; the header and the four bottom
	 * rows always get theirs.
	 */
	private void setTypeface() {
		((TextView) findViewById(R.id.rel_settings_headbar).findViewById(R.id.txt_headbar_navigation_back_title)).setTypeface(LoadFonts.getInstance().getMedium());
		if(mShowAllSettings) {
			setGeneralFrameTypeface();
			setSyncFrameTypeface();
			setServicesFrameTypeface();
			setAccountsFrameTypeface();
		}
		((TextView) findViewById(R.id.rel_settings_change_active_device).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_settings_wipe_user).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_settings_about).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_settings_logout).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
	}

	/**
	 * Fills the three general rows from their keys: suggestionenabled and newsletter count as on
	 * when unset, and syncNotifications counts as off. With the flag false, the label, body and
	 * separator of the section are all set to GONE instead.
	 */
	private void setGeneralFrameData() {
		if (mShowAllSettings) {
			((TextView) findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.txt_settings_item_checked_head)).setText(R.string.get_suggestions);
			((TextView) findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.txt_settings_item_checked_desc)).setText(R.string.suggestions_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.check_settings_item_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("suggestionenabled", 1) ==1));
			((TextView) findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.txt_settings_item_checked_head)).setText(R.string.sync_notifications);
			((TextView) findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.txt_settings_item_checked_desc)).setText(R.string.show_notifi_sync_cloud);
			((CheckBox)findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.check_settings_item_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("syncNotifications", 0) ==1));
			((TextView) findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.txt_settings_item_checked_head)).setText(R.string.friday_news);
			((TextView) findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.txt_settings_item_checked_desc)).setText(R.string.newsletter_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.check_settings_item_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("newsletter", 1) ==1));
		} else {
			((TextView) findViewById(R.id.txt_settings_general_label)).setVisibility(View.GONE);
			findViewById(R.id.lin_settings_general).setVisibility(View.GONE);
			findViewById(R.id.view_settings_general_separator).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the sync rows from stored values. The profile position defaults to 2 and the Wi-Fi and
	 * boot flags default to on. The interval text goes through TIMEPOSITIONS and the battery text
	 * through getBatteryLimitPos. The schedule text is set by setScheduleTime, which also asks
	 * StartSync to schedule each time this method runs. With the flag false, the whole section is
	 * set to GONE.
	 */
	private void setSyncFrameData() {
		if (mShowAllSettings) {
			((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_head)).setText(R.string.scheduled_sync);
			((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_desc)).setText(R.string.sync_everyday_at);
			((TextView) findViewById(R.id.rel_frame_sync_settings_advanced).findViewById(R.id.txt_about_item_dual_text_head)).setText(R.string.customize);
			((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_head)).setText(R.string.sync_automatically);
			((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_desc)).setText(R.string.every_1_hour);
			((TextView) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.txt_settings_item_checked_head)).setText(R.string.wifi_only_sync);
			((TextView) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.txt_settings_item_checked_desc)).setText(R.string.wifi_only_sync_desc);
			((TextView) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.txt_settings_item_checked_head)).setText(R.string.sync_on_power_up);
			((TextView) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.txt_settings_item_checked_desc)).setText(R.string.sync_on_power_up_desc);
			((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_head)).setText(R.string.min_battery_level);
			((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_desc)).setText(R.string.low_battery_sync_desc_string);
			((SeekBar) findViewById(R.id.seek_frame_sync_settings)).setProgress(PreferenceServer.getInstance(mContext).getInt("syncProgress", 2));
			((CheckBox) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.check_settings_item_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("syncOnWifi", 1) ==1));
			((CheckBox) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.check_settings_item_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("syncOnBoot", 1) ==1));
			((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_desc)).setText(getResources().getStringArray(R.array.Sync_time_interval)[TIMEPOSITIONS[PreferenceServer.getInstance(mContext).getInt("syncTimeIntervel", 1)]]);
			((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_desc)).setText(getText(R.string.low_battery_sync_desc_string)+" "+mContext.getResources().getStringArray(R.array.low_battery_sync)[getBatteryLimitPos()]);
			// Defaults to 1:00 when no schedule has been stored.
			setScheduleTime(PreferenceServer.getInstance(mContext).getInt("syncSchhour", 1), PreferenceServer.getInstance(mContext).getInt("syncSchmin", 0));
			// The advanced panel is laid out while still visible, so its full height can be cached
			// as a view tag for expand and collapse before the panel is opened or hidden.
			findViewById(R.id.lin_frame_sync_settings_advanced).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The tag key is a resource id, as setTag(int, Object) requires;
					// failSafeHeight reads the same key.
					findViewById(R.id.lin_frame_sync_settings_advanced).setTag(R.integer.menu_animation_height_constant, findViewById(R.id.lin_frame_sync_settings_advanced).getHeight());
					// removeOnGlobalLayoutListener exists from API 16; older releases only have
					// removeGlobalOnLayoutListener. Removing the listener makes it run once, so
					// the height is not cached again after the panel is set to GONE.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						findViewById(R.id.lin_frame_sync_settings_advanced).getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						findViewById(R.id.lin_frame_sync_settings_advanced).getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// Opened or hidden only after its height has been cached above.
					if(mScreenToShow ==SHOW_SYNC_SETTING){
						// false means the panel is not shown yet, so showSyncSettings expands it.
						showSyncSettings(false);
					} else {
						findViewById(R.id.lin_frame_sync_settings_advanced).setVisibility(View.GONE);
					}
				}
			});
		} else {
			((TextView) findViewById(R.id.txt_settings_sync_label)).setVisibility(View.GONE);
			findViewById(R.id.lin_settings_sync).setVisibility(View.GONE);
			findViewById(R.id.view_settings_sync_separator).setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the icon, title, description and checkbox for the six service rows; every service key
	 * reads as on when unset. With the flag false, the whole section is set to GONE instead.
	 */
	private void setServicesFrameData(){
		if (mShowAllSettings) {
			((ImageView) findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_call);
			((TextView) findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.call);
			((TextView) findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.sync_your_call_logs);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("CallServ", 1) ==1));
			((ImageView) findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_message);
			((TextView) findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.message);
			((TextView) findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.sync_your_text_mess);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("TxtServ", 1) ==1));
			((ImageView) findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_songs);
			((TextView) findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.music);
			((TextView) findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.services_music_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("MusicServ", 1) ==1));
			((ImageView) findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_photos);
			((TextView) findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.photos);
			((TextView) findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.services_pic_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("ImgServ", 1) ==1));
			((ImageView) findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_system);
			((TextView) findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.system);
			((TextView) findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.services_system_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("SystemServ", 1) ==1));
			((ImageView) findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.img_settings_item_services_checked_icon)).setImageResource(R.drawable.ic_action_foot);
			((TextView) findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.txt_settings_item_services_checked_head)).setText(R.string.location);
			((TextView) findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.txt_settings_item_services_checked_desc)).setText(R.string.services_location_desc_string);
			((CheckBox)findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.check_settings_item_services_checked)).setChecked((PreferenceServer.getInstance(mContext).getInt("GPSServ", 1) ==1));
		} else {
			((TextView) findViewById(R.id.txt_settings_services_label)).setVisibility(View.GONE);
			findViewById(R.id.lin_settings_services).setVisibility(View.GONE);
			findViewById(R.id.view_settings_services_separator).setVisibility(View.GONE);
		}	
	}

	/**
	 * Only keeps the list container and labels the add row; the account rows come from
	 * setAccountsList when the loader delivers.
	 */
	private void setAccountsFrameData(){
		mAccountsListLayout = (LinearLayout)findViewById(R.id.lin_frame_accounts_settings_list);
		((TextView) findViewById(R.id.rel_frame_accounts_settings_add).findViewById(R.id.txt_settings_item_image_text)).setText(R.string.add_account);
	}

	/**
	 * Bold for the section label, light for row titles, regular for descriptions; the other frames
	 * follow the same pattern.
	 */
	private void setGeneralFrameTypeface() {
		((TextView) findViewById(R.id.txt_settings_general_label)).setTypeface(LoadFonts.getInstance().getBold());
		((TextView) findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.txt_settings_item_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_general_settings_suggestions).findViewById(R.id.txt_settings_item_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.txt_settings_item_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_general_settings_notifications).findViewById(R.id.txt_settings_item_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.txt_settings_item_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_general_settings_news).findViewById(R.id.txt_settings_item_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
	}

	private void setSyncFrameTypeface() {
		((TextView) findViewById(R.id.txt_settings_sync_label)).setTypeface(LoadFonts.getInstance().getBold());
		((TextView) findViewById(R.id.txt_frame_sync_settings_seek_battery)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.txt_frame_sync_settings_seek_data)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.txt_frame_sync_settings_seek_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_sync_settings_advanced).findViewById(R.id.txt_about_item_dual_text_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.txt_settings_item_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.txt_settings_item_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.txt_settings_item_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.txt_settings_item_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_desc)).setTypeface(LoadFonts.getInstance().getRegular());
	}

	private void setServicesFrameTypeface() {
		((TextView) findViewById(R.id.txt_settings_services_label)).setTypeface(LoadFonts.getInstance().getBold());
		((TextView) findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_call).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_sms).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_music).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_photos).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_system).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
		((TextView) findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.txt_settings_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
		((TextView) findViewById(R.id.rel_frame_services_settings_location).findViewById(R.id.txt_settings_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
	}

	private void setAccountsFrameTypeface() {
		((TextView) findViewById(R.id.txt_settings_accounts_label)).setTypeface(LoadFonts.getInstance().getBold());
		((TextView) findViewById(R.id.rel_frame_accounts_settings_add).findViewById(R.id.txt_settings_item_image_text)).setTypeface(LoadFonts.getInstance().getLight());
	}

	/**
	 * Writes a complete sync profile for a seek bar position: the position itself, plus interval,
	 * Wi-Fi-only, boot and battery limit. Keys and values go into two parallel lists in the same
	 * order, so for positions 0 to 4, values 0 to 4 hold progress, interval, Wi-Fi, boot and
	 * battery. Lower positions store longer intervals, Wi-Fi only, no boot sync and higher battery
	 * limits. Position 4 stores interval 1, any network, boot sync and limit 10.
	 */
	private void writeSyncLevel(int progress) {
		final ArrayList<String> keys = new ArrayList<String>();
		final ArrayList<String> values = new ArrayList<String>();
		insertKeyValue(keys, values, "syncProgress", Integer.toString(progress));
		if (progress == 0) {
			insertKeyValue(keys, values, "syncTimeIntervel", Integer.toString(12));
			insertKeyValue(keys, values, "syncOnWifi", Integer.toString(1));
			insertKeyValue(keys, values, "syncOnBoot", Integer.toString(0));
			insertKeyValue(keys, values, "syncLowbattery", Integer.toString(50));
		}else if (progress == 1) {
			// Example: position 1 stores 1, 9, 1, 0, 40. The handler then shows position 1, the
			// interval text at TIMEPOSITIONS[9] = 3, Wi-Fi ticked, boot unticked and battery
			// position 3.
			insertKeyValue(keys, values, "syncTimeIntervel", Integer.toString(9));
			insertKeyValue(keys, values, "syncOnWifi", Integer.toString(1));
			insertKeyValue(keys, values, "syncOnBoot", Integer.toString(0));
			insertKeyValue(keys, values, "syncLowbattery", Integer.toString(40));
		}else if (progress == 2) {
			insertKeyValue(keys, values, "syncTimeIntervel", Integer.toString(7));
			insertKeyValue(keys, values, "syncOnWifi", Integer.toString(0));
			insertKeyValue(keys, values, "syncOnBoot", Integer.toString(1));
			insertKeyValue(keys, values, "syncLowbattery", Integer.toString(30));
		}else if (progress == 3) {
			insertKeyValue(keys, values, "syncTimeIntervel", Integer.toString(3));
			insertKeyValue(keys, values, "syncOnWifi", Integer.toString(0));
			insertKeyValue(keys, values, "syncOnBoot", Integer.toString(1));
			insertKeyValue(keys, values, "syncLowbattery", Integer.toString(20));
		}else if (progress == 4) {
			insertKeyValue(keys, values, "syncTimeIntervel", Integer.toString(1));
			insertKeyValue(keys, values, "syncOnWifi", Integer.toString(0));
			insertKeyValue(keys, values, "syncOnBoot", Integer.toString(1));
			insertKeyValue(keys, values, "syncLowbattery", Integer.toString(10));
		}
		// Created here on the UI thread, so handleMessage runs there and may touch views. The
		// worker thread sends only message 0 after a successful write or message 1 after any
		// exception.
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Refreshes the rows from the values just written rather than reading the
				// preferences again.
				if (msg.what == 0) {
					((SeekBar) findViewById(R.id.seek_frame_sync_settings)).setProgress(Integer.parseInt(values.get(0)));
					((TextView) findViewById(R.id.rel_frame_sync_settings_auto).findViewById(R.id.txt_settings_item_spinner_desc)).setText(mContext.getResources().getStringArray(R.array.Sync_time_interval)[TIMEPOSITIONS[Integer.parseInt(values.get(1))]]);
					((CheckBox) findViewById(R.id.rel_frame_sync_settings_wifi).findViewById(R.id.check_settings_item_checked)).setChecked((Integer.parseInt(values.get(2)) == 1));
					((CheckBox) findViewById(R.id.rel_frame_sync_settings_on_boot).findViewById(R.id.check_settings_item_checked)).setChecked((Integer.parseInt(values.get(3)) == 1));
					((TextView) findViewById(R.id.rel_frame_sync_settings_battery).findViewById(R.id.txt_settings_item_spinner_desc)).setText(getText(R.string.low_battery_sync_desc_string)+" "+mContext.getResources().getStringArray(R.array.low_battery_sync)[getBatteryLimitTempPos(Integer.parseInt(values.get(4)))]);
				} else if (msg.what == 1) {
					Toast.makeText(mContext, getText(R.string.settings_not_saved), Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		// The preference write runs on its own thread, so the drag handler returns without waiting
		// for it.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// All keys are written in one setValues call; if it throws, no success message
					// is sent and a toast reports that the settings were not saved.
					PreferenceServer.getInstance(mContext).setValues(keys, values);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Appends one pair, keeping keys and values the same length and order for setValues and for
	 * the handler's index reads.
	 */
	private void insertKeyValue(ArrayList<String> keys, ArrayList<String> values, String key, String value) {
		values.add(value);
		keys.add(key);
	}

	/**
	 * Remembers the time for the next picker, writes the row text and asks StartSync to schedule;
	 * it does not store the time itself, since mTimeSetListener does that before calling here. The
	 * hour is printed as given, followed by AM or PM: (9, 30) shows 9:30 AM and (14, 5) shows
	 * 14:05 PM. Minutes below 10 get a leading zero, and an hour outside 0 to 23 gets no suffix.
	 */
	public void setScheduleTime(int hourOfDay, int minute) {
		this.mScheduledHour = hourOfDay;
		this.mScheduledMinute = minute;
		String ampm = "";
		if(hourOfDay >= 0 && hourOfDay < 12){
			ampm = " AM";
		}else if(hourOfDay >= 12 && hourOfDay <= 23){
			ampm = " PM";
		}
		if (minute < 10) {
			((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_desc)).setText(this.getText(R.string.sync_everyday_at)+" "+hourOfDay + ":0" + minute+ampm);
		} else {
			((TextView) findViewById(R.id.rel_frame_sync_settings_schedule).findViewById(R.id.txt_settings_item_spinner_desc)).setText(this.getText(R.string.sync_everyday_at)+" "+hourOfDay + ":" + minute+ampm);
		}
		// Runs on every call, including the one setSyncFrameData makes during onCreate.
		StartSync.startScheduleSync(mContext);
	}

	/**
	 * isSettingsShown true collapses the panel and sets the label back to customize; false expands
	 * it and shows hide_customize.
	 */
	private void showSyncSettings(boolean isSettingsShown) {
		if (!isSettingsShown) {
			expand(findViewById(R.id.lin_frame_sync_settings_advanced));
			((TextView) findViewById(R.id.rel_frame_sync_settings_advanced).findViewById(R.id.txt_about_item_dual_text_head)).setText(R.string.hide_customize);
		} else {
			collapse(findViewById(R.id.lin_frame_sync_settings_advanced));
			((TextView) findViewById(R.id.rel_frame_sync_settings_advanced).findViewById(R.id.txt_about_item_dual_text_head)).setText(R.string.customize);
		}
	}

	/**
	 * Maps the stored battery limit to its list position: 10 gives 0, 20 gives 1, 30 gives 2, 40
	 * gives 3 and 50 gives 4. An unset key reads as 10, and any other number also gives 0.
	 */
	public int getBatteryLimitPos() {
		int position=0;
		switch (PreferenceServer.getInstance(mContext).getInt("syncLowbattery", 10)) {
		case 10:
			position = 0;
			break;
		case 20:
			position = 1;
			break;
		case 30:
			position = 2;
			break;
		case 40:
			position = 3;
			break;
		case 50:
			position = 4;
			break;
		default:
			position = 0;
			break;
		}
		return position;
	}

	/**
	 * The same mapping as getBatteryLimitPos, applied to a limit passed in; writeSyncLevel's
	 * handler uses it with the value it just wrote.
	 */
	public int getBatteryLimitTempPos(int pos){
		int position=0;
		switch (pos) {
		case 10:
			position = 0;
			break;
		case 20:
			position = 1;
			break;
		case 30:
			position = 2;
			break;
		case 40:
			position = 3;
			break;
		case 50:
			position = 4;
			break;
		default:
			position = 0;
			break;
		}
		return position;
	}

	/**
	 * Inverse of TIMEPOSITIONS: positions 0 to 4 store 1, 3, 7, 9 and 12. Any other position
	 * stores nothing, but periodic sync is restarted in every case.
	 */
	public void setTimeintervalFromPos(int which) {
		switch(which){
		case 0:
			PreferenceServer.getInstance(mContext).addPreference("syncTimeIntervel", 1);
			break;
		case 1:
			PreferenceServer.getInstance(mContext).addPreference("syncTimeIntervel", 3);
			break;
		case 2:
			PreferenceServer.getInstance(mContext).addPreference("syncTimeIntervel", 7);
			break;
		case 3:
			PreferenceServer.getInstance(mContext).addPreference("syncTimeIntervel", 9);
			break;
		case 4:
			PreferenceServer.getInstance(mContext).addPreference("syncTimeIntervel", 12);
			break;
		}
		StartSync.startPeriodicSync(mContext);
	}

	/**
	 * Inverse of getBatteryLimitPos: positions 0 to 4 store 10 to 50 in steps of 10, and other
	 * positions store nothing. No sync call follows.
	 */
	public void setBatteryLimitFromPos(int which) {
		switch(which){
		case 0:
			PreferenceServer.getInstance(mContext).addPreference("syncLowbattery", 10);
			break;
		case 1:
			PreferenceServer.getInstance(mContext).addPreference("syncLowbattery", 20);
			break;
		case 2:
			PreferenceServer.getInstance(mContext).addPreference("syncLowbattery", 30);
			break;
		case 3:
			PreferenceServer.getInstance(mContext).addPreference("syncLowbattery", 40);
			break;
		case 4:
			PreferenceServer.getInstance(mContext).addPreference("syncLowbattery", 50);
			break;
		}
	}

	/**
	 * Makes the view visible at height 0, then grows it to the cached height over height times 0.9
	 * ms with accelerate-decelerate easing. At the last frame the height becomes WRAP_CONTENT.
	 * Example: a cached height of 200 px gives a 180 ms run, with the height at 100 px at
	 * interpolated time 0.5.
	 */
	private void expand(final View child) {
		child.setVisibility(View.VISIBLE);
		final int height = failSafeHeight(child);
		// Zero height before the first frame keeps the fully sized panel from appearing before it
		// starts to grow.
		child.getLayoutParams().height = 0;
		child.requestLayout();
		Animation expandAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				// Frames at time 0 are skipped, leaving the height at the 0 set above.
				if (interpolatedTime > 0) {
					child.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT: (int) (height * interpolatedTime + 0);
					child.requestLayout();
				}
			}
		};
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {	}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the finished animation from the view.
				child.setAnimation(null);
			}
		});
		expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		expandAnimation.setDuration((long) (height * 0.9));
		child.startAnimation(expandAnimation);
	}

	/**
	 * Reads the height cached by the layout listener in setSyncFrameData. If no tag was stored,
	 * unboxing null throws, and the catch leaves the result at 0, so expand and collapse then run
	 * with a duration of 0.
	 */
	private int failSafeHeight(View child) {
		int height = 0;
		try {
			height = (Integer) child.getTag(R.integer.menu_animation_height_constant);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	/**
	 * Shrinks the view from the cached height to 0 over height times 0.9 ms and sets it GONE when
	 * done. The final frame sets WRAP_CONTENT without requesting a layout; expand resets the
	 * height to 0 itself before growing again.
	 */
	private void collapse(final View child) {
		final int height = failSafeHeight(child);
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				if (interpolatedTime == 1) {
					child.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					// Example: with 200 px cached, interpolated time 0.25 gives 150 px.
					child.getLayoutParams().height = (int) (height - height * interpolatedTime);
					child.requestLayout();
				}
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {	}
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only at the end, after the shrinking has played.
				child.setVisibility(View.GONE);
				child.setAnimation(null);
			}
		});
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration((long) (height * 0.9));
		child.startAnimation(anim);
	}
	/**
	 * Destroys loader 0, started in onCreate, so no later cursor reaches this finishing screen.
	 */
	@Override
	public void onDestroy() {
		if(DEBUG)L.d(TAG, "onDestroy");
		getSupportLoaderManager().destroyLoader(0);
		super.onDestroy();
	}

	/**
	 * Rebuilds the account rows from a fresh cursor in two passes. The first pass counts rows per
	 * known type. The second adds a row for the first cursor row of each known type and skips
	 * repeats and unknown types. The status shown for a type therefore comes from whichever of its
	 * rows comes first in the loader's status order. Example: rows twitter, google, twitter give
	 * Twitter (2) followed by Google (1).
	 */
	public void setAccountsList(Cursor cursor) {
		mAccountsListLayout.removeAllViews();
		mAddedAccountTypes.clear();
		boolean isAccountValid = true;
		// Counts start from zero because the same activity receives a new cursor whenever the
		// loader reloads.
		mLastFmCount=0;
		mGoogleCount=0;
		mTwitterCount=0;
		mFourSquareCount=0;
		mFacebookCount=0;
		// An empty cursor skips both loops and leaves the list empty; types other than the five
		// known ones are not counted.
		if(cursor.moveToFirst()){
			do{
				if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.TWITTER)){
					mTwitterCount++;
				}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FOURESQUARE)){
					mFourSquareCount++;
				}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FACEBOOK)){
					mFacebookCount++;
				}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.LASTFM)){
					mLastFmCount++;
				}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE)){
					mGoogleCount++;
				}

			} while (cursor.moveToNext());
		}

		// The second pass needs the finished counts, since each row's label shows its type's
		// total.
		if(cursor.moveToFirst()){
			do{
				isAccountValid = true;
				// A type already in mAddedAccountTypes is skipped, so each known type gets one
				// row.
				if(mAddedAccountTypes.contains(cursor.getString(cursor.getColumnIndex("account")))){
					isAccountValid = false;
				}
				if(!isAccountValid(cursor.getString(cursor.getColumnIndex("account")))){
					isAccountValid = false;
				}
				if(isAccountValid){
					mAddedAccountTypes.add(cursor.getString(cursor.getColumnIndex("account")));
					mAccountsListLayout.addView(getAccountItem(cursor));
				}
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Loader callbacks that query the content URI the application returns for the id passed,
	 * ordered by status ascending, and hand each non-null cursor to setAccountsList. A
	 * CursorLoader watches its URI for changes, so a later change delivers a new cursor and the
	 * list is rebuilt.
	 */
	class AccountsLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * Set by the constructor; onCreate passes the activity itself.
		 */
		Context mContext;
		public AccountsLoader(Context context) {
			this.mContext = context;
		}
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			if(DEBUG)L.d(TAG, "AccountsLoader : onCreateLoader");
			return new CursorLoader(mContext,((BaseApplication)mContext.getApplicationContext()).getContentUri(107), null, null, null, "status ASC");
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null cursor leaves the rows from the previous load in place.
			if (cursor != null) {
				setAccountsList(cursor);
			}
		}
		/**
		 * Nothing to release: the rows built from the old cursor keep strings read from it, not
		 * the cursor itself.
		 */
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	}

	/**
	 * True only for the five account types this screen has icons and names for; getAccountItem and
	 * getAccountStringResource rely on this filter.
	 */
	private boolean isAccountValid(String account) {
		if(account.equals(BaseConstants.ThirdPartyConstants.GOOGLE) || account.equals(BaseConstants.ThirdPartyConstants.FACEBOOK) || account.equals(BaseConstants.ThirdPartyConstants.FOURESQUARE) || account.equals(BaseConstants.ThirdPartyConstants.LASTFM) || account.equals(BaseConstants.ThirdPartyConstants.TWITTER)){
			return true;
		}
		return false;
	}
	/**
	 * Inflates one row for the cursor's current row. When the status column parses as true, the
	 * row gets the normal icon and the selector text colors; otherwise it gets the disabled icon,
	 * gray text and a re-authenticate message. The name reads as the type's label with its count,
	 * such as Twitter (2). The type string becomes the view tag that mPrimaryClick sends to
	 * MultipleAccountsActivity.
	 */
	private View getAccountItem(final Cursor cursor)  {
		int count =0;
		View convertView = View.inflate(mContext, R.layout.adapter_accounts_list_item, null);
		if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.TWITTER)){
			// Boolean.parseBoolean returns true only for the text true, in any letter case;
			// anything else, null included, gets the error style.
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(convertView, R.drawable.ic_action_accounts_twitter_normal);
			}else{
				showErrorListItem(convertView, R.drawable.ic_action_accounts_twitter_disabled);
			}
			count = mTwitterCount;
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.GOOGLE)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(convertView, R.drawable.ic_action_accounts_google_normal);
			} else {
				showErrorListItem(convertView, R.drawable.ic_action_accounts_google_disabled);
			}
			count = mGoogleCount;
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FACEBOOK)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(convertView, R.drawable.ic_action_accounts_facebook_normal);
			} else {
				showErrorListItem(convertView, R.drawable.ic_action_accounts_facebook_disabled);
			}
			count = mFacebookCount;
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.FOURESQUARE)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(convertView, R.drawable.ic_action_accounts_foursquare_normal);
			} else {
				showErrorListItem(convertView, R.drawable.ic_action_accounts_foursquare_disabled);
			}
			count = mFourSquareCount;
		}else if(cursor.getString(cursor.getColumnIndex("account")).equals(BaseConstants.ThirdPartyConstants.LASTFM)){
			if(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("status")))){
				setAccountListItem(convertView, R.drawable.ic_action_accounts_lastfm_normal);
			} else {
				showErrorListItem(convertView, R.drawable.ic_action_accounts_lastfm_disabled);
			}
			count = mLastFmCount;
		}
		((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_name)).setText(mContext.getResources().getString(getAccountStringResource(cursor.getString(cursor.getColumnIndex("account"))))+" ("+count+")");
		// Fonts follow the same LoadFonts null check as setData.
		if(LoadFonts.getInstance()!=null){
			((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTypeface(LoadFonts.getInstance().getLight());
			((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_error)).setTypeface(LoadFonts.getInstance().getRegular());
		}
		convertView.setTag(cursor.getString(cursor.getColumnIndex("account")));
		convertView.setOnClickListener(mPrimaryClick);
		return convertView;
	}

	/**
	 * Returns the Google string for any type not matched before it; only types that passed
	 * isAccountValid reach this method.
	 */
	private int getAccountStringResource(String accountType) {
		return (accountType.equals(BaseConstants.ThirdPartyConstants.TWITTER))?R.string.twitter:
			(accountType.equals(BaseConstants.ThirdPartyConstants.FACEBOOK))?R.string.facebook:
				(accountType.equals(BaseConstants.ThirdPartyConstants.FOURESQUARE))?R.string.foursuare:
					(accountType.equals(BaseConstants.ThirdPartyConstants.LASTFM))?R.string.lastfm:R.string.google;
	}

	/**
	 * Error style: gray name, the disabled icon, and both error views visible with the
	 * re-authenticate text.
	 */
	private void showErrorListItem(View convertView,int iconId) {
		((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTextColor(mContext.getResources().getColor(R.color.FridayGray));
		((ImageView)convertView.findViewById(R.id.img_adapter_accounts_list_item_icon)).setImageResource(iconId);
		convertView.findViewById(R.id.txt_adapter_accounts_list_item_error).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.img_adapter_accounts_list_item_error).setVisibility(View.VISIBLE);
		((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_error)).setText(R.string.re_authenticate_this_account);
	}

	/**
	 * Normal style: the name's text colors come from a color state list parsed from the XML
	 * resource, then the normal icon is set and both error views are hidden. A parse failure only
	 * prints a trace and leaves the layout's text color in place.
	 */
	private void setAccountListItem(View convertView,int iconId) {
		try {
			XmlResourceParser parser = mContext.getResources().getXml(R.drawable.text_selector_about_item);
			ColorStateList colors = ColorStateList.createFromXml(getResources(), parser);
			((TextView)convertView.findViewById(R.id.txt_adapter_accounts_list_item_name)).setTextColor(colors);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		((ImageView)convertView.findViewById(R.id.img_adapter_accounts_list_item_icon)).setImageResource(iconId);
		convertView.findViewById(R.id.img_adapter_accounts_list_item_error).setVisibility(View.GONE);
		convertView.findViewById(R.id.txt_adapter_accounts_list_item_error).setVisibility(View.GONE);
	}
	/**
	 * Shared by every account row. The row's tag holds its type and is passed as the account
	 * extra. Request code 2006 comes back to onActivityResult, where a 4002 result closes this
	 * screen.
	 */
	private OnClickListener mPrimaryClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent multipleAccountsIntent = new Intent(mContext, MultipleAccountsActivity.class);
			multipleAccountsIntent.putExtra("account",(String)v.getTag());
			startActivityForResult(multipleAccountsIntent,2006);
		}
	};
	/**
	 * Stores the picked hour and minute first; setScheduleTime then updates the row and asks for
	 * scheduling, so the schedule sync starts after the new values are stored.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			PreferenceServer.getInstance(mContext).addPreference("syncSchhour", hourOfDay);
			PreferenceServer.getInstance(mContext).addPreference("syncSchmin", minute);
			setScheduleTime(hourOfDay, minute);
		}
	};

	/**
	 * Passes two outcomes from child screens up to this screen's caller: 4001 from the wipe screen
	 * (request 2002), and 4002 from the active-device or account screens (requests 2005 and 2006).
	 * Each is set as this screen's result before it finishes. Other request and result pairs keep
	 * this screen open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2002:
			if(resultCode ==4001){
				setResult(4001);
				finish();
			}
			break;
		case 2005:
			if(resultCode ==4002){
				setResult(4002);
				finish();
			}
			break;
		case 2006:
			if(resultCode ==4002){
				setResult(4002);
				finish();
			}
			break;
		}
	}

}
