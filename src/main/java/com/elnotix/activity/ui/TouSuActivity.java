/*
 * Complaint form that posts the user's text, prefixed by the chosen complaint target, as a
 * personal message. The spinner listener maps the selected array entry to a prefix stored in type.
 * onClick reads and trims the text, checks connectivity and non-emptiness, then calls natework.
 * natework sends the stored user identifiers from SPUtil with messType 5 to
 * URLUtil.getPersonmess(). The screen closes only when the server reports success; otherwise the
 * typed text stays for another attempt.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class TouSuActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right;
	private Button btn_submit;
	private Spinner spinner;
	private Context context;
	private DialogTools dialogTools;
	private EditText et_content;
	private String messContext;
	/**
	 * Starts empty, so if no recognised entry is ever selected the message goes out with no
	 * prefix.
	 */
	private String type = "";
	private ArrayAdapter<String> mAdapter;
	// 定义数组来存放Spinner需要显示的数据
	private String[] mStringArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_tou_su);
		init();
		tv_title.setText("我要投诉");
		tv_right.setVisibility(View.GONE);

		// The listener indexes this same array by position, so the adapter and the lookup always
		// agree on order.
		mStringArray = getResources().getStringArray(R.array.test_string_duixiang);
		// 建立Adapter并且绑定数据源
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStringArray);
		// 设置下拉列表的风格
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);
		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Matching is by displayed text. An entry matching none of the three leaves the
				// previous prefix in place: choosing 司机 and then an unmatched entry still sends
				// 投诉司机，.
				if (mStringArray[position].equals("客户")) {
					type = "投诉客户，";
				} else if (mStringArray[position].equals("司机")) {
					type = "投诉司机，";
				} else if (mStringArray[position].equals("公司工作人员")) {
					type = "投诉公司工作人员，";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_content = (EditText) findViewById(R.id.et_content);
		spinner = (Spinner) findViewById(R.id.spinner);

		ll_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Relies on messContext having been set by onClick just before; it is not read from the
	 * EditText here.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams param = new RequestParams();
		param.put("userId", SPUtil.get(context, "Id"));
		param.put("personId", SPUtil.get(context, "personId"));
		param.put("gonghao", SPUtil.get(context, "username"));
		// The prefix and the text are concatenated, e.g. 投诉司机， + "late pickup" gives "投诉司机，late
		// pickup".
		param.put("messContext", type + messContext);
		param.put("messType", "5");
		// orderId and pdId are sent as empty strings for this message type.
		param.put("orderId", "");
		param.put("pdId", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getPersonmess(), param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0)
									.getBoolean("success")) {
								Toast.makeText(
										context,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
								// Closing happens only on this branch; the refusal and error
								// branches leave the form open with its content.
								finish();
							} else {
								Toast.makeText(
										context,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "未知异常!", Toast.LENGTH_SHORT)
									.show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(context, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Trimming makes whitespace-only input count as empty in the check below.
			messContext = et_content.getText().toString().trim();
			// Connectivity is checked first, so an offline user with empty input sees the network
			// toast, not the empty-content one.
			if (CommonUtils.isNetWorkConnected(context)) {
				if (messContext.equals("")) {
					Toast.makeText(this, "请输入投诉内容！", Toast.LENGTH_SHORT).show();
				}else {
					natework();
				}
			}else {
				Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

}
