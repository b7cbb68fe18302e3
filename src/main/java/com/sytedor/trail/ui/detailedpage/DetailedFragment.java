/*
 * Serves as the shared base for detail screens that show one snap held by the hosting
 * DetailedActivity. Subclasses supply action buttons and data binding through the abstract hooks.
 * This base runs a staged bind: a summary bind when the activity is created, then a detailed bind
 * once the snap's tag marks it loaded. It also provides helpers that launch call, SMS, mail, map,
 * web-search and screenshot-share intents, a "more" popup backed by two parallel lists, and tag
 * rendering as spans. Deletion runs on a background thread and reaches the activity only through
 * messages on its task handler.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.interfaces.InterfaceNotifier;
import com.sytedor.fridaybase.response.DeleteSnapResponse;
import com.sytedor.fridaybase.snaps.LocationSnap;
import com.sytedor.fridaybase.snaps.ThirdPartySnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.AppActionDialog;
import com.sytedor.trail.ui.assist.MoreActionListAdapter;
import com.sytedor.trail.util.imageutils.ContactPhotoLoaderTask;
import com.sytedor.trail.util.imageutils.DrawableCreater;
import com.sytedor.trail.util.imageutils.ImageCallBack;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.ScreenshotSharer;
import com.sytedor.trail.utils.TrailUtils;
import com.koushikdutta.urlimageviewhelper.BitmapCreater;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class DetailedFragment extends Fragment implements ImageCallBack {

    /**
     * Action ids reuse the view ids of the action buttons, so a created button's id directly
     * identifies its action; createActionButton checks for an existing view with that id before
     * creating one.
     */
    public final static int ACTION_CALL = com.sytedor.trail.R.id.imb_snap_call;
    public final static int ACTION_SMS = com.sytedor.trail.R.id.imb_snap_message;
    public final static int ACTION_MAIL = com.sytedor.trail.R.id.imb_snap_mail;
    public final static int ACTION_TAG = com.sytedor.trail.R.id.imb_snap_tag;
    public final static int ACTION_MORE = com.sytedor.trail.R.id.imb_extra_menu_pop;

    /**
     * More-menu action ids are plain constants stored in mMoreActions_id and handed back to
     * onMoreActionClick when a popup row is tapped.
     */
    public final static int ACTION_MORE_COPY_NUMBER = 11;
    public final static int ACTION_MORE_COPY_MESSAGE = 12;
    @Deprecated
    public final static int ACTION_MORE_ADD_PEOPLEFILTER = 13;
    public final static int ACTION_MORE_SHARE_SCREENSHOT = 14;
    public final static int ACTION_MORE_SHARE_LINK = 15;
    public final static int ACTION_MORE_DELETE = 16;
    public final static int ACTION_MORE_RESTORE = 17;

    public static final String TAG = "DETAILED";
    static final boolean DEBUG = false;

    /**
     * Formats snap times such as "3:05 PM" for both the map overlay label and setLocationTimeText;
     * the pattern is built with the default locale.
     */
    public SimpleDateFormat mTimeLineTimeFormat = new SimpleDateFormat("h:mm a");
    /**
     * A single shape drawable reused by setBackgroundShadow; each call replaces its shape and
     * colour, so any view already using it changes too.
     */
    public ShapeDrawable mDrawable;

    DetailedActivity mActivity;
    AppActionDialog mFridayPopupDialog;

    /**
     * Binding stage: -1 before onActivityCreated, 10 once it starts, 20 after the summary bind, 30
     * after the detailed bind; onLazyloaded checks it so each bind runs at most once.
     */
    int mState = -1;
    /**
     * Stays true until onCreateAction has run, so a recreated view does not add action buttons to
     * the activity's container a second time.
     */
    boolean mActionCreatedFlag = true;
    /**
     * Holds onCreateAction's result; actions are shown and refreshed only when it is true.
     */
    boolean mIsActionPreset = false;

    /**
     * Parallel lists in which index i of the labels matches index i of the ids; editMoreAction
     * keeps both in step, and the popup adapter shows the labels list directly.
     */
    private ArrayList<String> mMoreActions = new ArrayList<String>();
    private ArrayList<Integer> mMoreActions_id = new ArrayList<Integer>();
    private ArrayAdapter<String> mMoreActionListAdapter;
    private Dialog mPopupDialog;
    private GestureDetector mTapDetector;
    private View.OnTouchListener mLocationTouchListener;

    private class DeleteItem {
        public long mGroupId;
        public int m_ID;
        public int mGroupCount;
    }

    /**
     * Returns true when the subclass placed actions in the container; it is called once per
     * fragment instance.
     */
    public abstract boolean onCreateAction(LinearLayout container);
    public abstract void onRefreshAction(LinearLayout container);
    public abstract void onMoreActionClick(int actionId);
    /**
     * Called with false for the first, summary bind and with true for the detailed bind after lazy
     * loading.
     */
    public abstract void bindData(boolean isDetailed);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a DetailedActivity; getSnap, getHandler and the container
        // helpers all go through this field.
        mActivity = (DetailedActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the entry animation until the view is attached and laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                mActivity.startInAnimation();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mState = 10;
        // With no snap nothing is bound and mState stays 10, so a later onLazyloaded runs both
        // binds in turn.
        if (getSnap() != null) {
            if (mActionCreatedFlag) {
                mIsActionPreset = onCreateAction(getActionContainer());
                mActionCreatedFlag = false;
            }
            bindData(false);
            mState = 20;
            if (mIsActionPreset) {
                showActions();
                onRefreshAction(getActionContainer());
            }

            // The snap's tag is read as a Boolean that marks detail data as loaded; when it is
            // already set, the detailed bind happens now instead of waiting for the activity to
            // call onLazyloaded.
            if ((Boolean) getSnap().getTag()) {
                onLazyloaded();
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Advances through the bind stages in order. From 10 it runs the summary bind and falls
     * through to the detailed bind in the same call; from 20 it runs only the detailed bind; at 30
     * or -1 it binds nothing and only refreshes actions if they are present.
     */
    public final void onLazyloaded() {
        if (mState == 10) {
            bindData(false);
            mState = 20;
        }

        if (mState == 20) {
            bindData(true);
            mState = 30;
        }

        if(mIsActionPreset){
            onRefreshAction(getActionContainer());
        }
    }

    protected WrapperBase getSnap() {
        return mActivity.mSnap;
    }

    /**
     * Builds the gesture detector and the listener lazily and reuses them. The listener consumes
     * every touch, so only a confirmed single tap opens the map, not a double tap or a drag.
     */
    public View.OnTouchListener getLocationTouchListener() {
        if (mTapDetector == null) {
            mTapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    actionShowLocation();
                    return true;
                }

            });
        }
        if (mLocationTouchListener == null) {
            mLocationTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTapDetector.onTouchEvent(event);
                    return true;
                }
            };
        }
        return mLocationTouchListener;
    }

    /**
     * Returns false when detached, because the check needs a context.
     */
    public boolean hasSmsService(){
        if(getActivity() != null){
            return TrailUtils.hasSmsService(getActivity());
        }
        return false;
    }

    @Deprecated
    public void actionApplyPeopleFilter(String friday_id, String displayText) {
    }

    /**
     * Returns null when detached or when a view with this id already exists in the action
     * container, so callers must handle null. The button is contact_size wide and full height,
     * with padding_15dp horizontal margins.
     */
    @SuppressLint("NewApi")
    protected View createActionButton(int icon_id, int id) {
        ImageButton button = null;
        if (getActivity() != null && getActionContainer().findViewById(id) == null) {

            button = new ImageButton(getActivity(), null, R.style.detailed_action_button);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getActivity()
                    .getResources().getDimensionPixelSize(R.dimen.contact_size), LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.leftMargin = layoutParams.rightMargin = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.padding_15dp);
            button.setLayoutParams(layoutParams);

            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_3dp);
            button.setPadding(padding, padding, padding, padding);
            button.setAdjustViewBounds(true);
            // setBackground exists from API 16; on older versions the background is cleared
            // through resource id 0.
            if (16 <= android.os.Build.VERSION.SDK_INT) {
                button.setBackground(null);
            } else {
                button.setBackgroundResource(0);
            }
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setId(id);
            button.setImageResource(icon_id);
        }
        return button;
    }

    private LinearLayout getActionContainer() {
        return mActivity.getActionContainer();
    }

    protected LinearLayout getFragmentLayout() {
        return mActivity.getFragmentLayout();
    }

    public boolean showActions() {
        return mActivity.showActions();
    }

    public boolean hideActions() {
        return mActivity.hideActions();
    }

    protected LocationSnap getLocation() {
        return getSnap().getLocation();
    }

    protected final Handler getHandler() {
        return mActivity.mTaskHandler;
    }

    /**
     * Rounds only the bottom two corners: the first four radii (top-left and top-right, x and y)
     * are zero and the last four use padding_btw_drawable.
     */
    @SuppressLint("NewApi")
    protected void setBackgroundShadow(View paddingView, int color) {
        if (mDrawable == null) {
            mDrawable = new ShapeDrawable();
        }
        float[] radii = {
                0, 0, 0, 0,
                paddingView.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
                paddingView.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
                paddingView.getContext().getResources().getDimension(R.dimen.padding_btw_drawable),
                paddingView.getContext().getResources().getDimension(R.dimen.padding_btw_drawable)
        };
        mDrawable.setShape(new RoundRectShape(radii, null, null));

        mDrawable.getPaint().setColor(color);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            paddingView.setBackground(mDrawable);
        } else {
            paddingView.setBackgroundDrawable(mDrawable);
        }
    }

    /**
     * Does nothing if either coordinate equals -1 or textView is null. The work is posted to the
     * image view so its width and height are measured before use.
     */
    protected final void loadLocationImage(final ImageView imageView, final TextView textView, final BitmapCreater bitmapCreater,
            final double latitude, final double longitude) {

        if (latitude != -1 && longitude != -1 && textView != null) {

            imageView.post(new Runnable() {

                @Override
                public void run() {

                    if (textView != null) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        // Moves the label down by half the image height, so it sits over the lower
                        // half of the map.
                        param.topMargin = imageView.getHeight() / 2;
                        textView.setLayoutParams(param);

                        // After 1.5 seconds the label is filled with the snap time, a newline and
                        // the city, then faded in. Any exception, for example from a fragment
                        // detached in the meantime, is swallowed and the label stays as it was.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LoadFonts.getInstance() != null)
                                        textView.setTypeface(LoadFonts.getInstance().getRegular());
                                    textView.setText(mTimeLineTimeFormat.format(new Date(getSnap().getDate())));
                                    textView.append("\n");
                                    textView.append(getLocation().getCity());
                                    textView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                            R.anim.flipper_fade_in));
                                    textView.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                }
                            }
                        }, 1500);
                    }
                    // Captured here, after layout, so the static map URL requests an image sized
                    // to the view.
                    final int width = imageView.getWidth(), hieght = imageView.getHeight();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String imgUri = ImageMusicUtils.getStaticMapURL(14, width, hieght, latitude,
                                    longitude);
                            // A supplied BitmapCreater lets the caller transform the downloaded
                            // map bitmap; without one the helper's default handling is used.
                            if (bitmapCreater == null) {
                                UrlImageViewHelper.setUrlDrawable(imageView, null, imgUri);
                            } else {
                                UrlImageViewHelper.setUrlDrawable(imageView, null, imgUri, bitmapCreater);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The result arrives through this fragment's ImageCallBack implementation, after the
     * DrawableCreater below has scaled the contact photo to a square.
     */
    protected final void requestImage(String number, String emailId) {
        ContactPhotoLoaderTask task = new ContactPhotoLoaderTask(getActivity(), number, emailId,
                new DrawableCreater() {

                    @Override
                    public Drawable createBitmap(Bitmap bitmap) {
                        if (getActivity() == null)
                            return null;
                        // The square's side is 10% of the larger screen dimension: on a 1080x1920
                        // screen it is 1920*10/100 = 192 px. Multiplying before dividing keeps
                        // integer precision.
                        int size = (Math.max(getActivity().getResources().getDisplayMetrics().heightPixels, getActivity()
                                .getResources().getDisplayMetrics().widthPixels) * 10) / 100;
                        Bitmap c_bmp = Bitmap.createScaledBitmap(bitmap, size, size, false);
                        // Frees the original photo once the scaled copy exists.
                        bitmap.recycle();
                        return new BitmapDrawable(getResources(), c_bmp);
                    }
                }, this);
        task.execute();
    }

    protected void actionShareScreenShot() {
        // Captures the activity's content view to a file named by the current time, then shares it
        // as a JPEG file URI through a chooser.
        ScreenshotSharer temp = new ScreenshotSharer(getActivity().findViewById(android.R.id.content));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        File getfile = temp.takeSnapStore(getActivity(), System.currentTimeMillis());
        Uri screenshotUri = Uri.fromFile(getfile);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, getActivity().getString(R.string.share_image_using)));
    }

    /**
     * Hands the query to whichever app handles web search; startActivity throws if no app does.
     */
    protected void actionBrowse(String query) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        startActivity(intent);
    }

    /**
     * ACTION_CALL dials directly without a confirmation screen, which requires the CALL_PHONE
     * permission.
     */
    protected final void actionCall(String phoneNumber) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * The sms: URI holding the number opens a messaging app addressed to it; nothing is sent
     * automatically.
     */
    protected final void actionSendMessage(String messageNumber) {
        Intent smsintent = new Intent(Intent.ACTION_SENDTO);
        smsintent.setData(Uri.fromParts("sms", messageNumber, null));
        startActivity(smsintent);
    }

    protected final void actionSendMail(ArrayList<String> mailId) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Joins the addresses with commas into one string, e.g. ["a@x", "b@y"] becomes "a@x,b@y",
        // and passes it as the single element of EXTRA_EMAIL. An empty list gives an empty string.
        String emails = "";
        for (int i = 0; i < mailId.size(); i++) {
            emails = emails.length() == 0 ? mailId.get(i) : emails + "," + mailId.get(i);
        }
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            emails
        });
        emailIntent.setType("plain/text");
        startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.send_email_)));
    }

    protected final void actionShowLocation() {
        try {
            if (isLocationAvailable()) {
                // Locale.US keeps the decimal separator as '.', so a comma-decimal default locale
                // cannot break the geo URI. The coordinates appear twice, as the centre and as the
                // query, with the city as the label.
                String uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)&z=20", getSnap().getLocation().getLatitude(),
                        getSnap().getLocation().getLongitude(), getSnap().getLocation().getLatitude(), getSnap()
                                .getLocation().getLongitude(), getSnap().getLocation().getCity());
                mActivity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.option_not_avilable), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The confirmation dialog is built once and reused. The deletable check runs when Continue is
     * tapped, so it reflects the state at that moment rather than when the dialog was built.
     */
    protected final void actionDeleteThisSnap() {

        if (mFridayPopupDialog == null) {

            mFridayPopupDialog = new AppActionDialog(getActivity());
            mFridayPopupDialog.setTitle(com.sytedor.trail.R.string.delete_snap_warning_title);
            mFridayPopupDialog.setNegativeButton(R.string.Continue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFridayPopupDialog.dismiss();
                    if (isDeletable()) {
                        deleteSnap();
                    } else {
                        String type = "";
                        isDeletable(type);
                        // Read-only mode gets its own message; otherwise the refusal means the
                        // snap is one of the newest, which cannot be deleted.
                        if (isReadOnlyMode()) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.device_readonly),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.you_cannot_delete_latest_) + type
                                            + getString(R.string._event_from_friday),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            mFridayPopupDialog.setCloseButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFridayPopupDialog.dismiss();
                }
            });
        }
        mFridayPopupDialog.show();
    }

    /**
     * The adapter holds mMoreActions by reference, so later editMoreAction calls show up in the
     * dialog. A tap dismisses the dialog and passes the id at the same position to
     * onMoreActionClick.
     */
    protected Dialog createPopUpMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View extraMenuLayout = View.inflate(getActivity(), com.sytedor.trail.R.layout.layout_detailed_moreaction_dialog,
                null);
        ListView favList = (ListView) extraMenuLayout.findViewById(com.sytedor.trail.R.id.list_menu_extra_popup_list);
        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getMoreDialog().dismiss();
                onMoreActionClick(mMoreActions_id.get(position));
            }
        });
        mMoreActionListAdapter = new MoreActionListAdapter(getActivity().getBaseContext(),
                R.layout.adapter_detailed_moredialog_listitem, R.id.txt_label, mMoreActions);
        favList.setAdapter(mMoreActionListAdapter);
        builder.setView(extraMenuLayout);
        builder.setCancelable(true);
        mPopupDialog = builder.create();
        return mPopupDialog;
    }

    /**
     * Adding an existing id replaces only its label and keeps its position; removing an absent id
     * does nothing. createPopUpMenu must have run first, because this notifies
     * mMoreActionListAdapter.
     */
    protected void editMoreAction(boolean addItem, int action_id, String action_label) {
        if (addItem) {
            if (mMoreActions_id.contains(action_id)) {
                int pos = mMoreActions_id.indexOf(action_id);
                mMoreActions.set(pos, action_label);
                mMoreActionListAdapter.notifyDataSetChanged();
            } else {
                mMoreActions_id.add(action_id);
                mMoreActions.add(action_label);
                mMoreActionListAdapter.notifyDataSetChanged();
            }
        } else if (mMoreActions_id.contains(action_id)) {
            int pos = mMoreActions_id.indexOf(action_id);
            mMoreActions_id.remove(pos);
            mMoreActions.remove(pos);
            mMoreActionListAdapter.notifyDataSetChanged();
        }
    }

    protected Dialog getMoreDialog() {
        return mPopupDialog;
    }

    /**
     * Adds one bullet line for each recognised battery state and phone profile; other values add
     * nothing. Returns null rather than an empty string when nothing applies.
     */
    protected String getDetailExtraString() {
        final String BULLET = getString(R.string.bullet);
        final WrapperBase snap = getSnap();
        StringBuilder builder = new StringBuilder();
        // battery state: 0 low, 1 charging, 3 full
        switch (snap.getBatteryState()) {
            case 0:
                builder.append(BULLET).append(" ")
                        .append(getString(R.string.detailed_extra_low_battery))
                        .append("\n");
                break;
            case 1:
                builder.append(BULLET).append(" ")
                        .append(getString(R.string.detailed_extra_charging_battery))
                        .append("\n");
                break;
            case 3:
                builder.append(BULLET).append(" ")
                        .append(getString(R.string.detailed_extra_full_battery))
                        .append("\n");
                break;
        }
        // phone profile: 0 silent, 1 vibrate
        switch (snap.getPhoneProfile()) {
            case 0:
                builder.append(BULLET).append(" ")
                        .append(getString(R.string.detailed_extra_silent_profile))
                        .append("\n");
                break;
            case 1:
                builder.append(BULLET).append(" ")
                        .append(getString(R.string.detailed_extra_vibrate_profile))
                        .append("\n");
                break;
        }
        // For example, battery state 1 with profile 0 yields two lines, each made of the bullet, a
        // space, the label and a newline.
        return builder.length() == 0 ? null : builder.toString();
    }

    protected final int getDefaultBackgroundResId() {
        return mActivity.getDefaultBackgroundResId();
    }

    /**
     * A city equal to the no_location string counts as unknown, as does a missing snap, location
     * or city.
     */
    protected final boolean isLocationAvailable() {
        return getSnap() != null && getSnap().getLocation() != null
                && getSnap().getLocation().getCity() != null
                && !getSnap().getLocation().getCity().equals(getString(R.string.no_location));
    }

    /**
     * Reports read-only whenever AppUtils.isUUIDSame returns false for this activity.
     */
    protected final boolean isReadOnlyMode() {
        return !AppUtils.isUUIDSame(getActivity());
    }

    protected final boolean isDeletable() {
        return isDeletable("");
    }

    /**
     * Passes the favourite flag to the host activity, which writes it to its cache.
     */
    protected void writeFavourite(int favFlag) {
        ((DetailedActivity) getActivity()).writeFavouriteToCache(favFlag);
    }
    /**
     * Returns false in read-only mode, without a snap, when detached, or when the snap's date
     * equals the stored last timestamp for its type. Call and message timestamps come from
     * PreferenceLocal and the image one from PreferenceServer, with -1 when missing. Other types
     * are always deletable.
     */
    @Deprecated
    private final boolean isDeletable(String type) {
        if (isReadOnlyMode())
            return false;
        if (getSnap() == null)
            return false;
        // the latest call, message and image snaps cannot be deleted
        switch (getSnap().getType()) {
            case 0:
                if (getActivity() == null || getSnap().getDate() == PreferenceLocal.getInstance(getActivity()).getLong(
                        "calllastts", -1)) {
                    return false;
                }
                break;
            case 1:
                if (getActivity() == null || getSnap().getDate() == PreferenceLocal.getInstance(getActivity()).getLong(
                        "smslastts", -1)) {
                    return false;
                }
                break;
            case 4:
                if (getActivity() == null || getSnap().getDate() == PreferenceServer
                        .getInstance(getActivity())
                        .getLong(
                                "imagelastts",
                                -1)) {
                    return false;
                }
                break;
        }
        return true;
    }

    private final void deleteSnap() {
        // Only the signature and type are sent to identify the snap; deleteSnapFromCloud fills in
        // the rest of the response object.
        final DeleteSnapResponse response = new DeleteSnapResponse();
        response.mSignature = getSnap().getSignature();
        response.mSnapType = getSnap().getType();
        final String progressLabel = getString(R.string.dialog_delete_event);
        // The network delete runs off the main thread, and every UI effect goes through handler
        // messages so the activity carries it out on its own thread.
        Thread t = new Thread() {
            public void run() {
                // show progress
                Message msg = getHandler().obtainMessage(DetailedActivity.ACTION_LOAD);
                msg.obj = progressLabel;
                getHandler().sendMessage(msg);
                AppData.deleteSnapFromCloud(getActivity(), response);

                // Listeners are notified only on success while the fragment is still attached; on
                // failure or after detaching, the response's message is sent instead.
                if (response.mSuccess && getActivity() != null) {
                    InterfaceNotifier.getInstance().noifyDeletelisteners(getSnap());
                    // finish
                    getHandler().sendEmptyMessage(20);
                } else {
                    // toast the error
                    msg = getHandler().obtainMessage(30);
                    msg.obj = response.getMessage(getActivity());
                    getHandler().sendMessage(msg);
                }
                // hide progress
                msg = getHandler().obtainMessage(DetailedActivity.ACTION_LOAD_FINISHED);
                msg.obj = progressLabel;
                getHandler().sendMessage(msg);
            };
        };
        t.start();
    }

    /**
     * The people row collapses to zero height when the list is null or empty and otherwise wraps
     * its content; LinkMovementMethod makes the spans in it tappable.
     */
    public void setTaggedContacts(ArrayList<Contacts> mTaggedFriendsList) {
        final ViewGroup.LayoutParams layoutParams = ((TextView) getView().findViewById(
                R.id.txt_detailed_simple_tags_people)).getLayoutParams();
        if (mTaggedFriendsList != null && mTaggedFriendsList.size() > 0) {
            ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags_people))
                    .setText(setTaggedContactsText(mTaggedFriendsList));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags_people)).setMovementMethod(LinkMovementMethod
                    .getInstance());

        } else {
            layoutParams.height = 0;
        }
        ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags_people)).setLayoutParams(layoutParams);

    }

    /**
     * Each name is drawn as an image of itself, built by createImageOfWord, with the span covering
     * exactly that name's characters; two spaces separate the chips.
     */
    private CharSequence setTaggedContactsText(ArrayList<Contacts> mTaggedFriendsList) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start;
        for (Contacts contact : mTaggedFriendsList) {
            start = builder.length();
            builder.append(contact.name);
            builder.setSpan(new ImageSpan(createImageOfWord(contact.name)), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        return builder;
    }

    /**
     * Null or blank input collapses the row. Otherwise the string is split on single spaces, empty
     * pieces from repeated spaces are skipped, and each word gets a leading '#': "trip  beach"
     * shows as "#trip  #beach  ".
     */
    public void setTaggedString(String string) {
        final ViewGroup.LayoutParams params = ((TextView) getView().findViewById(
                R.id.txt_detailed_simple_tags)).getLayoutParams();
        if (string != null && !string.trim().equals("")) {
            if (LoadFonts.getInstance() != null)
                ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags)).setTypeface(LoadFonts.getInstance().getMediumItalic());
            if (string.contains(" ")) {
                String[] stringArray = string.split(" ");
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (int i = 0; i < stringArray.length; i++) {
                    if (stringArray[i].length() > 0) {
                        builder.append(setupTagStringWithHash(stringArray[i].trim()));
                        builder.append("  ");
                    }
                }
                ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags)).setText(builder);
            } else {
                ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags)).setText(setupTagStringWithHash(string
                        .trim()));
            }
            ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags)).setMovementMethod(LinkMovementMethod
                    .getInstance());
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = 0;
        }
        ((TextView) getView().findViewById(R.id.txt_detailed_simple_tags)).setLayoutParams(params);
    }

    /**
     * Only prefixes '#'; the word is not checked for an existing hash, so "#a" becomes "##a".
     */
    private CharSequence setupTagStringWithHash(String string) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("#");
        builder.append(string);
        return builder;

    }

    /**
     * Inflates a tag TextView, measures it unconstrained and lays it out at that size, so it can
     * be drawn offscreen without being attached to a window.
     */
    public BitmapDrawable createImageOfWord(String word) {
        
        TextView view = (TextView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_tag_people, null);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
                R.dimen.text_size_small));
        if (LoadFonts.getInstance() != null)
            view.setTypeface(LoadFonts.getInstance().getMedium());

        view.setText(word);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // Copies the cache into a mutable ARGB_8888 bitmap, because destroyDrawingCache on the
        // next line frees the cache.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();

        // Creating Bitmap from View and returning it
        BitmapDrawable bmpDrawable =  new BitmapDrawable(getActivity().getResources(), viewBmp);
        // Bounds must be set for an ImageSpan to size the drawable within the text line.
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
        return bmpDrawable;
    }

    /**
     * Writes "at" plus the venue for the third-party check-in case; otherwise it writes the near_
     * prefix and the city, dropping the prefix when the city is the no_location string. In both
     * cases it appends a bullet and the time, e.g. city, " • ", "3:05 PM".
     */
    public void setLocationTimeText(TextView tv, WrapperBase snap) {
        if (LoadFonts.getInstance() != null)
            tv.setTypeface(LoadFonts.getInstance().getMedium());
        // third-party snap of type 5 with third-party type 1 is a Foursquare check-in
        if (snap.getType() == 5 &&
                ((ThirdPartySnap) snap).getThirdPartyType() == 1) {
            tv.setText(R.string.at_);
            tv.append(((ThirdPartySnap) snap).getVenueFourSquare());
        } else {
            tv.setText(snap.getLocation().getCity()
                    .equals(getActivity().getString(R.string.no_location)) ? "" : getString(R.string.near_));
            tv.append(snap.getLocation().getCity());
        }
        tv.append(" ");
        tv.append(getActivity().getString(R.string.bullet));
        tv.append(" ");
        tv.append(mTimeLineTimeFormat.format(new Date(snap.getDate())));
    }
    
    /**
     * Unlike onActivityCreated, this treats a null tag as false instead of unboxing it.
     */
    public boolean isDetailed() {
        return getSnap().getTag() != null && (Boolean) getSnap().getTag();
    }
    
    /**
     * Only the flag value 1 counts as a favourite.
     */
    public boolean isFavourite() {
        return getSnap().getFavourite() == 1;
    }

}
