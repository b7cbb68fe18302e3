package com.sytedor.fridaybase.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.fridaybase.R;

/**
 * Translucent dialog that shows a looping frame animation and optional HTML text.
 */
public class DefaultProgressDialog extends Dialog{
	AnimationDrawable frameAnimation;
	public DefaultProgressDialog(Context context) {
		this(context,R.style.Theme_TranslucentDialog);
	}
	public DefaultProgressDialog(Context context,int theme){
		this(context, 0, 200);
	}
	//TODO make it adaptive for x,y
	public DefaultProgressDialog(Context context, int x, int y) {
		super(context, R.style.Theme_TranslucentDialog);
		// The animation is set to loop, and start() is posted so that it runs once the view is
		// attached to a window.
		setContentView(R.layout.alert_loading);
		((ImageView)findViewById(R.id.img_alert_loading)).setBackgroundResource(R.anim.dialog_load_anim);
		((AnimationDrawable) ((ImageView)findViewById(R.id.img_alert_loading)).getBackground()).setOneShot(false);
        ((ImageView)findViewById(R.id.img_alert_loading)).post(new Runnable() {
            @Override
            public void run() {
            	((AnimationDrawable) ((ImageView)findViewById(R.id.img_alert_loading)).getBackground()).start();
            }
        });
	}
	/**
	 * Text is parsed as HTML.
	 */
	public void setText(String text) {
		((TextView)findViewById(R.id.txt_alert_loading)).setText(Html.fromHtml(text));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
