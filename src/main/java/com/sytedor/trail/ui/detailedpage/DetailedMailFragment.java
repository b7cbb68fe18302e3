/*
 * Shows one mail snap on a detail page, either as a short head (subject, location and time text,
 * direction icon, sender) or in full, with recipients, tags and the body loaded into a web view
 * from a local HTML file. bindData fills the views for the chosen mode, and onRefreshAction sets
 * up the action bar buttons, whose taps reach onClick and whose long-presses reach onLongClick.
 * Scrolling the web view or tapping the content switches between a full-screen reading mode and
 * the normal layout, and mFlag records which one is active. Extra-menu entries are handled by
 * numeric id in onMoreActionClick.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.customviews.CustomWebView;
import com.sytedor.fridaybase.snaps.MailDetailedSnap;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.EmailRecipients;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the view of DetailedMail data
 */
public class DetailedMailFragment extends DetailedFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * True while full reading mode is active: showFullAnimation sets it and showPartialAnimation
     * clears it, and onClick on the content area reads it to pick which of the two to run.
     */
    boolean mFlag = false;
    /**
     * Assigned in onViewCreated, so bindData and the refresh callback depend on onViewCreated
     * having run first.
     */
    CustomWebView mCustomWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; all view lookups and
        // listener setup happen later in onViewCreated.
        View view = inflater.inflate(R.layout.frame_detailed_mail, container, false);
        return view;
    }

    @Override
    public boolean onCreateAction(LinearLayout v) {
        createPopUpMenu();
        return true;
    }

    @Override
    public void onRefreshAction(LinearLayout v) {
        // Nothing is set up while the fragment is detached or has no snap, because every step
        // below dereferences both the activity and the snap.
        if (getActivity() != null && getSnap() != null) {
            v.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
            v.findViewById(R.id.imb_snap_mail).setVisibility(View.VISIBLE);
            // The test below relies on && binding tighter than ||: incoming mail (type 1) looks up
            // a phone number for the sender's address, and outgoing mail (type 2) looks up only
            // the first recipient; the size check keeps get(0) off an empty list.
            boolean numberavailable = false;
            // type 1 is incoming mail, type 2 is outgoing mail
            if (getSnap().getMailType() == 1 && AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getSenderMailId()) != null || getSnap().getMailType() == 2 && getSnap().getRecipientIds().size() > 0 && AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getRecipientIds().get(0).mEmailAddress) != null) {
                numberavailable = true;
            }
            // The call button appears only when a number was found, and the message button
            // additionally needs hasSmsService().
            v.findViewById(R.id.imb_snap_call).setVisibility((numberavailable) ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.imb_snap_message).setVisibility((numberavailable && hasSmsService()) ? View.VISIBLE : View.GONE);
            // Tagging is offered only in detailed mode and never in read-only mode.
            v.findViewById(R.id.imb_snap_tag).setVisibility((isReadOnlyMode() || ! isDetailed())?View.GONE:View.VISIBLE);
            // All five buttons send taps to this fragment's onClick. Because this runs on every
            // refresh, each call replaces the previously set listener instead of adding another.
            v.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
            v.findViewById(R.id.imb_snap_call).setOnClickListener(this);
            v.findViewById(R.id.imb_snap_message).setOnClickListener(this);
            v.findViewById(R.id.imb_snap_mail).setOnClickListener(this);
            v.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);

            // onLongClick has no case for the extra-menu button, so a long-press on it is consumed
            // without showing a toast.
            v.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
            v.findViewById(R.id.imb_snap_call).setOnLongClickListener(this);
            v.findViewById(R.id.imb_snap_message).setOnLongClickListener(this);
            v.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);
            v.findViewById(R.id.imb_snap_mail).setOnLongClickListener(this);

            if (getSnap().getMailType() == 1) {
                String mName = (getSnap().getSenderName() != null && getSnap().getSenderName() != "") ? getSnap().getSenderName() : getSnap().getSenderMailId();
            } else {
                if (getSnap().getRecipientIds() != null && getSnap().getRecipientIds().size() > 0) {
                    String mName = (getSnap().getRecipientIds().get(0).mName != null && getSnap().getRecipientIds().get(0).mName != "") ? getSnap().getRecipientIds().get(0).mName : getSnap().getRecipientIds().get(0).mEmailAddress;
                }
            }
            // Registers extra-menu entries 14 (share screenshot) and 16 (delete) with their
            // labels; onMoreActionClick dispatches on these same ids.
            editMoreAction(true, 14, getActivity().getResources().getString(R.string.detailed_exta_menu_share_screenshot));
            editMoreAction(true, 16, getActivity().getResources().getString(R.string.detailed_extra_menu_delete));

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            mCustomWebView = ((CustomWebView) view.findViewById(R.id.webview_detailed_mail));
            // setTypeface dereferences the LoadFonts singleton without checking it, so it is
            // called only when an instance exists.
            if (LoadFonts.getInstance() != null) {
                setTypeface();
            }
            setBackgroundShadow(view.findViewById(R.id.view_detailed_mail_underline), getResources().getColor(R.color.snap_underline_mail));
            CheckBox favCheckBox = ((CheckBox) view.findViewById(R.id.chk_detailed_mail_favorite));
            // Calling setChecked from bindData also fires this listener, but the button is not
            // pressed then, so only a user tap writes the favourite state.
            favCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean checked) {
                    if (buttonView.isPressed()) {
                        writeFavourite(checked ? 1 : 0);// 1->true 0->false
                    }
                }
            });
        }
    }

    /**
     * Gives the name, subject, recipient and location texts their regular, light, bold and regular
     * fonts; it reads getView(), so it must run after the view exists.
     */
    private void setTypeface() {
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_name)).setTypeface(LoadFonts.getInstance().getRegular());
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_subject)).setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_recipient)).setTypeface(LoadFonts.getInstance().getBold());
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_location)).setTypeface(LoadFonts.getInstance().getRegular());
    }

    /**
     * Binds the Data with the corresponding Views
     * The boolean value specifies whether it has to display full Mail or just the SnapHead
     *
     * @param isDetailed the boolean argument
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void bindData(boolean isDetailed) {
        final View container = getView();
        // The favourite checkbox is synced from isFavourite() at the end of both the detailed and
        // the head-only paths.
        MailDetailedSnap mailSnap = getSnap();
        if (isDetailed) {
            // show the complete mail
            if (mailSnap.getMailType() == 2) {
                // Addresses are copied in recipient order, so a dialog item index equals the index
                // into getRecipientIds(), which the dialog's click handler depends on.
                String[] getRecipients = new String[mailSnap.getRecipientIds().size()];
                for (int i = 0; i < mailSnap.getRecipientIds().size(); i++) {
                    getRecipients[i] = mailSnap.getRecipientIds().get(i).mEmailAddress;
                }
                if (getRecipients != null && getRecipients.length > 1) {
                    //If more than one recipient is there, show the second one in the recipient field and all of them on a dialog
                    ((container.findViewById(R.id.txt_detailed_mail_recipient))).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((TextView) container.findViewById(R.id.txt_detailed_mail_recipient)).setText(getRecipients[1]);

                    // Each tap builds a new multi-choice dialog that lists every recipient
                    // address. Checking or unchecking an item applies a people filter for that
                    // recipient, keyed by its mFridayId and labelled with its name, or with its
                    // address when the name is null or empty. For example, with three recipients,
                    // tapping the third item gives which = 2 and filters on recipient index 2.
                    container.findViewById(R.id.txt_detailed_mail_recipient).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.recipients))
                                    .setMultiChoiceItems(getRecipients, null, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            String name = ((mailSnap.getRecipientIds().get(which).mName != null) && !mailSnap.getRecipientIds().get(which).mName.isEmpty()) ? mailSnap.getRecipientIds().get(which).mName : mailSnap.getRecipientIds().get(which).mEmailAddress;
                                            actionApplyPeopleFilter(Long.toString(mailSnap.getRecipientIds().get(which).mFridayId), name);
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        }
                    });

                    // show the first recipient as the name
                    ((TextView) container.findViewById(R.id.txt_detailed_mail_name)).setText(mailSnap.getRecipientIds().get(0).mEmailAddress);

                    //if only one recipient is there
                } else if (getRecipients != null && getRecipients.length > 0) {
                    ((container.findViewById(R.id.lin_detailed_mail_recipents))).getLayoutParams().height = 0;
                    // show the recipient as the name
                    ((TextView) container.findViewById(R.id.txt_detailed_mail_name)).setText(mailSnap.getRecipientIds().get(0).mEmailAddress);
                }
            }
            // The body area is shown only when full content exists. The page loaded is the file
            // mailtemp.html in the app's files directory, not the getFullContent() string itself.
            if (mailSnap.getFullContent() != null) {
                mCustomWebView.setVisibility(View.VISIBLE);
                // Tapping the content toggles reading mode through the rel_detailed_mail_content
                // case in onClick.
                container.findViewById(R.id.rel_detailed_mail_content).setOnClickListener(this);
                // A callback value of 1 enters full reading mode and 0 returns to the normal
                // layout; any other value is ignored.
                mCustomWebView.setOnRefreshListener(new CustomWebView.OnRefreshListener() {
                    @Override
                    public void onRefresh(int i) {
                        if (i == 1) {
                            showFullAnimation();
                        } else if (i == 0) {
                            showPartialAnimation();
                        }
                    }
                });
                // setDisplayZoomControls is called only on API level 11 (HONEYCOMB) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mCustomWebView.getSettings().setDisplayZoomControls(false);
                }
                mCustomWebView.loadUrl("file:///" + getActivity().getFilesDir() + File.separator + "mailtemp.html");
            }
            // Tags and tagged contacts are bound only in detailed mode.
            setTaggedString(getSnap().getTags());
            setTaggedContacts(getSnap().getTaggedContacts());
        } else {
            // Head-only mode sets the subject, the location and time text, and the direction icon.
            // For incoming mail (type 1) it also shows the sender name and collapses the
            // recipients row to zero height.
            if (mailSnap.getSubject() != null)
                ((TextView) container.findViewById(R.id.txt_detailed_mail_subject)).setText(mailSnap.getSubject());

            // The location row is collapsed by setting its height to 0 rather than by visibility.
            // It therefore stays VISIBLE, which is the state showFullAnimation checks before
            // hiding it.
            if (isLocationAvailable()) {
                ((container.findViewById(R.id.txt_detailed_mail_location))).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLocationTimeText((TextView) container.findViewById(R.id.txt_detailed_mail_location), mailSnap);
            } else {
                ((container.findViewById(R.id.txt_detailed_mail_location))).getLayoutParams().height = 0;
            }
            //set the left side image
            if (mailSnap.getMailType() == 1) {
                ((ImageView) container.findViewById(R.id.img_detailed_mail_icon)).setImageResource(R.drawable.ic_action_incomingmail);
                ((TextView) container.findViewById(R.id.txt_detailed_mail_name)).setText(mailSnap.getSenderName());
                ((container.findViewById(R.id.lin_detailed_mail_recipents))).getLayoutParams().height = 0;

            } else {
                ((ImageView) container.findViewById(R.id.img_detailed_mail_icon)).setImageResource(R.drawable.ic_action_outgoingmail);
            }
        }
        ((CheckBox) container.findViewById(R.id.chk_detailed_mail_favorite)).setChecked(isFavourite());
    }

    /**
     * Enters full reading mode by hiding the actions, the head bar, the location line, tags and
     * recipients, and it single-lines the name and subject. It runs only while the location text
     * is VISIBLE, so repeated callbacks with value 1 do nothing once the mode is on.
     */
    private void showFullAnimation() {
        if (getActivity() != null && getView().findViewById(R.id.txt_detailed_mail_location).getVisibility() == View.VISIBLE) {
            setupTextViews(true);
            hideActions();
            mActivity.hideHeadBar(false);
            getView().findViewById(R.id.txt_detailed_mail_location).setVisibility(View.GONE);
            getView().findViewById(R.id.view_detailed_mail_line_above_locationText).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_detailed_mail_tags).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_detailed_mail_recipents).setVisibility(View.GONE);
            mFlag = true;
        }
    }

    /**
     * Mirror of showFullAnimation, and it runs only while the location text is GONE. Example: a
     * tap with mFlag false calls showFullAnimation, which hides the location and sets mFlag true;
     * the next tap calls this method, which finds it GONE, restores every hidden view and clears
     * mFlag.
     */
    private void showPartialAnimation() {
        if (getActivity() != null && getView().findViewById(R.id.txt_detailed_mail_location).getVisibility() == View.GONE) {
            setupTextViews(false);
            getView().findViewById(R.id.txt_detailed_mail_location).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_detailed_mail_line_above_locationText).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_detailed_mail_tags).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_detailed_mail_recipents).setVisibility(View.VISIBLE);
            showActions();
            mActivity.showHeadbar(false);
            mFlag = false;
        }
    }

    @Override
    public MailDetailedSnap getSnap() {
        // Narrows the base class's snap to MailDetailedSnap, so a snap of any other type makes
        // this cast throw ClassCastException.
        return (MailDetailedSnap) super.getSnap();
    }

    /**
     * With true, the name and subject become single-line. With false, single-line is turned off
     * and both are capped at two lines. The method returns early when the fragment is not visible
     * or has no view.
     */
    protected void setupTextViews(boolean hideText) {
        if (!isVisible() || getView() == null) return;
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_name)).setSingleLine(hideText);
        ((TextView) getView().findViewById(R.id.txt_detailed_mail_subject)).setSingleLine(hideText);
        if (!hideText) {
            ((TextView) getView().findViewById(R.id.txt_detailed_mail_name)).setMaxLines(2);
            ((TextView) getView().findViewById(R.id.txt_detailed_mail_subject)).setMaxLines(2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Incoming mail uses the sender's number when the lookup finds one; in every other
            // case it falls back to the first recipient's address. Only the first number in the
            // returned list is dialled.
            case R.id.imb_snap_call:
                ArrayList<String> phoneNumber = new ArrayList<>(2);
                if (getActivity() != null && getSnap().getMailType() == 1 && AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getSenderMailId()) != null)
                    phoneNumber = AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getSenderMailId());
                else if (getActivity() != null)
                    phoneNumber = AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getRecipientIds().get(0).mEmailAddress);
                if (phoneNumber != null)
                    actionCall(phoneNumber.get(0));
                break;

            // Unlike the call case, incoming mail always uses the sender, with no fallback to a
            // recipient, and only the first number found is used.
            case R.id.imb_snap_message:
                ArrayList<String> number = new ArrayList<>(2);
                if (getActivity() != null && getSnap().getMailType() == 1)
                    number = AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getSenderMailId());
                else if (getActivity() != null)
                    number = AppUtils.getPhonenumberFromMail(getActivity(), getSnap().getRecipientIds().get(0).mEmailAddress);
                if (number != null)
                    actionSendMessage(number.get(0));
                break;

            // Incoming mail is answered to the sender alone; otherwise every recipient address is
            // collected, in order, for the new mail.
            case R.id.imb_snap_mail:
                ArrayList<String> mailIds = new ArrayList<>(2);
                if (getActivity() != null && getSnap().getMailType() == 1) {
                    mailIds.add(getSnap().getSenderMailId());
                } else {
                    for (int i = 0; i < getSnap().getRecipientIds().size(); i++) {
                        mailIds.add(getSnap().getRecipientIds().get(i).mEmailAddress);
                    }
                }
                actionSendMail(mailIds);
                break;

            case R.id.imb_snap_tag:
                mActivity.goToTagActivity();
                break;

            case R.id.imb_extra_menu_pop:
                getMoreDialog().show();
                break;

            // mFlag decides the direction: in full reading mode a tap restores the normal layout,
            // and otherwise it enters full mode.
            case R.id.rel_detailed_mail_content:
                if (mFlag)
                    showPartialAnimation();
                else
                    showFullAnimation();
                break;
        }
    }

    /**
     * Ignores the given drawable.
     */
    @Override
    public void setDrawable(Drawable mDrawable) {
    }

    @Override
    public void onMoreActionClick(int id) {
        // Id 13 filters by person: the sender for incoming mail, otherwise only the first
        // recipient, labelled with the name or, when that is null or empty, the address. Ids 14
        // and 16 share a screenshot or delete this snap.
        switch (id) {
            case 13:
                String name = "";
                if (getSnap().getMailType() == 1) {
                    name = (getSnap().getSenderName() != null && !getSnap().getSenderName().isEmpty()) ? getSnap().getSenderName() : getSnap().getSenderMailId();
                    actionApplyPeopleFilter(Long.toString(getSnap().getSenderFridayId()), name);
                } else {
                    if (getSnap().getRecipientIds() != null && getSnap().getRecipientIds().size() > 0) {
                        //Filter mail with First ID
                        name = (getSnap().getRecipientIds().get(0).mName != null && !getSnap().getRecipientIds().get(0).mName.isEmpty()) ? getSnap().getRecipientIds().get(0).mName : getSnap().getRecipientIds().get(0).mEmailAddress;
                        actionApplyPeopleFilter(Long.toString(getSnap().getRecipientIds().get(0).mFridayId), name);
                    }

                }
                break;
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
        // Shows a short toast naming the action of the pressed button. It returns true in every
        // case, so the long-press is always consumed and never also counts as a click.
        Toast toast;
        switch (v.getId()) {
            case R.id.imb_snap_call:
                toast = Toast.makeText(mActivity, getString(R.string.call), Toast.LENGTH_SHORT);
                toast.show();
                break;
            case R.id.imb_snap_message:
                toast = Toast.makeText(mActivity, getString(R.string.message), Toast.LENGTH_SHORT);
                toast.show();
                break;
            case R.id.imb_snap_mail:
                toast = Toast.makeText(mActivity, getString(R.string.mail), Toast.LENGTH_SHORT);
                toast.show();
                break;
            case R.id.imb_snap_tag:
                toast = Toast.makeText(mActivity, getString(R.string.tag), Toast.LENGTH_SHORT);
                toast.show();
                break;
        }
        return true;
    }
}
