/*
 * Shows six sync-service rows, each a checkbox backed by an int preference (1 on, 0 off, 1 when
 * missing), and lets the user toggle them before syncing starts. onCreate reads an optional
 * analytics timestamp, fills the rows from PreferenceServer and then attaches listeners. Each
 * toggle writes its preference, may stamp a matching "Ts" key with the current time, and rewrites
 * a count inside the description text. The header button dispatches analytics on a worker thread,
 * sets firstsync, starts the trail service and opens LoginActivity, while back, search and long
 * presses are consumed. onPause resets the stored timestamps of enabled services as long as
 * firstsync is still 0.
 */
package com.sytedor.trail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.trail.R;
import com.sytedor.trail.service.StartService;
import com.sytedor.trail.utils.LoadFonts;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class SelectSensorActivity extends BaseActivity {

    /**
     * Key under which LoginActivity receives true, marking that it was opened from this screen.
     */
    public static final String  EXTRA_RESULT_FROM_SELECT_SENSOR = "2xta2";
    /**
     * The same key is read from the incoming intent in onCreate and written again into the intent
     * for LoginActivity, so the timestamp travels through unchanged.
     */
    private static final String EXTRA_TIMESTAMP_ANALYTICS = "1xta1";
    /**
     * -1 means no timestamp was supplied; the value is forwarded to LoginActivity even when it is
     * still -1.
     */
    long mTsForAnalytics = -1;
    /**
     * Starts at 6, one per service row, and moves by one on each toggle; the description text must
     * contain this number for the replacement in setServicesSyncText to find it.
     */
    int  mCount                 = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sensor);

        // Without the extra, the field keeps its -1 default.
        if (getIntent().hasExtra(EXTRA_TIMESTAMP_ANALYTICS)) {
            mTsForAnalytics = getIntent().getLongExtra(EXTRA_TIMESTAMP_ANALYTICS, -1);
        }
        initData();
        initListeners();
    }

    /**
     * Adds the timestamp extra only when it is not -1, so passing -1 leaves the extra out and
     * onCreate keeps the -1 default; CLEAR_TOP removes activities stacked above an existing
     * instance.
     */
    public static Intent getlaunchIntent(Context context, long analytic_tsp) {
        Intent selectSersorIntent = new Intent(context, SelectSensorActivity.class);
        selectSersorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (analytic_tsp != -1) {
            selectSersorIntent.putExtra(EXTRA_TIMESTAMP_ANALYTICS, analytic_tsp);
        }
        return selectSersorIntent;

    }

    /**
     * Fonts are applied only when LoadFonts has an instance, then the header, description
     * highlight and row contents are filled.
     */
    private void initData() {
        if (LoadFonts.getInstance() != null) {
            setTypeface();
        }
        ((ImageView) findViewById(R.id.img_headbar_navigation_back_with_text_button)).setImageResource(R.drawable.ic_launcher);
        ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_text_button_title)).setText(getString(R.string.sync_services));

        SpannableStringBuilder builder = null;
        builder = new SpannableStringBuilder(((TextView) findViewById(R.id.txt_select_sensor_start_sensor_desc)).getText().toString());
        // Colours the characters at offsets 17 and 18 (end 19 is exclusive); setServicesSyncText
        // reapplies the same range because it rebuilds the text from a plain string and loses this
        // span.
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Text_highlight_blue)), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.txt_select_sensor_start_sensor_desc)).setText(builder);

        setServicesFrameData();
    }

    /**
     * Called only after onCreate's check that LoadFonts.getInstance() is non-null, which the
     * repeated getInstance() calls here rely on.
     */
    private void setTypeface() {
        ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_text_button_title)).setTypeface(LoadFonts.getInstance().getMedium());
        ((TextView) findViewById(R.id.btn_headbar_navigation_back_with_text_button)).setTypeface(LoadFonts.getInstance().getBlack());

        ((TextView) findViewById(R.id.txt_select_sensor_start_sensor_desc)).setTypeface(LoadFonts.getInstance().getBold());

        setServicesItemTypeface(R.id.rel_select_sensor_call);
        setServicesItemTypeface(R.id.rel_select_sensor_sms);
        setServicesItemTypeface(R.id.rel_select_sensor_music);
        setServicesItemTypeface(R.id.rel_select_sensor_photos);
        setServicesItemTypeface(R.id.rel_select_sensor_system);
        setServicesItemTypeface(R.id.rel_select_sensor_location);

    }

    /**
     * Every row includes the same item layout, so children share ids; looking them up through the
     * row's view picks that row's copy.
     */
    private void setServicesItemTypeface(int layoutId) {
        ((TextView) findViewById(layoutId).findViewById(R.id.txt_first_run_item_services_checked_head)).setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) findViewById(layoutId).findViewById(R.id.txt_first_run_item_services_checked_desc)).setTypeface(LoadFonts.getInstance().getRegular());
    }

    /**
     * Fills one row's icon, title, description and checkbox, using the same row-scoped lookup as
     * setServicesItemTypeface.
     */
    private void setServicesItemData(int layoutId, int iconId, int stringId, int stringDescId, boolean checkedValue) {
        ((ImageView) findViewById(layoutId).findViewById(R.id.img_first_run_item_services_checked_icon)).setImageResource(iconId);
        ((TextView) findViewById(layoutId).findViewById(R.id.txt_first_run_item_services_checked_head)).setText(stringId);
        ((TextView) findViewById(layoutId).findViewById(R.id.txt_first_run_item_services_checked_desc)).setText(stringDescId);
        ((CheckBox) findViewById(layoutId).findViewById(R.id.check_first_run_item_services_checked)).setChecked(checkedValue);

    }

    /**
     * A missing preference reads as 1, so each row starts checked until it is switched off; the
     * keys must match those in initListeners and onPause.
     */
    private void setServicesFrameData() {
        setServicesItemData(R.id.rel_select_sensor_call, R.drawable.ic_action_call, R.string.call, R.string.sync_your_call_logs, PreferenceServer.getInstance(mContext)
                                                                                                                                                    .getInt("CallServ", 1) == 1);
        setServicesItemData(R.id.rel_select_sensor_sms, R.drawable.ic_action_message, R.string.message, R.string.sync_your_text_mess, PreferenceServer.getInstance(mContext)
                                                                                                                                                    .getInt("TxtServ", 1) == 1);
        setServicesItemData(R.id.rel_select_sensor_music, R.drawable.ic_action_songs, R.string.music, R.string.services_music_desc_string, PreferenceServer.getInstance(mContext)
                                                                                                                                                         .getInt("MusicServ", 1) == 1);
        setServicesItemData(R.id.rel_select_sensor_photos, R.drawable.ic_action_photos, R.string.photos, R.string.services_pic_desc_string, PreferenceServer.getInstance(mContext)
                                                                                                                                                        .getInt("ImgServ", 1) == 1);
        setServicesItemData(R.id.rel_select_sensor_system, R.drawable.ic_action_system, R.string.system, R.string.services_system_desc_string, PreferenceServer.getInstance(mContext)
                                                                                                                                                           .getInt("SystemServ", 1) == 1);
        setServicesItemData(R.id.rel_select_sensor_location, R.drawable.ic_action_foot, R.string.location, R.string.services_location_desc_string, PreferenceServer.getInstance(mContext)
                                                                                                                                                                 .getInt("GPSServ", 1) == 1);
    }

    /**
     * serviceTs may be null, in which case only the on/off preference is written.
     */
    private void setServiceItemListener(final int layoutId, final String service, final String serviceTs) {
        findViewById(layoutId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns an unchecked row on; the isPressed() check means a click delivered while
                // the view is not in the pressed state falls through both branches without
                // changing the setting.
                if (!((CheckBox) findViewById(layoutId).findViewById(R.id.check_first_run_item_services_checked)).isChecked() && v.isPressed()) {
                    PreferenceServer.getInstance(mContext).addPreference(service, 1);
                    // The timestamp records when the service was enabled, in milliseconds since
                    // the epoch.
                    if (serviceTs != null) {
                        PreferenceServer.getInstance(mContext).addPreference(serviceTs, Calendar.getInstance().getTimeInMillis());
                    }
                    ((CheckBox) findViewById(layoutId).findViewById(R.id.check_first_run_item_services_checked)).setChecked(true);
                }
                else {
                    // Any pressed click on a checked row turns it off; the timestamp key is left
                    // as it is.
                    if (v.isPressed()) {
                        PreferenceServer.getInstance(mContext).addPreference(service, 0);
                        ((CheckBox) findViewById(layoutId).findViewById(R.id.check_first_run_item_services_checked)).setChecked(false);
                    }
                }
                // Runs after either branch and passes the box's state after the click, so the
                // count moves up for a check and down otherwise.
                setServicesSyncText(((CheckBox) findViewById(layoutId).findViewById(R.id.check_first_run_item_services_checked)).isChecked());

            }
        });
    }

    /**
     * Example: mCount 6, a row is unchecked, mCount becomes 5 and every "6" in the description is
     * replaced by "5"; String.replace swaps all occurrences of the old digits, not just the count.
     */
    private void setServicesSyncText(boolean isChecked) {
        int prevCount = mCount;
        if (isChecked) {
            mCount++;
        }
        else {
            mCount--;
        }

        SpannableStringBuilder builder = null;
        // Reads the text as a plain string, which drops the earlier colour span, so the span is
        // set again below.
        builder = new SpannableStringBuilder(((TextView) findViewById(R.id.txt_select_sensor_start_sensor_desc)).getText().toString().replace(Integer.toString(prevCount), Integer.toString(mCount)));
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Text_highlight_blue)), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.txt_select_sensor_start_sensor_desc)).setText(builder);

    }

    private void initListeners() {
        // Exit from this screen; the order below sets firstsync before finish(), so the onPause
        // that follows skips the timestamp reset.
        findViewById(R.id.btn_headbar_navigation_back_with_text_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Analytics dispatch runs on its own thread so the UI thread is not blocked; any
                // exception is printed and otherwise ignored.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            EasyTracker easyTracker = EasyTracker.getInstance();
                            easyTracker.dispatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();

                // Written only once; later visits find 1 and leave it.
                if (PreferenceServer.getInstance(mContext).getInt("firstsync", 0) == 0) {
                    PreferenceServer.getInstance(mContext).addPreference("firstsync", 1);
                }
                // The service is started before LoginActivity opens.
                StartService.startTrailsService(mContext);
                Intent loginSignUpIntent = new Intent(mContext, LoginActivity.class);
                loginSignUpIntent.putExtra(EXTRA_RESULT_FROM_SELECT_SENSOR, true);
                loginSignUpIntent.putExtra(EXTRA_TIMESTAMP_ANALYTICS, mTsForAnalytics);
                // CLEAR_TOP removes activities above an existing LoginActivity instead of stacking
                // a new copy.
                loginSignUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginSignUpIntent);
                finish();


            }
        });
        // Keys here must match the ones read in setServicesFrameData and onPause.
        setServiceItemListener(R.id.rel_select_sensor_call, "CallServ", "CallServTs");
        setServiceItemListener(R.id.rel_select_sensor_sms, "TxtServ", "TxtServTs");
        setServiceItemListener(R.id.rel_select_sensor_music, "MusicServ", "MusicServTs");
        setServiceItemListener(R.id.rel_select_sensor_photos, "ImgServ", "ImgServTs");
        // The system row has no timestamp key, so enabling it stores no time and onPause has
        // nothing to reset for it.
        setServiceItemListener(R.id.rel_select_sensor_system, "SystemServ", null);
        setServiceItemListener(R.id.rel_select_sensor_location, "GPSServ", "GPSServTs");
    }

    /**
     * While firstsync is 0 (the header button was not pressed), every enabled service with a
     * nonzero timestamp has it reset to 0; disabled services keep theirs, and the system row is
     * not covered because it has no timestamp key.
     */
    @Override
    public void onPause() {
        if (PreferenceServer.getInstance(mContext).getInt("firstsync", 0) == 0) {
            if (PreferenceServer.getInstance(mContext).getInt("CallServ", 1) == 1 && PreferenceServer.getInstance(mContext)
                                                                                                                           .getLong("CallServTs", 0) != 0) {
                PreferenceServer.getInstance(mContext).addPreference("CallServTs", 0);
            }
            if (PreferenceServer.getInstance(mContext).getInt("TxtServ", 1) == 1 && PreferenceServer.getInstance(mContext).getLong("TxtServTs", 0) != 0) {
                PreferenceServer.getInstance(mContext).addPreference("TxtServTs", 0);
            }
            if (PreferenceServer.getInstance(mContext).getInt("MusicServ", 1) == 1 && PreferenceServer.getInstance(mContext).getLong("MusicServTs", 0) != 0) {
                PreferenceServer.getInstance(mContext).addPreference("MusicServTs", 0);
            }
            if (PreferenceServer.getInstance(mContext).getInt("ImgServ", 1) == 1 && PreferenceServer.getInstance(mContext).getLong("ImgServTs", 0) != 0) {
                PreferenceServer.getInstance(mContext).addPreference("ImgServTs", 0);
            }
            if (PreferenceServer.getInstance(mContext).getInt("GPSServ", 1) == 1 && PreferenceServer.getInstance(mContext)
                                                                                                                           .getLong("GPSServTs", 0) != 0) {
                PreferenceServer.getInstance(mContext).addPreference("GPSServTs", 0);
            }
        }
        // The superclass runs after the preference reset.
        super.onPause();

    }

    /**
     * Back, search and key code 128 are consumed, as is any long press, so none of them leaves the
     * screen; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
            case 128:
                return true;
        }
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
