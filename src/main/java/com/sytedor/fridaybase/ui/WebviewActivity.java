package com.sytedor.fridaybase.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytedor.customviews.CustomWebView;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants.AddAccountsConstants;
import com.sytedor.fridaybase.constants.BaseConstants.IntentExtraBaseConstants;
import com.sytedor.fridaybase.constants.BaseConstants.LoginWebConstants;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.AccountsResponse;

/**
 * Shows the page in extra "url" under the title in extra "title". A third-party sign-in page ends
 * by redirecting to friday://?success=true|false; the linked accounts are then reloaded from the
 * server and the screen answers SUCCESS_CODE (101) or FAILURE_CODE (102).
 */
public class WebviewActivity extends BaseActivity {

	CustomWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.txt_headbar_navigation_back_progress_title)).setText(getIntent().getStringExtra(
				IntentExtraBaseConstants.TITLE));
		findViewById(R.id.img_headbar_navigation_back_progress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (CustomWebView) findViewById(R.id.webview_compontent);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				findViewById(R.id.prb_headbar_navigation_back_progress).setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(AddAccountsConstants.FRIDAY_SCHEME + ":"))
					return false;
				onSignInDone("true".equals(Uri.parse(url).getQueryParameter(AddAccountsConstants.SUCCESS)));
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra(IntentExtraBaseConstants.URL));
	}

	private void onSignInDone(boolean success) {
		if (!success) {
			setResult(LoginWebConstants.FAILURE_CODE);
			finish();
			return;
		}
		showDialog(getString(R.string.dialog_loading_storeccounts));
		UiController.getAccountsFromCloud(mContext, new AccountsResponse(), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				dismissDialog();
				setResult(LoginWebConstants.SUCCESS_CODE);
				finish();
				return true;
			}
		}));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
}
