/*
 * Runs the live meter for one order during a trip. It loads the fare rules and the trip's running
 * state from the server, keeps distance and waiting charges on screen, and reports them back.
 * Order type "12" posts a start request; any other type reloads the saved trip with its stored
 * wait seconds, distance and costs. Two java.util.Timers post messages to Handlers built on the
 * main thread: one adds a waiting second each second, the other reprices distance every 10 seconds
 * and posts the totals. The shared flag StaticValues.wait is false while waiting is being timed,
 * and ending the trip is allowed only while it is true.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class GetKmOrMoneyActivityback1 extends Activity implements OnClickListener{
	private Context context;
	private String orderId,ordertype;
	private Button btn_over_driver,btn_start_wait;
	private TextView tv_now_price,tv_now_km,tv_wait_time,tv_wait_price;
	public Timer mTimerSendgps = new Timer();//发送GPS
	public Timer mTimerWait = new Timer();//等待计时
	private int sequence = 1;
	private Dialog dialog;
	private RelativeLayout mains;
	private JSONObject jsonobject;
	private DialogTools dialogTools;
	BigDecimal bigdecimal;
	double formatdjkm;
	/**
	 * all_price is sprice plus wait_price plus chaoKm_price; pricesadd holds the first two so the
	 * total can be built in two DoubleUtil.add steps.
	 */
	private double all_price,pricesadd,chaoKm_price,wait_price;//总费用,等待费用
	/**
	 * waitAdd counts waiting seconds. num and basicCosts are the unit size and the cost per unit
	 * for both the distance charge and the waiting charge. snum is compared against whole
	 * kilometres before distance units begin.
	 */
	int waitAdd,waitMin,snum,num,waitChargeUnits,kmChargeUnits,basicCosts;//等待时间,num:每多长时间,basicCosts:多少钱，
	double sprice;//起步价
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_km_or_money);
		init();
		//获取当前订单
		orderId = getIntent().getExtras().getString("orderId");
		ordertype = getIntent().getExtras().getString("ordertype");
		// Type "12" starts the trip on the server; otherwise the trip is already running and its
		// saved state is reloaded.
		if (ordertype.equals("12")) {
			natework_start_driver();
		}else {
			GetLastOrder();
		}
		//判断是否需要开启等待计时
		if(StaticValues.wait==false){
			timerTaskWait();
			StaticValues.wait = false;
			btn_start_wait.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_denghouing));
			btn_start_wait.setText("结束等候");
		}
	}
	//公里数，费用
	public Handler mHandlerSendGps = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//取到公里数
				bigdecimal= new BigDecimal(0.001*StaticValues.djkm);//这里传入原数据
				formatdjkm = bigdecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
				if ((int)formatdjkm<snum) {
					chaoKm_price = 0;
				}else {
					// This takes the ceiling of (km - snum) / num, where any fraction counts as
					// another unit. With snum 5 and num 3: 9.4 km gives 4.4 % 3 != 0, so (9-5)/3+1
					// = 2; 8.0 km gives 3.0 % 3 == 0, so (8-5)/3 = 1.
					if ((formatdjkm-snum)%num!=0) {
						kmChargeUnits = ((int)formatdjkm-snum)/num+1;
					}else {
						kmChargeUnits = ((int)formatdjkm-snum)/num;
					}
				}
				chaoKm_price=kmChargeUnits*basicCosts;
				// wait_price is the latest value from the one-second wait handler, so waiting
				// charges reach the total only on this 10-second tick.
				pricesadd=DoubleUtil.add(sprice, wait_price);
				all_price = DoubleUtil.add(pricesadd, chaoKm_price);
				//显示
				tv_now_km.setText(formatdjkm+"");
				// The screen shows the total truncated to an integer, while the unrounded
				// all_price is posted.
				tv_now_price.setText((int)all_price+"");
				
				natework_SendKm();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 等待显示计时
	 */
	public Handler mHandlerwait = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
					//时间
					waitAdd++;
					// The first 30 minutes are free, then whole units of num minutes are charged,
					// rounding up. With num 10 and basicCosts 20, 45 minutes gives 15 % 10 != 0,
					// so 15/10+1 = 2 units, costing 40.
					waitMin = waitAdd/60;
					tv_wait_time.setText(waitMin+"");
					if (waitMin<30) {//30分钟为基准
						wait_price = 0;
					}else {
						if ((waitMin-30)%num!=0) {
							waitChargeUnits = (waitMin-30)/num+1;
						}else {
							waitChargeUnits = (waitMin-30)/num;
						}
						wait_price = waitChargeUnits*basicCosts;
					}
					tv_wait_price.setText(wait_price+"");
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 发送公里数(每10秒钟)
	 */
	public void timerTaskSendGps(){
		mTimerSendgps.schedule(new TimerTask(){
			public void run(){
				// Timer threads cannot touch views, so each tick only posts message 1 to the
				// handler on the main thread. The first tick runs immediately (delay 0).
				mHandlerSendGps.sendEmptyMessage(1);
			}
		},0,10000);
	}
	/**
	 * 等待1秒钟执行一次
	 */
	public void timerTaskWait(){
		// The first tick also runs immediately, so every call adds one waiting second at once.
		mTimerWait.schedule(new TimerTask() {
			//等待计时计费
			public void run() {
				mHandlerwait.sendEmptyMessage(1);
			}
		}, 0,1000);
	}
	private void init(){
		context = this;
		dialogTools = new DialogTools();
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
	/**
	 * 查询最新订单详情
	 */
	private void GetLastOrder(){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		AsyncHttpClient client2 = new  AsyncHttpClient();
		client2.get(URLUtil.getLastOrder(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0){
				super.onSuccess(arg0);
				try {
					// If success is false or toolStandard is absent, nothing happens: no timer
					// starts and no message appears.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {//this is ok
						if(JSONObject.parseObject(arg0).getJSONObject("toolStandard")!=null){
							JSONObject jsonobject_last_order = JSONObject.parseObject(arg0);
							//取到超公里数，起步公里数，超公里数价格，，等待时间（等待时间是秒=waitMin*60）,调试公里数
							num = jsonobject_last_order.getJSONObject("toolStandard").getInteger("num");
							basicCosts = jsonobject_last_order.getJSONObject("toolStandard").getInteger("basicCosts");
							snum = jsonobject_last_order.getJSONObject("toolStandard").getInteger("snum");
							sprice = jsonobject_last_order.getJSONObject("toolStandard").getDouble("sprice");
							waitAdd = jsonobject_last_order.getJSONObject("ktinfo").getInteger("waitSec");
							// currentKm is parsed as a double and truncated into the shared
							// counter that the distance handler reads. The saved coordinates are
							// stored as the last known point.
							StaticValues.djkm = (int)Double.parseDouble(jsonobject_last_order.getJSONObject("ktinfo").getString("currentKm"));
							StaticValues.lastLatitude=Double.parseDouble(jsonobject_last_order.getJSONObject("ktinfo").getString("xpoint"));
							StaticValues.lastLongitude=Double.parseDouble(jsonobject_last_order.getJSONObject("ktinfo").getString("ypoint"));
							//显示数据等待时间/等候费用:
							waitMin = waitAdd/60;
							tv_now_price.setText(jsonobject_last_order.getJSONObject("ktinfo").getString("sprice"));
							wait_price = jsonobject_last_order.getJSONObject("ktinfo").getDouble("waitCost");
							all_price = jsonobject_last_order.getJSONObject("ktinfo").getDouble("currentCost");
							bigdecimal= new BigDecimal(0.001*StaticValues.djkm);//这里传入原数据
							formatdjkm = bigdecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							tv_now_km.setText(formatdjkm+"");
							tv_wait_time.setText(waitMin+"");
							tv_wait_price.setText(wait_price+"");
							// Distance pricing starts only here, after num, snum and basicCosts
							// are loaded, because the distance handler divides by num.
							tv_now_price.setText((int)all_price+"");
							//开启timer
							timerTaskSendGps();
						}
					}
				} catch (Exception e) {
					 Toast.makeText(context, "数据不正确", Toast.LENGTH_SHORT).show();
				}
			}
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 实时公里数
	 */
	private void natework_SendKm(){
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		// These are the values from the tick that triggered this post. currentKm is the raw
		// counter, not the rounded kilometres.
		params.put("waitSec", waitAdd+"");
		params.put("waitCost", wait_price+"");
		params.put("currentCost", all_price+"");
		params.put("currentKm", StaticValues.djkm+"");
		params.put("currentRunsec", "");
		params.put("tprice", chaoKm_price+"");//超公里费用
		params.put("sprice", sprice+"");//起步费用
		params.put("xpoint", StaticValues.MyLatitude+"");
		params.put("ypoint", StaticValues.MyLongitude+"");
		AsyncHttpClient client = new  AsyncHttpClient();
		client.post(URLUtil.getSendKm(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0){
				super.onSuccess(arg0);
				try {
					// The server's msg is shown whether success is true or false.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {//this is ok
						Toast.makeText(context, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
			}
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 结束计时器
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop ended both timers; the trip goes on, so they start again (the wait timer only
		// while waiting, as in onCreate).
		timerTaskSendGps();
		if(StaticValues.wait==false){
			timerTaskWait();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both timers so no further ticks are posted to the handlers of this finished
		// screen.
		mTimerWait.cancel();
		mTimerSendgps.cancel();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops ticks while the screen is hidden, so waiting seconds are not counted
		// meanwhile. A new Timer replaces each one, because a cancelled Timer throws
		// IllegalStateException on schedule, which onRestart would otherwise hit.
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
	/**
	 * 开始代驾
	 */
	private void natework_start_driver(){
		// The progress dialog is dismissed on every path of the response: success, bad data, or
		// network failure.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("longitude", StaticValues.MyLongitude+"");
		params.put("latitude", StaticValues.MyLatitude+"");
		params.put("startAddress", StaticValues.GetAddress);
		AsyncHttpClient client = new  AsyncHttpClient();
		client.post(URLUtil.getStartDriver(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0){
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {//this is ok
						// Records order state "13" in the shared static values before the reply is
						// parsed.
						StaticValues.nowOrderType = "13";
						jsonobject = JSONObject.parseObject(arg0);
						
						//取到超公里数，起步公里数，超公里数价格，，等待时间（等待时间是秒=waitMin*60）
						tv_now_price.setText(jsonobject.getJSONObject("toolStandard").getString("sprice"));
						//公里数
						bigdecimal= new BigDecimal(0.001*StaticValues.djkm);//这里传入原数据
						formatdjkm = bigdecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
						tv_now_km.setText(formatdjkm+"");
						//时间
						waitAdd = jsonobject.getInteger("waitAdd");
						//超公里数，，等待时间分钟，
						num = jsonobject.getInteger("num");
						basicCosts = jsonobject.getInteger("basicCosts");
						snum = jsonobject.getInteger("snum");//起步公里数
						sprice = jsonobject.getDouble("sprice");//起步费用
						waitMin = waitAdd/60;
						tv_wait_time.setText(waitMin+"");
						// This uses the same free-30-minutes rule as the wait handler.
						// chaoKm_price keeps its field value, 0 on a fresh screen, until the first
						// distance tick.
						if (waitMin<30) {//30分钟为基准
							wait_price = 0;
						}else {
							if ((waitMin-30)%num!=0) {
								waitChargeUnits = (waitMin-30)/num+1;
							}else {
								waitChargeUnits = (waitMin-30)/num;
							}
							wait_price = waitChargeUnits*basicCosts;
						}
						all_price = sprice+wait_price+chaoKm_price;
						tv_wait_price.setText(wait_price+"");
						
						pricesadd=DoubleUtil.add(sprice, wait_price);
						all_price = DoubleUtil.add(pricesadd, chaoKm_price);
						// The displayed total is truncated to an integer, as in the distance
						// handler.
						tv_now_price.setText((int)all_price+"");
						//车费，时间，公里数，等待时间
						timerTaskSendGps();
					}
					Toast.makeText(GetKmOrMoneyActivityback1.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmOrMoneyActivityback1.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmOrMoneyActivityback1.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	/**
	 * 结束代驾
	 */
	private void natework_over_driver(){
		// Sends the stored credentials with the end address and current position. The response
		// handler acts only when success is true.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("endAddress", StaticValues.GetAddress);
		params.put("longitude", StaticValues.MyLongitude+"");
		params.put("latitude", StaticValues.MyLatitude+"");
		AsyncHttpClient client2 = new  AsyncHttpClient();
		client2.post(URLUtil.getOverDriver(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0){
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {//this is ok
						//清空公里数，取消发送
						StaticValues.djkm = 0;
						StaticValues.nowOrderType = "14";
						//显示订单信息
						Intent intent = new Intent(context, OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("type", "1");
						intent.putExtra("getmoney", "1");
						startActivity(intent);
						try {
							// Only the distance timer is cancelled here. The wait timer stops in
							// onStop and onDestroy once finish runs.
							mTimerSendgps.cancel();
							mTimerSendgps = new Timer();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						// dialog is the confirmation dialog built in onClick, the only caller of
						// this method, so it is set by this point.
						dialog.cancel();
						finish();
					}
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmOrMoneyActivityback1.this, "数据异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmOrMoneyActivityback1.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	@Override
	public void onClick(View v) {
		Button btn_que,btn_del;
		TextView tv_title;
		switch (v.getId()) {
		case R.id.btn_over_driver://结束代驾
				// A true value means no waiting is being timed; ending the trip while waiting is
				// refused with a toast.
				if (StaticValues.wait) {
					dialog=new Dialog(context,R.style.dialog);
					//加载弹出布局
					View dialog_view = LayoutInflater.from(this).inflate(R.layout.over_driver, null);
					//设置布局
					dialog.setContentView(dialog_view);
					//初始化控件
					btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
					tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
					tv_title.setText("确认结束代驾？");
					btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
					//按钮确定方法
					btn_que.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							natework_over_driver();
						}
					});
					//按钮取消方法
					btn_del.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
					// The confirmation can be closed only by its two buttons, not by touching
					// outside it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}else {
					Toast.makeText(context, "结束等候后才能操作", Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.btn_start_wait://开始等候/结束等候
			// This toggles waiting. When not waiting, it starts the one-second timer and marks
			// waiting; otherwise it stops counting and keeps waitAdd, so the next wait continues
			// from the same total.
			if (StaticValues.wait) {
				timerTaskWait();
				StaticValues.wait = false;
				btn_start_wait.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_denghouing));
				btn_start_wait.setText("结束等候");
			}else {
				try {
					// Cancel and replace, so a later start can schedule on a live Timer.
					mTimerWait.cancel();
					mTimerWait = new Timer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				StaticValues.wait = true;
				btn_start_wait.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_denghou));
				btn_start_wait.setText("开始等候");
			}
			break;
		// Closes the screen without any server call, so the trip is not ended here.
		case R.id.ll_back:
				finish();
			break;
		}
	}
}
