package com.sytedor.trail.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.sytedor.fridaybase.constants.BaseConstants.ActivityResultBaseConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.trail.R;
import com.sytedor.trail.ui.assist.AppActionDialog;

/**
 * Asks whether this phone should become the active device and, on yes, tells the server. The
 * change wipes this phone's local data, and the screen answers 4002 so that its callers close the
 * app. Any other way out answers nothing.
 */
public class ChangeActiveDeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppActionDialog dialog = new AppActionDialog(mContext);
		dialog.setTitle(R.string.change_active_heading);
		dialog.setMessage(R.string.change_active_device_string);
		ImageView image = new ImageView(mContext);
		image.setImageResource(R.drawable.activedevice);
		dialog.setView(image);
		dialog.setPositiveButton(R.string.change_active_device, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialog(getString(R.string.dialog_changing_uuid));
				UiController.changeUuid(mContext, new SignupResponse(), new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						dismissDialog();
						// 0: the server took this phone as the active device.
						if (msg.what == 0) {
							setResult(ActivityResultBaseConstants.CHANGE_DEVICE_DONE);
						}
						finish();
						return true;
					}
				}));
			}
		});
		dialog.setCloseButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
