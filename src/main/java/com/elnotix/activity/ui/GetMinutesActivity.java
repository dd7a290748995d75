/*
 * Shows and reports a trip in progress for the order whose id and type arrive as intent extras.
 * Type "12" first posts a start request; any other type fetches the order's saved elapsed seconds
 * and distance so counting resumes from them. Once the server answers with success, two Timers
 * run: one ticks every second to advance the elapsed-seconds count, the other every ten seconds to
 * refresh the shown distance from StaticValues.djkm and upload it with the position. Timer threads
 * only post to Handlers, so views change on the main thread. onStop cancels both timers, onRestart
 * schedules them again, and the end button asks for confirmation before posting the end request
 * and closing.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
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

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class GetMinutesActivity extends Activity implements OnClickListener {
	private TextView tv_now_km, tv_now_time;
	/**
	 * currentRunsec is the elapsed trip time in seconds and currentMin its whole minutes; the
	 * per-second handler, the restore from the server and the upload all read or write them.
	 */
	int currentMin, currentRunsec;
	private Context context;
	private JSONObject jsonobject;
	private Button btn_over_driver;
	private DialogTools dialogTools;
	private Dialog dialog;
	private RelativeLayout mains;
	double formatdjkm;
	BigDecimal bigdecimal;
	private String orderId, ordertype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_minutes);
		init();
		// Extras must be present and carry "ordertype", since a null value makes the equals call
		// below throw.
		orderId = getIntent().getExtras().getString("orderId");
		ordertype = getIntent().getExtras().getString("ordertype");
		if (ordertype.equals("12")) {// 12为开始时  当点击确认时 默认 进入代驾中状态
			natework_start_driver();
		} else {
			GetLastOrder();// 13为进行中 获取当前订单信息
		}
	}

	/**
	 * Built during field setup on the main thread, so its messages are handled there and may touch
	 * views, unlike code running on the Timer thread.
	 */
	public Handler  mHandlerSendGps = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 刷新一次代驾公里数
			case 1:
				// 更新距离
				bigdecimal = new BigDecimal(StaticValues.djkm * 0.001);// 取两位小数点
				// Divides the stored distance by 1000 and rounds half up to two places, so 2468
				// gives 2.468 and shows as 2.47; doubleValue drops trailing zeros, so 2.50 prints
				// as 2.5.
				formatdjkm = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_now_km.setText(formatdjkm + "");
				// Each ten-second tick sends one upload, so a request goes out at that rate while
				// the timer runs.
				natework_SendKm();// 上传数据到服务器
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 代驾时间值
	public Handler mHandlerwait = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 刷新一次代驾时间
			case 1:
				currentRunsec += 1;
				// Integer division keeps whole minutes only: 119 seconds shows 1, and 120 shows 2.
				currentMin = currentRunsec / 60;
				tv_now_time.setText(currentMin + "");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/** 发送gps代驾信息线程 */
	public Timer mTimerSendgps =  new Timer();

	/** 代驾计时线程 */
	public Timer mTimerWait =  new Timer(); 

	/** 发送gps代驾信息 */
	public void timerTaskSendGps() {
		TimerTask task = new TimerTask() {
			public void run() {
				mHandlerSendGps.sendEmptyMessage(1);
			}
		};
		// A zero delay makes the first tick, and so the first upload, happen at once. Each call
		// adds another task to the same Timer, so it is called only after a fresh Timer or a
		// cancel.
		mTimerSendgps.schedule(task, 0, 10000);// 每10秒刷新一次
	}

	/** 代驾计时 */
	public void timerTaskWait() {
		TimerTask task = new TimerTask() {
			public void run() {
				mHandlerwait.sendEmptyMessage(1);
			}
		};
		mTimerWait.schedule(task, 0, 1000);// 每1秒刷新一次
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		tv_now_km = (TextView) findViewById(R.id.tv_now_km);
		tv_now_time = (TextView) findViewById(R.id.tv_now_time);
		btn_over_driver = (Button) findViewById(R.id.btn_over_driver);
		mains = (RelativeLayout) findViewById(R.id.mains);
		btn_over_driver.setOnClickListener(this);
	}

	/**
	 * 获取上一单的相关信息
	 */
	private void GetLastOrder() {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getLastOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							// Nothing is restored or started unless the body's "success" is true;
							// a parse error lands in the catch and only shows a toast.
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								if (JSONObject.parseObject(arg0).getJSONObject(
										"toolStandard") != null) {
									JSONObject jsonobject_last_order = JSONObject
											.parseObject(arg0);
									currentRunsec = jsonobject_last_order
											.getJSONObject("ktinfo")
											.getInteger("currentRunsec");
									// The distance arrives as text and is truncated to an int, so
									// "1234.9" is stored as 1234.
									StaticValues.djkm = (int) Double
											.parseDouble(jsonobject_last_order
													.getJSONObject("ktinfo")
													.getString("currentKm"));
									currentMin = currentRunsec / 60;

									bigdecimal = new BigDecimal(
											StaticValues.djkm * 0.001);
									formatdjkm = bigdecimal.setScale(2,
											BigDecimal.ROUND_HALF_UP)
											.doubleValue();

									tv_now_km.setText(formatdjkm + "");
									tv_now_time.setText(currentMin + "");
								}
								// Timers start on any successful reply, even without
								// "toolStandard"; counting then continues from whatever values the
								// fields already hold.
								timerTaskSendGps();// 每10秒把相关数据发送到服务器上
								timerTaskWait();// 每秒计时
							}
						} catch (Exception e) {
							Toast.makeText(GetMinutesActivity.this.context, "数据不正确",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(GetMinutesActivity.this.context,
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 上传每次产生公里数时的相关信息
	 */
	private void natework_SendKm() {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		// Fields with no value here are still sent, as empty strings.
		params.put("waitSec", "");
		params.put("waitCost", "");
		params.put("currentCost", "");
		params.put("currentKm", StaticValues.djkm + "");
		params.put("currentRunsec", currentRunsec + "");
		params.put("tprice", "");
		params.put("sprice", "");
		// xpoint carries the latitude and ypoint the longitude.
		params.put("xpoint", StaticValues.MyLatitude + "");
		params.put("ypoint", StaticValues.MyLongitude + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getSendKm(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
							}
							// The server's "msg" is shown on every reply whatever "success" holds,
							// so a toast appears about every ten seconds.
							Toast.makeText(GetMinutesActivity.this.context,
									JSONObject.parseObject(arg0).getString(
											"msg"), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GetMinutesActivity.this.context,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(GetMinutesActivity.this.context,
								"服务器或网络异常!", Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop ended both timers; the trip goes on, so they start again.
		timerTaskSendGps();
		timerTaskWait();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			mTimerWait.cancel();
			// A cancelled Timer rejects new tasks, so a fresh one replaces it for onRestart to
			// schedule on.
			mTimerWait = new Timer();
			} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		try {
			mTimerSendgps.cancel();
			mTimerSendgps = new Timer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击代驾中的时候 调用接口 开始代驾
	 */
	private void natework_start_driver() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		params.put("startAddress", StaticValues.GetAddress);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getStartDriver(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// Marks the order as in progress, the same type that takes the
								// resume path when this screen opens again.
								StaticValues.nowOrderType = "13";
								jsonobject = JSONObject.parseObject(arg0);

								bigdecimal = new BigDecimal(
										StaticValues.djkm * 0.001);
								formatdjkm = bigdecimal.setScale(2,
										BigDecimal.ROUND_HALF_UP)
										.doubleValue();

								tv_now_km.setText(formatdjkm + "");
								// The elapsed count starts from the field's initial zero, matching
								// the "0" shown here.
								tv_now_time.setText("0");
								
								timerTaskSendGps();// 每10秒把相关数据发送到服务器上
								timerTaskWait();// 每秒计时
							}
							// Shown for both outcomes, and the loading dialog is closed on every
							// path, including errors and network failure.
							Toast.makeText(GetMinutesActivity.this,
									JSONObject.parseObject(arg0).getString(
											"msg"), Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GetMinutesActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(GetMinutesActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});

	}

	/**
	 * 结束用户的代驾
	 */
	private void natework_over_driver() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("endAddress", StaticValues.GetAddress);
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOverDriver(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean("success")) {
								// Marks the order as finished before leaving the screen.
								StaticValues.nowOrderType = "14";
								try {
									// Only the upload timer is stopped here; finish then leads to
									// onStop, which cancels the per-second timer too.
									mTimerSendgps.cancel();
									mTimerSendgps = new Timer();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
								// Closes the confirmation dialog, which onClick has already built
								// before this request could be sent.
								dialog.cancel();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GetMinutesActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
						}
						// Runs after finish as well, so the loading dialog is closed whatever the
						// reply was.
						dialogTools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(GetMinutesActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_over_driver:// 点击代驾结束
			// A new dialog is built on each click, and the field always refers to the latest one,
			// which the success handler of the end request closes.
			dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(this).inflate(
					R.layout.over_driver, null);
			dialog.setContentView(dialog_view);
			Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
			TextView txt_title = (TextView) dialog_view
					.findViewById(R.id.tv_title);
			txt_title.setText("确认结束代驾？");
			Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
			btn_que.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					natework_over_driver();
				}
			});
			btn_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			// With outside touches ignored, the dialog closes only through its buttons or the back
			// key.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
