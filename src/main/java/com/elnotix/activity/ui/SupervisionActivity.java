/*
 * Fetches an HTML page from the server and shows it in a WebView. onCreate calls init to bind the
 * views, sets the title and hides the right-hand label. If the device has a network connection,
 * natework then posts itype=50 to URLUtil.getHttpPage(). On success the asynchronous handler
 * renders the response's staticPage content; otherwise it toasts a message. The progress dialog is
 * dismissed in all four outcomes: success, refusal, parse exception and transport failure.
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

public class SupervisionActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title,tv_right;
	private Context context;
	private DialogTools dialogTools;
	private WebView webVeiw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_supervision);
		// init assigns tv_title and tv_right, so it must run before the next two lines or they
		// would hit null fields.
		init();
		tv_title.setText("监督管理条例");
		tv_right.setVisibility(View.GONE);
		// When offline no request is sent and the WebView stays blank; there is no retry.
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		}else {
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		webVeiw=(WebView) findViewById(R.id.webVeiw);
		ll_back.setOnClickListener(this);
	}
	private void natework(){
		// The dialog opened here stays up until one of the handler branches below dismisses it.
		dialogTools.showDialog(context);
		RequestParams param = new RequestParams();
		param.put("itype", "50");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getHttpPage(), param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							// The body is re-parsed for each field read. If "success" is absent,
							// the null Boolean fails on unboxing and control lands in the catch
							// block.
							if (JSONObject.parseObject(arg0)
									.getBoolean("success")) {
								// A null base URL makes relative links in the HTML resolve against
								// about:blank.
								webVeiw.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("staticPage").getString("content"), "text/html", "utf-8", null);
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(SupervisionActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SupervisionActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(SupervisionActivity.this, "服务器或网络异常!",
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
