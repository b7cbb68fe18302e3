package com.sytedor.trail.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.fridaybase.data.DataLayerTest;
import com.sytedor.fridaybase.application.BaseApplication;
import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.stubserver.ReplacementServer;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.detailedpage.DetailedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.sytedor.trail.ui.detailedpage.DetailJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 31, 32 and 61: tags written from the detail page reach the server (or wait in tagcache
 * for the sync), and people are picked from the phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class TaggingJobsTest {
	ReplacementServer mServer;
	Context mApp = RuntimeEnvironment.getApplication();

	/** The phone book: one person with a number and a mail address. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				cursor.addRow(new Object[] { 7, "Bea Kim", 1 });
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
			cursor.addRow(new Object[] { path.equals("/data/phones") ? "5550199" : "bea@example.com" });
			return path.startsWith("/data/") ? cursor : null;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		mServer = serve(mApp);
		call(DataLayerTest.now() - 1000).writeChanges(mApp);
		sync(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
		CloudRestClient.sServerOverride = null;
	}

	/** The call's detail page, loaded, and the tagging screen its tag button starts. */
	DetailedActivity mDetail;
	Intent mTagIntent;

	TaggingActivity tagging() throws Exception {
		mDetail = openDetail(timeline(), 0);
		waitFor(() -> mDetail.findViewById(R.id.imb_snap_tag).getVisibility() == View.VISIBLE);
		mDetail.findViewById(R.id.imb_snap_tag).performClick();
		mTagIntent = shadowOf(mDetail).getNextStartedActivity();
		return Robolectric.buildActivity(TaggingActivity.class, mTagIntent).setup().get();
	}

	/** Types the words, taps done and hands the result back to the detail page. */
	void tag(TaggingActivity tagging, String words) {
		((EditText) tagging.findViewById(R.id.edt_detailed_tagging_content)).append(words);
		tagging.findViewById(R.id.btn_headbar_navigation_back_with_text_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tagging).getResultCode());
		shadowOf(mDetail).receiveResult(mTagIntent, Activity.RESULT_OK, shadowOf(tagging).getResultIntent());
	}

	int pendingTags() {
		Cursor cursor = mApp.getContentResolver().query(((BaseApplication) mApp).getContentUri(115), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The call's detail page opened again from the timeline: its tag text and its people. */
	String shownTags() throws Exception {
		DetailedActivity again = openDetail(timeline(), 0);
		waitFor(() -> again.findViewById(R.id.imb_snap_tag).getVisibility() == View.VISIBLE);
		return ((TextView) again.findViewById(R.id.txt_detailed_simple_tags)).getText() + "|"
				+ ((TextView) again.findViewById(R.id.txt_detailed_simple_tags_people)).getText();
	}

	@Test
	public void tagWithPickedPersonIsStoredOnServerAndShownWithDetail() throws Exception {
		TaggingActivity tagging = tagging();
		tagging.findViewById(R.id.btn_detailed_tagging_add_contacts).performClick();
		Intent pick = shadowOf(tagging).getNextStartedActivity();
		ThoughtPeopleActivity people = Robolectric.buildActivity(ThoughtPeopleActivity.class, pick).setup().get();
		ListView list = (ListView) people.findViewById(R.id.lst_thought_people);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_thought_people_layout).performClick();
		people.findViewById(R.id.img_headbar_navigation_back_with_search_icon).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());
		shadowOf(tagging).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		ViewGroup chips = (ViewGroup) tagging.findViewById(R.id.balancingLayout_detailed_tagging_contacts);
		assertEquals("Bea Kim", ((TextView) chips.getChildAt(0)).getText().toString());

		tag(tagging, "work lunch ");
		TextView shown = (TextView) mDetail.findViewById(R.id.txt_detailed_simple_tags_people);
		waitFor(() -> shown.getText().length() > 0);
		assertEquals(0, pendingTags());
		// Once: the timeline's snap already holds the tag, and the detail brings it again.
		assertEquals("#work  #lunch  |Bea Kim  ", shownTags());
	}

	@Test
	public void wordImagesStayOnTheirWordsAfterADoubleSpace() throws Exception {
		Editable text = ((EditText) tagging().findViewById(R.id.edt_detailed_tagging_content)).getText();
		text.append("work  lunch ");
		String covered = "";
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class))
			covered += text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + "|";
		assertEquals("work |lunch |", covered);
	}

	@Test
	public void offlineTagWaitsForSync() throws Exception {
		TaggingActivity tagging = tagging();
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tag(tagging, "gym ");
		waitFor(() -> mApp.getString(R.string.your_tag_would_be_synced_momentarily).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, pendingTags());

		shadowOf(cm).setActiveNetworkInfo(network);
		call(DataLayerTest.now()).writeChanges(mApp);
		sync(mApp);
		assertEquals(0, pendingTags());
		assertEquals("#gym|", shownTags());
	}
}
