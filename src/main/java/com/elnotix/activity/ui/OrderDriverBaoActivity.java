/*
 * Collects a driver's completion report for one order and posts it to the server. onCreate reads
 * the order id from the launching intent and wires the views. The confirm button runs natework,
 * which checks the mileage, cost and service order fields in that order, turns the invoice
 * checkboxes into string codes and sends one POST. On a success reply it shows the server message,
 * sends message 2 to MainActivity's static handler and closes. A failure reply, a parse error or a
 * network error only shows a toast and hides the progress dialog, so the driver can retry.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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

public class OrderDriverBaoActivity extends Activity implements OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	private LinearLayout ll_fapiao;
	private LinearLayout llfapiaoxz;
	private TextView tv_right;
	private TextView tv_title;
	private EditText et_feiyong;
	private EditText et_fapiao_taitou;
	private EditText et_licheng;
	private EditText et_xieyi_num;
	private EditText et_xiaofei;
	private EditText et_notes;
	private CheckBox cb_fapiao;
	private CheckBox checkboxshousi;

	private CheckBox checkboxjida;
	private Button btn_yes;
	private Button btn_no;
	private String totalCosts;
	private String title;
	private String isInvoice;
	private String invoiceOut;
	private String invoiceType;
	private String notes;
	private String tip;
	private String djKm;
	private DialogTools dialogTools;
	/**
	 * Filled from the "orderId" intent extra in onCreate and sent unchanged as the orderId
	 * parameter.
	 */
	private String orderid = "";
	private JSONObject jsonobject;
	private String serviceOrderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_order_bao);
		init();
		Bundle savedInstanceState2 = this.getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the caller has to supply a
		// bundle that contains "orderId".
		orderid = savedInstanceState2.getString("orderId");
		tv_title.setText("报单");
		tv_right.setVisibility(View.GONE);
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_fapiao = (LinearLayout) this.findViewById(R.id.ll_fapiao);
		llfapiaoxz = (LinearLayout) this.findViewById(R.id.llfapiaoxz);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		et_xieyi_num = (EditText) this.findViewById(R.id.et_xieyi_num);
		et_licheng = (EditText) this.findViewById(R.id.et_licheng);

		et_feiyong = (EditText) this.findViewById(R.id.et_feiyong);
		et_xiaofei = (EditText) this.findViewById(R.id.et_xiaofei);
		et_fapiao_taitou = (EditText) this.findViewById(R.id.et_fapiao_taitou);
		et_notes = (EditText) this.findViewById(R.id.et_notes);
		cb_fapiao = (CheckBox) this.findViewById(R.id.cb_fapiao);
		btn_yes = (Button) this.findViewById(R.id.btn_yes);
		btn_no = (Button) this.findViewById(R.id.btn_no);

		checkboxshousi = (CheckBox) this.findViewById(R.id.checkboxshousi);
		checkboxjida = (CheckBox) this.findViewById(R.id.checkboxjida);

		ll_back.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		cb_fapiao.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void natework() {
		serviceOrderNo = et_xieyi_num.getText().toString().trim();
		djKm = et_licheng.getText().toString().trim();
		if (djKm.equals("")) {
			Toast.makeText(context, "请输入代驾里程后操作", Toast.LENGTH_SHORT).show();
		} else {
			totalCosts = et_feiyong.getText().toString().trim();
			if (totalCosts.equals("")) {
				Toast.makeText(context, "请输入代驾费用后操作", Toast.LENGTH_SHORT).show();
			} else {
				title = et_fapiao_taitou.getText().toString().trim();
				// isInvoice is "1" when the invoice box is ticked and "2" otherwise; the title is
				// read and sent in both cases, even when it is empty.
				if (cb_fapiao.isChecked()) {
					isInvoice = "1";
				} else {
					isInvoice = "2";
				}

				// Always "1"; no view changes it.
				invoiceOut = "1";
				// checkboxshousi is tested first, so with both boxes ticked the type is "2", and
				// with neither ticked it is "0".
				if (checkboxshousi.isChecked()) {
					invoiceType = "2";
				} else if (checkboxjida.isChecked()) {
					invoiceType = "1";
				} else {
					invoiceType = "0";
				}
				notes = et_notes.getText().toString().trim();
				tip = et_xiaofei.getText().toString().trim();
				if (serviceOrderNo.equals("")) {
					Toast.makeText(context, "请输入服务单协议！", Toast.LENGTH_SHORT).show();
				} else {
					dialogTools.showDialog(context);
					RequestParams params = new RequestParams();
					params.put("username", SPUtil.get(context, "username"));
					params.put("password", SPUtil.get(context, "pwd"));
					params.put("orderId", orderid);
					params.put("personId", SPUtil.get(context, "personId"));
					params.put("serviceOrderNo", serviceOrderNo);
					params.put("isInvoice", isInvoice);
					params.put("invoiceOut", invoiceOut);
					params.put("invoiceType", invoiceType);
					params.put("notes", notes);
					params.put("tip", tip);
					params.put("djKm", djKm);
					params.put("totalCosts", totalCosts);
					params.put("title", title);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					httpClient.post(URLUtil.getOrderBao(), params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							try {
								// The reply is parsed again for each field read. A reply without a
								// "success" key gives a null Boolean whose unboxing throws, and
								// the catch then shows the generic bad-data toast.
								if (JSONObject.parseObject(arg0).getBoolean("success")) {
									Toast.makeText(OrderDriverBaoActivity.this, JSONObject.parseObject(arg0).getString("msg"),
											Toast.LENGTH_SHORT).show();
									jsonobject = JSONObject.parseObject(arg0).getJSONObject("orderform");
									dialogTools.dismissDialog();
									Message msg = new Message();
									msg.what = 2;
									// MainActivity's static handler receives message 2 before this
									// screen finishes; this is the only message this activity
									// sends there.
									MainActivity.handler.sendMessage(msg);
									finish();
								} else {
									Toast.makeText(OrderDriverBaoActivity.this, JSONObject.parseObject(arg0).getString("msg"),
											Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(OrderDriverBaoActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							Toast.makeText(OrderDriverBaoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Ticking the invoice box shows both invoice sections and unticking hides them; natework
		// later reads the checkbox state itself.
		case R.id.cb_fapiao:
			if (cb_fapiao.isChecked()) {
				ll_fapiao.setVisibility(View.VISIBLE);
				llfapiaoxz.setVisibility(View.VISIBLE);
			} else {
				ll_fapiao.setVisibility(View.GONE);
				llfapiaoxz.setVisibility(View.GONE);
			}
			break;
		// Cancel and back both close the screen without sending anything.
		case R.id.btn_no:
			finish();
			break;
		case R.id.btn_yes:
			natework();
			break;

		default:
			break;
		}
	}
}
