/*
 * Date picker built from three Gallery widgets for year, month and day. It returns the chosen
 * day's timestamp in milliseconds under EXTRA_SELECTED_TSP with RESULT_OK. Choosing a year or
 * month pushes that gallery's item id into DateGalleryAdapter and calls updateMax, so the day
 * gallery redraws. Clicking a day builds a Calendar for that date and rejects any date later than
 * now. All three adapters share one item width from getMinWidth, and an optional title arrives
 * through EXTRA_TITLE.
 */
package com.sytedor.trail.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.DateGalleryAdapter;
import com.sytedor.trail.ui.assist.MonthGalleryAdapter;
import com.sytedor.trail.ui.assist.YearGalleryAdapter;
import com.sytedor.trail.utils.LoadFonts;

import java.util.Calendar;

public class CalendarGalleryActivity extends BaseActivity {

    /**
     * Set to this in onCreate; used for resources, toasts and the dialog-free result path.
     */
    Context mContext;

    Calendar mCalendar;

    Intent mIntent;

    MonthGalleryAdapter mMonthAdapter;
    Gallery mMonthGallery;

    DateGalleryAdapter mDateAdapter;
    Gallery mDateGallery;

    YearGalleryAdapter mYearAdapter;
    Gallery mYearGallery;
    
    /**
     * Intent extra keys; callers must read the result and pass the title through these constants.
     */
    public static final String EXTRA_SELECTED_TSP = "5xta5";
    public static final String EXTRA_TITLE = "3xta3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_calendargallery);
        initData();
        if (LoadFonts.getInstance() != null)
            setTypeface();
        initListeners();
    }

    private void initData() {
        mIntent = getIntent();
        if(mIntent.getStringExtra(EXTRA_TITLE)!=null){
        	((TextView) findViewById(R.id.calender_title)).setText(mIntent.getStringExtra(EXTRA_TITLE));
        }

        // Measured once and shared by all three adapters, so the galleries line up column for
        // column.
        float width = getMinWidth();

        mYearGallery = (Gallery) findViewById(R.id.CalGalleryYear);
        mYearAdapter = new YearGalleryAdapter(this, width);
        mYearGallery.setAdapter(mYearAdapter);

        mMonthGallery = (Gallery) findViewById(R.id.CalGalleryMonth);
        mMonthAdapter = new MonthGalleryAdapter(this, width);
        mMonthGallery.setAdapter(mMonthAdapter);

        mDateGallery = (Gallery) findViewById(R.id.CalGalleryDate);
        mDateAdapter = new DateGalleryAdapter(this, width);
        mDateGallery.setAdapter(mDateAdapter);

        mCalendar = Calendar.getInstance();
        // Day positions are zero-based, so the 15th selects position 14. Calendar.MONTH is already
        // zero-based, so March (2) selects position 2.
        mDateGallery.setSelection(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        mMonthGallery.setSelection(mCalendar.get(Calendar.MONTH));
        mYearGallery.setSelection(9);
        ((TextView) findViewById(R.id.calender_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDisplayMetrics().heightPixels / 15);
        // The span is applied after setText, so it covers either the EXTRA_TITLE text or the
        // layout's own title.
        SpannableStringBuilder sb = new SpannableStringBuilder(((TextView) findViewById(R.id.calender_title)).getText());
        // The highlight starts at character 5. A title of five characters or fewer gets no
        // highlight.
        if (sb.length() > 5)
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.FridayRed)), 5, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.calender_title)).setText(sb);

    }

    private float getMinWidth() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_large));
        if (LoadFonts.getInstance() != null)
            paint.setTypeface(LoadFonts.getInstance().getLight());
        // The width of "SEPTEMBER" in the large light font plus 5 dp on each side; at a density of
        // 2.0 the padding adds 20 px.
        return paint.measureText("SEPTEMBER") + 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    private void setTypeface() {
        ((TextView) findViewById(R.id.calender_title)).setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) findViewById(R.id.txt_calendar_select)).setTypeface(LoadFonts.getInstance().getLight());
    }

    private void initListeners() {
        // Only the registration is guarded; exceptions thrown later inside the callbacks are not
        // caught here.
        try {
            mYearGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> gallery, View view, int position, long id) {
                    if (view != null)
                        view.setSelected(true);

                    // The year adapter tracks the gallery position, while the date adapter
                    // receives the item id cast to int. Both month and date adapters are notified
                    // so every gallery redraws its highlight.
                    mYearAdapter.mCurrentYear = position;
                    mYearAdapter.notifyDataSetChanged();

                    mMonthAdapter.notifyDataSetChanged();

                    mDateAdapter.mCurrentYear = (int) id;
                    mDateAdapter.updateMax();
                    mDateAdapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mMonthGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> gallery, View view, int position, long id) {
                    if (view != null)
                        view.setSelected(true);

                    mMonthAdapter.mCurrentMonth = position;
                    mYearAdapter.notifyDataSetChanged();
                    mMonthAdapter.notifyDataSetChanged();

                    // The date adapter stores the month item id, and the click handler passes it
                    // straight to Calendar.set as the month.
                    mDateAdapter.mCurrentMonth = (int) id;
                    mDateAdapter.updateMax();
                    mDateAdapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mDateGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> l, View v, int position, long id) {
                    mDateAdapter.mCurrentDate = position;
                    mDateAdapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mDateGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> gallery, View view, int position, long id) {
                    Calendar calstart = Calendar.getInstance();
                    // position + 1 turns the zero-based position into a day of month. The time
                    // becomes 00:01:00.000 in the default zone, so clicking today during its first
                    // minute, for example at 00:00:30, is rejected as a future date.
                    calstart.set(mDateAdapter.mCurrentYear, mDateAdapter.mCurrentMonth, position + 1, 0, 0, 0);
                    calstart.set(Calendar.MILLISECOND, 0);
                    calstart.set(Calendar.MINUTE, 1);
                    if (calstart.after(Calendar.getInstance())) {
                        Toast.makeText(mContext, R.string.calendar_invalid_date, Toast.LENGTH_LONG).show();
                    } else {
                        setCalenderResult(calstart.getTimeInMillis(), true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With CLEAR_TOP, an existing instance in the task is reused and the activities above it are
     * cleared.
     */
    public static Intent getlaunchIntent(Context mContext) {
        Intent mCurrentIntent = new Intent(mContext, CalendarGalleryActivity.class);
        mCurrentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mCurrentIntent;
    }


    /**
     * When isFinish is false, the result is set but the screen stays open; the only caller passes
     * true.
     */
    private void setCalenderResult(long selectedtsp, boolean isFinish) {
        Intent mResultIntent = new Intent();
        mResultIntent.putExtra(EXTRA_SELECTED_TSP, selectedtsp);
        setResult(RESULT_OK, mResultIntent);
        if (isFinish)
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key, key code 128 and events whose flags have bit 0x80 set are consumed here.
        // All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 128 || (event.getFlags() & 0x80) == 0x80) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
