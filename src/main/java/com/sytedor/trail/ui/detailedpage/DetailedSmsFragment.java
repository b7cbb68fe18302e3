/*
 * Displays one text message record on a detail screen, filled in by bindData in two passes. The
 * summary pass sets up the location area, the title, the direction icon and the message body. The
 * detailed pass loads the location image, the extras text and the tags. The title flips between
 * contact name and phone number, on two timed posts and on each tap, and a tap sets
 * mTitleClickFlag so the pending timed flips stop. Buttons and the overflow menu are wired in
 * onRefreshAction, and their events come back through onClick, onLongClick and onMoreActionClick.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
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

import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.util.ArrayList;

/**
 * Serves as its own click and long-click listener for the action buttons and the title switcher,
 * branching on the view id.
 */
public class DetailedSmsFragment extends DetailedFragment implements OnClickListener,
        OnLongClickListener {

    /**
     * The switcher's tag holds the text it last showed, which updateSwitcherTitle reads to choose
     * the next text.
     */
    TextSwitcher mTitleSwitcher;
    /**
     * The summary pass makes this visible or gone, and the detailed pass reads that state to
     * choose between loading the map image and writing the location as text.
     */
    View mLocationView;
    /**
     * Hidden when the view is created and shown only when the detailed pass finds a non-null
     * extras string.
     */
    View mExtrasContainer;
    /**
     * Becomes true once the user taps the title, after which the delayed runnables skip their
     * flips; nothing in this class sets it back to false.
     */
    boolean mTitleClickFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.frame_detailed_call_sms_song, container, false);
    }

    @Override
    public boolean onCreateAction(LinearLayout actionContainer) {
        // Only creates the menu; its items are added or updated later in onRefreshAction through
        // editMoreAction.
        createPopUpMenu();
        return true;
    }

    @Override
    public void onRefreshAction(LinearLayout actionContainer) {
        // With no snap set, the buttons and menu items keep whatever state they had before.
        if (getSnap() != null) {
            actionContainer.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
            actionContainer.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
            actionContainer.findViewById(R.id.imb_snap_call).setVisibility(View.VISIBLE);
            actionContainer.findViewById(R.id.imb_snap_message).setVisibility(
                    hasSmsService() ? View.VISIBLE : View.GONE);
            // The tag button shows only when the screen is both detailed and not read-only.
            actionContainer.findViewById(R.id.imb_snap_tag).setVisibility(
                    isReadOnlyMode() || !isDetailed() ? View.GONE : View.VISIBLE);

            // Listeners are set again on every refresh, but each setter replaces the previous
            // listener, so repeated refreshes do not stack handlers.
            actionContainer.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
            actionContainer.findViewById(R.id.imb_snap_call).setOnClickListener(this);
            actionContainer.findViewById(R.id.imb_snap_message).setOnClickListener(this);
            actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);

            actionContainer.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
            actionContainer.findViewById(R.id.imb_snap_call).setOnLongClickListener(this);
            actionContainer.findViewById(R.id.imb_snap_message).setOnLongClickListener(this);
            actionContainer.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);

            // Menu ids 11, 12, 14, 17 and 16 must match the cases in onMoreActionClick; the first
            // label ends with the phone number, and the restore item shows only when the SMS
            // service is available.
            editMoreAction(true, 11, getActivity().getResources().getString(R.string.detailed_extra_menu_copy) + " " + getSnap().getPhoneNumber());
            editMoreAction(true, 12, getActivity().getResources().getString(R.string.detailed_extra_menu_copy_message));

            editMoreAction(true, 14, getActivity().getResources().getString(R.string.detailed_exta_menu_share_screenshot));
            editMoreAction(hasSmsService(), 17, getString(R.string.detailed_extra_menu_restore_message));
            editMoreAction(true, 16, getActivity().getResources().getString(R.string.detailed_extra_menu_delete));
        }
    }

    /**
     * NewApi is suppressed because setTextIsSelectable is called only after the runtime check for
     * SDK 11 or newer.
     */
    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLocationView = view.findViewById(R.id.rel_detailed_location_container);

        mExtrasContainer = view.findViewById(R.id.detailed_extra_container);
        mExtrasContainer.setVisibility(View.GONE);

        mTitleSwitcher = (TextSwitcher) view
                .findViewById(R.id.txs_detailed_call_sms_song_name);
        // Must run after mTitleSwitcher is assigned, so that the factory exists before bindData
        // sets any text.
        initSwitcherTitle();

        if(Build.VERSION.SDK_INT >= 11)
            ((TextView) view
                .findViewById(R.id.txt_detailed_call_sms_song_content)).setTextIsSelectable(true);
        // Custom fonts are applied only when the font loader has an instance; otherwise the
        // layout's fonts stay.
        if (LoadFonts.getInstance() != null)
            setTypeface(view);

        ((CheckBox) view.findViewById(R.id.chk_detailed_call_sms_song_favorite))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The isPressed check ignores programmatic changes: bindData calls
                        // setChecked(isFavourite()), which also fires this listener, and without
                        // the check every bind would write the stored value back.
                        if (buttonView.isPressed())
                            writeFavourite(isChecked ? 1 : 0);
                    }
                });

    }

    /**
     * Relies on mExtrasContainer already being assigned, which onViewCreated does before calling
     * this.
     */
    private void setTypeface(View container) {
        ((TextView) container
                .findViewById(R.id.txt_detailed_call_sms_song_content))
                .setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra))
                .setTypeface(LoadFonts.getInstance().getRegular());
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private void initSwitcherTitle() {
        if (getActivity() != null) {
            mTitleSwitcher.setOnClickListener(this);
            mTitleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mTitleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            // ViewSwitcher asks the factory for its two child views, so both title TextViews are
            // built with the same colour, size and font.
            mTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

                @SuppressLint("NewApi")
                @Override
                public View makeView() {
                	TextView tv = new TextView(getActivity());
                    tv.setTextColor(getResources().getColor(R.color.FridayBlack));
                    // The size is given in pixels because getDimensionPixelSize has already
                    // converted the dimension resource.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_extra_extra_large));
                    if(Build.VERSION.SDK_INT >= 11)
                        tv.setTextIsSelectable(false);
                    if (LoadFonts.getInstance() != null)
                        tv.setTypeface(LoadFonts.getInstance().getRegular());
                    return tv;
                }
            });
        }
    }

    // Toggles the title between the contact name and the phone number
    private void updateSwitcherTitle(TextSwitcher txs) {
        // The tag decides the next text: null shows the name, the name switches to the number, and
        // the number switches back to the name. If the name equals the number, the text stays the
        // number. A tag matching neither is shown again unchanged.
        if (getSnap() != null) {
            String text = (String) txs.getTag();
            if (text == null)
                text = getSnap().getName();
            else if (text.equals(getSnap().getName()))
                text = getSnap().getPhoneNumber();
            else if (text.equals(getSnap().getPhoneNumber()))
                text = getSnap().getName();
            // The tag is stored before setText so the next call compares against what is now on
            // screen.
            txs.setTag(text);
            txs.setText(text);
        }
    }

    /**
     * The detailed pass reads mLocationView's visibility as the summary pass left it.
     */
    @Override
    public void bindData(boolean detailed) {
        View container = getView();

        SmsSnap snap = getSnap();

        if (detailed) {
            // Visible here only if the summary pass found a location, so getLocation is expected
            // to be usable.
            if (mLocationView.getVisibility() == View.VISIBLE) {
                mLocationView.setOnTouchListener(getLocationTouchListener());

                loadLocationImage(
                        (ImageView) mLocationView
                                .findViewById(R.id.img_detailed_location),
                        (TextView) getView().findViewById(
                                R.id.txt_detailed_location_overlay), null,
                        getLocation().getLatitude(), getLocation()
                                .getLongitude());
            } else
                setLocationTimeText(
                        (TextView) container
                                .findViewById(R.id.txt_detailed_call_sms_song_location),
                        snap);

            
            String extras = getDetailExtraString();
            // When there are no extras, the container stays hidden as onViewCreated left it.
            if(extras != null) {
            	mExtrasContainer.setVisibility(View.VISIBLE);
            	TextView tv = (TextView) mExtrasContainer.findViewById(R.id.tv_detailed_extra);
            	tv.setText(extras);
            }
            
            setTaggedString(getSnap().getTags());
            setTaggedContacts(getSnap().getTaggedContacts());
            
        } else {
            if (isLocationAvailable()) {
                mLocationView.setVisibility(View.VISIBLE);
                ((ImageView) mLocationView
                        .findViewById(R.id.img_detailed_location))
                        .setBackgroundResource(getDefaultBackgroundResId());
                // With a location image shown, the text location line collapses to zero height,
                // and the divider above the image gets a changed RIGHT_OF rule and a default left
                // margin.
                container
                        .findViewById(
                                R.id.txt_detailed_call_sms_song_location)
                        .getLayoutParams().height = 0;

                ((RelativeLayout.LayoutParams) container
                        .findViewById(
                                R.id.view_detailed_call_sms_song_line_above_location_image)
                        .getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, -1);
                ((RelativeLayout.LayoutParams) container
                        .findViewById(
                                R.id.view_detailed_call_sms_song_line_above_location_image)
                        .getLayoutParams()).leftMargin = getActivity()
                        .getResources().getDimensionPixelSize(
                                R.dimen.padding_default);
            } else {
                // Resets the text line to wrap_content, undoing any zero height left from an
                // earlier bind of this view.
                mLocationView.setVisibility(View.GONE);
                container
                        .findViewById(
                                R.id.txt_detailed_call_sms_song_location)
                        .getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // On the first bind the tag is null, so this shows the name.
            updateSwitcherTitle(mTitleSwitcher);
            setBackgroundShadow(container.findViewById(R.id.view_detailed_call_sms_song_underline), getResources().getColor(R.color.snap_underline_sms));

            // Type 1 gets the incoming icon and type 2 the outgoing icon; any other value leaves
            // the icon the layout defines.
            switch (snap.getSmstype()) {
                case 1:
                    ((ImageView) container
                    .findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_incomingsms);
                    break;
                case 2:
                    ((ImageView) container
                            .findViewById(R.id.img_detailed_call_sms_song_icon)).setImageResource(R.drawable.ic_action_outgoingsms);
                    break;
            }

            // An empty message leaves the content view as the layout defines it. Otherwise the
            // text is shown as plain text, and links, numbers and addresses in it are made clickable.
            if (snap.getContent().length() > 0) {
                // getContent must not be null here, since its length is read above.
                container
                        .findViewById(
                                R.id.txt_detailed_call_sms_song_content)
                        .setVisibility(View.VISIBLE);
                ((TextView) container
                        .findViewById(
                                R.id.txt_detailed_call_sms_song_content))
                        .setAutoLinkMask(Linkify.ALL);
                ((TextView) container
                        .findViewById(
                                R.id.txt_detailed_call_sms_song_content))
                        .setText(snap
                                .getContent());
            }
            // Two chained flips 3000 ms apart: at 3 s the name becomes the number, and at 6 s it
            // returns to the name. Each runnable checks the tap flag and that the fragment is not
            // detached or being removed, so a tap or removal cancels the remaining flips without
            // removing the posted runnables.
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!mTitleClickFlag && !isDetached() && !isRemoving()) {
                        updateSwitcherTitle(mTitleSwitcher);
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!mTitleClickFlag && !isDetached()
                                        && !isRemoving())
                                    updateSwitcherTitle(mTitleSwitcher);
                            }
                        }, 3000);
                    }
                }
            }, 3000);
        }

        ((CheckBox) container
                .findViewById(R.id.chk_detailed_call_sms_song_favorite))
                .setChecked(isFavourite());
    }

    @Override
    public SmsSnap getSnap() {
        // The cast assumes the base class holds an SmsSnap; any other snap type throws
        // ClassCastException.
        return (SmsSnap) super.getSnap();
    }

    /**
     * Left empty, so any drawable passed in is ignored for this snap type.
     */
    @Override
    public void setDrawable(Drawable drawable) {

    }

    @Override
    public void onClick(View v) {
        // Handles the action buttons wired in onRefreshAction and the title switcher registered in
        // initSwitcherTitle.
        switch (v.getId()) {
            case R.id.imb_snap_call:
                actionCall(getSnap().getPhoneNumber());
                break;
            case R.id.imb_snap_message:
                actionSendMessage(getSnap().getPhoneNumber());
                break;
            case R.id.imb_snap_mail:
                if (getActivity() != null) {
                    // When the lookup returns null or an empty list, nothing happens.
                    ArrayList<String> mails = AppUtils.getEmailFromPhonenumber(getActivity(), getSnap().getPhoneNumber());
                    if (mails != null && mails.size() != 0)
                        actionSendMail(mails);
                }
                break;
            case R.id.imb_snap_tag:
                mActivity.goToTagActivity();
                break;
            case R.id.imb_extra_menu_pop:
                getMoreDialog().show();
                break;
            case R.id.txs_detailed_call_sms_song_name:
                // The flag is set before flipping so the pending timed flips stop and leave the
                // user's choice on screen.
                mTitleClickFlag = true;
                updateSwitcherTitle((TextSwitcher) v);

        }

    }

    @SuppressWarnings("deprecation")
	@SuppressLint("ServiceCast")
    @Override
    public void onMoreActionClick(int id) {
        // The ids match the numbers passed to editMoreAction.
        switch (id) {
            case 11:
                // Below Honeycomb only the older text ClipboardManager exists, so the branch picks
                // the clipboard class by SDK level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(getSnap().getPhoneNumber());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip gets an empty label; only its text matters.
                    ClipData clip = ClipData.newPlainText("",
                            getSnap().getPhoneNumber());
                    clipboard.setPrimaryClip(clip);
                }
                // The toast shows the phone number followed directly by the "copied" string
                // resource.
                Toast.makeText(
                        getActivity(),
                        getSnap().getPhoneNumber()
                                + getString(R.string._copied_to_clipboard),
                        Toast.LENGTH_LONG).show();
                break;
            case 12:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(getSnap().getContent());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", getSnap()
                            .getContent());
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(),
                        R.string.message_copied_to_clipboard,
                        Toast.LENGTH_LONG).show();
                break;
            case 13:
                // Filters by the snap's id, turned into a string, together with its name.
                actionApplyPeopleFilter(String.valueOf(getSnap().getFridayId()),
                        getSnap().getName());
                break;
            case 14:
                actionShareScreenShot();
                break;
            case 16:
                actionDeleteThisSnap();
                break;
            case 17:
                // Restores the message using the activity as context.
                getSnap().restore(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press shows a short toast naming the pressed button.
        switch (v.getId()) {
        case R.id.imb_snap_call:
            Toast toast_snap_call = Toast.makeText(mActivity, getString(R.string.call), Toast.LENGTH_SHORT);
            toast_snap_call.show();
            break;

        case R.id.imb_snap_mail:
            Toast toast_snap_mail = Toast.makeText(mActivity, getString(R.string.mail), Toast.LENGTH_SHORT);
            toast_snap_mail.show();
        case R.id.imb_snap_message:
            Toast toast_snap_message = Toast.makeText(mActivity, getString(R.string.message), Toast.LENGTH_SHORT);
            toast_snap_message.show();
            break;

        case R.id.imb_snap_tag:
            Toast toast_snap_tag = Toast.makeText(mActivity, getString(R.string.tag), Toast.LENGTH_SHORT);
            toast_snap_tag.show();
            break;
            
        // The overflow button shows no toast, but its long press is still consumed by the return
        // below.
        case R.id.imb_extra_menu_pop:
            break;
        }
        // Returning true for every id consumes the long press, so no click follows when the finger
        // is released.
        return true;
    }
}
