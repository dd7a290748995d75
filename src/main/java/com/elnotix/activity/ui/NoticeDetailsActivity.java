/*
 * Shows one notice's title and HTML body, and, depending on the notice's reply type, a reply box
 * whose text is posted back to the server. onCreate reads the noticeId, msgType and replyType
 * extras sent by NoticeActivity and calls natework to fetch the details. A tap on btn_hui checks
 * the text and calls huiNatework. The fields id, msgType, replyType and content carry values from
 * onCreate and onClick into the two requests.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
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
 * 公告详情
 * @ClassName NoticeDetailsActivity
 *
 */
public class NoticeDetailsActivity extends Activity implements View.OnClickListener{
	
	//返回
	private LinearLayout ll_back;
	//标题
	private TextView tv_title;
	//右边标题
	private TextView tv_right;
	//标题
	private TextView tv_notice_title;
	//正文
	private WebView webView;
	/**
	 * Set to this in init and used for toasts, the network check and SPUtil lookups.
	 */
	private Context context;
	//回复布局
	private LinearLayout ly_hui;
	//反馈内容
	private EditText et_feedback;
	//提交按钮
	private Button btn_hui;
	//公告id
	private String id;
	//要提交的反馈内容
	private String content;
	//弹窗工具类
	private DialogTools dialogTools;
	//公告类型
	private String msgType;
	//回复类型
	private String replyType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_notice_details);
		
		// init binds the views and the dialog helper, so it must run before the views are used or
		// natework is called.
		init();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("公告详情");
		tv_right.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// Needs the extras set by NoticeActivity.onItemClick; if the intent has no extras,
		// getExtras() returns null and this line throws.
		id = intent.getExtras().getString("noticeId");
		msgType = intent.getExtras().getString("msgType");
		replyType = intent.getExtras().getString("replyType");
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化
	 * @Title init
	 */
	private void init(){
		//上下文
		context = this;
		dialogTools = new DialogTools();
		//返回
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		//标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		//右边标题
		tv_right = (TextView) findViewById(R.id.tv_right);
		//公告详情标题
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		//内容
		webView = (WebView) findViewById(R.id.webView);
		//回复
		ly_hui = (LinearLayout) findViewById(R.id.ly_hui);
		//反馈内容
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		//提交按钮
		btn_hui = (Button) findViewById(R.id.btn_hui);
		
		ll_back.setOnClickListener(this);
		btn_hui.setOnClickListener(this);
		
	}
	

	/**
	 * 请求公告详情
	 * @Title natework
	 */
	private void natework(){
		// Each branch of the handler below dismisses this dialog again.
		dialogTools.showDialog(context);
		/**
		 * 传值
		 */
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("id", id);
		params.put("msgType", msgType);
		
		new AsyncHttpClient().post(URLUtil.getNoticeDetails(),params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if(JSONObject.parseObject(content).getBoolean("success")){
								// The body is rendered as HTML with a null base URL, so relative
								// links in it have no base to resolve against.
								webView.loadDataWithBaseURL(null, JSONObject.parseObject(content).getJSONObject("notice").getString("content"), "text/html","utf-8", null);
								tv_notice_title.setText(JSONObject.parseObject(content).getJSONObject("notice").getString("noticeName"));
								// Only the server's replyType "1" hides the reply box, and any
								// other value shows it; a missing replyType throws, which is
								// caught below and shown as a toast.
								if(JSONObject.parseObject(content).getJSONObject("notice").getString("replyType").equals("1")){
									ly_hui.setVisibility(View.GONE);
								}else{
									ly_hui.setVisibility(View.VISIBLE);
								}
								dialogTools.dismissDialog();
							}else{
								Toast.makeText(NoticeDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(NoticeDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(NoticeDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * 提交公告回复
	 * @Title huiNatework
	 */
	private void huiNatework(){
		dialogTools.showDialog(context);
		/**
		 * 传值
		 */
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		// This is the content field set in onClick; inside the handlers below, the name content
		// refers to the response string instead.
		params.put("content", content);
		params.put("noticeId", id);
		// The reply sends the replyType from the intent extra, while the box's visibility follows
		// the replyType in the details response.
		params.put("replyType", replyType);
		
		new AsyncHttpClient().post(URLUtil.getNoticeHui(),params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if(JSONObject.parseObject(content).getBoolean("success")){
								Toast.makeText(NoticeDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
								// The input is cleared only on success, so after a server error
								// the typed text stays for another try.
								et_feedback.setText("");
								dialogTools.dismissDialog();
							}else{
								Toast.makeText(NoticeDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(NoticeDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(NoticeDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}
	
	/**
	 * 具体点击事件，处理点击后的动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hui:
			// Only whitespace is trimmed; an empty reply is not posted.
			content = et_feedback.getText().toString().trim();
			// An empty reply leaves the switch without starting any request.
			if (content.equals("")) {
				Toast.makeText(context, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(CommonUtils.isNetWorkConnected(context)){
				huiNatework();
			}else{
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_back:
			// Closing the screen returns to NoticeActivity, whose onResume reloads the list from
			// page 1.
			finish();
			break;

		default:
			break;
		}
	}
}
