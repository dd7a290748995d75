/*
 * Starts service for one order and fills the price, distance and wait fields from the start
 * response. The response supplies toolStandard.sprice and waitAdd, and the distance comes from
 * StaticValues.djkm. A Timer posts to mHandler every 3 seconds, and each message builds a pair of
 * points from the last and current positions. Ending the service goes through a confirm dialog
 * that posts end-of-service and, on success, closes only that dialog while the activity stays
 * open.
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
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开始服务 交互界面
 */
public class GetKmOrMoneyActivityback extends Activity implements OnClickListener {

	private Button btn_over_driver, btn_start_wait;
	private String orderId;
	private Context context;
	private JSONObject jsonobject;
	private DialogTools dialogTools;
	private TextView tv_now_km, tv_now_price, tv_wait_time, tv_wait_price;
	private RelativeLayout mains;
	private Dialog dialog;

	private int i = 1;
	/**
	 * Built with the activity, so Timer messages are handled on the handler's thread rather than
	 * the Timer thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// The start point comes from StaticValues.lastLatitude and lastLongitude, and the
				// end point from the current position.
				LatLng startLatlng = new LatLng(StaticValues.lastLatitude, StaticValues.lastLongitude);
				LatLng endLatlng = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);

				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Replaced in onCreate right after its first schedule.
	 */
	public Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_km_or_money);

		init();

		// The intent must carry extras with an orderId.
		orderId = getIntent().getExtras().getString("orderId");

		// The start request is sent before any timer is running; the tick handler does not depend
		// on its result.
		natework_start_driver();

		timerTask();
		// The first schedule is cancelled before its 3-second delay passes. The new Timer then
		// holds the only live schedule.
		try {
			mTimer.cancel();
			mTimer = new Timer();

			timerTask();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// There is no onStop override here, so ticks keep coming while the activity is in the
		// background until it is destroyed.
		mTimer.cancel();
	}

	public void timerTask() {
		// The first message comes after 3000 ms, then one every 3000 ms.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);

			}
		}, 3000, 3000);
	}

	/**
	 * Binds the views and sets this activity as btn_over_driver's click listener.
	 */
	private void init() {
		context = GetKmOrMoneyActivityback.this;
		dialogTools = new DialogTools();

		btn_over_driver = (Button) findViewById(R.id.btn_over_driver);
		btn_start_wait = (Button) findViewById(R.id.btn_start_wait);

		tv_now_km = (TextView) findViewById(R.id.tv_now_km);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		tv_wait_time = (TextView) findViewById(R.id.tv_wait_time);
		tv_wait_price = (TextView) findViewById(R.id.tv_wait_price);

		mains = (RelativeLayout) findViewById(R.id.mains);
		btn_over_driver.setOnClickListener(this);

	}

	private static void natework_SendKm() {
	}

	private void natework_start_driver() {
		// Shows the progress dialog, then posts orderId, stored credentials, current position and
		// address to the start URL.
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
						jsonobject = JSONObject.parseObject(arg0);
						// toolStandard must be present. A missing object throws, which shows the
						// "数据返回不正确!" toast and dismisses the dialog.
						tv_now_price.setText(jsonobject.getJSONObject("toolStandard").getString("sprice"));
						// Distance is shown as the raw djkm integer, without the km conversion.
						tv_now_km.setText(StaticValues.djkm + "");
						// waitAdd is shown as the wait time text; the wait price is cleared.
						tv_wait_time.setText(jsonobject.getString("waitAdd"));
						tv_wait_price.setText("");
					}
					// The server's msg is toasted whether success is true or false.
					Toast.makeText(GetKmOrMoneyActivityback.this, JSONObject.parseObject(arg0).getString("msg"),
							Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmOrMoneyActivityback.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmOrMoneyActivityback.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

	private void natework_over_driver() {
		// Posts end-of-service with credentials, end address and position.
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
						// Success closes the confirm dialog only. The order state is left
						// unchanged and the activity is not finished.
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetKmOrMoneyActivityback.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success and the exception branch.
				dialogTools.dismissDialog();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GetKmOrMoneyActivityback.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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
			// A new confirm dialog is built on each click and closes only through its buttons. Yes
			// sends the end request, and No cancels the dialog.
			dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(GetKmOrMoneyActivityback.this).inflate(R.layout.over_driver, null);
			dialog.setContentView(dialog_view);

			Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
			TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
			tv_title.setText("确认结束代驾？");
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
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		default:
			break;
		}
	}

}
