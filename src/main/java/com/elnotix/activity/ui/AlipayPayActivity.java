/*
 * Opens the payment page in a WebView. The page is addressed by URLUtil.getPays(), with the stored
 * user Id and the amount passed in the intent as query parameters. After each page load, a script
 * reports the page's html scrollWidth back through the object registered as "HTMLOUT", and the
 * value is kept in a static field.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotix.activity.R;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

/**
 * 支付宝支付
 * 
 * */

public class AlipayPayActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private Context context;
	private TextView tv_title, tv_shenqing;
	/**
	 * Static, so the last reported width is shared by every instance of this activity.
	 */
	private static int webviewContentWidth = 0;
	private WebView webView;
	private StringBuffer path = new StringBuffer();
	private String money;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipay_pay);
		init();
		tv_title.setText("支付");
		tv_shenqing.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// The launching intent must carry the amount as a String extra "money"; it is appended to
		// the URL as given, so "10.00" becomes total_fee=10.00.
		money = intent.getExtras().getString("money");
		path.append(URLUtil.getPays()).append("?userId=")
				.append(SPUtil.get(context, "Id")).append("&total_fee=")
				.append(money);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setSaveEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.loadUrl("javascript:window.HTMLOUT.getContentWidth("
						+ "document.getElementsByTagName('html')[0].scrollWidth);");
			}
		});

		// 加载需要显示的网页
		webView.loadUrl(path.toString());
	}
	class JavaScriptInterface {
		/**
		 * Receives the width as text from the page script; a null value leaves the stored width
		 * unchanged.
		 */
		public void getContentWidth(String value) {
			if (value != null) {
				webviewContentWidth = Integer.parseInt(value);
			}
		}
	}
	
	private void init() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_right);
		webView = (WebView) findViewById(R.id.webView);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

}
