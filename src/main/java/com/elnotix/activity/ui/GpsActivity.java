/*
 * Starts the location service and tracks the distance driven in a local database row. A button
 * toggles counting. Start inserts a row with distance 0 and the app-wide coordinates and stores
 * its id in `SfdjApplication.orderDealInfoId`; stop deletes that row and sets the id to -1. A
 * daemon timer posts message 1 every five seconds, and the handler reads the row by that id. It
 * then shows a tick counter, the stored distance rounded to two places, that distance divided by
 * 1000, and the row's coordinates. `isRefreshUI` gates both the timer task and the handler.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotix.activity.R;
import com.elnotix.db.DistanceInfo;
import com.elnotix.db.DistanceInfoDao;
import com.elnotix.db.LocationService;
import com.elnotix.db.MyLog;
import com.elnotix.push.SfdjApplication;
import com.elnotix.push.Utils;
import com.elnotix.util.DoubleUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GpsActivity extends Activity implements OnClickListener {
	private static final String TAG = "GpsActivity";

	private Button mButton;
	private TextView mTvDistance;
	private boolean isStart = true;
	private DistanceInfoDao mDistanceInfoDao;

	/**
	 * This flag is written on the main thread and read on the timer thread, so it is volatile to
	 * make changes visible across threads.
	 */
	private volatile boolean isRefreshUI = true;

	private static final int REFRESH_TIME = 5 * 1000;

	/**
	 * Increments once per displayed refresh and is shown as the leading number; being static, it
	 * carries over between instances.
	 */
	public static int i = 0;

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 刷新界面上的距离和经纬度
				if (isRefreshUI) {
					Log.d(TAG, "refresh ui");
					DistanceInfo mDistanceInfo = mDistanceInfoDao
							.getById(SfdjApplication.orderDealInfoId);
					MyLog.v(TAG, "界面刷新---> "+mDistanceInfo);
					// Null when no row matches the id, for example before any start or after a
					// stop has set the id to -1; the text then keeps its last value.
					if(mDistanceInfo != null){
					mTvDistance.setText((i++) + "米:"
							+ DoubleUtil.round(mDistanceInfo.getDistance(), 2)
							+ " 公里:"
							+ DoubleUtil.getValueWith2Suffix(DoubleUtil.div(
									mDistanceInfo.getDistance(), 1000.0)));
					mLng_lat.setText("经:" + mDistanceInfo.getLongitude()
							+ " 纬:" + mDistanceInfo.getLatitude());
					mTvDistance.invalidate();
					mLng_lat.invalidate();
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * A daemon timer does not keep the process alive. It starts in `init` with no delay, so the
	 * first start tap finds it non-null and reuses it.
	 */
	private Timer refreshTimer = new Timer(true);
	private TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			if (isRefreshUI) {
				Message msg = GpsActivity.this.refreshHandler.obtainMessage();
				msg.what = 1;
				GpsActivity.this.refreshHandler.sendMessage(msg);
			}
		}
	};
	private TextView mLng_lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while distance is being tracked, with brightness set to 40% of full
		// just below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_expensecompute);

		// 调节屏幕亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 0.4f;
		getWindow().setAttributes(lp);

		startService(new Intent(this, LocationService.class));
		Toast.makeText(this, "已启动定位服务...", Toast.LENGTH_LONG).show();

		init();
	}

	private void init() {
		mTvDistance = (TextView) findViewById(R.id.tv_drive_distance);

		mDistanceInfoDao = new DistanceInfoDao(this);

		refreshTimer.schedule(refreshTask, 0, REFRESH_TIME);// 每5秒刷新一次ui

		mButton = (Button) findViewById(R.id.btn_start_drive);
		mButton.setOnClickListener(this);

		mLng_lat = (TextView) findViewById(R.id.longitude_Latitude);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_drive:// 开始、结束计算
			// If GPS is off, this opens location settings, or general settings when nothing
			// handles that screen. The new-task flag is needed because the launch goes through the
			// application context. Counting starts regardless.
			if (!Utils.isGpsEnable(getApplicationContext())) {// 如果没有打开GPS,就引导用户打开GPS
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getApplicationContext().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					intent.setAction(Settings.ACTION_SETTINGS);

					try {
						getApplicationContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			if (isStart) {// 开始计算
				mButton.setText("结束计算");
				isStart = false;
				// A stop cancelled the refresh timer; counting again starts a fresh one.
				if (refreshTimer == null) {
					refreshTimer = new Timer(true);
					// A `TimerTask` can be scheduled only once, so the new timer wraps
					// `refreshTask` in a fresh task that delegates to its `run`.
					refreshTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							refreshTask.run();
						}
					}, 0, REFRESH_TIME);
				}
				isRefreshUI = true;
				DistanceInfo mDistanceInfo = new DistanceInfo();
				mDistanceInfo.setDistance(0);
				mDistanceInfo.setLongitude(SfdjApplication.lng);
				mDistanceInfo.setLatitude(SfdjApplication.lat);
				int id = mDistanceInfoDao.insertAndGet(mDistanceInfo);
				// An id of -1 means the insert failed; the id is then not stored, so refreshes
				// keep reading whatever id was set before.
				if (id != -1) {
					SfdjApplication.orderDealInfoId = id;
					Toast.makeText(this, "已开始计算...初始id = " + id, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, "id is -1,无法执行距离计算代码块",
							Toast.LENGTH_LONG).show();
				}

			} else {// 停止计算
				mButton.setText("开始计算");
				isStart = true;
				// The cancelled timer is dropped; the next start schedules a new one.
				isRefreshUI = false;
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				// Removes the finished session's row. Resetting the id to -1 makes later handler
				// lookups find nothing.
				mDistanceInfoDao.delete(SfdjApplication.orderDealInfoId);
				SfdjApplication.orderDealInfoId = -1;
				Toast.makeText(this, "已停止计算...", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a stop the timer is already cancelled and null; this cancels it only while
		// counting is still running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}
}
