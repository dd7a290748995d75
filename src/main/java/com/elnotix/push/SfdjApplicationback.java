/*
 * Application subclass that hooks a Baidu location listener to a shared LocationClient and, for
 * each fix, records the position in StaticValues and toasts GPS and network fixes. Unless
 * workStatus is "1", it also posts the fix to the GPS upload endpoint and, for one order type,
 * adds the distance since the last reference point to djkm. All state is shared through
 * StaticValues: MyLatitude/MyLongitude hold the latest fix, lastLatitude/lastLongitude the
 * reference point, and djkm the running total. onCreate registers the listener but does not start
 * the client, so fixes arrive only after other code starts it.
 */
package com.elnotix.push;

import android.app.Service;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

public class SfdjApplicationback extends FrontiaApplication {

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public TextView logMsg;
	public TextView trigger, exit;
	public TextView mLocationResult;
	public JSONObject jsonobject;
	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();
		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is an inner class so it can reach getApplicationContext, logMsg and the
		// jsonobject field of this application.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * GPS fixes only show a toast, while network fixes also store address and city and echo
		 * the address through logMsg. Other location types skip both branches, but getdjkm still
		 * runs for every fix whatever its type.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append(location.getAddrStr());
				Toast.makeText(
						getApplicationContext(),
						location.getLatitude() + "|" + location.getLongitude()
								+ "|" + location.getAddrStr(),
						Toast.LENGTH_SHORT).show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append(location.getAddrStr());
				// Only network fixes write GetAddress and GetCity, so while on GPS these keep the
				// last network-derived values.
				StaticValues.GetAddress = location.getAddrStr();
				StaticValues.GetCity = location.getCity();
				Toast.makeText(
						getApplicationContext(),
						location.getLatitude() + "|" + location.getLongitude()
								+ "|" + location.getAddrStr() + "<"
								+ StaticValues.djkm + ">", Toast.LENGTH_SHORT)
						.show();
				logMsg(sb.toString());
			}
			// Runs after the toast, so a network-fix toast shows djkm before this fix's segment is
			// added.
			getdjkm(location);
		}

		/**
		 * Stores the fix as the current position, seeds the reference point if none exists,
		 * uploads, then may extend djkm, in that order.
		 */
		private void getdjkm(BDLocation location) {
			StaticValues.MyLatitude = location.getLatitude();
			StaticValues.MyLongitude = location.getLongitude();
			// A zero lastLongitude means no reference point yet; the first fix becomes the
			// reference, so its first segment measures 0 rather than the distance from (0,0).
			if (StaticValues.lastLongitude == 0) {
				StaticValues.lastLongitude = location.getLongitude();
				StaticValues.lastLatitude = location.getLatitude();
			}
			// Upload and distance accumulation are both skipped while workStatus equals "1", its
			// initial value in StaticValues.
			if (!StaticValues.workStatus
					.equals("1")) {
				// SPUtil.get returns "" for a missing key, so unset credentials or ids are sent as
				// empty strings rather than being left out.
				RequestParams params = new RequestParams();
				params.put("username", SPUtil
						.get(getApplicationContext(), "username"));
				params.put("password",
						SPUtil.get(getApplicationContext(), "pwd"));
				params.put("workStatus", StaticValues.workStatus);
				params.put("userId", SPUtil.get(getApplicationContext(), "Id"));
				params.put("personId",
						SPUtil.get(getApplicationContext(), "personId"));
				params.put("orderId",
						SPUtil.get(getApplicationContext(), "orderId"));
				// djKm carries the total before this fix's segment, because accumulation happens
				// below, after the post is queued.
				params.put("djKm", StaticValues.djkm + "");// 行驶公里数
				params.put("onlineStatus", "1");
				params.put("oplongitude", location.getLongitude() + "");
				params.put("oplatitude", location.getLatitude() + "");
				params.put("localVersionCode", 2 + "");
				AsyncHttpClient sendgps = new AsyncHttpClient();
				// The post is asynchronous, so the distance block below runs before the reply, and
				// the callback runs later.
				sendgps.post(URLUtil.getGPS_Up(), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								// On success the server's Oplongitude/Oplatitude overwrite the
								// reference point; since this arrives after the local update
								// below, the server's position becomes the start of the next
								// segment.
								if (JSONObject.parseObject(arg0).getBoolean(
										"success") == true) {
									jsonobject = JSONObject.parseObject(arg0);
									StaticValues.lastLongitude = jsonobject
											.getDouble("Oplongitude");
									StaticValues.lastLatitude = jsonobject
											.getDouble("Oplatitude");
								}
							}

							@Override
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
								Toast.makeText(getApplicationContext(), arg1,
										Toast.LENGTH_SHORT).show();
							}
						});

				// Distance accumulates only while nowOrderType is "13" and wait is true; otherwise
				// the reference point is left as it was.
				if (StaticValues.nowOrderType.equals("13")
						&& StaticValues.wait) {
					Toast.makeText(getApplicationContext(), "计算中",
							Toast.LENGTH_SHORT).show();
					// === 计算公里数 累加
					LatLng p1 = new LatLng(StaticValues.lastLatitude,
							StaticValues.lastLongitude);
					LatLng p2 = new LatLng(StaticValues.MyLatitude,
							StaticValues.MyLongitude);
					// getDistance returns metres as a double and the int cast drops the fraction,
					// so a 152.8 segment adds 152, and each short segment loses its remainder.
					double distance = DistanceUtil.getDistance(p1, p2);
					StaticValues.djkm = StaticValues.djkm + (int) distance;
					// the next fix is measured from here, whether or not the upload went through
					StaticValues.lastLatitude = StaticValues.MyLatitude;
					StaticValues.lastLongitude = StaticValues.MyLongitude;
				}
			}
		}

	}

	/**
	 * The null check lets fixes arrive before any screen assigns mLocationResult, and setText
	 * exceptions are printed and swallowed so the listener keeps running.
	 */
	public void logMsg(String str) {
		try {
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
