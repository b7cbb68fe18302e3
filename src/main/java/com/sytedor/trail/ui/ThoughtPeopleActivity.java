/*
 * Lists device contacts that have a phone number, lets the user narrow them by display name from
 * the header's edit text, and returns the chosen contacts to the caller. onCreate must run init,
 * setList and initFilter in that order, because the confirm click and the text watcher both use
 * mAdaptor, which only setList assigns. A "people_list" extra passed in is handed to the adaptor.
 * Confirming returns the adaptor's selection under that same key with RESULT_OK, while Back
 * returns RESULT_CANCELED with no data.
 */
package com.sytedor.trail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytedor.customviews.BalancingLayout;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.ThoughtPeopleListAdaptor;
import com.sytedor.trail.utils.LoadFonts;

import java.util.ArrayList;

public class ThoughtPeopleActivity extends BaseActivity {
    /*---------------------------------------------Objects-------------------------------------------------------*/

    ThoughtPeopleListAdaptor mAdaptor;
    /**
     * Holds the activity itself, so the confirm click can cast it back to Activity to set the
     * result and finish.
     */
    Context mContext;
    
    /*-------------------------------------------Initializers----------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ThoughtPeopleActivity.this;
        setContentView(R.layout.activity_thought_people);
        init();
        setList();
        initFilter();
    }

    private void init() {
        // The medium typeface is applied only when the LoadFonts singleton exists; otherwise the
        // title keeps the layout's font.
        if (LoadFonts.getInstance() != null)
            ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_search_title))
                    .setTypeface(LoadFonts.getInstance().getMedium());
        ((TextView) findViewById(R.id.txt_headbar_navigation_back_with_search_title)).setText(R.string.people);
        findViewById(R.id.img_headbar_navigation_back_with_search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_headbar_navigation_back_with_search_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Uses the same "people_list" key that setList reads, so a caller can pass the
                // returned list back in when it opens this screen again.
                data.putParcelableArrayListExtra("people_list", mAdaptor.mSelectedContacts);
                ((Activity) mContext).setResult(RESULT_OK, data);
                ((Activity) mContext).finish();
            }
        });
        // Search mode is switched on at start, so the right-arrow icon acts as confirm and the
        // edit text takes the place of the title.
        showSearchOnHeadbar(true);
    }

    private void showSearchOnHeadbar(boolean search) {
        if (search) {
            ((ImageView) findViewById(R.id.img_headbar_navigation_back_with_search_icon))
                    .setImageResource(R.drawable.ic_action_right);
            findViewById(R.id.edt_headbar_navigation_back_with_search).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_headbar_navigation_back_with_search_title).setVisibility(View.GONE);
        } else {
            ((ImageView) findViewById(R.id.img_headbar_navigation_back_with_search_icon))
                    .setImageResource(R.drawable.ic_search_home);
            findViewById(R.id.edt_headbar_navigation_back_with_search).setVisibility(View.GONE);
            findViewById(R.id.txt_headbar_navigation_back_with_search_title).setVisibility(View.VISIBLE);
        }
    }

    private void setList() {
        // Stays null when the caller sent no list, and the adaptor receives that null.
        ArrayList<Contacts> mContacts = null;
        if (getIntent().hasExtra("people_list")) {
            mContacts = getIntent().getParcelableArrayListExtra("people_list");
        }
        // The starting query keeps only contacts with HAS_PHONE_NUMBER = 1, sorted by display_name
        // ascending. runQuery uses the same filter and order, so filtered results stay consistent
        // with the full list.
        mAdaptor = new ThoughtPeopleListAdaptor(mContext, R.layout.adapter_thought_people, mContext
                .getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
                        new String[] { String.valueOf(1) }, "display_name ASC"),
                (ScrollView) findViewById(R.id.scr_thought_people), (BalancingLayout) findViewById(R.id.balancinglayout_thought_people),
                (EditText) findViewById(R.id.edt_headbar_navigation_back_with_search), mContacts);
        ((ListView) findViewById(R.id.lst_thought_people)).setTextFilterEnabled(true);
        ((ListView) findViewById(R.id.lst_thought_people)).setAdapter(mAdaptor);
    }

    private void initFilter() {
        ((EditText) findViewById(R.id.edt_headbar_navigation_back_with_search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit runs a new content resolver query for the full current text, not just
                // the changed characters.
                doFilter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    public void doFilter(CharSequence filterString) {
        Cursor contactCursor = runQuery(filterString);
        // The adaptor switches to the filtered rows in place, and setList never builds it again.
        mAdaptor.changeCursor(contactCursor);
    }

    public Cursor runQuery(CharSequence constraint) {
        StringBuilder buf = new StringBuilder();
        if (constraint != null) {
            // appendValueToSql quotes and escapes the value, so typing "ann" gives display_name
            // LIKE '%ann%' and an apostrophe in a name does not break the SQL.
            buf.append(ContactsContract.Contacts.DISPLAY_NAME).append(" LIKE ");
            DatabaseUtils.appendValueToSql(buf, "%" + constraint + "%");
        }
        // The name clause is joined with AND to the phone-number clause, whose single ? is bound
        // to "1".
        return mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                (buf == null ? null : buf.toString() + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?"), new String[] { "1" },
                "display_name ASC");
    }
    
    @Override
    public void onBackPressed() {
        // Ensures the caller gets RESULT_CANCELED and no data when the user leaves without
        // confirming.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    // Swallows the search key, key code 128 and long presses
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so it never reaches the default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == 128) || ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
