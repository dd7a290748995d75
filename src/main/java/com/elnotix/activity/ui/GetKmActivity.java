/*
 * Runs a trip meter for one order. It shows distance as StaticValues.djkm divided by 1000, rounded
 * to two decimals, and elapsed whole minutes from a counter that goes up once per second. onCreate
 * picks the start path from ordertype: "12" posts a start-of-service request, and any other value
 * fetches the order's saved meter state. Both paths start two timers only when the server reports
 * success. The 10-second timer refreshes the distance and uploads the meter, and the 1-second
 * timer advances the clock. onStop swaps in fresh timers, onRestart schedules them again, and
 * confirming the end dialog posts end-of-service and finishes the activity.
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

/**
 * 计价器
 */
public class GetKmActivity extends Activity implements OnClickListener {

	private Button btn_over_driver;
	private String orderId, ordertype;
	private Context context;
	private JSONObject jsonobject;
	private DialogTools dialogTools;
	private TextView tv_now_km, tv_now_time;
	private RelativeLayout mains;
	/**
	 * Holds the unrounded djkm * 0.001 value before it is rounded; the tick handler, GetLastOrder
	 * and natework_start_driver each rebuild it.
	 */
	BigDecimal bigdecimal; // 取两位小数点
	/**
	 * Two-decimal distance last written to tv_now_km.
	 */
	double formatdjkm;
	private Dialog dialog;

	/**
	 * Seeded from the server in GetLastOrder, advanced by mHandlerwait and sent as currentRunsec
	 * on every upload.
	 */
	int currentRunsec;// 行驶时间（秒）
	/**
	 * Whole minutes by integer division; for example, 119 seconds shows 1.
	 */
	int currentMin;

	private int i = 1;

	/**
	 * Both handlers are created with the activity, so the Timer threads can post plain messages
	 * and the view updates run on the handler's thread.
	 */
	public Handler mHandlerSendGps = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Example: djkm 1506 gives about 1.506, and HALF_UP at scale 2 shows 1.51.
				bigdecimal = new BigDecimal(StaticValues.djkm * 0.001);// 取两位小数点
				formatdjkm = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_now_km.setText(formatdjkm + "");
				// Each 10-second tick sends one POST. The distance comes from StaticValues.djkm,
				// which is not changed in this class.
				natework_SendKm();

				break;
			}

			super.handleMessage(msg);
		}
	};
	public Handler mHandlerwait = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Ticks arrive only while mTimerWait is scheduled, so time between onStop and
				// onRestart is not counted.
				currentRunsec++;
				currentMin = currentRunsec / 60;

				tv_now_time.setText(currentMin + "");

				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * A cancelled Timer rejects new tasks, so every cancel here is followed by assigning a new
	 * Timer before the next schedule.
	 */
	public Timer mTimerSendgps = new Timer();
	public Timer mTimerWait = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_km);

		init();

		// The intent must carry extras. A missing ordertype makes the equals call below throw.
		orderId = getIntent().getExtras().getString("orderId");
		ordertype = getIntent().getExtras().getString("ordertype");

		if (ordertype.equals("12")) {
			natework_start_driver();
		} else {
			GetLastOrder();
		}

	}

	/**
	 * The first tick fires at once (delay 0), then every 10000 ms. The task only posts a message
	 * because it runs on the Timer's own thread.
	 */
	public void timerTaskSendGps() {
		mTimerSendgps.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandlerSendGps.sendEmptyMessage(1);
			}
		}, 0, 10000);
	}

	/**
	 * Same pattern at 1000 ms, so each message adds one second.
	 */
	public void timerTaskWait() {
		mTimerWait.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandlerwait.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	private void init() {
		context = GetKmActivity.this;
		dialogTools = new DialogTools();

		tv_now_km = (TextView) findViewById(R.id.tv_now_km);
		tv_now_time = (TextView) findViewById(R.id.tv_now_time);

		btn_over_driver = (Button) findViewById(R.id.btn_over_driver);

		mains = (RelativeLayout) findViewById(R.id.mains);

		btn_over_driver.setOnClickListener(this);

	}

	// 获取上一个行程的 计价信息
	private void GetLastOrder() {
		// Restores the meter for an order already in progress, then starts both timers.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getLastOrder(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);

				try {
					// 判断是否请求成功
					if (JSONObject.parseObject(arg0).getBoolean("success")) {

						// ktinfo values are restored only when toolStandard is present. currentKm
						// is parsed as a double and cut to an int, so "1506.8" becomes 1506.
						if (JSONObject.parseObject(arg0).getJSONObject("toolStandard") != null) {
							JSONObject jsonobject_last_order = JSONObject.parseObject(arg0);
							currentRunsec = jsonobject_last_order.getJSONObject("ktinfo").getInteger("currentRunsec");
							StaticValues.djkm = (int) Double.parseDouble(jsonobject_last_order.getJSONObject("ktinfo")
									.getString("currentKm"));

							currentMin = currentRunsec / 60;

							bigdecimal = new BigDecimal(StaticValues.djkm * 0.001);// 取两位小数点
							formatdjkm = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_now_km.setText(formatdjkm + "");

							tv_now_time.setText(currentMin + "");
						}
						// These run whenever success is true, even without toolStandard, and then
						// start from whatever the counters already hold.
						timerTaskSendGps();
						timerTaskWait();

					}

				} catch (Exception e) {
					// Any parse error or missing field ends here, and the timers stay unscheduled.
					Toast.makeText(context, "数据不正确", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 计价信息上传到服务器
	private void natework_SendKm() {
		// Only orderId, personId, distance, run seconds and position carry values; the fare fields
		// go as empty strings.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));

		params.put("waitSec", "");
		params.put("waitCost", "");
		params.put("currentCost", "");
		params.put("currentKm", StaticValues.djkm + "");
		params.put("currentRunsec", currentRunsec + "");
		params.put("tprice", "");
		params.put("sprice", "");
		// xpoint carries latitude and ypoint carries longitude.
		params.put("xpoint", StaticValues.MyLatitude + "");
		params.put("ypoint", StaticValues.MyLongitude + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getSendKm(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);

				try {
					// 判断是否请求成功
					if (JSONObject.parseObject(arg0).getBoolean("success")) {

					}
					// The server's msg is toasted on every response, success or not, so one toast
					// appears about every 10 seconds.
					Toast.makeText(context, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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
	protected void onDestroy() {
		super.onDestroy();
		// Final cancel of both timers. onStop's replacement timers are cancelled here without ever
		// being scheduled.
		mTimerWait.cancel();
		mTimerSendgps.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancel, then replace, so onRestart can schedule on a usable Timer. Each timer is handled
		// in its own try, so one failure does not skip the other.
		try {
			mTimerWait.cancel();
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

	// 司机开始服务
	private void natework_start_driver() {
		// Shows the progress dialog, then posts the start request with stored credentials and the
		// current position and address.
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
		client.post(URLUtil.getStartDriver(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);

				try {
					// 判断是否请求成功
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						// Shared order state moves to "13" only on success.
						StaticValues.nowOrderType = "13";
						jsonobject = JSONObject.parseObject(arg0);
						bigdecimal = new BigDecimal(StaticValues.djkm * 0.001);// 取两位小数点
						formatdjkm = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						tv_now_km.setText(formatdjkm + "");
						// The display resets to 0, while currentRunsec keeps the field default of
						// 0 on a fresh activity.
						tv_now_time.setText("0");

						timerTaskSendGps();
						timerTaskWait();
					}
					Toast.makeText(GetKmActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT)
							.show();
					// The progress dialog is dismissed on success, exception and failure alike.
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

	/**
	 * Posts end-of-service. It can only be reached from the confirm dialog, so dialog is already
	 * set.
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
		client.post(URLUtil.getOverDriver(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);

				try {
					// 判断是否请求成功
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						// On success, order state becomes "14" and the GPS timer is replaced so no
						// further uploads fire. finish() then triggers onDestroy, which cancels
						// the rest.
						StaticValues.nowOrderType = "14";
						try {
							mTimerSendgps.cancel();
							mTimerSendgps = new Timer();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						dialog.cancel();

						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success and the exception branch.
				dialogTools.dismissDialog();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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
		case R.id.btn_over_driver:
			// A new confirm dialog is built on each click. Outside taps don't close it, so only
			// the two buttons end it.
			dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(GetKmActivity.this).inflate(R.layout.over_driver, null);
			dialog.setContentView(dialog_view);

			Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
			TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
			tv_title.setText("确认结束代驾？");
			Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);

			btn_que.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog stays open during the request and is closed in the success
					// callback.
					natework_over_driver();

				}
			});
			btn_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		default:
			break;
		}
	}

}
