/*
 * Shows the page given by the "url" extra in a WebView with JavaScript enabled, under a fixed
 * title; the back bar finishes the screen.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotix.activity.R;

/**
 * 网页查看：extra "url"
 */
public class WebLookActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because window features must be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipay_pay);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		webView = (WebView) findViewById(R.id.webView);
		ll_back.setOnClickListener(this);
		tv_title.setText("详情");
		tv_right.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			finish();
		}
	}
}
