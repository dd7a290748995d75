/*
 * Lets the user file a complaint about one order. The order number and deducted points arrive as
 * intent extras and are shown, and the typed text is posted to the server. natework checks the
 * text and sends it with the stored user identity and order ids. A successful reply shows a dialog
 * whose confirm button closes the screen. The DialogTools progress dialog is shown before the
 * request and dismissed on every callback path.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

/**
 * 申诉
 */
public class ShenSuActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_order_id, tv_koufen;
	private EditText et_content;
	private Button btn_submit_shensu;

	private Context context;
	/**
	 * orderId, Id and koufen come from intent extras in onCreate; messContext holds the trimmed
	 * complaint text at submit time.
	 */
	private String orderId,Id,koufen,messContext;
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shen_su);

		init();
		tv_title.setText("我要申诉");
		tv_right.setVisibility(View.GONE);
		
		// All three values are read from the extras bundle, so the intent must carry one because
		// getExtras otherwise returns null. A missing key gives null, which string concatenation
		// shows as the word null after its label.
		orderId = getIntent().getExtras().getString("orderId");
		Id = getIntent().getExtras().getString("Id");
		koufen = getIntent().getExtras().getString("koufen");
		tv_koufen.setText("扣分：" + koufen);
		tv_order_id.setText("订单号：" + orderId);

	}

	/**
	 * Finds the views and wires click handling; onCreate calls it before setting any text.
	 */
	private void init() {
		dialogTools = new DialogTools();
		context = this;

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_koufen = (TextView) findViewById(R.id.tv_koufen);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit_shensu = (Button) findViewById(R.id.btn_submit_shensu);

		ll_back.setOnClickListener(this);
		btn_submit_shensu.setOnClickListener(this);
	}

	private void natework() {
		// Because the text is trimmed, input of only spaces counts as empty and is rejected with a
		// toast instead of being sent.
		messContext = et_content.getText().toString().trim();
		
		if(messContext.equals("")){
			Toast.makeText(context, "请输入申诉内容", Toast.LENGTH_SHORT).show();
		}else{
			dialogTools.showDialog(context);
			RequestParams params = new RequestParams();
			// Identity values come from what SPUtil stored earlier. The Id extra travels as pdId,
			// and messType is sent as the fixed value 6.
			params.put("userId", SPUtil.get(context, "Id"));
			params.put("personId", SPUtil.get(context, "personId"));
			params.put("gonghao", SPUtil.get(context, "username"));
			params.put("messContext", messContext);
			params.put("messType", "6");
			params.put("orderId", orderId);
			params.put("pdId",Id);

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(URLUtil.getPersonmess(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								// A reply without success, or text that is not JSON, throws inside
								// the try and shows the data error toast.
								if (JSONObject.parseObject(content).getBoolean("success")) {
									
									Toast.makeText(context, JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
									
									// Touching outside cannot dismiss this dialog. Its confirm
									// button finishes the activity, while its other button only
									// closes the dialog and leaves the form open for another
									// submission.
									final Dialog dialog = new Dialog(context,R.style.dialog);
									View dialog_view = LayoutInflater.from(ShenSuActivity.this).inflate(	R.layout.over_driver, null);
									dialog.setContentView(dialog_view);
									Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
									TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
									tv_title.setText(JSONObject.parseObject(content).getString("msg"));
									Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
									btn_que.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 申诉成功后确定按钮，关闭当前页面
											finish();
											dialog.cancel();
										}
									});
									btn_del.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									dialogTools.dismissDialog();
									
								} else {
									
									Toast.makeText(context, JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "数据返回不正确!",Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							// A network or server failure leaves the form unchanged, so the user
							// can submit again.
							super.onFailure(error, content);
							Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.ll_back:
			finish();
			break;
		//提交申诉
		case R.id.btn_submit_shensu:
			natework();
			break;
		}
	}

}
