/*
 * Shows one order's details from the server and offers the actions for it: cancel with a reason
 * and an optional extra fee, scan a coupon, mark cash received, dial the customer, plan a route,
 * or file a report. onCreate reads the extras, and natework posts the order id with the stored
 * credentials and fills the views from "orderform". natework also sets orderState, orderType and
 * userType, which onClick branches on. When the getmoney extra is "1", a Timer pings
 * mHandlergetmoney every 10 seconds to poll payment until istatus "7" arrives; onStop cancels the
 * polling and onRestart resumes it. onResume calls natework too, so on first launch the details
 * are requested twice.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;
import com.elnotix.zxing.BusIdActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;// 返回
	private TextView tv_title, tv_quanma_code;// 标题
	/**
	 * Extra fee sent with a cancellation; set only when the checkbox is ticked and a valid amount
	 * is entered.
	 */
	private double extCost;
	private TextView tv_order_num, tv_create_time, tv_money, tv_yishou_xianjin,
	tv_youhuiquan, tv_zhanghu, tv_xianjin, tv_username, tv_phone, tv_vip,
	tv_order_time, tv_order_address, tv_address_name, tv_djkm,
	tv_order_type, tv_do_where, tv_hezuo;
	private ImageView iv_call_phone, iv_order_address, iv_address_name;
	private Context context;
	/**
	 * Replaced in onCreate by the "orderId" extra and sent as "id" in every request.
	 */
	private String orderid = "";
	private String type;
	private TextView tv_right;
	/**
	 * Stay null until a detail response succeeds; until then the tv_right and btn_baodan branches
	 * of onClick throw on equals, and their try blocks swallow it.
	 */
	private String orderState, orderType, userType;
	/**
	 * Holds only the payment-finished dialog; the cancel dialog in onClick uses its own local
	 * variable.
	 */
	private Dialog dialog;
	private Button btn_baodan;
	private DialogTools dialogTools;
	private String userphone;
	/**
	 * The "orderform" object from the latest successful detail response.
	 */
	private JSONObject jsonobject;
	/**
	 * Price parsed as a double so it can travel to OrderBaoActivity as a numeric extra.
	 */
	private double money;
	private TextView tv_ordertype;
	private String start_address;// 起始地
	private String userTypeStr;// 用户类型
	/**
	 * "1" means payment polling is active; it is cleared to "" once istatus "7" is seen, so
	 * onRestart stops rescheduling.
	 */
	private String getmoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail);
		init();
		// The orderId, type and getmoney extras must all be present, since equals is called on
		// type and getmoney without a null check.
		orderid = getIntent().getExtras().getString("orderId");
		type = getIntent().getExtras().getString("type");
		getmoney =getIntent().getExtras().getString("getmoney");
		if(getmoney.equals("1")){
			timerTaskGetMoney();
		}
		tv_title.setText("订单详情");
		tv_right.setText("撤单");
		// Any type other than "1" or "2" leaves the layout defaults; natework later overrides
		// btn_baodan's visibility and tv_right's text from the order state either way.
		if (type.equals("1")) {// 撤单
			tv_right.setVisibility(View.VISIBLE);
			btn_baodan.setVisibility(View.VISIBLE);
		} else if (type.equals("2")) {
			tv_right.setVisibility(View.GONE);
			btn_baodan.setVisibility(View.GONE);
		}
		natework();
	}
    /**
     * First run after 2000 ms, then every 10000 ms. The TimerTask runs on the Timer's own thread,
     * so it only posts message 1 and the request and toasts run on the handler's thread.
     * Scheduling on a cancelled Timer throws IllegalStateException, which is why every cancel path
     * installs a fresh Timer.
     */
    public void timerTaskGetMoney(){
    	mTimergetmoney.schedule(new TimerTask() {
			public void run() {
				mHandlergetmoney.sendEmptyMessage(1);
			}
		},2000, 1000 * 10);
    }
    /**
     * Built in a field initializer while the activity is constructed, so it is bound to that
     * thread's looper, the main thread.
     */
    public Handler mHandlergetmoney = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				nateworkgetMoney();
				break;
			}
			super.handleMessage(msg);
		}
		private void nateworkgetMoney() {
			RequestParams params = new RequestParams();
			params.put("id", orderid);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(URLUtil.getGetmoney(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						// Each check reparses the response. A missing msg or istatus key makes
						// equals throw, which lands in the catch and shows the bad-data toast.
						if (JSONObject.parseObject(arg0).getBoolean("success")) {
							if(!JSONObject.parseObject(arg0).getString("msg").equals("")){
								Toast.makeText(OrderDetailActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Status "7" counts as paid, the same state that onClick requires
							// before it allows a report.
							if(JSONObject.parseObject(arg0).getString("istatus").equals("7")){
								dialog = new Dialog(context, R.style.dialog);
								View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.over_driver, null);
								dialog.setContentView(view);
								Button btn_que = (Button) view.findViewById(R.id.btn_yes);
								TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
								tv_title.setText("客户已完成支付！");
								Button btn_del = (Button) view.findViewById(R.id.btn_no);
								// Both buttons do the same thing: reload the details so the view
								// shows the paid state, then close the dialog.
								btn_que.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										natework();
										dialog.cancel();
									}
								});
								btn_del.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										natework();
										dialog.cancel();
									}
								});
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								// Clearing this stops onRestart from restarting the poll after the
								// payment is seen.
								getmoney = "";// 已支付，不再查询
								try{
									// Cancelling stops further ticks, and the new Timer lets a
									// later timerTaskGetMoney call schedule without throwing.
									mTimergetmoney.cancel();//把定时器取消
									mTimergetmoney = new Timer();
								}catch(IllegalStateException e){
								   e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderDetailActivity.this, "数据返回不正确!",
								Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Toast.makeText(OrderDetailActivity.this, "服务器或网络异常!",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	/**
	 * Field initializers run in textual order during construction, so this Timer exists before
	 * onCreate can schedule on it.
	 */
	public Timer mTimergetmoney = new Timer();
	@Override
	protected void onStop() {
		super.onStop();
		try{
			mTimergetmoney.cancel();//把定时器取消
			mTimergetmoney = new Timer();
		}catch(IllegalStateException e){
		   e.printStackTrace();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop ended the payment polling; it goes on while the payment is still awaited.
		if (getmoney.equals("1")) {
			timerTaskGetMoney();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		natework();
	}

	/**
	 * Must run after setContentView and before natework, because natework uses context and
	 * dialogTools set here. It registers this activity as the click listener for the seven views
	 * onClick handles.
	 */
	private void init() {
		context = OrderDetailActivity.this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_quanma_code = (TextView) findViewById(R.id.tv_quanma_code);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yishou_xianjin = (TextView) findViewById(R.id.tv_yishou_xianjin);
		tv_youhuiquan = (TextView) findViewById(R.id.tv_youhuiquan);
		tv_zhanghu = (TextView) findViewById(R.id.tv_zhanghu);
		tv_xianjin = (TextView) findViewById(R.id.tv_xianjin);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_hezuo = (TextView) findViewById(R.id.tv_hezuo);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_address = (TextView) findViewById(R.id.tv_order_address);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_djkm = (TextView) findViewById(R.id.tv_djkm);
		tv_order_type = (TextView) findViewById(R.id.tv_order_type);
		tv_do_where = (TextView) findViewById(R.id.tv_do_where);

		iv_call_phone = (ImageView) findViewById(R.id.iv_call_phone);
		iv_order_address = (ImageView) findViewById(R.id.iv_order_address);
		iv_address_name = (ImageView) findViewById(R.id.iv_address_name);
		btn_baodan = (Button) findViewById(R.id.btn_baodan);
		tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
		ll_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_yishou_xianjin.setOnClickListener(this);
		iv_call_phone.setOnClickListener(this);
		iv_order_address.setOnClickListener(this);
		iv_address_name.setOnClickListener(this);
		btn_baodan.setOnClickListener(this);
	}

	// 网络请求进来
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", orderid);
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOrderDetail(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								jsonobject = JSONObject.parseObject(arg0)
										.getJSONObject("orderform");
								orderState = jsonobject.getString("istatus");
								orderType = jsonobject.getString("orderType");
								userType = jsonobject.getString("userType");

								// State "14" turns the right action into coupon scanning and shows
								// the cash-received button. INVISIBLE in other states keeps the
								// button's space in the layout.
								if (orderState.equals("14")) {
									tv_yishou_xianjin.setVisibility(View.VISIBLE);
									tv_right.setText("扫描优惠券");
								} else {
									tv_right.setText("撤单");
									tv_yishou_xianjin.setVisibility(View.INVISIBLE);
								}

								tv_order_num
										.setText(jsonobject.getString("id"));
								tv_create_time.setText(jsonobject
										.getString("createTime"));
								// The numeric copy feeds the report screen; the text view shows
								// the price string as sent.
								money = jsonobject.getDouble("price");
								tv_money.setText(jsonobject
										.getString("price"));
								tv_youhuiquan.setText(jsonobject
										.getString("codeCosts"));
								tv_quanma_code.setText(jsonobject
										.getString("code"));
								// The whole price goes to one column, for example price 58 with
								// accountType "1" shows cash 58 and account 0, and any other
								// accountType shows account 58 and cash 0.
								if (jsonobject.getString("accountType").equals(
										"1")) {
									tv_zhanghu.setText("0");
									tv_xianjin
											.setText(jsonobject.getString("price"));
								} else {
									tv_zhanghu
											.setText(jsonobject.getString("price"));
									tv_xianjin.setText("0");
								}

								// Visible in states 14 and 7, but onClick only proceeds in 7; in
								// 14 tapping it shows the not-paid toast.
								if (orderState.equals("14")
										|| orderState.equals("7")) {
									btn_baodan.setVisibility(View.VISIBLE);
								} else {
									btn_baodan.setVisibility(View.GONE);
								}

								userphone = jsonobject.getString("userTelphone");
								tv_username.setText(jsonobject
										.getString("userName"));
								tv_hezuo.setText(jsonobject
										.getString("userTypeStr"));
								userTypeStr = jsonobject
										.getString("userTypeStr");

								// In states 5, 2, 10 and 15 the name and number are hidden. The
								// number keeps its first three and last four digits, for example
								// 13812345678 becomes 138****5678, and the dial icon is hidden.
								if (!orderState.equals("5")
										&& !orderState.equals("2")
										&& !orderState.equals("10")
										&& !orderState.equals("15")) {
									tv_username.setText(jsonobject
											.getString("userName"));
									tv_phone.setText(userphone);
								} else {
									String phoneStr = userphone
											.substring(0, 3)
											+ "****"
											+ userphone.substring(
													userphone.length() - 4,
													userphone.length());
									tv_phone.setText(phoneStr);
									iv_call_phone.setVisibility(View.GONE);
									iv_call_phone.setClickable(false);
									tv_username.setText(" *** 客户");
								}

								start_address = jsonobject
										.getString("startAddress");
								tv_vip.setText(jsonobject
										.getString("userClassStr"));
								tv_order_time.setText(jsonobject
										.getString("appointmentTime"));
								tv_order_address.setText(jsonobject
										.getString("startAddress"));
								tv_address_name.setText(jsonobject
										.getString("endAddress"));
								// Distance is shown as the server's djKm string with "Km"
								// appended.
								tv_djkm.setText(jsonobject.getString("djKm")
										+ "Km");
								tv_order_type.setText(jsonobject
										.getString("istatusStr"));
								tv_do_where.setText(jsonobject
										.getString("type"));
								tv_ordertype.setText("("
										+ jsonobject
												.getString("orderTypeStr")
										+ ")");
								dialogTools.dismissDialog();
							} else {
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(OrderDetailActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			OrderDetailActivity.this.finish();
			break;
		case R.id.tv_right:
			try {
				// In state 14 the right action opens the scanner with the order id; in other
				// states it builds the cancel dialog.
				if (orderState.equals("14")) {// 扫描优惠券进来
					Intent intent = new Intent(context, BusIdActivity.class);
					intent.putExtra("orderId", orderid);
					startActivity(intent);
				} else {// 撤单进来
					final Dialog dialog = new Dialog(context, R.style.dialog);
					View view = LayoutInflater.from(this).inflate(
							R.layout.woyaochedan1, null);
					dialog.setContentView(view);
					final EditText et_yuanyin = (EditText) view
							.findViewById(R.id.et_yuanyin);
					final EditText et_jine = (EditText) view
							.findViewById(R.id.et_jine);
					final CheckBox cb_chedan = (CheckBox) view
							.findViewById(R.id.cb_chedan);
					final TextView tv_1 = (TextView) view
							.findViewById(R.id.tv_1);
					Button btn_no = (Button) view.findViewById(R.id.btn_no);
					Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
					cb_chedan.setVisibility(View.GONE);
					// The extra-fee checkbox appears only for userType "8"; for others it stays
					// hidden and unticked, so no fee is sent.
					if (userType.equals("8")) {
						cb_chedan.setVisibility(View.VISIBLE);
					}

					cb_chedan
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Unticking clears the amount, so an amount typed earlier is
									// not submitted later.
									if (isChecked) {// 显示输入项
										et_jine.setVisibility(View.VISIBLE);
										tv_1.setVisibility(View.VISIBLE);
										cb_chedan
												.setText("我已到达,申请交通补助等候费");
									} else {// 不显示输入项
										et_jine.setVisibility(View.GONE);
										tv_1.setVisibility(View.GONE);
										cb_chedan.setText("申请额外费用");
										et_jine.setText("");
									}
								}
							});

					btn_yes.setOnClickListener(new OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							// The progress dialog is shown first, so every early return below must
							// dismiss it.
							dialogTools.showDialog(context);
							String content_text = et_yuanyin.getText()
									.toString().trim();
							if (!content_text.equals("")) {
								// Reset on each confirm so a fee from an earlier attempt does not
								// carry over.
								extCost = 0;
								if (cb_chedan.isChecked()) {
									String jine = et_jine.getText().toString().trim();
									double fee;
									try {
										// A blank amount counts as 0 and text that is not a number
										// aborts with a toast, for example "abc".
										fee = jine.equals("") ? 0 : Double.parseDouble(jine);
									} catch (NumberFormatException e) {
										Toast.makeText(context, "请输入有效金额！",
												Toast.LENGTH_SHORT).show();
										dialogTools.dismissDialog();
										return;
									}
									// The limit is inclusive: "200" passes while "250" aborts,
									// leaving the dialog open for correction.
									if (fee > 200) {
										Toast.makeText(context, "额外金额不能超过200",
												Toast.LENGTH_SHORT).show();
										dialogTools.dismissDialog();
										return;
									} else {
										if (et_jine.getText().toString().trim().equals("")){
											extCost = 0;
										} else {
											extCost = Double.valueOf(et_jine.getText().toString());
										}
									}
								}
								RequestParams params = new RequestParams();
								params.put("cancelReason", content_text);
								params.put("id", orderid);
								params.put("istatus", orderState);
								// Sent as a double string, for example "0.0" or "150.0".
								params.put("extCost", extCost + "");
								AsyncHttpClient client = new AsyncHttpClient();
								client.post(URLUtil.getChedan(), params,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String arg0) {
												super.onSuccess(arg0);
												try {
													if (JSONObject
															.parseObject(arg0)
															.getBoolean(
																	"success")) {
														// savelist is static, so clearing it is seen by any
														// other screen that reads it.
														StaticValues.savelist
																.clear();// 清空首页集合值
														OrderDetailActivity.this
																.finish();// 撤单成功关闭
													} else {
														Toast.makeText(
																OrderDetailActivity.this,
																JSONObject
																		.parseObject(
																				arg0)
																		.getString(
																				"msg"),
																Toast.LENGTH_SHORT)
																.show();
													}
													dialogTools.dismissDialog();
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(
															OrderDetailActivity.this,
															"数据返回不正确!",
															Toast.LENGTH_SHORT)
															.show();
													dialogTools.dismissDialog();
												}
											}

											@Override
											public void onFailure(
													Throwable arg0, String arg1) {
												super.onFailure(arg0, arg1);
												Toast.makeText(
														OrderDetailActivity.this,
														"服务器或网络异常!",
														Toast.LENGTH_SHORT)
														.show();
												dialogTools.dismissDialog();
											}
										});

								// The dialog closes right after the request is sent, without
								// waiting for the response; the progress dialog stays until the
								// callback dismisses it.
								dialog.cancel();
							} else {
								Toast.makeText(context, "请输入撤单原因",
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						}
					});

					btn_no.setOnClickListener(new OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
					// Unlike the payment dialog, this one can be dismissed by touching outside it.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_yishou_xianjin:// 已收现金
			nateYiShouXianJin();
			break;
		case R.id.iv_call_phone:// 打电话
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Dials the full number from the response, even in the states where the screen shows
			// it masked.
			intent.setData(Uri.parse("tel:" + userphone));
			startActivity(intent);
			break;
		case R.id.iv_order_address:// 地图路线规划
			// Only the start address is passed to the route planner.
			Intent intent2 = new Intent(context, RoutePlanActivity.class);
			intent2.putExtra("start_address", start_address);
			startActivity(intent2);
			break;
		case R.id.btn_baodan:
			try {
				// Reporting is allowed only in state 7. orderType "1" goes to OrderBaoActivity
				// with price and userType; any other type goes to OrderDriverBaoActivity with only
				// the id. finish removes this screen, so Back does not return to it.
				if(orderState.equals("7")){
				if (orderType.equals("1")) {
					Intent intent1 = new Intent(context,
							OrderBaoActivity.class);
					intent1.putExtra("orderId", orderid);
					intent1.putExtra("money", money);
					intent1.putExtra("userType", userType);
					startActivity(intent1);
				} else {
					Intent intent1 = new Intent(context,
							OrderDriverBaoActivity.class);
					intent1.putExtra("orderId", orderid);
					startActivity(intent1);
				}
				finish();
				}else {
					Toast.makeText(context, "本单未付款，不能报单！",
							Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// 网络请求进来
	private void nateYiShouXianJin() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", orderid);
		params.put("istatus", "7");
		params.put("accountType", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getYiShouXianJin(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// natework shows its own progress dialog here, before this
								// handler's dismissDialog call below runs.
								natework();
							} else {
								Toast.makeText(
										OrderDetailActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(OrderDetailActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(OrderDetailActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

}
