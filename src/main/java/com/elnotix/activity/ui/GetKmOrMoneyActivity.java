/*
 * Runs the in-trip screen of a driving order: it tells the server the trip has started, then shows
 * the running distance, fare and waiting time, and lets the driver pause for waiting or end the
 * trip. The start request's fare rules are stored as a DistanceInfo row through DistanceInfoDao.
 * From then on two java.util.Timer tasks post to main-thread handlers, which reread that row by
 * the order id kept in SPUtil under "orderid" and refresh the text views. The SPUtil flag "wait"
 * is false while waiting is being timed and true otherwise, and both buttons branch on it. Ending
 * the trip posts to the server, wipes the local order data and opens OrderDetailActivity.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.db.DistanceInfo;
import com.elnotix.db.DistanceInfoDao;
import com.elnotix.db.DistanceInfoSelect;
import com.elnotix.db.DistanceInfotime;
import com.elnotix.db.LocationService;
import com.elnotix.push.SfdjApplication;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for both buttons and as the listener for the speech synthesizer's
 * callbacks.
 */
public class GetKmOrMoneyActivity extends Activity implements OnClickListener,SpeechSynthesizerListener{

	private DialogTools dialogTools;
	private Button btn_over_driver, btn_start_wait;
	private JSONObject jsonobject;
	private String orderId, ordertype;
	private Context context;
	private TextView tv_wait_time, tv_wait_price, tv_now_km, tv_now_price;
	private DistanceInfo mDistanceInfo;
	private DistanceInfoSelect mDistanceInfoselect;
	private DistanceInfoDao mDistanceInfoDao;
	private DistanceInfotime mDistanceInfotime;
	private Dialog dialog;
	private RelativeLayout mains;
	/**
	 * Fare rules from the start response: wnum is the size, in minutes, of each billed waiting
	 * block, and wbasicCosts is the price of one block; waitAdd holds waiting seconds, which are
	 * divided by 60 for the minutes shown.
	 */
	int waitAdd, wnum, onum, snum;
	int wbasicCosts, obasicCosts;
	/**
	 * all_price is the running total; the screen shows it cast to int, so 98.7 is displayed as 98.
	 */
	double sprice, all_price, wait_price;
	int waitMin, overUnitCount, waitUnitCount;
	BigDecimal bigdecimal;
	double formatdjkm;
	/**
	 * chaoKm_price is added into the total and sent to the server, but this class never assigns
	 * it, so it stays at its default 0.0.
	 */
	private double chaoKm_price, pricesadd;
	private SpeechSynthesizer speechSynthesizer;		//语音合成客户端

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置高亮屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_get_km_or_money);
		init();

		// The activity is passed as the listener, so the callbacks further down receive this
		// synthesizer's events; it is only made to speak from onStop.
		speechSynthesizer = new SpeechSynthesizer(context, "holder", GetKmOrMoneyActivity.this);

		speechSynthesizer.setApiKey(getResources().getString(R.string.apiKey), getResources().getString(R.string.secretKey));
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 得到传过来的数据
		orderId = getIntent().getExtras().getString("orderId");
		// Both extras are required: a missing "ordertype" makes the equals call below throw.
		ordertype = getIntent().getExtras().getString("ordertype");
		mDistanceInfo = new DistanceInfo();
		mDistanceInfoselect = new DistanceInfoSelect();
		mDistanceInfotime = new DistanceInfotime();
		// Only a type "12" order sends the start request; for any other type the screen relies on
		// the row and "orderid" already stored by an earlier start.
		if (ordertype.equals("12")) {
			// 网络请求 -- 开始代驾
			if (CommonUtils.isNetWorkConnected(context)) {
				natework_start_driver();
			} else {
				Toast.makeText(context, "当前无可以网络，请重试", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

		// A false flag means waiting was already running when the screen was created, so timing
		// resumes and the button is put back into its end-wait state.
		if (SPUtil.getb(context, "wait") == false) {
			Message msg1 = new Message();
			msg1.what = 1;
			LocationService.handler.sendMessage(msg1);
			timerTaskWait();
			SPUtil.setb(context, "wait", false);
			
			btn_start_wait.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_denghouing));
			btn_start_wait.setText("结束等候");
		}

		// 设置亮度
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		// SeekBar设置一个最大值
		// android亮度默认最大值为255
		seekBar.setMax(255);

		/* 设置SeekBar当前位置 */
		int normal = android.provider.Settings.System.getInt(
				getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		// If the system has no brightness value yet, the bar starts at the full 255.
		seekBar.setProgress(normal);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// 停止拖动
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int tmpInt = seekBar.getProgress();
				// Brightness is clamped at 80, so dragging the bar to 30 still stores 80 and the
				// screen never goes darker than 80/255.
				if (tmpInt < 80) {
					tmpInt = 80;
				}
				// 设置系统屏幕亮度值,0--255
				android.provider.Settings.System.putInt(
						getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, tmpInt);

				// 获取当前系统设置亮度
				tmpInt = android.provider.Settings.System.getInt(
						getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, -1);
				// 获取当前window
				Window localWindow = getWindow();
				// 获取当前窗口属性
				WindowManager.LayoutParams localLayoutParams = localWindow
						.getAttributes();
				// 屏幕亮度值范围（0--1），其中0为最暗，1为最亮。
				float f = tmpInt / 255.0F;

				// At the floor of 80 this gives f ≈ 0.31; if the reread returns the -1 default, f
				// is negative and the window keeps its old brightness, though setAttributes still
				// runs.
				if ((f > 0.0F) && (f <= 1.0F)) {
					// 更改当前窗口属性（亮度值）
					localLayoutParams.screenBrightness = f;
				}
				// 属性作用于当前窗口
				localWindow.setAttributes(localLayoutParams);

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			// 拖动条改变
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

			}
		});// seekBar 设置监听

		Log.v("stop", "执行了onCreate方法");

	}

	// 推送 代驾信息Timer
	public Timer mTimerSendgps = new Timer();

	// GPS 和 距离 和 倒计时
	private int counter = 1;
	/**
	 * Created on the UI thread, so its messages run there; the timer thread cannot touch views, so
	 * it only sends message 1 here every 5 s. Distance is stored in metres and shown in km rounded
	 * half-up to two places, e.g. 12346 m becomes 12.35.
	 */
	public Handler mHandlerSendGps = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Before the start succeeds or after the trip ends, "orderid" is empty, so
					// parseInt throws NumberFormatException and this tick is skipped.
					mDistanceInfoselect = mDistanceInfoDao
							.getOrder(Integer
									.parseInt(SPUtil
											.get(getApplicationContext(),
													"orderid")));
					if (mDistanceInfoselect != null) {

						all_price = mDistanceInfoselect.getPriceall();
						bigdecimal = new BigDecimal(mDistanceInfoselect
								.getDistance() * 0.001);
						formatdjkm = bigdecimal.setScale(2,
								java.math.BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						tv_now_km.setText(formatdjkm + "");
						tv_now_price.setText((int) all_price + "");

						// 等待时间
						waitAdd = mDistanceInfoselect.getWaitingtime();
						wait_price = mDistanceInfoselect.getPrice_wait();
						waitMin = waitAdd / 60;

						tv_wait_time.setText(waitMin + "");
						tv_wait_price.setText(wait_price + "");
					} else {
						// With no stored row yet, the views keep their current text and
						// super.handleMessage is skipped.
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 每秒刷新暂停，中断等候时间
	public Timer mTimerWait = new Timer();

	/**
	 * Refreshes only the waiting fields, once a second, from the same stored row; this class
	 * itself never updates the waiting time or price after the first insert, it only reads them.
	 */
	public Handler mHandlerwait = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					mDistanceInfoselect = mDistanceInfoDao
							.getOrder(Integer
									.parseInt(SPUtil
											.get(getApplicationContext(),
													"orderid")));
					if (mDistanceInfoselect != null) {

						waitAdd = mDistanceInfoselect.getWaitingtime();
						wait_price = mDistanceInfoselect.getPrice_wait();
						waitMin = waitAdd / 60;

						tv_wait_time.setText(waitMin + "");
						tv_wait_price.setText(wait_price + "");
					} else {
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 启动定时器
	public void timerTaskSendGps() {
		// First tick after 500 ms, then every 5000 ms; schedule throws IllegalStateException on a
		// cancelled Timer, which is why every cancel in this class is followed by a new Timer.
		mTimerSendgps.schedule(new TimerTask() {
			public void run() {
				mHandlerSendGps.sendEmptyMessage(1);
			}
		}, 500, 5000);
	}

	// 启动定时器
	public void timerTaskWait() {
		// Fires at once and then every second, so the wait display is current as soon as waiting
		// starts.
		mTimerWait.schedule(new TimerTask() {
			public void run() {
				mHandlerwait.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	/**
	 * Must run after setContentView, because the findViewById lookups would return null before the
	 * layout is set.
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();
		mDistanceInfoDao = new DistanceInfoDao(this);

		btn_over_driver = (Button) findViewById(R.id.btn_over_driver);
		btn_start_wait = (Button) findViewById(R.id.btn_start_wait);
		tv_now_km = (TextView) findViewById(R.id.tv_now_km);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		tv_wait_price = (TextView) findViewById(R.id.tv_wait_price);
		mains = (RelativeLayout) findViewById(R.id.mains);
		btn_over_driver.setOnClickListener(this);
		btn_start_wait.setOnClickListener(this);
	}

	// 网络请求 -- 开始代驾并获取后台数据
	private void natework_start_driver() {

		// The progress dialog stays up until one of the response paths below dismisses it.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		params.put("startAddress", StaticValues.GetAddress);

		new AsyncHttpClient().post(URLUtil.getStartDriver(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// Type "13" marks the trip as running; onStop checks
								// StaticValues.nowOrderType to decide whether to speak.
								StaticValues.nowOrderType = "13";
								ordertype = "13";
								// Storing the id is what lets both handlers find the row, so it
								// must happen before timerTaskSendGps starts further down.
								SPUtil.set(context, "orderid", orderId);

								jsonobject = JSONObject.parseObject(content);
								tv_now_price.setText(jsonobject.getJSONObject(
										"toolStandard").getString("sprice"));

								// StaticValues.djkm is in metres; multiplying by 0.001 converts it
								// to km before rounding.
								bigdecimal = new BigDecimal(StaticValues.djkm * 0.001);
								formatdjkm = bigdecimal.setScale(2,
										java.math.BigDecimal.ROUND_HALF_UP)
										.doubleValue();
								tv_now_km.setText(formatdjkm + "");
								// 等待时间、价钱
								waitAdd = jsonobject.getInteger("waitAdd");

								wnum = jsonobject.getInteger("wnum");
								wbasicCosts = jsonobject
										.getInteger("wbasicCosts");
								onum = jsonobject.getInteger("onum");
								obasicCosts = jsonobject
										.getInteger("obasicCosts");
								snum = jsonobject.getInteger("snum");
								sprice = jsonobject.getDouble("sprice");

								waitMin = waitAdd / 60;
								tv_wait_time.setText(waitMin + "");

								// The first 30 minutes of waiting are free. Above that, the extra
								// minutes are billed in blocks of wnum, rounding up. Example:
								// waitMin 45, wnum 10 gives 15 extra minutes, 15 % 10 = 5, so 2
								// blocks, and with wbasicCosts 20 the price is 40.0.
								if (waitMin < 30) {
									wait_price = 0.0;
								} else {
									// A wnum of 0 throws ArithmeticException here, which lands in
									// the catch below, so the screen shows an error toast and
									// closes.
									if ((waitMin - 30) % wnum != 0) {
										waitUnitCount = ((waitMin - 30) / wnum) + 1;
									} else {
										waitUnitCount = (waitMin - 30) / wnum;
									}
									wait_price = waitUnitCount * wbasicCosts;

								}

								tv_wait_price.setText(wait_price + "");

								// 公里 + 时间 + 超公里价格 的总价钱
								pricesadd = DoubleUtil.add(sprice, wait_price);
								// Total = start price + waiting price + chaoKm_price; with sprice
								// 58, wait 40 and chaoKm_price 0 this gives 98.0, shown as 98.
								all_price = DoubleUtil.add(pricesadd,
										chaoKm_price);
								tv_now_price.setText((int) all_price + "");

								mDistanceInfo.setDistance(0);
								mDistanceInfo.setLongitude(SfdjApplication.lng);
								mDistanceInfo.setLatitude(SfdjApplication.lat);
								mDistanceInfo.setWbasicCosts(wbasicCosts);
								mDistanceInfo.setWnum(wnum);
								mDistanceInfo.setObasicCosts(obasicCosts);
								mDistanceInfo.setOnum(onum);
								mDistanceInfo.setSnum(snum);
								// The row keeps sprice as an int, so 58.9 is stored as 58 even
								// though the double is used for the total above.
								mDistanceInfo.setSprice((int) sprice);
								mDistanceInfo.setOrderid(Integer
										.parseInt(orderId));
								mDistanceInfo.setWaitingtime(waitAdd);
								mDistanceInfo.setPriceall((int) all_price);
								// The row is inserted before the timers start, so the first
								// handler tick can already find it.
								mDistanceInfoDao.insertorder(mDistanceInfo);

								// A one-off sync of the starting figures; its response is not
								// acted on.
								natework_SendKm();
								// 启动GPS定时器
								timerTaskSendGps();

								if (!JSONObject.parseObject(content)
										.getString("msg").equals("")) {
									Toast.makeText(
											GetKmOrMoneyActivity.this,
											JSONObject.parseObject(content)
													.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}

								dialogTools.dismissDialog();

							} else {
								// A refusal from the server closes the screen; the toast still
								// appears after finish because it is not tied to this window.
								finish();
								if (!JSONObject.parseObject(content)
										.getString("msg").equals("")) {
									Toast.makeText(
											GetKmOrMoneyActivity.this,
											JSONObject.parseObject(content)
													.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}

								dialogTools.dismissDialog();

							}
						} catch (Exception e) {
							// Also reached when a numeric key is absent: fastjson's getInteger
							// returns null, and unboxing it into an int field throws.
							e.printStackTrace();
							Toast.makeText(GetKmOrMoneyActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();

							dialogTools.dismissDialog();
							finish();
						}
					}

					@Override
					public void onFailure(Throwable error, String message) {
						super.onFailure(error, message);
						Toast.makeText(GetKmOrMoneyActivity.this,
								"服务器或网络异常!", Toast.LENGTH_SHORT).show();

						dialogTools.dismissDialog();
						finish();
					}
				});
	}

	// 网络请求 -- 向后台同步数据
	private void natework_SendKm() {

		// Reports the current waiting seconds, costs and distance for the order. Latitude goes out
		// as xpoint and longitude as ypoint, and currentRunsec is sent empty.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("waitSec", waitAdd + "");
		params.put("waitCost", wait_price + "");
		params.put("currentCost", all_price + "");

		params.put("currentKm", StaticValues.djkm + "");
		params.put("currentRunsec", "");
		params.put("tprice", chaoKm_price + "");
		params.put("sprice", sprice + "");
		params.put("xpoint", StaticValues.MyLatitude + "");
		params.put("ypoint", StaticValues.MyLongitude + "");

		new AsyncHttpClient().post(URLUtil.getSendKm(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {

							if (JSONObject.parseObject(content).getBoolean(
									"success")) {

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String message) {
						super.onFailure(error, message);
						// Only the failure path gives the driver feedback; a successful response
						// changes nothing here.
						Toast.makeText(context, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reschedules on the Timer objects that onStop created in place of the cancelled ones; the
		// wait timer only restarts if waiting was running.
		timerTaskSendGps();
		if (SPUtil.getb(context, "wait") == false) {
			timerTaskWait();
		}

		Log.v("stop", "执行了onResume方法");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("stop", "执行了onRestart方法");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No new Timers are created here, because no onResume follows a destroy.
		mTimerWait.cancel();
		mTimerSendgps.cancel();
		Log.v("stop", "执行了onDestroy方法");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Both timers are cancelled and replaced so that onResume can schedule on them again
		// without an IllegalStateException.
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

		// Type "14" is set once the trip has ended, so the spoken warning about keeping the screen
		// on only plays when the screen is left during a trip.
		if (!StaticValues.nowOrderType.equals("14")) {
			speak();
		}

		Log.v("stop", "执行了onstop方法");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v("stop", "执行了onpause方法");
	}

	/**
	 * Ends the trip on the server; only called from the confirm button of the dialog built in
	 * onClick.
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

		new AsyncHttpClient().post(URLUtil.getOverDriver(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// 本地数据操作

								clearInfo();
								// Code 4 is sent to LocationService after the local copies are
								// zeroed and before the order state is reset.
								Message msg1 = new Message();
								msg1.what = 4;
								LocationService.handler.sendMessage(msg1);

								// The shared distance counter is reset so that the next order
								// starts from 0 m.
								StaticValues.djkm = 0;
								StaticValues.nowOrderType = "14";
								Intent intent = new Intent(context,
										OrderDetailActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("type", "1");
								intent.putExtra("getmoney", "1");
								startActivity(intent);

								try {
									mTimerSendgps.cancel();
									mTimerSendgps = new Timer();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}

								mDistanceInfoDao
										.delete(SfdjApplication.orderDealInfoId);
								// 结束代驾时，删除此订单的Gsp信息
								if (!SPUtil.get(getApplicationContext(), "orderid").equals("")) {
									// This must run before "orderid" is cleared two steps later,
									// because it reads that id; the empty check avoids parseInt on
									// "".
									mDistanceInfoDao.deleteOrder(Integer
											.parseInt(SPUtil.get(
													getApplicationContext(),
													"orderid")));
								}
								SPUtil.set(context, "orderid", "");
								// dialog is the confirmation dialog opened in onClick, the only
								// path into this request.
								dialog.cancel();
								finish();
							}

							// On success=false the screen stays open, so the driver can press
							// confirm again.
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GetKmOrMoneyActivity.this, "数据异常!",
									Toast.LENGTH_SHORT).show();
						}
					}

					// Zeroes the fare fields of the three in-memory DistanceInfo objects; only
					// mDistanceInfo also gets its coordinates reset, to the application's current
					// position.
					private void clearInfo() {
						mDistanceInfo.setLongitude(SfdjApplication.lng);
						mDistanceInfo.setLatitude(SfdjApplication.lat);
						mDistanceInfo.setDistance(0);
						mDistanceInfo.setWbasicCosts(0);
						mDistanceInfo.setWnum(0);
						mDistanceInfo.setObasicCosts(0);
						mDistanceInfo.setOnum(0);
						mDistanceInfo.setSnum(0);
						mDistanceInfo.setSprice(0);
						mDistanceInfo.setWaitingtime(0);
						mDistanceInfoselect.setDistance(0);
						mDistanceInfoselect.setWbasicCosts(0);
						mDistanceInfoselect.setWnum(0);
						mDistanceInfoselect.setObasicCosts(0);
						mDistanceInfoselect.setOnum(0);
						mDistanceInfoselect.setSnum(0);
						mDistanceInfoselect.setSprice(0);
						mDistanceInfoselect.setWaitingtime(0);

						mDistanceInfotime.setDistance(0);
						mDistanceInfotime.setWbasicCosts(0);
						mDistanceInfotime.setWnum(0);
						mDistanceInfotime.setObasicCosts(0);
						mDistanceInfotime.setOnum(0);
						mDistanceInfotime.setSnum(0);
						mDistanceInfotime.setSprice(0);
						mDistanceInfotime.setWaitingtime(0);
					}

					@Override
					public void onFailure(Throwable error, String message) {
						super.onFailure(error, message);
						Toast.makeText(GetKmOrMoneyActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();

						// The confirmation dialog stays open after a failure, so the request can
						// be retried.
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_over_driver:
			// Ending is allowed only while the flag is true, that is when no waiting is being
			// timed; otherwise the driver is told to end waiting first.
			if (SPUtil.getb(context, "wait")) {
				Message msg1 = new Message();
				msg1.what = 3;
				// Code 3 goes to LocationService as soon as the dialog opens, even if the driver
				// then cancels it.
				LocationService.handler.sendMessage(msg1);

				dialog = new Dialog(context, R.style.dialog);
				View dialog_view = LayoutInflater.from(this).inflate(
						R.layout.over_driver, null);
				dialog.setContentView(dialog_view);
				Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
				TextView tv_order_price = (TextView) dialog_view.findViewById(R.id.tv_title);
				tv_order_price.setText("确认结束代驾？");
				Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
				btn_que.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (CommonUtils.isNetWorkConnected(context)) {
							natework_over_driver();
						} else {
							Toast.makeText(context, "当前无可用网络",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				btn_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				// Touching outside does not close the dialog, so the driver has to choose one of
				// its two buttons.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				Toast.makeText(context, "结束等候后才能操作", Toast.LENGTH_SHORT).show();

			}

			break;
		case R.id.btn_start_wait:
			// Flag true means no waiting yet, so this starts timing: it sends code 1, runs the
			// wait timer, clears the flag and turns the button into end-wait.
			if (SPUtil.getb(context, "wait") == true) {
				Message msg1 = new Message();
				msg1.what = 1;
				LocationService.handler.sendMessage(msg1);

				timerTaskWait();

				SPUtil.setb(context, "wait", false);
				btn_start_wait.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_denghouing));
				btn_start_wait.setText("结束等候");
			} else {
				// Stops timing: it sends code 2 and replaces the cancelled wait Timer so the next
				// start can schedule on it again, then sets the flag back to true.
				Message msg1 = new Message();
				msg1.what = 2;
				LocationService.handler.sendMessage(msg1);

				try {
					mTimerWait.cancel();
					mTimerWait = new Timer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				SPUtil.setb(context, "wait", true);
				btn_start_wait.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_denghou));
				btn_start_wait.setText("中途等候");
			}

			break;

		case R.id.ll_back:
			finish();
			break;
		}

	}
	
	/**
	 * Synthesis runs on a worker thread; a non-zero return code is turned into a readable
	 * description through errorCodeAndDescription.
	 */
	private void speak() {
		// 合成前可以修改参数：
		new Thread(new Runnable() {			
			@Override
			public void run() {
				setParams();
				int ret = speechSynthesizer.speak("温馨提示！请保证当前计算界面屏幕常亮,否则计算可能会产生问题！");
				if (ret != 0) {
					logError("开始合成器失败：" + errorCodeAndDescription(ret));
				}
			}
		}).start();
		}
		
	/**
	 * Called before every speak, so these string parameters apply to each announcement.
	 */
	private void setParams() {
		// 可以根据需要自行修改参数
		speechSynthesizer.setParam("per", "0");		// 设置发言人
		speechSynthesizer.setParam("vol", "5");	// 设置音量
		speechSynthesizer.setParam("spd", "5");		// 设置语速
		speechSynthesizer.setParam("pit", "5");		// 设置语调
		
		speechSynthesizer.setParam("aue", "2");	// 设置合成的音频格式
		// 播放器采样率
		speechSynthesizer.setParam("rate", "4");
	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {
		logDebug("开始工作，请等待数据...");
	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		logDebug("朗读开始");
	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {
		logDebug("朗读已暂停");
	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {
		logDebug("朗读继续");
	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		logDebug("朗读已停止");
	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer,
			byte[] audioData, boolean isLastData) {
		logDebug("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));
	}

	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}

	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		logError("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
	}

	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		logDebug("已取消");
	}

	private void logDebug(String logMessage) {
		logMessage(logMessage, Color.BLUE);
	}

	private void logError(String logMessage) {
		logMessage(logMessage, Color.RED);
	}

	private void logMessage(String logMessage, int color) {
		Spannable colorfulLog = new SpannableString(logMessage + "\n");
		colorfulLog.setSpan(new ForegroundColorSpan(color), 0,
				logMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private String errorCodeAndDescription(int errorCode) {
		String errorDescription = SpeechError.errorDescription(errorCode);
		return errorDescription + "(" + errorCode + ")";
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen can only be left by ending the trip or through
		// the close paths of the start request.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
