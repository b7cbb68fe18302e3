/*
 * Shows one third-party social snap in a detail fragment. bindData fills the text and icon, then
 * shows an embedded web page, a location map or a location/time line, depending on the snap's
 * third-party type and whether a URL can be found in its text. The URL kept in mWebViewUrl drives
 * the web view, the share-link menu entry and the share intent. onRefreshAction wires the status
 * buttons and popup entries, which are dispatched through onClick and onMoreActionClick using
 * action ids 14, 15 and 16. Pull stages reported by the CustomWebView switch the texts between one
 * and two lines. For type 2 snaps, clicks on the content text expand and collapse it with an
 * animation whose target height depends on orientation.
 */
package com.sytedor.trail.ui.detailedpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.customviews.CustomWebView;
import com.sytedor.fridaybase.snaps.ThirdPartyDetailedSnap;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as click and long-click listener for the status buttons registered in onRefreshAction,
 * routing them by view id.
 */
public class DetailedSocialFragment extends DetailedFragment implements OnClickListener, OnLongClickListener {

    private float mPx1 = 0, mPx2 = 0;
    private CustomWebView mWebView;
    private View mLocationView;
    private String mWebViewUrl = null;
    /**
     * Click counters for the content text; their parity decides whether the next click expands or
     * collapses it, and getAnimatedTextView resets both to 0.
     */
    int              mCountForLandScape;
    int              mCountForPotrait;
    /**
     * The landscape target is measured from the view itself on the first landscape collapse, while
     * the portrait target is computed in bindData as line count times line height.
     */
    int              mFinalHeightForLandScape = 0;
    int              mFinalHeightForPotrait = 0;
    /**
     * Set once the landscape height has been captured, so later collapses don't overwrite it.
     */
    boolean          mFirstHeightForLandScape = false;
    LinearLayout     mPOPUpLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated and null is returned, so the framework
        // does not call onViewCreated for this fragment.
        if (container != null) {
            return inflater.inflate(R.layout.frame_detailed_social, container, false);
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreateAction(LinearLayout statusContainer) {
        createPopUpMenu();
        return true;
    }

    @Override
    public void onRefreshAction(LinearLayout statusContainer) {
        if (getSnap() != null) {
            // Show the popup menu, hide call/mail/message actions
            statusContainer.findViewById(R.id.imb_extra_menu_pop).setVisibility(View.VISIBLE);
            statusContainer.findViewById(R.id.imb_snap_call).setVisibility(View.GONE);
            statusContainer.findViewById(R.id.imb_snap_mail).setVisibility(View.GONE);
            statusContainer.findViewById(R.id.imb_snap_message).setVisibility(View.GONE);
            // The tag button appears only in detailed, editable mode; it is hidden when read-only
            // or not detailed.
            statusContainer.findViewById(R.id.imb_snap_tag).setVisibility(isReadOnlyMode() || !isDetailed() ? View.GONE : View.VISIBLE);
            // Action listeners
            statusContainer.findViewById(R.id.imb_snap_tag).setOnClickListener(this);
            statusContainer.findViewById(R.id.imb_extra_menu_pop).setOnClickListener(this);
            statusContainer.findViewById(R.id.imb_snap_tag).setOnLongClickListener(this);
            statusContainer.findViewById(R.id.imb_extra_menu_pop).setOnLongClickListener(this);
            // Popup actions
            editMoreAction(mWebViewUrl != null, 15, getActivity().getResources().getString(R.string.detailed_extra_menu_share_link));
            editMoreAction(true, 14, getActivity().getResources().getString(R.string.detailed_exta_menu_share_screenshot));
            editMoreAction(true, 16, getActivity().getResources().getString(R.string.detailed_extra_menu_delete));
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((TextView) v.findViewById(R.id.txt_detailed_social_extra)).setAutoLinkMask(Linkify.ALL);
        ((TextView) v.findViewById(R.id.txt_detailed_social_content)).setAutoLinkMask(Linkify.ALL);
        ((TextView) v.findViewById(R.id.txt_detailed_social_extra_2)).setAutoLinkMask(Linkify.ALL);
        mLocationView = v.findViewById(R.id.rel_detailed_social_location);
        mWebView = (CustomWebView) getView().findViewById(R.id.webview_detailed_social);
        // Fonts are applied only when the font holder exists; otherwise the layout's own typefaces
        // stay.
        if (LoadFonts.getInstance() != null) {
            setTypeface();
        }
        setBackgroundShadow(v.findViewById(R.id.view_detailed_social_underline), getResources().getColor(R.color.snap_underline_social));
        ((CheckBox) v.findViewById(R.id.chk_detailed_social_favorite)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out changes made in code, such as setChecked(isFavourite()) in
                // bindData, so only a user tap writes the favourite flag (1 checked, 0 unchecked).
                if(buttonView.isPressed()) {
                    writeFavourite(isChecked ? 1 : 0);
                }
            }
        });
    }

    private void setTypeface() {
        ((TextView) getView().findViewById(R.id.txt_detailed_social_content)).setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) getView().findViewById(R.id.txt_detailed_social_extra)).setTypeface(LoadFonts.getInstance().getLight());
        ((TextView) getView().findViewById(R.id.txt_detailed_social_extra_2)).setTypeface(LoadFonts.getInstance().getLight());
    }

    @Override
    public void setDrawable(Drawable drawable) {

    }

    /**
     * With bind true, fills the detailed view and chooses between web page, location map and
     * location/time text; with bind false, fills only the icon and content line of the compact
     * snap item. Types 0, 1 and 2 each have their own branch; any other type reaches the shared
     * tail with mWebViewUrl null.
     */
    @Override
    public void bindData(boolean bind) {
        View root = getView();
        TextView txtContent = (TextView) getView().findViewById(R.id.txt_detailed_social_content);
        ThirdPartyDetailedSnap snap = getSnap();
        if (bind) {
            // Reset so that a URL from a previously bound snap can't carry over into this one.
            mWebViewUrl = null;
            if (snap.getThirdPartyType() == 1) {
                // The shout is wrapped in &quot; entities and passed through Html.fromHtml, so it
                // shows between double quotes; its first URL becomes the web page.
                if (snap.getShout() != null) {
                    ((TextView) getView().findViewById(R.id.txt_detailed_social_extra_2)).setText(Html.fromHtml("&quot;"+snap.getShout()+"&quot;"));
                    // Height switched to WRAP_CONTENT so the text view grows to fit once it has
                    // content.
                    root.findViewById(R.id.txt_detailed_social_extra_2).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    mWebViewUrl = parseUrls(snap.getShout());
                }
                if (snap.getCategoryName() != null) {
                    ((TextView) getView().findViewById(R.id.txt_detailed_social_extra)).setText(snap.getCategoryName());
                    root.findViewById(R.id.txt_detailed_social_extra).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
                // The icon is loaded from the category URL only while attached to an activity,
                // then sized to the contact_size dimension; if the layout params are not
                // RelativeLayout's, the exception is printed instead of aborting the bind.
                if (getActivity() != null && snap.getCategoryUrl() != null) {
                    UrlImageViewHelper.setUrlDrawable(getView().findViewById(R.id.img_detailed_social_icon), null, snap.getCategoryUrl());
                    try {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getView().findViewById(R.id.img_detailed_social_icon).getLayoutParams();
                        lp.height = lp.width = getActivity().getResources().getDimensionPixelSize(R.dimen.contact_size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (snap.getThirdPartyType() == 0) {
                // Type 0 uses only the first URL found in its display content.
                mWebViewUrl = parseUrls(snap.getDisplayContent());
            } else if (snap.getThirdPartyType() == 2) {
                if (snap.getDisplayContent() != null && !snap.getDisplayContent().equals("")) {
                    txtContent.setText(Html.fromHtml(snap.getDisplayContent()));
                }
                // Type 2 prefers its explicit link and falls back to a URL parsed from the display
                // content; both paths record the full-text height and make the content text
                // expandable. Example: 5 lines of 40 px give mFinalHeightForPotrait = 200.
                if (snap.getLink() != null && !snap.getLink().equals("")) {
                    mWebViewUrl = snap.getLink();
                    mFinalHeightForPotrait = txtContent.getLineCount() * txtContent.getLineHeight();
                    getAnimatedTextView(txtContent);
                } else {
                    mWebViewUrl = parseUrls(snap.getDisplayContent());
                    mFinalHeightForPotrait = txtContent.getLineCount() * txtContent.getLineHeight();
                    getAnimatedTextView(txtContent);
                }
            }
            // A URL takes precedence over location: the web view is shown, the map is hidden, the
            // location text is collapsed to height 0 and the content and extra texts are capped at
            // two lines.
            if (mWebViewUrl != null) {
                mWebView.setVisibility(View.VISIBLE);
                mLocationView.setVisibility(View.GONE);
                root.findViewById(R.id.txt_detailed_social_location).getLayoutParams().height = 0;
                txtContent.setMaxLines(2);
                ((TextView)getView().findViewById(R.id.txt_detailed_social_extra)).setMaxLines(2);
                getAnimatedWebView();
                showWebView(mWebViewUrl);
            } else if (isLocationAvailable()) {
                mLocationView.setVisibility(View.VISIBLE);
                ((ImageView) mLocationView.findViewById(R.id.img_detailed_location)).setBackgroundResource(getDefaultBackgroundResId());
                root.findViewById(R.id.txt_detailed_social_location).getLayoutParams().height = 0;
                ((RelativeLayout.LayoutParams) root.findViewById(R.id.view_detailed_social_line_above_location_image).getLayoutParams()).height = getActivity()
                        .getResources().getDimensionPixelSize(R.dimen.padding_btw_drawable);
                ((RelativeLayout.LayoutParams) root.findViewById(R.id.view_detailed_social_line_above_location_image).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, -1);
                ((RelativeLayout.LayoutParams) root.findViewById(R.id.view_detailed_social_line_above_location_image).getLayoutParams()).leftMargin = getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.padding_default);
                mLocationView.setOnTouchListener(getLocationTouchListener());
                loadLocationImage((ImageView) mLocationView.findViewById(R.id.img_detailed_location), (TextView)getView().findViewById(R.id.txt_detailed_location_overlay), null, getLocation().getLatitude(), getLocation().getLongitude());
            } else {
                // With neither a URL nor a location, the map is hidden and the location/time line
                // is shown at its natural height.
                mLocationView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) root.findViewById(R.id.view_detailed_social_line_above_location_image).getLayoutParams()).height = getActivity()
                        .getResources().getDimensionPixelSize(R.dimen.padding_btw_drawable);
                root.findViewById(R.id.txt_detailed_social_location).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                setLocationTimeText(((TextView) root.findViewById(R.id.txt_detailed_social_location)), snap);
            }
            ((CheckBox)getView().findViewById(R.id.chk_detailed_social_favorite)).setChecked(isFavourite());
            // Tags and tagged contacts are set on every detailed bind, whichever branch ran above.
            setTaggedString(snap.getTags());
            setTaggedContacts(snap.getTaggedContacts());
        } else { // Snap item
            // Compact item: only the type icon and one content text are set; type 2 checks its
            // content for null before Html.fromHtml, and type 1 shows its venue text instead of
            // HTML.
            if (snap.getThirdPartyType() == 2) {
                ((ImageView) root.findViewById(R.id.img_detailed_social_icon)).setImageResource(R.drawable.ic_action_facebook);
                if (snap.getDisplayContent() != null) {
                    ((TextView) root.findViewById(R.id.txt_detailed_social_content)).setText(Html.fromHtml(snap.getDisplayContent()));
                }
            }
            if (snap.getThirdPartyType() == 0) {
                ((ImageView) root.findViewById(R.id.img_detailed_social_icon)).setImageResource(R.drawable.ic_action_twitter);
                ((TextView) root.findViewById(R.id.txt_detailed_social_content)).setText(Html.fromHtml(snap.getDisplayContent()));
            }
            if (snap.getThirdPartyType() == 1) {
                ((ImageView) root.findViewById(R.id.img_detailed_social_icon)).setImageResource(R.drawable.ic_action_pin);
                ((TextView) root.findViewById(R.id.txt_detailed_social_content)).setText(snap.getVenueFourSquare());
            }
        }
    }

    /**
     * Called with true at web view stage 1, and with false at stage 0 or on collapse; does nothing
     * unless the fragment is visible and has a view.
     */
    protected void setupTextViews(boolean isSingleLine) {
        if(isVisible() && getView() != null){
            ((TextView) getView().findViewById(R.id.txt_detailed_social_content)).setSingleLine(isSingleLine);
            ((TextView) getView().findViewById(R.id.txt_detailed_social_extra)).setSingleLine(isSingleLine);
            // setSingleLine(false) lifts the line limit, so the two-line cap is put back here.
            if (!isSingleLine) {
                ((TextView) getView().findViewById(R.id.txt_detailed_social_content)).setMaxLines(2);
                ((TextView) getView().findViewById(R.id.txt_detailed_social_extra)).setMaxLines(2);
            }
        }
    }

    /**
     * Lint is suppressed for the setDisplayZoomControls call, which runs only on Honeycomb or
     * newer, where it exists.
     */
    @SuppressLint("NewApi")
    private void showWebView(String url) {
        // A null or empty URL is ignored and leaves the web view as it is.
        if (url != null && !url.equals("")) {
            // Form data, cache and history are cleared before each load, so nothing from an
            // earlier page carries over, including back navigation.
            mWebView.clearFormData();
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            // Pinch zoom keeps working while the on-screen zoom buttons are hidden on versions
            // that offer the switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.getSettings().setDisplayZoomControls(false);
            }
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.getSettings().setSavePassword(false);
            mWebView.setWebViewClient(new DetailedWebViewClient());
            // Progress callbacks are received and ignored.
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                }
            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Keeps navigation inside the embedded view and stops pages whose SSL check fails.
     */
    private class DetailedWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so that page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link loads into the same view; returning true keeps the system from
            // handling it elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    private String parseUrls(String text) {
        if (text == null) {
            return null;
        }
        Pattern urlPattern = Pattern
                .compile("\\(?\\b(http://|www[.]|https://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher urlMatcher = urlPattern.matcher(text);
        String url = null;
        if (urlMatcher.find()) {
            url = urlMatcher.group();

            // A match wrapped in parentheses loses both, e.g. a 20-character match "(…)" becomes
            // the inner 18 characters; a lone leading "(" is kept.
            if (url.startsWith("(") && url.endsWith(")")) {
                url = url.substring(1, url.length() - 1);
            }
        }
        return url;
    }

    /**
     * Shows the WebView and collapses or restores the surrounding views when it is pulled
     */
    public void getAnimatedWebView() {
        // Needs an attached activity; registers the pull listener on the web view each time a snap
        // with a URL is bound.
        if (getActivity() != null) {
            mWebView.setVisibility(View.VISIBLE);
            getActivity().getResources();
            ((CustomWebView) getView().findViewById(R.id.webview_detailed_social)).setOnRefreshListener(new CustomWebView.OnRefreshListener() {

                public void onRefresh(int stage) {
                    // Stage 1 makes the content text unclickable so the expand animation can't
                    // start, squeezes the texts to one line and hides the actions and head bar;
                    // stage 0 undoes each step. Other stage values change nothing.
                    if (stage == 1) {
                        ((TextView) getView().findViewById(R.id.txt_detailed_social_content)).setClickable(false);
                        setupTextViews(true);                        
                        hideActions();
                        mActivity.hideHeadBar(false);
                    } else if (stage == 0) {
                        setupTextViews(false);                        
                        ((TextView) getView().findViewById(R.id.txt_detailed_social_content)).setClickable(true);
                        showActions();
                        mActivity.showHeadbar(false);
                    }
                }
            });
        }
    }

    /**
     * This function animates TextView
     */
    public void getAnimatedTextView(final TextView txtView) {
        // Resets both counters so each new bind starts with the same expand/collapse order.
        if (getActivity() != null) {
            mCountForLandScape = 0;
            mCountForPotrait = 0;
            txtView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The collapsed height is two lines; text whose full height is not above it
                    // ignores clicks. Example: line height 40 gives 80.
                    final int startHeight = txtView.getLineHeight() * 2;
                    if (mFinalHeightForPotrait > startHeight) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape, odd clicks collapse and even clicks expand, so the
                            // first landscape tap collapses.
                            mCountForLandScape++;
                            if (mCountForLandScape % 2 == 0) {
                                Animation a = new Animation() {
                                    @Override
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        if (interpolatedTime <= 1.0f) {
                                            // Height grows linearly from two lines to the
                                            // landscape target over 500 ms; with 80 and 200,
                                            // halfway gives 80 + 120 × 0.5 = 140.
                                            txtView.setHeight(startHeight + (int) ((mFinalHeightForLandScape - startHeight) * interpolatedTime));
                                            txtView.requestLayout();
                                        }
                                    }

                                    @Override
                                    public boolean willChangeBounds() {
                                        return true;
                                    }
                                };
                                a.setDuration(500);
                                txtView.startAnimation(a);
                            } else {
                                // The first landscape collapse records the current height as the
                                // landscape target before shrinking to two lines.
                                if (!mFirstHeightForLandScape) {
                                    mFinalHeightForLandScape = txtView.getHeight();
                                    mFirstHeightForLandScape = true;
                                }
                                final int finalHeight1 = txtView.getLineHeight() * 2;
                                txtView.setHeight(finalHeight1);
                                setupTextViews(false);                                
                                txtView.requestLayout();
                            }
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait clicks count only while the view is no taller than the
                            // computed full height; odd clicks expand from two lines to
                            // mFinalHeightForPotrait, and even clicks return to two lines.
                            if (txtView.getHeight() <= mFinalHeightForPotrait) {
                                mCountForPotrait++;
                                if (mCountForPotrait % 2 != 0) {
                                    Animation a = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            if (interpolatedTime <= 1.0f) {
                                                txtView.setHeight(startHeight + (int) ((mFinalHeightForPotrait - startHeight) * interpolatedTime));
                                                txtView.requestLayout();
                                            }
                                        }

                                        @Override
                                        public boolean willChangeBounds() {
                                            return true;
                                        }
                                    };
                                    a.setDuration(500);
                                    txtView.startAnimation(a);
                                } else {
                                    // The collapse is immediate, without animation, and
                                    // setupTextViews restores the two-line cap.
                                    txtView.setHeight(txtView.getLineHeight() * 2);
                                    setupTextViews(false);                                    
                                    txtView.requestLayout();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape, the line cap and ellipsis are lifted from the content text before the base
        // handler runs; in portrait they are left as they are.
        final TextView txtView = (TextView) getView().findViewById(R.id.txt_detailed_social_content);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            txtView.setMaxLines(Integer.MAX_VALUE);
            txtView.setEllipsize(null);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Narrows the base snap to the third-party type; null passes through, and a snap of another
     * type throws ClassCastException.
     */
    public ThirdPartyDetailedSnap getSnap() {
        return (ThirdPartyDetailedSnap) super.getSnap();
    }

    @Override
    public void onClick(View v) {
        // Only the tag and popup-menu buttons act: tag opens the tag screen, and the menu shows
        // the more-actions dialog filled by editMoreAction.
        switch (v.getId()) {
            case R.id.imb_snap_tag: {
                mActivity.goToTagActivity();
                break;
            }
            case R.id.imb_extra_menu_pop: {
                getMoreDialog().show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMoreActionClick(int type) {
        switch (type) {
            case 14: {
                actionShareScreenShot();
                break;
            }
            case 16: {
                actionDeleteThisSnap();
                break;
            }
            case 15: {
                // Shares the current URL as plain text through an ACTION_SEND intent; without a
                // URL the entry does nothing.
                if(mWebViewUrl != null) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mWebViewUrl);
                    startActivity(sharingIntent);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the tag button shows a short "Tag" toast; every long press returns true,
        // so it is consumed, including on the menu button.
        switch (v.getId()) {
            case R.id.imb_snap_tag: {
                Toast toast = Toast.makeText(mActivity, "Tag", Toast.LENGTH_SHORT);
                toast.show();
                break;
            }
            default:
                break;
        }
        return true;
    }
}
