/*
 * Runs a quick health check of the driver's account and shows the results in four status labels.
 * onCreate finds the views and, only when CommonUtils reports a connection, posts the stored
 * credentials to the check endpoint. The reply sets the network, push, shield and work labels. A
 * static handler that other classes can reach reacts to message 1 by showing an acknowledgement
 * dialog or an off-duty toast, depending on the stored work status, and uses the static context
 * that init sets.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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

public class PhoneCheakActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_right;
	private TextView tv_title;
	private TextView tv_wangluo;
	private TextView tv_gongzuo;
	private TextView tv_tuisong;
	private TextView tv_pingbi;
	private DialogTools dialogTools;
	/**
	 * Static so the static handler can reach it. init overwrites it each time the activity is
	 * created, so the handler uses the most recently created instance of this activity.
	 */
	static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_cheak);
		init();
		tv_title.setText("手机检测");
		tv_right.setVisibility(View.GONE);
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		} else {
			// With no connection no request is made, and the push, shield and work labels keep
			// their layout text.
			tv_wangluo.setText("暂无可用网络");
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		dialogTools = new DialogTools();
		// Has to be set before onCreate's network check, which passes it to CommonUtils and
		// natework.
		context = this;
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_wangluo = (TextView) this.findViewById(R.id.tv_wangluo);
		tv_tuisong = (TextView) this.findViewById(R.id.tv_tuisong);
		tv_pingbi = (TextView) this.findViewById(R.id.tv_pingbi);
		tv_gongzuo = (TextView) this.findViewById(R.id.tv_gongzuo);
		ll_back.setOnClickListener(this);
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getCheakPhone(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					// The network and push labels follow the success flag alone, not separate
					// fields in the reply.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						tv_wangluo.setText("当前网络正常");
						tv_tuisong.setText("推送状态正常");
						// Only a shield value of exactly "1" shows the not-shielded text and any
						// other value shows the shielded text; workStatus follows the same rule,
						// with "1" meaning on duty.
						if (CommonUtils.getSafeStr("shield", JSONObject.parseObject(arg0)).equals("1")) {
							tv_pingbi.setText("状态未屏蔽");
						} else {
							tv_pingbi.setText("帐号已被屏蔽");
						}
						if (CommonUtils.getSafeStr("workStatus", JSONObject.parseObject(arg0)).equals("1")) {
							tv_gongzuo.setText("上班状态");
						} else {
							tv_gongzuo.setText("下班状态");
						}
						dialogTools.dismissDialog();
					} else {
						// A false success flag marks both network and push as abnormal and shows
						// the server message.
						tv_wangluo.setText("当前网络异常");
						tv_tuisong.setText("推送状态异常");
						Toast.makeText(PhoneCheakActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT)
								.show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhoneCheakActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(PhoneCheakActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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

	/**
	 * Created when the class loads and shared by all instances; it handles only message 1 and
	 * ignores any other message.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The on-duty value checked here is "2" from stored preferences, unlike the
					// "1" read from the server reply in natework.
					if (SPUtil.get(context, "workStatus").equals("2")) {
						final Dialog dialog = new Dialog(context, R.style.dialog);
						View dialog_view = LayoutInflater.from(context).inflate(R.layout.over_driver, null);
						dialog.setContentView(dialog_view);
						Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
						TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
						tv_title.setText("如果您两分钟内收到该消息，说明您可以正常接单！查看清楚积极抢单哦！");
						Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
						btn_que.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						btn_del.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						// Both dialog buttons just cancel the dialog, and touches outside it are
						// ignored, so the driver has to press a button to close it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						Toast.makeText(context, "下班状态", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (SPUtil.get(context, "workStatus").equals("2")) {
						Message msg1 = new Message();
						msg1.what = 6;
						MainActivity.handler.sendMessage(msg1);
					} else {
						Toast.makeText(context, "下班状态", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};
}
