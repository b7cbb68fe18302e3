package com.sytedor.trail.ui.assist;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytedor.customviews.BalancingLayout;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Phone-book rows to pick people from. Tapping a row selects or drops the contact; each selected
 * contact also shows as a chip in the BalancingLayout, whose remove button drops it again.
 */
public class ThoughtPeopleListAdaptor extends ResourceCursorAdapter {

	public ArrayList<Contacts> mSelectedContacts;
	Context mContext;
	ScrollView mChipsScroll;
	BalancingLayout mChips;
	EditText mSearch;

	/**
	 * preselected may be null; otherwise it becomes mSelectedContacts itself.
	 */
	public ThoughtPeopleListAdaptor(Context context, int layout, Cursor contacts, ScrollView chipsScroll, BalancingLayout chips,
			EditText search, ArrayList<Contacts> preselected) {
		super(context, layout, contacts, false);
		mContext = context;
		mChipsScroll = chipsScroll;
		mChips = chips;
		mSearch = search;
		mSelectedContacts = preselected != null ? preselected : new ArrayList<Contacts>();
		for (Contacts contact : mSelectedContacts)
			addChip(contact);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		TextView nameView = (TextView) view.findViewById(R.id.txt_thought_people_name);
		nameView.setText(name);
		if (LoadFonts.getInstance() != null)
			nameView.setTypeface(LoadFonts.getInstance().getLight());
		((CheckBox) view.findViewById(R.id.chk_thought_people_select)).setChecked(find(id) != null);
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		ImageView photoView = (ImageView) view.findViewById(R.id.img_thought_people_contact);
		if (photo != null) {
			try {
				photoView.setImageBitmap(BitmapFactory.decodeStream(photo));
			} finally {
				try {
					photo.close();
				} catch (IOException ignored) {
				}
			}
		} else
			photoView.setImageResource(R.drawable.ic_action_person);
		view.findViewById(R.id.rel_thought_people_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contacts selected = find(id);
				if (selected != null)
					unselect(selected);
				else
					select(id, name);
			}
		});
	}

	private Contacts find(long contactId) {
		for (Contacts contact : mSelectedContacts) {
			if (contact.contact_id == contactId)
				return contact;
		}
		return null;
	}

	private void select(long contactId, String name) {
		Contacts contact = new Contacts();
		contact.contact_id = contactId;
		contact.name = name;
		contact.phoneNumber = firstValue(Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID, contactId);
		contact.email = firstValue(Email.CONTENT_URI, Email.DATA, Email.CONTACT_ID, contactId);
		mSelectedContacts.add(contact);
		addChip(contact);
		// A finished search gives way to the whole list again.
		if (mSearch.length() > 0)
			mSearch.setText("");
		notifyDataSetChanged();
	}

	private void unselect(Contacts contact) {
		mSelectedContacts.remove(contact);
		mChips.removeView(mChips.findViewWithTag(contact));
		notifyDataSetChanged();
	}

	private void addChip(final Contacts contact) {
		View chip = View.inflate(mContext, R.layout.layout_person_added, null);
		chip.setTag(contact);
		TextView label = (TextView) chip.findViewById(R.id.txt_person_added);
		label.setText(contact.name);
		if (LoadFonts.getInstance() != null)
			label.setTypeface(LoadFonts.getInstance().getMedium());
		chip.findViewById(R.id.imb_person_added).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unselect(contact);
			}
		});
		mChips.addView(chip);
		mChipsScroll.post(new Runnable() {
			@Override
			public void run() {
				mChipsScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private String firstValue(Uri uri, String column, String idColumn, long contactId) {
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] { column }, idColumn + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				value = cursor.getString(0);
			cursor.close();
		}
		return value;
	}
}
