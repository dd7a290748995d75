/*
 * Application subclass that, when the process starts, initializes the Baidu map SDK and creates
 * the location client, geofence client and vibrator handle that other code reads through the
 * public fields. No location listener is registered here, and the static lng, lat and
 * orderDealInfoId stay at zero until other code assigns them.
 */
package com.elnotix.push;

import android.app.Service;
import android.os.Vibrator;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

public class SfdjApplication extends FrontiaApplication {

	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public TextView logMsg;
	public TextView trigger, exit;
	public TextView mLocationResult;
	public JSONObject jsonobject;
	public Vibrator mVibrator;
	// 当前经度
	public static double lng = 0;
	// 当前纬度
	public static double lat = 0;
	public static int orderDealInfoId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
	}
}
