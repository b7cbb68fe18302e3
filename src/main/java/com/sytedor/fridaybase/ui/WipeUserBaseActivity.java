package com.sytedor.fridaybase.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.DeleteUserResponse;
import com.sytedor.fridaybase.response.MenuResponse;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;

import java.util.HashMap;

/**
 * "Delete all my data": shows what is stored, then deletes the user on the server and clears the
 * local data. Answers DELETED_USER (4001) once both are done; "think again" cancels.
 */
public abstract class WipeUserBaseActivity extends BaseActivity {

	private static final String[] COUNT_KEYS = { "imagecount", "songcount", "callcount", "smscount", "mailcount",
			"thirdpartycount", "notecount" };

	/**
	 * Renders the counts (keys as in MenuResponse.mAllCount) into builder, which becomes descView's
	 * text.
	 */
	protected abstract SpannableStringBuilder setData(TextView descView, HashMap<String, Long> countmap,
			SpannableStringBuilder builder);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wipeuser);
		findViewById(R.id.btn_wipe_user_think_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_wipe_user_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteUser();
			}
		});
		final MenuResponse response = new MenuResponse();
		// The counts of the unfiltered timeline, cached under "all" (UiController.pushAndGetAllFromCloud).
		response.mKey = "all";
		final Handler counts = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0 && isValid()) {
					long total = 0;
					for (String key : COUNT_KEYS)
						total += response.mAllCount.get(key);
					((TextView) findViewById(R.id.txt_wipe_user_total_events)).setText(AppUtils.getDisplayCount(total)
							+ " " + getString(R.string.events_captured));
					TextView desc = (TextView) findViewById(R.id.txt_wipe_user_description);
					desc.setText(setData(desc, response.mAllCount, new SpannableStringBuilder()));
				}
				return true;
			}
		});
		UiController.pushAndGetAllFromCloud(mContext, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				UiController.getMenuDetailsFromDb(mContext, response, counts);
				return true;
			}
		}));
	}

	private void deleteUser() {
		try {
			EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_DELETE_USER,
					BaseConstants.AnalyticsBaseConstants.ACTION_BUTTON_CLICK, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showDialog(getString(R.string.dialog_delete_user));
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what != 0) {
					// Refused or unreachable: the local data stays.
					dismissDialog();
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
					return true;
				}
				StartSync.cancelSync(mContext);
				mApplication.clearApplicationData(mContext, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message m) {
						dismissDialog();
						Toast.makeText(mContext, R.string.user_deleted, Toast.LENGTH_LONG).show();
						setResult(BaseConstants.ActivityResultBaseConstants.DELETED_USER);
						finish();
						return true;
					}
				}));
				return true;
			}
		});
		new Thread() {
			@Override
			public void run() {
				DeleteUserResponse response = new DeleteUserResponse();
				AppData.deleteUserFromCloud(mContext, response);
				handler.sendMessage(handler.obtainMessage(response.mSuccess ? 0 : 1, response.getMessage(mContext)));
			}
		}.start();
	}
}
