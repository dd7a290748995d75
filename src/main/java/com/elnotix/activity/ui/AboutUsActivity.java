/*
 * Shows one server-held static page inside a WebView. onCreate wires the views and reads the page
 * type from the launching intent. When a network is available, natework posts that type to
 * URLUtil.getHttpPage() and renders the JSON reply's staticPage.content as HTML. A false success
 * flag, a parse error or a transport failure each end in a toast instead. The loading dialog
 * opened before the request is dismissed on every one of those outcomes.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AboutUsActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right;
	private Context context;
	private DialogTools dialogTools;
	private int itype;
	private WebView wv_aboutus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_as);
		init();
		//获取新闻、帮助关于我们、是固定的
		itype=this.getIntent().getExtras().getInt("StaticeStr");
		tv_right.setVisibility(View.GONE);
		tv_title.setVisibility(View.GONE);
		// Without a connection no request is made and the WebView stays empty.
		boolean networkConnected = CommonUtils.isNetWorkConnected(context);
		if (networkConnected) {
			//联网获取文本信息
			natework();
		} else {
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Has to run before the view fields are used, since they stay null until findViewById fills
	 * them here.
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		wv_aboutus=(WebView) findViewById(R.id.wv_aboutus);
		ll_back.setOnClickListener(this);
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams requestParams = new RequestParams();
		// itype is sent as its decimal text, so 3 becomes "3".
		requestParams.put("itype",itype+"");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(URLUtil.getHttpPage(), requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {

						super.onSuccess(arg0);
						try {
							boolean success = false;
							success = JSONObject.parseObject(arg0).getBoolean(
									"success");

							if (success) {
							// A null base URL with the "text/html" type and UTF-8 encoding renders
							// the content field as an HTML string rather than loading a page.
							wv_aboutus.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("staticPage").getString("content"), "text/html", "utf-8", null);
								
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(AboutUsActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(AboutUsActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(AboutUsActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}

				});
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
