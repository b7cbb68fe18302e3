/*
 * Binds timeline rows for call, SMS, song, mail, social, note and image snaps, and for grouped
 * snaps shown in horizontal pagers, into cached view holders on top of TimelineAdapterBase.
 * findAndCacheViews sets up each newly inflated layout's views and listeners once, and the bind
 * overrides then fill those holders from a snap or group, dispatching on type codes to the private
 * set helpers. Group pagers share mPositionCache, keyed by each group's Integer tag:
 * mPagerSelectedListener writes the scrolled page, and the group setters read it back on rebind.
 * mSwipeActionMemory records group signatures already bound so that a pager's first-run flag is
 * set only once, until any pager reaches a page other than 0.
 */
package com.sytedor.trail.ui.assist;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytedor.customviews.CustomViewPager;
import com.sytedor.fridaybase.snaps.CallSnap;
import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.MailSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.SmsSnap;
import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.snaps.ThirdPartySnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.snaps.WrapperGroup;
import com.sytedor.trail.R;
import com.sytedor.trail.bases.TrailLocation;
import com.sytedor.trail.bases.ViewHolder;
import com.sytedor.trail.ui.TrailActivity;
import com.sytedor.trail.utils.TextGenUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelineAdapter extends TimelineAdapterBase {

    /**
     * Share of the usable screen length, in percent, that the constructor gives to image heights.
     */
    public static final int IMAGE_SCREEN_PERCENTAGE = 45;

    ColorMatrixColorFilter mColorFilter;
    final int DURATION = 500;
    /**
     * The 100 is only a starting value; the constructor always replaces it with a size computed
     * from the screen.
     */
    int mImageHieght = 100;
    LayoutInflater mInflater;
    /**
     * Placeholder backgrounds that getBgResourceId cycles through by snap tag.
     */
    int[] mResId = new int[]{R.drawable.def_blueback, R.drawable.def_greenback, R.drawable.def_greyback, R.drawable.def_redback};
    /**
     * Optional receiver for the snap shown after a page change; it may stay null, and
     * onPageChanged checks for that.
     */
    SelectedListener mSelectedListener;


    /**
     * Maps a group's Integer tag to the last page its pager scrolled to, so a recycled row opens
     * on that page again.
     */
    SparseIntArray mPositionCache;
    /**
     * Null disables first-run tracking; the constructor creates the list only while the stored
     * preference flag is true.
     */
    ArrayList<String> mSwipeActionMemory = null;
    /**
     * Formats snap times as hour, minutes and AM/PM, for example 3:05 PM, in the default locale.
     */
    SimpleDateFormat mTimeLineTimeFormat = new SimpleDateFormat("h:mm a");

    /**
     * Maps snap type codes to underline colors: 0 call, 1 SMS, 2 music, 3 activity, 4 image, 5
     * social, 6 mail. Any other code returns -1, which is not a valid resource id.
     */
    public static final int getColorResId(final int snapType) {
        int color_id = -1;
        switch(snapType){
            case 0:
                color_id=R.color.snap_underline_call;
                break;
            case 1:
                color_id=R.color.snap_underline_sms;
                break;
            case 2:
                color_id=R.color.snap_underline_music;
                break;
            case 3:
                color_id=R.color.snap_underline_activity;
                break;
            case 4:
                color_id=R.color.snap_underline_image;
                break;
            case 5:
                color_id=R.color.snap_underline_social;
                break;
            case 6:
                color_id=R.color.snap_underline_mail;
                break;
		}

        return color_id;
    }

    public TimelineAdapter(Context context, ArrayList<TrailLocation> mapData) {
        super(context, mapData);
        // Takes the longer screen side, so the height is the same in either orientation, subtracts
        // the head bar, and applies the percentage with integer division. For example, on 1920 by
        // 1080 with a 168 px head bar: (1920 - 168) * 45 / 100 = 788 px.
        mImageHieght = (Math.max(mContext.getResources().getDisplayMetrics().heightPixels, mContext.getResources().getDisplayMetrics().widthPixels) - mContext.getResources().getDimensionPixelSize(R.dimen.headbar_height)) * IMAGE_SCREEN_PERCENTAGE / 100;
        mInflater = LayoutInflater.from(mContext);
        mPositionCache = new SparseIntArray();

        // The flag defaults to true when it was never stored. It becomes false once a pager is
        // swiped past its first page, after which no swipe memory is created.
        if (mPrefUtil.getBoolean("tndsa", true) == true) {
            mSwipeActionMemory = new ArrayList<String>();
        }
    }

    @Override
    public void destroy() {
        // Cached positions are dropped before the base teardown runs.
        mPositionCache.clear();
        super.destroy();
    }

    public void setSelectedlistener(SelectedListener listener) {
        this.mSelectedListener = listener;
    }

    /**
     * Shared by every group pager. It turns swiping of the activity's mActionsContentView on or
     * off so that horizontal drags inside a pager and the container's own swipe do not fight each
     * other. It casts mContext to TrailActivity, so the adapter must be built with that activity.
     */
    private View.OnTouchListener mImagePagerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // On touch down, swiping is disabled while the content is shown and enabled otherwise.
            // On move, it is disabled past page 0 while the content is shown, and enabled on page
            // 0 when the pager reports its parent scrollable. On up or cancel it is always
            // re-enabled.
            if (((TrailActivity) mContext).mActionsContentView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (((TrailActivity) mContext).mActionsContentView.isContentShown() == true) {
                    ((TrailActivity) mContext).mActionsContentView.setSwipingEnabled(false);
                } else {
                    ((TrailActivity) mContext).mActionsContentView.setSwipingEnabled(true);
                }

            } else if (((TrailActivity) mContext).mActionsContentView != null && event.getAction() == MotionEvent.ACTION_MOVE && ((CustomViewPager) v).getSelectedItemPosition() > 0 && ((TrailActivity) mContext).mActionsContentView.isContentShown()) {
                ((TrailActivity) mContext).mActionsContentView.setSwipingEnabled(false);
            } else if (((TrailActivity) mContext).mActionsContentView != null && event.getAction() == MotionEvent.ACTION_MOVE && ((CustomViewPager) v).isParentScrollable() && ((CustomViewPager) v).getSelectedItemPosition() == 0) {
                ((TrailActivity) mContext).mActionsContentView.setSwipingEnabled(true);
            } else if (((TrailActivity) mContext).mActionsContentView != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                ((TrailActivity) mContext).mActionsContentView.setSwipingEnabled(true);
            }
            // Returning false leaves the event to the pager itself, so paging still works.
            return false;
        }
    };

    /**
     * Runs once for each newly inflated row. It builds the holder for the layout id and attaches
     * listeners and sizes that do not depend on the data, leaving the bind methods to fill in only
     * content.
     */
    @Override
    public ViewHolder findAndCacheViews(View newView, int layout_id) {
        ViewHolder viewHolder;

        switch (layout_id) {
            // The pager starts with an adapter holding no data, which setBasicViewGroup fills in.
            // The count view is tagged with its pager so that its click handler can reach it.
            case R.layout.adapter_timewarp_group:
                viewHolder = TimelineItemGroupViews.fromView(newView);
                ((TimelineItemGroupViews) viewHolder).mImagePager.setPagerPadding(mContext.getResources().getDimensionPixelSize(R.dimen.padding_timeline_left_right));
                ((TimelineItemGroupViews) viewHolder).mImagePager.setAdapter(new GroupPagerAdapter(mContext, null, this));
                ((TimelineItemGroupViews) viewHolder).mImagePager.setOnTouchListener(mImagePagerTouchListener);
                ((TimelineItemGroupViews) viewHolder).mImagePager.setImagPagerListener(mPagerSelectedListener);
                ((TimelineItemGroupViews) viewHolder).mImagePager.setOnItemClickListener(getDetailedItemClick());
                ((TimelineItemGroupViews) viewHolder).mGroupCount.setTag(((TimelineItemGroupViews) viewHolder).mImagePager);
                ((TimelineItemGroupViews) viewHolder).mGroupCount.setOnClickListener(getGroupCountClick());
                break;

            case R.layout.adapter_timewarp_image_group:
                viewHolder = TimelineitemImageGroupViews.fromView(newView);

                // The cast assumes the pager sits in a RelativeLayout. Side margins are removed so
                // the images span the full width, and the height is set to mImageHieght.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TimelineitemImageGroupViews) viewHolder).mImagePager.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.height = mImageHieght;
                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setLayoutParams(layoutParams);

                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setImageMode(true);
                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setAdapter(new ImagePagerAdapter(mContext, null, this));
                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setOnTouchListener(mImagePagerTouchListener);
                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setOnItemClickListener(getDetailedItemClick());
                ((TimelineitemImageGroupViews) viewHolder).mImagePager.setImagPagerListener(mPagerSelectedListener);
                break;

            // This layout serves all five basic snap kinds: call, SMS, song, mail and social, as
            // dispatched in bindBasicSingleView.
            case R.layout.adapter_timewarp_call_child:
                viewHolder = TimelineItemCallTypeViews.fromView(newView);
                ((TimelineItemCallTypeViews) viewHolder).mPrimaryAction.setOnClickListener(getDetailedClick());
                break;

            case R.layout.adapter_timewarp_note_child:
                viewHolder = TimelineItemNoteViews.fromView(newView);
                ((TimelineItemNoteViews) viewHolder).mPrimaryAction.setOnClickListener(getDetailedClick());
                break;

            case R.layout.adapter_timewarp_image_child:
                viewHolder = TimelineitemImageViews.fromView(newView);
                RelativeLayout.LayoutParams singleLayoutParams = (RelativeLayout.LayoutParams) ((TimelineitemImageViews) viewHolder).mSingleImage.getLayoutParams();
                singleLayoutParams.height = mImageHieght;
                ((TimelineitemImageViews) viewHolder).mSingleImage.setLayoutParams(singleLayoutParams);
                ((TimelineitemImageViews) viewHolder).mPrimaryAction.setOnClickListener(getDetailedClick());
                break;

            default:
                // Any layout id not listed above is rejected, so each new row layout must be added
                // here.
                throw new IllegalStateException("findandcacheviews ");

        }
        return viewHolder;
    }

    /**
     * Reads the group's first snap, so the group must not be empty.
     */
    @Override
    public void bindBasicGroupView(TimelineItemGroupViews holder, View parentView, WrapperGroup group) {
        if (mSwipeActionMemory != null) {
            // The first bind of a given signature marks the pager as a first run and records the
            // signature. Later binds of the same group, including after the row scrolls away and
            // back, clear the flag.
            if (mSwipeActionMemory.contains(group.getList().get(0).getSignature())) {
                holder.mImagePager.setFirstRun(false);
            } else {
                holder.mImagePager.setFirstRun(true);
                mSwipeActionMemory.add(group.getList().get(0).getSignature());
            }
        }
        setBasicViewGroup(holder, group, parentView);
    }

    /**
     * Uses the same first-run bookkeeping as bindBasicGroupView, keyed by the first image's
     * signature.
     */
    @Override
    public void bindImageGroupView(TimelineitemImageGroupViews holder, View parentView, WrapperGroup imageGroup) {
        if (mSwipeActionMemory != null) {
            if (mSwipeActionMemory.contains(imageGroup.getList().get(0).getSignature())) {
                holder.mImagePager.setFirstRun(false);
            } else {
                holder.mImagePager.setFirstRun(true);
                mSwipeActionMemory.add(imageGroup.getList().get(0).getSignature());
            }
        }
        setImageViewGroup(holder, imageGroup, parentView);
    }

    @Override
    public void bindBasicSingleView(TimelineItemCallTypeViews holder, View parentView, WrapperBase wrapperBase) {
        // The tag lets the shared detailed-click handler find which snap was tapped.
        holder.mPrimaryAction.setTag(wrapperBase.getTag());
        // Child type codes match getColorResId: 2 song, 0 call, 1 SMS, 6 mail, 5 social. Each cast
        // assumes the snap class matches its code; any other code throws.
        switch (wrapperBase.getChildType()) {
            case 2:
                setSongViewChild(holder, (SongSnap) wrapperBase);
                break;
            case 0:
                setCallViewChild(holder, (CallSnap) wrapperBase);
                break;
            case 1:
                setSmsViewChild(holder, (SmsSnap) wrapperBase);
                break;
            case 6:
                setMailViewChild(holder, (MailSnap) wrapperBase);
                break;
            case 5:
                setThirdPartyViewChild(holder, (ThirdPartySnap) wrapperBase);
                break;
            default:
                throw new IllegalStateException("layout doesnot match snap");
        }
    }

    @Override
    public void bindImageSingleView(TimelineitemImageViews holder, View parentView, ImageSnap imageSnap) {
        holder.mPrimaryAction.setTag(imageSnap.getTag());
        setImageViewChild(holder, imageSnap);
    }

    @Override
    public void bindNoteView(TimelineItemNoteViews holder, View parentView, NoteSnap noteSnap) {
        holder.mPrimaryAction.setTag(noteSnap.getTag());
        setNoteViewChild(holder, noteSnap);
    }

    /**
     * The group's tag must be an Integer, because it is unboxed as the position-cache key. The
     * pager carries the same tag so the scroll listener writes back under that key. Groups never
     * scrolled start on page 0.
     */
    private void setBasicViewGroup(TimelineItemGroupViews groupHolder, WrapperGroup group, View parentView) {
        groupHolder.mGroupCount.setText(TextGenUtil.getDisplayCount(group.getChildCount()));
        ((GroupPagerAdapter) (groupHolder.mImagePager.getAdapter())).changeDataSet(group.getList());
        Object pcache = group.getTag();
        groupHolder.mImagePager.setTag(pcache);
        int memory = mPositionCache.get((Integer) pcache, 0);
        groupHolder.mImagePager.setSelection(memory);
    }

    private void setImageViewGroup(TimelineitemImageGroupViews imageHolder, WrapperGroup imageGroup, View parentView) {
        // Copies children up to getChildCount, casting each one to ImageSnap, so an image group
        // may hold only image snaps.
        ArrayList<ImageSnap> mSnaps = new ArrayList<ImageSnap>();

        for (int i = 0; i < imageGroup.getChildCount(); i++) {
            mSnaps.add((ImageSnap) imageGroup.getList().get(i));
        }

        ((ImagePagerAdapter) (imageHolder.mImagePager.getAdapter())).changeDataSet(mSnaps);
        Object pcache = imageGroup.getTag();
        imageHolder.mImagePager.setTag(pcache);
        int memory = mPositionCache.get((Integer) pcache, 0);
        imageHolder.mImagePager.setSelection(memory);
    }

    /**
     * Builds the secondary line from the duration in seconds, skipping zero parts. For example,
     * 3725 gives 3725 / 3600 = 1 hrs, (3725 % 3600) / 60 = 2 mins and 3725 % 60 = 5 secs, which
     * makes "1 hrs 2 mins 5 secs". A duration of 0 falls back to the call direction label.
     */
    private void setCallViewChild(TimelineItemCallTypeViews callHolder, CallSnap callSnap) {
        callHolder.mContactNameTxt.setText(callSnap.getName());

        StringBuilder durationStr = new StringBuilder();
        if (0 != (callSnap.getDuration() / 3600)) {
            // The %2d format pads single digits with a leading space, which trim removes.
            durationStr.append(String.format("%2d hrs", callSnap.getDuration() / 3600).trim());
            durationStr.append(" ");
        }
        if (0 != (callSnap.getDuration() % 3600) / 60) {
            durationStr.append(String.format("%2d mins", (callSnap.getDuration() % 3600) / 60).trim());
            durationStr.append(" ");
        }
        if (0 != (callSnap.getDuration() % 60)) {
            durationStr.append(String.format("%2d secs", callSnap.getDuration() % 60).trim());
        }

        // When there is no duration, type 1 shows incoming, type 2 outgoing, and any other value
        // missed.
        if (durationStr.toString().trim().equals("")) {
            StringBuilder snapInfo = new StringBuilder();
            if ((callSnap.getCalltype()) == 1) {
                snapInfo.append(" ");
                snapInfo.append(mContext.getResources().getString(R.string.incoming));
            } else if ((callSnap.getCalltype()) == 2) {
                snapInfo.append(" ");
                snapInfo.append(mContext.getResources().getString(R.string.outgoing));
            } else {
                snapInfo.append(" ");
                snapInfo.append(mContext.getResources().getString(R.string.missed));
            }

            callHolder.mSnapTypeTxt.setText(snapInfo.toString().trim());
        } else {
            String s = durationStr.toString().trim();
            callHolder.mSnapTypeTxt.setText("" + s);
        }

        // The icon follows the same type codes whether or not a duration was shown.
        if (callSnap.getCalltype() == 1) {
            callHolder.mSnapImage.setImageResource(R.drawable.ic_action_incomingcall);
        } else if (callSnap.getCalltype() == 2) {
            callHolder.mSnapImage.setImageResource(R.drawable.ic_action_outgoingcall);
        } else {
            callHolder.mSnapImage.setImageResource(R.drawable.ic_action_missedcall);
        }

        callHolder.mSnapTimeLocTxt.setText(getLocationTimeString(callSnap));
        callHolder.setBackgroundShadow(mContext.getResources().getColor(R.color.snap_underline_call));
    }

    /**
     * SMS type 1 gets the incoming icon and every other value the outgoing one.
     */
    private void setSmsViewChild(TimelineItemCallTypeViews smsHolder, SmsSnap smsSnap) {
        smsHolder.mContactNameTxt.setText(smsSnap.getName());
        if ((smsSnap.getSmstype()) == 1) {
            smsHolder.mSnapImage.setImageResource(R.drawable.ic_action_incomingsms);
        } else {
            smsHolder.mSnapImage.setImageResource(R.drawable.ic_action_outgoingsms);
        }
        // An empty message body leaves the secondary text's content and visibility as they already
        // were on this holder.
        if (smsSnap.getContent().length() > 0) {
            smsHolder.mSnapTypeTxt.setVisibility(View.VISIBLE);
            smsHolder.mSnapTypeTxt.setText(smsSnap.getContent());
        }
        smsHolder.mSnapTimeLocTxt.setText(getLocationTimeString(smsSnap));
        smsHolder.setBackgroundShadow(mContext.getResources().getColor(R.color.snap_underline_sms));
    }

    private void setMailViewChild(TimelineItemCallTypeViews mailHolder, MailSnap mailSnap) {
        mailHolder.mContactNameTxt.setText((mailSnap).getSenderName());
        if (mailSnap.getMailType() == 1) {
            mailHolder.mSnapImage.setImageResource(R.drawable.ic_action_incomingmail);
        } else {
            mailHolder.mSnapImage.setImageResource(R.drawable.ic_action_outgoingmail);
        }
        StringBuilder builder = new StringBuilder();

        // Extra recipients are shown ahead of the subject as a small heading. For example, 4
        // recipients produce "& 3 more", and a single recipient adds nothing.
        if (mailSnap.getRecipientsCount() - 1 > 0) {
            builder.append("<h6> &amp; ");
            builder.append((mailSnap).getRecipientsCount() - 1);
            builder.append(" more </h6>");
        }

        mailHolder.mSnapTypeTxt.setVisibility(View.VISIBLE);
        // The heading fragment and the subject are parsed together as HTML, so markup inside the
        // subject is rendered too.
        mailHolder.mSnapTypeTxt.setText(Html.fromHtml((builder.toString()) + (mailSnap).getSubject()));
        mailHolder.mSnapTimeLocTxt.setText(getLocationTimeString(mailSnap));
        mailHolder.setBackgroundShadow(mContext.getResources().getColor(R.color.snap_underline_mail));
    }

    private void setSongViewChild(TimelineItemCallTypeViews songHolder, SongSnap songSnap) {
        songHolder.mContactNameTxt.setText((songSnap).getTrack());
        songHolder.mSnapTypeTxt.setText((songSnap).getArtistname());
        songHolder.mSnapTimeLocTxt.setText(getLocationTimeString(songSnap));
        songHolder.mSnapImage.setImageResource(R.drawable.ic_action_songs);
        songHolder.setBackgroundShadow(mContext.getResources().getColor(R.color.snap_underline_music));
    }

    private void setThirdPartyViewChild(TimelineItemCallTypeViews thirdPartyHolder, ThirdPartySnap thirdPartySnap) {
        // Social type 0 shows the content with the account prefixed by @. Type 1 is a check-in
        // that shows the venue and either the quoted content or a check-in label. Type 2 shows the
        // content with the bare account. Any other type only gets the time, location and color
        // below.
        if ((thirdPartySnap.getThirdPartyType() == 0)) {
            thirdPartyHolder.mSnapImage.setImageResource(R.drawable.ic_action_twitter);
            thirdPartyHolder.mContactNameTxt.setText(Html.fromHtml(thirdPartySnap.getDisplayContent()));
            thirdPartyHolder.mSnapTypeTxt.setText(thirdPartySnap.getAccount() != null && !thirdPartySnap.getAccount().equals("") ? "@" + thirdPartySnap.getAccount() : "");
        } else if ((thirdPartySnap.getThirdPartyType() == 1)) {
            thirdPartyHolder.mContactNameTxt.setText(thirdPartySnap.getVenueFourSquare());
            if (thirdPartySnap.getDisplayContent() != null && !thirdPartySnap.getDisplayContent().equals("")) {
                thirdPartyHolder.mSnapTypeTxt.setText(Html.fromHtml("&quot;" + thirdPartySnap.getDisplayContent() + "&quot;"));
                thirdPartyHolder.mSnapTypeTxt.setVisibility(View.VISIBLE);
            } else {
                thirdPartyHolder.mSnapTypeTxt.setText(mContext.getString(R.string.check_in));
            }
            thirdPartyHolder.mSnapImage.setImageResource(R.drawable.ic_action_pin);
        } else if ((thirdPartySnap.getThirdPartyType() == 2)) {
            thirdPartyHolder.mContactNameTxt.setText(Html.fromHtml(thirdPartySnap.getDisplayContent()));
            thirdPartyHolder.mSnapImage.setImageResource(R.drawable.ic_action_facebook);
            thirdPartyHolder.mSnapTypeTxt.setText(thirdPartySnap.getAccount() != null && !thirdPartySnap.getAccount().equals("") ? thirdPartySnap.getAccount() : "");
        }
        thirdPartyHolder.mSnapTimeLocTxt.setText(getLocationTimeString(thirdPartySnap));
        thirdPartyHolder.setBackgroundShadow(mContext.getResources().getColor(R.color.snap_underline_social));
    }

    /**
     * Produces text like "near Paris • 3:05 PM", using "at" instead for check-ins (snap type 5
     * with social type 1). When the city equals the no-location string, the prefix is dropped but
     * that string itself is still appended. The snap date is read as epoch milliseconds.
     */
    private String getLocationTimeString(WrapperBase thisSnap) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(thisSnap.getLocation().getCity().equals(mContext.getString(R.string.no_location)) ? "" : (thisSnap.getType() == 5 && ((ThirdPartySnap) thisSnap).getThirdPartyType() == 1) ? mContext.getString(R.string.at) + " " : mContext.getString(R.string.near) + " ");
        stringBuilder.append(thisSnap.getLocation().getCity());
        stringBuilder.append(" ");
        stringBuilder.append(mContext.getString(R.string.bullet));
        stringBuilder.append(" ");
        stringBuilder.append(mTimeLineTimeFormat.format(new Date(thisSnap.getDate())));
        return stringBuilder.toString();
    }

    private void setNoteViewChild(TimelineItemNoteViews noteHolder, NoteSnap noteSnap) {
        // Automatic notes show only the title, as plain text stripped of markup. Other notes show
        // their type label and the title with that label's text removed.
        if (NoteSnap.isAutomaticNote(noteSnap.getNoteType())) {
            noteHolder.mSnapContentTxt.setVisibility(View.GONE);
            noteHolder.mSnapExtraTxt.setVisibility(View.VISIBLE);
            noteHolder.mSnapExtraTxt.setText(Html.fromHtml(noteSnap.getTitle()).toString());
        } else {
            noteHolder.mSnapContentTxt.setVisibility(View.VISIBLE);
            noteHolder.mSnapContentTxt.setText(NoteSnap.getNoteTypeStringResource(noteSnap.getNoteType()));
            noteHolder.mSnapExtraTxt.setText(Html.fromHtml((noteSnap).getTitle().replace(mContext.getString(NoteSnap.getNoteTypeStringResource(noteSnap.getNoteType())), "")).toString());
        }
        // The image block runs only when an image is attached with an id above 0. Otherwise the
        // image view keeps whatever state the recycled holder had.
        if (noteSnap.getImageInNote() != null && noteSnap.getImageInNote().getImageId() > 0) {

            noteHolder.mContentImage.setTag(noteSnap.getTag());
            noteHolder.mContentImage.setOnClickListener(getDetailedClick());

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteHolder.mContentImage.getLayoutParams();
            layoutParams.height = mImageHieght;
            noteHolder.mContentImage.setLayoutParams(layoutParams);

            // A placeholder background is set only the first time, so recycled views keep their
            // first color.
            if (noteHolder.mContentImage.getBackground() == null) {
                noteHolder.mContentImage.setBackgroundResource(getBgResourceId((Integer) noteSnap.getTag()));
            }

            // Hands both the local URL and the cloud path to UrlImageViewHelper to fill the image
            // view.
            UrlImageViewHelper.setUrlDrawable(noteHolder.mContentImage, (noteSnap).getImageInNote().getLocalUrl(), (noteSnap).getImageInNote().getCloudPath());
        }
        // A people count of 0 or less leaves the count view untouched.
        if (noteSnap.getPeopleCount() > 0) {
            noteHolder.mSnapPeopleCountTxt.setVisibility(View.VISIBLE);
            noteHolder.mSnapPeopleCountTxt.setText(Integer.toString((noteSnap).getPeopleCount()));
        }

        noteHolder.mSnapImage.setImageResource(NoteSnap.getNoteTypeIcon(noteSnap.getNoteType()));
        noteHolder.mSnapTimeLocTxt.setText(getLocationTimeString(noteSnap));
    }

    private void setImageViewChild(TimelineitemImageViews imageHolder, ImageSnap snap) {
        imageHolder.mTimeLocTxt.setText(getLocationTimeString(snap));
        // A placeholder background is set only when the view has none yet.
        if (imageHolder.mSingleImage.getBackground() == null) {
            imageHolder.mSingleImage.setBackgroundResource(getBgResourceId((Integer) snap.getTag()));
        }

        // The same tag-based placeholder is also passed as the loader's default drawable.
        UrlImageViewHelper.setUrlDrawable(imageHolder.mSingleImage, snap.getLocalUrl(), snap.getCloudPath(),getBgResourceId((Integer) snap.getTag()));
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getImageHieght() {
        return mImageHieght;
    }

    @Override
    public int getBgResourceId(int pos) {
        // Cycles through the four placeholders by tag. For example, pos 6 gives 6 % 4 = 2, the
        // grey background.
        return mResId[pos % mResId.length];
    }

    /**
     * Implemented by the host to learn which snap a group pager has moved to.
     */
    public static interface SelectedListener {
        void onItemSelected(WrapperBase snap);
    }

    /**
     * Shared by every group pager. Scroll events keep mPositionCache current, and page changes
     * update the row and notify mSelectedListener.
     */
    CustomViewPager.ImagePagerListener mPagerSelectedListener = new CustomViewPager.ImagePagerListener() {

        @Override
        public void onPageScrolled(int position,CustomViewPager view) {
            // The key is the group tag that the setters placed on the pager.
            mPositionCache.put((Integer) view.getTag(), position);
        }

        @Override
        public void onPageChanged(int position,CustomViewPager view) {
            // Any move to a page other than 0 counts as the user having learned to swipe. The flag
            // is stored false so later adapters skip the memory, and this adapter drops its
            // memory.
            if (mSwipeActionMemory != null && position!=0 ) {
                mPrefUtil.storeBoolean("tndsa", false);

                //memory is no more required
                mSwipeActionMemory.clear();
                mSwipeActionMemory = null;
            }
            // The row view's tag holds its holder, and its class tells image groups from basic
            // groups.
            View parent = (View) view.getParent();
            if (parent.getTag() instanceof TimelineitemImageGroupViews) {
                TimelineitemImageGroupViews holder = (TimelineitemImageGroupViews) parent.getTag();
                ImageSnap imgSnap = (ImageSnap) (view.getAdapter()).getItem(position);
                // Updates only the location part, using a literal "near " prefix with no time. It
                // is left empty when the city is the no-location string.
                holder.mTimeLocTxt.setText(imgSnap.getLocation().getCity().equals(mContext.getString(R.string.no_location)) ? "" : "near ");
                holder.mTimeLocTxt.append(imgSnap.getLocation().getCity());
                if (mSelectedListener != null) mSelectedListener.onItemSelected(imgSnap);

            } else if (parent.getTag() instanceof TimelineItemGroupViews) {
                // Basic groups report the selected item only when a listener is set and change no
                // row text.
                if (mSelectedListener != null) {
                    WrapperBase groupSnap = (WrapperBase) (view.getAdapter()).getItem(position);
                    mSelectedListener.onItemSelected(groupSnap);
                }
            }
        }
    };
}
