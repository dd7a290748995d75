/*
 * Fetches a help page from the server as HTML and shows it in a WebView. onCreate first calls init
 * to bind the views, then sets the title and hides the right-hand button. It sends the request
 * only when a network is available; otherwise it just shows a toast. The back row closes the
 * screen.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.URLUtil;

public class HelpActivity extends Activity implements View.OnClickListener{

	private Context context;
	private WebView webView;
	private DialogTools dialogTools;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	/**
	 * init must run before the title and right views are touched, because those fields stay null
	 * until then; init also sets context, which the network check reads.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		init();
		tv_title.setText("软件使用帮助");
		tv_right.setVisibility(View.GONE);
		// When offline no request is made, so the progress dialog is never shown and nothing needs
		// dismissing.
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	};
	private void init() {
		context=this;
		dialogTools = new DialogTools();
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_right=(TextView) findViewById(R.id.tv_right);
		webView = (WebView) findViewById(R.id.webView);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
	}
	/**
	 * Shows a progress dialog and posts the single form field itype; the success, server-error,
	 * exception and failure paths each dismiss it.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", "52");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getHttpPage(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// A body that is not JSON, or that lacks success, staticPage or
							// content, throws here or below and ends in the catch block.
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								String data = JSONObject.parseObject(content)
								.getJSONObject("staticPage")
								.getString("content");
								// The HTML fragment is loaded with no base URL, so the page cannot
								// resolve relative links or images against a server path.
								webView.loadDataWithBaseURL(null, data, "text/html", "utf-8",
								null);
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(HelpActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HelpActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(HelpActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});

	}
	/**
	 * Only the back row is registered with this listener.
	 */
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
