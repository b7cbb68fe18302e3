package com.sytedor.fridaybase.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants.IntentExtraBaseConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose the Google services to link. Extra "selected_services" presets the choice
 * (all are checked without it); the result carries the choice under the same key, as the
 * comma-separated service keys below, which ScopeGenerator turns into scopes. Google+ is always
 * part of the sign-in, so its row cannot be unchecked.
 */
public class SignupServicesActivity extends BaseActivity {

	static final String[] SERVICES = { "googleplus", "contacts", "mails", "calendar" };
	static final int[] ROWS = { R.id.rel_signup_services_googleplus, R.id.rel_signup_services_contacts,
			R.id.rel_signup_services_mails, R.id.rel_signup_services_calendar };
	static final int[] ICONS = { R.drawable.ic_action_accounts_google_normal, R.drawable.ic_action_users,
			R.drawable.ic_googlemail, R.drawable.ic_calendar };
	static final int[] HEADS = { R.string.sfc_googleplus, R.string.sfc_contacts, R.string.sfc_mail, R.string.sfc_calendar };
	static final int[] DESCS = { R.string.signuppage_gplus_description, R.string.signuppage_contact_description,
			R.string.signuppage_mail_description, R.string.signuppage_calender_description };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_services);
		String selected = getIntent().getStringExtra(IntentExtraBaseConstants.SELECTED_SERVICES);
		List<String> preset = selected == null ? null : Arrays.asList(selected.split(","));
		final CheckBox[] checks = new CheckBox[ROWS.length];
		for (int i = 0; i < ROWS.length; i++) {
			View row = findViewById(ROWS[i]);
			((ImageView) row.findViewById(R.id.img_login_item_image_dual_text_checked)).setImageResource(ICONS[i]);
			((TextView) row.findViewById(R.id.txt_login_item_image_dual_text_checked_head)).setText(HEADS[i]);
			((TextView) row.findViewById(R.id.txt_login_item_image_dual_text_checked_desc)).setText(DESCS[i]);
			final CheckBox check = checks[i] = (CheckBox) row.findViewById(R.id.check_login_item_image_dual_text_checked);
			check.setChecked(i == 0 || preset == null || preset.contains(SERVICES[i]));
			if (i == 0) {
				check.setEnabled(false);
				continue;
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					check.toggle();
				}
			});
		}
		findViewById(R.id.btn_signup_services).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder services = new StringBuilder();
				for (int i = 0; i < SERVICES.length; i++) {
					if (checks[i].isChecked())
						services.append(services.length() > 0 ? "," : "").append(SERVICES[i]);
				}
				setResult(RESULT_OK, new Intent().putExtra(IntentExtraBaseConstants.SELECTED_SERVICES, services.toString()));
				finish();
			}
		});
	}
}
