/*
 * Lets a driver send a free-text message to a support channel chosen by the launching intent.
 * onCreate reads the "type" extra and sets the title, greeting, hint and messType. The submit
 * button checks the connection and non-empty text before natework posts the message with the
 * stored user ids. A success reply shows the server message and closes the screen; any other
 * outcome leaves the text in place for another try.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PhoneWenTiActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_right;
	private TextView tv_title;
	private EditText et_content;
	private Button btn_submit;
	private TextView tv_messages;
	private Context context;
	private DialogTools dialogTools;
	private String messContext;
	private String messType;
	/**
	 * Only "1" and "3" are recognised; any other value keeps the layout's title and leaves
	 * messType null.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_wenti);
		init();
		Bundle savedInstanceState2 = this.getIntent().getExtras();
		type = savedInstanceState2.getString("type");
		// type has to be non-null here, or equals throws; if the extras bundle is missing, the
		// code fails one line earlier.
		if (type.equals("1")) {
			tv_title.setText("手机问题");
			tv_messages.setText("师傅您好！这里是技术咨询中心！");
			et_content.setHint("手机问题反馈包含:系统崩溃，定位，里程表，接单，报单，网络连接等，请详细说明！");
			// Type "1" maps to message type "2", and type "3" maps to "4".
			messType = "2";
		} else if (type.equals("3")) {
			tv_title.setText("我要咨询");
			tv_messages.setText("师傅您好！这里是客服咨询中心");
			et_content.setHint("咨询内容：包括对示例出行所有规则，业务流程，收费标准等任何问题请在此说明！");
			messType = "4";
		}
		tv_right.setVisibility(View.GONE);
	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_messages = (TextView) this.findViewById(R.id.tv_messages);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		et_content = (EditText) this.findViewById(R.id.et_content);
		ll_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("gonghao", SPUtil.get(context, "username"));
		params.put("messContext", messContext);
		params.put("messType", messType);
		// Both are always empty strings here; these messages carry no order.
		params.put("orderId", "");
		params.put("pdId", "");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getPersonmess(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						Toast.makeText(context, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						finish();
					} else {
						Toast.makeText(context, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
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
			// Kept in a field so natework can read it, and refreshed on every press.
			messContext = et_content.getText().toString().trim();
			// Connectivity is checked before the text, so an offline driver who left the text
			// empty sees the network toast.
			if (CommonUtils.isNetWorkConnected(context)) {
				if (messContext.equals("")) {
					Toast.makeText(context, "请输入内容！", Toast.LENGTH_SHORT).show();
				} else {
					natework();
				}
			} else {
				Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
