/*
 * Edits a Tags object passed in the launch intent: free-text tags plus a list of tagged contacts.
 * Words typed into the text box are turned, once followed by a space, into ImageSpans that draw
 * each word as a "#word" chip. Contacts are chosen in ThoughtPeopleActivity (request code 2016)
 * and shown as removable views. Every text or contact change calls tagChangedCheck, which enables
 * the Done button only when the state differs from the Tags received. Done writes the edits back
 * into the Tags and returns it with RESULT_OK, while the back image returns RESULT_CANCELED.
 */
package com.sytedor.trail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytedor.customviews.BalancingLayout;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;
import com.sytedor.trail.utils.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class TaggingActivity extends Activity {

    /**
     * Key for both the incoming Tags and the Tags returned as the result.
     */
    public static String EXTRA_TAG = "1xta1";

    /**
     * The Tags received at launch; its fields keep the original values until Done, so
     * tagChangedCheck can compare against them.
     */
    Tags                 mTag;
    /**
     * Working copy of the tagged contacts, edited in place by contact-view clicks and replaced by
     * the picker's result.
     */
    ArrayList<Contacts>  mTagContacts;
    Context              mContext;

    /**
     * Set in onTextChanged when an edit ends a word with a space, and cleared by the next
     * afterTextChanged that handles it.
     */
    private boolean isUserEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_tagging);

        // Listeners go first so the text watcher is attached when initSnap sets the stored tags,
        // which makes that setText turn them into chips.
        initListeners();
        initSnap();
        if (LoadFonts.getInstance() != null) {
            setTypeface();
        }
    }

    /**
     * The Tags travels as a Serializable extra, read back with getSerializableExtra in initSnap.
     */
    public static Intent getlaunchIntent(Context context, final Tags tag) {
        Intent tagIntent = new Intent(context, TaggingActivity.class);
        tagIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tagIntent.putExtra(EXTRA_TAG, tag);
        return tagIntent;
    }

    private void setTypeface() {
        ((EditText) findViewById(R.id.edt_detailed_tagging_content)).setTypeface(LoadFonts.getInstance().getRegular());
        ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_text_button_title)).setTypeface(LoadFonts.getInstance().getMedium());
        ((Button) findViewById(R.id.btn_headbar_navigation_back_with_text_button)).setTypeface(LoadFonts.getInstance().getBold());

    }

    /**
     * Requires the EXTRA_TAG extra: mTag is used right after without a null check.
     */
    private void initSnap() {
        mTagContacts = new ArrayList<Contacts>();
        // Example: stored tags "trip beach" are set as "trip beach ", and the trailing space
        // triggers onTextChanged's second branch (count > 1, last char a space), so both words
        // become chips; blank tags give "".
        if (getIntent().hasExtra(EXTRA_TAG)) {
            mTag = (Tags) getIntent().getSerializableExtra(EXTRA_TAG);
        }
        ((EditText) findViewById(R.id.edt_detailed_tagging_content)).setText(mTag.mTags.trim().equals("") ? "" : mTag.mTags.trim() + " ");
        ((EditText) findViewById(R.id.edt_detailed_tagging_content)).setSelection(((EditText) findViewById(R.id.edt_detailed_tagging_content)).length());
        // Contacts are copied into a separate list so mTag.mTaggedContacts stays the original for
        // comparison until Done.
        if (mTag.mTaggedContacts.size() > 0) {
            for (int i = 0; i < mTag.mTaggedContacts.size(); i++) {
                mTagContacts.add(mTag.mTaggedContacts.get(i));
            }
            setTaggedContactsView(mTagContacts);
        }
        // Disabled after setText on purpose, because the watcher's tagChangedCheck during setText
        // can enable it when the original list has contacts and mTagContacts is still empty.
        findViewById(R.id.btn_headbar_navigation_back_with_text_button).setEnabled(false);
        ((Button) findViewById(R.id.btn_headbar_navigation_back_with_text_button)).setText(getString(R.string.done).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_text_button_title)).setText(R.string.tagged_);

    }

    private void initListeners() {
        findViewById(R.id.btn_detailed_tagging_add_contacts).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the current list under "people_list", the key onActivityResult reads
                // back; 2016 is the request code matched there.
                Intent peopleIntent = new Intent(mContext, ThoughtPeopleActivity.class);
                peopleIntent.putParcelableArrayListExtra("people_list", mTagContacts);
                startActivityForResult(peopleIntent, 2016);

            }
        });

        findViewById(R.id.btn_headbar_navigation_back_with_text_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done copies the trimmed text and the working contact list into mTag and returns
                // it.
                mTag.mTags = ((EditText) findViewById(R.id.edt_detailed_tagging_content)).getText().toString().trim();
                mTag.mTaggedContacts = mTagContacts;
                Intent tagIntent = new Intent();
                tagIntent.putExtra(EXTRA_TAG, mTag);
                setResult(RESULT_OK, tagIntent);
                finish();

            }
        });
        ((EditText) findViewById(R.id.edt_detailed_tagging_content)).addTextChangedListener(new TextWatcher() {
            // Start offset of the word that afterTextChanged should check.
            int mainIndex = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A space was typed at start; mainIndex becomes the start of the word just ended.
                // Example: "ab cd" plus a space at 5 gives lastIndexOf(" ", 4) = 2, so mainIndex =
                // 3 and the word is "cd".
                if (s.length() > 0 && start < s.length() && s.charAt(start) == ' ') {
                    isUserEdited = true;
                    mainIndex = s.toString().lastIndexOf(" ", start - 1) + 1;
                }
                else if (s.length() > 0 && start < s.length() && count > 1 && s.charAt(s.length() - 1) == ' ') {
                    isUserEdited = true;
                    mainIndex = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rechecks whether Done should be enabled, using the trimmed text.
                tagChangedCheck(((EditText) findViewById(R.id.edt_detailed_tagging_content)).getText().toString().trim());
                // Chips are built only after an edit flagged in onTextChanged that leaves a space
                // as the last character.
                if (isUserEdited && s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
                    isUserEdited = false;
                    // The word runs from mainIndex to the next space; an empty word, such as from
                    // a second space, builds nothing.
                    String text = s.subSequence(mainIndex, s.toString().indexOf(" ", mainIndex)).toString().trim();
                    if (text.length() > 0) {
                        // If chips already exist, only the plain text before, between and after
                        // them is converted; otherwise every word is.
                        ImageSpan imageSpan[] = s.getSpans(0, s.length(), ImageSpan.class);
                        if (imageSpan != null && imageSpan.length > 0) {

                            Spannable span = s;
                            // Sorted by start offset so the walk below visits chips left to right
                            // and the gaps between them line up.
                            imageSpan = sortSpans(imageSpan, span);
                            int stInd = span.getSpanStart(imageSpan[0]);
                            int endInd = span.getSpanEnd(imageSpan[0]);
                            // Plain text before the first chip becomes one chip covering [0,
                            // stInd).
                            if (stInd > 0) {
                                span.setSpan(new ImageSpan(createImageOfWord(s.subSequence(0, stInd).toString().trim()), DynamicDrawableSpan.ALIGN_BOTTOM), 0, stInd, 33);
                            }
                            // endInd holds the end of the previous chip; a gap exists when the
                            // next chip starts elsewhere.
                            int x = 0;
                            for (int i = 0; i < imageSpan.length; i++) {
                                stInd = span.getSpanStart(imageSpan[i]);
                                if (stInd != endInd && i != 0) {
                                    // Turn the first plain word between two tag images into a tag image
                                    String string = s.subSequence(endInd, stInd).toString();
                                    int startSingleWordIndex = endInd;
                                    // Only the part of the gap before its first space becomes a
                                    // chip, and only when that part is not empty (x > 0).
                                    if (string.contains(" ")) {
                                        x = string.indexOf(" ", 0);
                                        if (x > 0) {
                                            span.setSpan(new ImageSpan(createImageOfWord(string.substring(0, x).trim()), DynamicDrawableSpan.ALIGN_BOTTOM), startSingleWordIndex, startSingleWordIndex + x, 33);
                                        }
                                    }
                                    endInd = span.getSpanEnd(imageSpan[i]);
                                }
                                else {
                                    endInd = span.getSpanEnd(imageSpan[i]);
                                }
                            }
                            // Example: chip over "ab " at [0,3) and text "ab cd " (length 6):
                            // endInd 3 < 5, so [3,6) becomes a "cd" chip.
                            if (endInd < span.length() - 1) {
                                span.setSpan(new ImageSpan(createImageOfWord(s.subSequence(endInd, s.length()).toString().trim()), DynamicDrawableSpan.ALIGN_BOTTOM), endInd, s.length(), 33);
                            }
                        }
                        else {

                            String presentString = s.toString();
                            int stIndex = 0;
                            // Each space-terminated word gets a span covering the word and its
                            // space. Example: "a b " gives spans [0,2) and [2,4). Runs made only
                            // of spaces get no span but still advance stIndex.
                            while (presentString.contains(" ")) {
                                int index = presentString.indexOf(" ");
                                String midText = presentString.substring(0, index + 1);
                                if (midText.trim().length() > 0) {
                                    s.setSpan(new ImageSpan(createImageOfWord(midText.trim()), DynamicDrawableSpan.ALIGN_BOTTOM), stIndex, midText.length() + stIndex, 33);
                                }
                                stIndex = stIndex + midText.length();
                                presentString = presentString.substring(index + 1, presentString.length());

                            }
                        }

                        ((EditText) findViewById(R.id.edt_detailed_tagging_content)).setSelection(s.length());
                    }
                }
            }
        });

        // The back image discards all edits.
        findViewById(R.id.img_headbar_navigation_back_with_text_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Sorts the array in place by span start within span and returns the same array.
     */
    @SuppressWarnings("unchecked")
    protected ImageSpan[] sortSpans(ImageSpan[] imageSpan, final Spannable span) {
        Arrays.sort(imageSpan, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return (span.getSpanStart((ImageSpan) o1) - span.getSpanStart((ImageSpan) o2));
            }
        });

        return imageSpan;
    }

    // Renders the word as a tag image
    private BitmapDrawable createImageOfWord(String word) {

        // A fresh TextView is inflated for each word and drawn off-screen into a bitmap.
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) vi.inflate(R.layout.layout_tag_string, null);
        if (LoadFonts.getInstance() != null) {
            tv.setTypeface(LoadFonts.getInstance().getMediumItalic());
        }
        // Example: word "beach" renders as "#beach" followed by two spaces.
        tv.setText("#" + word + "  ");
        // UNSPECIFIED measuring lets the view take the natural size of its text, which layout then
        // applies.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(spec, spec);
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-tv.getScrollX(), -tv.getScrollY());
        tv.draw(c);
        tv.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a mutable bitmap before destroyDrawingCache, so the
        // drawable keeps its own pixels.
        Bitmap cacheBmp = tv.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        tv.destroyDrawingCache();
        BitmapDrawable bmpDrawable = new BitmapDrawable(mContext.getResources(), viewBmp);
        // Bounds are set to the bitmap's size so the ImageSpan has dimensions to draw and measure
        // with.
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

        return bmpDrawable;

    }

    /**
     * Rebuilds all contact views from the given list; a click removes that contact from this same
     * list, which in both callers is or becomes mTagContacts.
     */
    public void setTaggedContactsView(final ArrayList<Contacts> taggedContacts) {
        ((BalancingLayout) findViewById(R.id.balancingLayout_detailed_tagging_contacts)).removeAllViews();
        for (int i = 0; i < taggedContacts.size(); i++) {
            final TextView personView = (TextView) View.inflate(mContext, R.layout.layout_tag_people, null);
            if (LoadFonts.getInstance() != null) {
                personView.setTypeface(LoadFonts.getInstance().getMedium());
            }
            personView.setText(taggedContacts.get(i).name);
            personView.setTag(taggedContacts.get(i));
            personView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the Contacts object, so remove() deletes it from the list by
                    // object equality.
                    if (v.getTag() != null && v.getTag() instanceof Contacts) {
                        taggedContacts.remove(v.getTag());
                        ((BalancingLayout) findViewById(R.id.balancingLayout_detailed_tagging_contacts)).removeView(personView);
                        // The full untrimmed text is compared here, unlike the trimmed text passed
                        // from afterTextChanged.
                        tagChangedCheck(((EditText) findViewById(R.id.edt_detailed_tagging_content)).getText().toString());
                    }
                }
            });
            ((BalancingLayout) findViewById(R.id.balancingLayout_detailed_tagging_contacts)).addView(personView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2016:
                if (resultCode == RESULT_OK) {
                    // Assumes data is present whenever the result is RESULT_OK.
                    ArrayList<Contacts> contacts = data.getParcelableArrayListExtra("people_list");
                    setTaggedContactsView(contacts);
                    // Assigned before tagChangedCheck, which reads mTagContacts.
                    mTagContacts = contacts;
                    tagChangedCheck(((EditText) findViewById(R.id.edt_detailed_tagging_content)).getText().toString());
                }
                break;
        }

    }

    /**
     * Reports a change when the text differs from the original trimmed tags, or the contact counts
     * differ, or some current contact is not in the original list; equal counts with every contact
     * found (by Contacts equality) count as unchanged, and the result sets Done's enabled state.
     */
    private void tagChangedCheck(String text) {

        boolean isChanged = false;
        isChanged = mTag.mTags.trim().equals( text)? false:true;        
        if (!isChanged) {
            if (mTag.mTaggedContacts.size() == mTagContacts.size()) {
                for (int i = 0; i < mTagContacts.size(); i++) {
                    if (!mTag.mTaggedContacts.contains(mTagContacts.get(i))) {
                        isChanged = true;
                        break;
                    }
                }
            }else isChanged = true;

        }
        findViewById(R.id.btn_headbar_navigation_back_with_text_button).setEnabled(isChanged);
    }
}
