/*
 * Builds a menu header: a map image sized from the screen height, a round user photo centred over
 * it with a soft oval shadow behind it, and up to three statistic lines. onCreate reads the
 * primary account. onViewCreated sizes the views and posts runnables that run after layout to load
 * the photo and place the shadow. onActivityCreated loads a static map of the current location and
 * binds any statistics that arrived earlier through setData. Statistics are kept with their
 * generation time so that older data never replaces newer data. The settings button opens a screen
 * for result, and certain result codes finish the activity and kill the process.
 */
package com.sytedor.trail.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytedor.customviews.MultiFaceTextView;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.PrimaryAccount;
import com.sytedor.fridaybase.utils.Statistics;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.BaseFragment;
import com.sytedor.trail.util.imageutils.RoundDrawable;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.TrailUtils;
import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.urlimageviewhelper.BitmapCreater;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class MenuFragment_ extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private ImageView mUserOverLay;
    private ImageView mMenuMap;
    /**
     * Evaluates to 40 (80*50 = 4000, then /100), and onViewCreated treats it as a percentage of
     * the screen height.
     */
    final int MENU_MAP_HEIGHT_PERCENTAGE = 80 * 50 / 100;

    /**
     * Filled by AppUtils.getPrimaryAccountName. Its name, image URL and gender drive the overlay
     * text, the photo request and the placeholder.
     */
    PrimaryAccount mPrimaryAccount;

    /**
     * The statistics last accepted by setData, with their generation time. They start null and
     * zero, so the first valid data with a non-negative time is taken.
     */
    Statistics mStats = null;
    long mStats_generated_time = 0;

    MultiFaceTextView mDistanceMtv, mPlaceMtv, mEventsMtv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so onViewCreated has it; onViewCreated repeats this only if the field is still
        // null.
        mPrimaryAccount = new PrimaryAccount();
        AppUtils.getPrimaryAccountName(getActivity(), mPrimaryAccount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root is returned unattached for the fragment to
        // add.
        return inflater.inflate(R.layout.frame_menu, null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMenuMap = (ImageView) view.findViewById(R.id.iv_menu_map);
        mUserOverLay = (ImageView) view.findViewById(R.id.iv_menu_user_overlay);
        view.findViewById(R.id.action_settings).setOnClickListener(this);
        view.findViewById(R.id.action_settings).setOnLongClickListener(this);
        try {
            // Worked example for a 1920px-tall screen: height_map = 1920*40/100 = 768, height_user
            // = (int)(0.4*768) = 307, top = (768-307)/2 = 230, which centres the overlay
            // vertically in the map.
            int height_map = getResources().getDisplayMetrics().heightPixels
                    * MENU_MAP_HEIGHT_PERCENTAGE / 100;
            int height_user = (int) (.4 * height_map);
            int top = (height_map - height_user) / 2;
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mMenuMap
                    .getLayoutParams();
           params.height = height_map;
            mMenuMap.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) mUserOverLay
                    .getLayoutParams();
            params1.height = height_user;
            params1.width = height_user;
            params1.topMargin = top;
            mUserOverLay.setLayoutParams(params1);

            if (mPrimaryAccount == null) {
                mPrimaryAccount = new PrimaryAccount();
                AppUtils.getPrimaryAccountName(getActivity(), mPrimaryAccount);
            }

            // The bold face is applied only when LoadFonts has an instance; otherwise the name
            // keeps the layout's typeface.
            if(LoadFonts.getInstance()!=null){
                ((TextView) view.findViewById(R.id.txt_menu_user_overlay_name)).setTypeface(LoadFonts.getInstance()
                        .getBold());
            }

            ((TextView) view.findViewById(R.id.txt_menu_user_overlay_name))
                    .setText(mPrimaryAccount.mName);

            // Posted so it runs after layout, when mUserOverLay.getHeight() returns the real size
            // used in the sz parameter.
            mUserOverLay.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Request the profile image at the overlay's height via the "sz" parameter
                        StringBuilder builder = new StringBuilder();
                        // A URL ending in "?sz=50" is cut just before "sz=" and gets "sz=307". A
                        // URL without sz gets "&sz=307" if it already has a query, or "?sz=307" if
                        // it has none.
                        if (mPrimaryAccount.mImageUrl.contains("sz=")) {
                            builder.append(mPrimaryAccount.mImageUrl.substring(0,
                                    mPrimaryAccount.mImageUrl.indexOf("sz=")));
                        } else {
                            builder.append(mPrimaryAccount.mImageUrl);
                            if (mPrimaryAccount.mImageUrl.contains("?")) {
                                builder.append("&");
                            } else {
                                builder.append("?");
                            }
                        }
                        builder.append("sz=");
                        builder.append(mUserOverLay.getHeight());

                        int defaultResource = R.drawable.emptyperson0;
                        // Only the exact string "male" picks emptyperson0; any other gender value
                        // picks emptyperson1.
                        if (mPrimaryAccount.mGender.equals("male")) {
                            defaultResource = R.drawable.emptyperson0;
                        } else {
                            defaultResource = R.drawable.emptyperson1;
                        }

                        Drawable emptyPerson = (BitmapDrawable)getResources().getDrawable(defaultResource);

                        // The placeholder is scaled to the overlay side and wrapped in a
                        // RoundDrawable, so a round image shows until the download completes.
                        Bitmap emptyBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)emptyPerson).getBitmap(), height_user, height_user, false);
                        RoundDrawable rd = new RoundDrawable(getResources(), emptyBitmap, height_user, 0, Color.BLACK);
                        mUserOverLay.setImageDrawable(rd);

                        // The helper passes the downloaded bitmap through the BitmapCreater, so
                        // the photo is rounded by getRoundedCornerBitmap before display.
                        UrlImageViewHelper.setUrlDrawable(mUserOverLay, null, builder.toString(),
                                new BitmapCreater() {
                                    @Override
                                    public Bitmap create(Bitmap bitmap) {
                                        return getRoundedCornerBitmap(bitmap, height_user);
                                    }
                                });
                    } catch (Exception e) {
                        // Any failure here, such as a null URL or gender, is only printed, and the
                        // overlay does not get the downloaded photo.
                        e.printStackTrace();
                    }
                }
            });

            // The shadow needs the map's laid-out width to centre horizontally, so it is placed
            // after layout, and only if the fragment still has a view.
            mMenuMap.post(new Runnable() {

                @Override
                public void run() {
                    if (getView() != null) {
                        // For a 1080px-wide map and height_user 307: left = (1080-307)/2 = 386,
                        // leftMargin = (int)(386 + 15.35) = 401, and topMargin = (int)(230 +
                        // 12.28) = 242. The shadow therefore sits a few pixels down and right of
                        // the photo.
                        int left = (mMenuMap.getWidth() - height_user) / 2;
                        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) getView().findViewById(
                                R.id.view_menu_user_shadow).getLayoutParams();
                        params.width = params.height = height_user;
                        params.topMargin = (int) (top + height_user*0.04);
                        params.leftMargin = (int) (left + height_user*0.05);
                        // Checked again before applying the params, in the same way as the outer
                        // check.
                        if (getView() != null) {
                            getView().findViewById(R.id.view_menu_user_shadow)
                                    .setLayoutParams(params);
                        }
                    }
                }
            });
            // An oval the size of the overlay, shaded by a radial gradient from a darker centre to
            // a lighter edge, used as the shadow's background.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.setBounds(new Rect(0,0,height_user,height_user));
            shapeDrawable.setIntrinsicHeight(height_user);
            shapeDrawable.setIntrinsicWidth(height_user);
            shapeDrawable.getPaint().setAntiAlias(true);
            shapeDrawable.getPaint().setColor(Color.parseColor("#33000000"));
            shapeDrawable.getPaint().setShader(new RadialGradient( height_user / 2, height_user / 2, height_user/2,
                     Color.parseColor("#AA000000"), Color.parseColor("#55000000"), Shader.TileMode.CLAMP));

            // setBackground exists from Jelly Bean on; older releases fall back to
            // setBackgroundDrawable.
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                view.findViewById(R.id.view_menu_user_shadow).setBackground(shapeDrawable);
            } else {
                view.findViewById(R.id.view_menu_user_shadow).setBackgroundDrawable(shapeDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a new ARGB_8888 copy of the bitmap clipped to a rounded rectangle whose corner
     * radius is roundPixelSize. The input bitmap is not modified.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPixelSize) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = roundPixelSize;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so pixels outside the rounded shape stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source bitmap only where the rounded rectangle was drawn. The grey fill
        // acts as a mask and never appears in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a known location, the map image is not requested.
        final LatLng current = TrailUtils.getCurrentLocation(getActivity(), null);
        if (current != null) {
            // Posted so the map view's laid-out width and height size the static map image.
            mMenuMap.post(new Runnable() {

                @Override
                public void run() {
                    int width = mMenuMap.getWidth();
                    int hieght = mMenuMap.getHeight();
                    String imgUri = TrailUtils.getStaticMapURL(10, width, hieght, current.latitude,
                            current.longitude);
                    UrlImageViewHelper.setUrlDrawable(mMenuMap, null, imgUri );
                }
            });
        }
        // setData may run before the view exists, when bindData does nothing, so stored statistics
        // are bound once the activity is created.
        if (mStats != null) {
            bindData(mStats);
        }
    }

    /**
     * Accepts stats only if they are non-null, have data, differ from the stored ones and are not
     * older. For example, with stored time 100, a call with time 90 is ignored, while time 100 or
     * 120 replaces the stats and rebinds.
     */
    public void setData(Statistics stats, long statsGenTime) {
        if (stats != null && stats.hasData()) {
            if (mStats == null || !stats.equals(mStats)) {
                if (mStats_generated_time <= statsGenTime) {
                    mStats = stats;
                    mStats_generated_time = statsGenTime;
                    bindData(mStats);
                }
            }
        }
    }

    private void bindData(Statistics stats) {
        // Does nothing without a view; onActivityCreated rebinds later from mStats.
        if (getView() != null) {
            mDistanceMtv = (MultiFaceTextView) getView().findViewById(R.id.tv_profile_1);
            mPlaceMtv = (MultiFaceTextView) getView().findViewById(R.id.tv_profile_2);
            mEventsMtv = (MultiFaceTextView) getView().findViewById(R.id.tv_profile_3);
            mDistanceMtv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_extra_large));
            mPlaceMtv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_extra_large));
            mEventsMtv.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_extra_large));
            mDistanceMtv.setTextAlign(0);
            mPlaceMtv.setTextAlign(0);
            mEventsMtv.setTextAlign(0);
            // Without LoadFonts, only text size and alignment are set, and the lines keep their
            // previous content and visibility.
            if (LoadFonts.getInstance() != null) {
                // A count of -1 hides its line. Otherwise the line shows a bold white count
                // followed by a regular grey label.
                if (stats.mTotal_distance_travelled != -1) {
                    mDistanceMtv.setVisibility(View.VISIBLE);
                    mDistanceMtv.clear();
                    mDistanceMtv.append(AppUtils.getDisplayCount(stats.mTotal_distance_travelled),
                            LoadFonts.getInstance().getBold(), getResources().getColor(R.color.TrailWhite));
                    mDistanceMtv.append(" " + getString(R.string.miles_travelled), LoadFonts.getInstance()
                            .getRegular(), getResources().getColor(R.color.TrailGray));

                } else {
                    mDistanceMtv.setVisibility(View.GONE);
                }
                if (stats.mPlaces_count != -1) {
                    mPlaceMtv.setVisibility(View.VISIBLE);
                    mPlaceMtv.clear();
                    mPlaceMtv.append(AppUtils.getDisplayCount(stats.mPlaces_count),
                            LoadFonts.getInstance().getBold(), getResources().getColor(R.color.TrailWhite));
                    mPlaceMtv.append(" " + getString(R.string.places_visited), LoadFonts.getInstance()
                            .getRegular(), getResources().getColor(R.color.TrailGray));
                } else {
                    mPlaceMtv.setVisibility(View.GONE);
                }
                if (stats.mEvent_count != -1) {
                    mEventsMtv.setVisibility(View.VISIBLE);
                    mEventsMtv.clear();
                    mEventsMtv.append(AppUtils.getDisplayCount(stats.mEvent_count),
                            LoadFonts.getInstance().getBold(), getResources().getColor(R.color.TrailWhite));
                    mEventsMtv.append(" " + getString(R.string.events_captured), LoadFonts.getInstance()
                            .getRegular(), getResources().getColor(R.color.TrailGray));
                } else {
                    mEventsMtv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2001 comes from the settings screen opened in onClick. Result 4001 or 4002
        // finishes the activity and then kills the whole process.
        switch (requestCode) {
            case 2001:
                if (resultCode == 4001) {
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (resultCode == 4002) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            // Request 2005 with result 4002 does the same. Control then reaches default, which
            // only breaks.
            case 2005:
                if (resultCode == 4002) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_settings:
                Intent settings = new Intent(getActivity(), SettingsActivity.class);
                // Request code 2001 is the one onActivityResult checks for the settings result.
                startActivityForResult(settings, 2001);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every long press is consumed without action, because returning true stops further
        // long-click handling.
        switch (v.getId()) {
            default:
                break;
        }
        return true;
    }
}
