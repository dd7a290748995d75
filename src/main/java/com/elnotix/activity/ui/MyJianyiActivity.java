/*
 * Collects free-text suggestions and sends them to the server. Back closes the screen. Submit
 * trims the input, checks the network and then checks for empty text before calling
 * personmessNatework. That method posts the user, person and username identifiers with the text
 * and a fixed message type. A successful reply toasts the server's msg and closes the screen; any
 * other outcome toasts and keeps the input so it can be sent again.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

/**
 * 我要建议
 */
public class MyJianyiActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	private Button btn_submit;
	private EditText et_feedback;
	private DialogTools dialogTools;
	/**
	 * Set in onClick from the trimmed input and read by both request methods when they build their
	 * parameters.
	 */
	private String messContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_feed_back);
		init();
		tv_title.setText("我要建议");
		tv_right.setVisibility(View.GONE);
	}
	private void init(){
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_feedback = (EditText) findViewById(R.id.et_feedback);

		ll_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	/**
	 * Posts the text with userId and a fixed itype of 1 to the feedback URL, and handles the reply
	 * the same way as personmessNatework.
	 */
	private void natework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The user id is read from preferences under the key Id, unlike personId below.
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("itype", "1");
		params.put("content", messContext);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getFeedBack(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A missing success key gives a null Boolean that fails on unboxing, which
					// lands in the catch with the generic error toast.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						Toast.makeText(MyJianyiActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						finish();
					}else{
						Toast.makeText(MyJianyiActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyJianyiActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(MyJianyiActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	/**
	 * Sends the feedback as a person message to the personmess endpoint; the dialog is dismissed
	 * in every callback branch.
	 */
	private void personmessNatework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("gonghao", SPUtil.get(context, "username"));   //工号
		params.put("messContext", messContext);  //反馈内容
		// The message type is fixed at 3, and the order and pd ids are sent as empty strings.
		params.put("messType", "3");
		params.put("orderId", "");
		params.put("pdId", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getPersonmess(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (JSONObject.parseObject(content).getBoolean("success")) {
						Toast.makeText(context, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						// The screen closes only on success; after a failure the typed text stays
						// for a retry.
						finish();
					}else{
						Toast.makeText(context, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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
		case R.id.btn_submit:
			// Trimming makes whitespace-only input count as empty in the check below.
			messContext = et_feedback.getText().toString().trim();
			// The network is checked first, so offline the network toast appears even when the
			// input is empty.
			if (CommonUtils.isNetWorkConnected(context)) {
				if(messContext.equals("")){
					Toast.makeText(context, "请输入内容！", Toast.LENGTH_SHORT).show();
				}else{
					personmessNatework();
				}
			
			}else{
				Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
}
