/*
 * Tracks the device location with the Baidu LocationClient, which reports a fix about every 10
 * seconds to MyLocationListenner. Each fix is queued as a Task on a single-thread executor. The
 * Task measures the step from the point stored for the current order, updates the order's distance
 * and fees, saves them through DistanceInfoDao and posts them with natework_SendKm. The listener
 * also publishes the fix to static fields, collects coordinate strings and, while a password is
 * stored, uploads them and relays new order ids to MainActivity. A one-second Timer, started
 * through the static handler, adds waiting seconds and the waiting fee to the order record.
 */
package com.elnotix.db;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.ui.HomePageActivity;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.push.SfdjApplication;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 位置定位服务
 * 
 */
public class LocationService extends Service {
	/**
	 * Static so the static handler can stop and restart it (message 3); created and started in
	 * onCreate.
	 */
	static LocationClient mLocClient;
	public static final String FILE_NAME = "gpslog.txt";
	private static final String TAG = "LocationService";
	
	/**
	 * Order record shared by the executor thread (Task) and the main-thread handler (clearInfo);
	 * Task reloads it from the DAO on every fix.
	 */
	static DistanceInfo mDistanceInfo;
	/**
	 * Waiting-time record that the wait handler reloads from the DAO on every one-second tick.
	 */
	static DistanceInfotime mDistanceInfotime;
	/**
	 * Created in onCreate; the static handlers and Task dereference it, so they only work after
	 * the service has been created.
	 */
	private static DistanceInfoDao mDistanceInfoDao;
	static Context mcontext;

	// 距离、起步公里数、超公里与等时计费单位、起步价
	double distance, distancenew, drivedDistance;
	/**
	 * Copies of the tariff loaded from mDistanceInfo in each Task: snum is the starting distance
	 * in km, onum the km per over-distance unit, wnum the minutes per waiting unit, and
	 * obasicCosts and wbasicCosts the price per unit.
	 */
	int obasicCosts, snum, wbasicCosts, onum, wnum;
	double sprice;

	// 起步价、等待费用、超公里费、总价
	private double all_price, wait_price, chaoKm_price, pricesadd;

	// 等待时间、行驶距离转成行驶公里、超出公里的数量、等待单位计算。
	int waitAdd, waitMin;
	double formatdjkm;
	/**
	 * Static and only assigned when the distance reaches the starting distance, so the last value
	 * is kept until handler message 4 sets it back to zero.
	 */
	static int overKmUnitCount = 0;
	static int waitUnitCount = 0;

	// 当前与上一次获取到的地理坐标
	private Object lock = new Object();
	/**
	 * Replaced with a new object on each accepted fix and read by natework_SendKm for the xpoint
	 * and ypoint values.
	 */
	private volatile GpsLocation currentGpsLocation = new GpsLocation();
	private volatile GpsLocation prevGpsLocation = new GpsLocation();
	private MyLocationListenner mylis = new MyLocationListenner();
	/**
	 * Counts consecutive fixes rejected as invalid, starting at 1; it scales the lower bound in
	 * checkProperMove and is reset to 1 after each saved update.
	 */
	private volatile int discard = 1;
	/**
	 * One worker thread, so Tasks run one at a time in the order the fixes arrive; shut down in
	 * onDestroy.
	 */
	private ExecutorService exec = Executors.newSingleThreadExecutor();
	BigDecimal bd;
	
	private JSONArray js;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Resets the distance and tariff fields of both records to zero and sets the start point to
	 * the application's last known coordinates. This only changes the in-memory objects; Task and
	 * the wait handler reload both objects from the DAO before using them, so these values are
	 * replaced at the next load.
	 */
	private static void clearInfo() {
		try {
			mDistanceInfo.setLongitude(SfdjApplication.lng);
			mDistanceInfo.setLatitude(SfdjApplication.lat);
			mDistanceInfo.setDistance(0);
			// 计费项信息
			mDistanceInfo.setWbasicCosts(0); // 等时费
			mDistanceInfo.setWnum(0); // 等时数
			mDistanceInfo.setObasicCosts(0); // 超公里费
			mDistanceInfo.setOnum(0); // 超公里数
			mDistanceInfo.setSnum(0);
			mDistanceInfo.setSprice(0);
			mDistanceInfo.setWaitingtime(0);
			mDistanceInfotime.setDistance(0);
			// 计费项信息
			mDistanceInfotime.setWbasicCosts(0); // 等时费
			mDistanceInfotime.setWnum(0); // 等时数
			mDistanceInfotime.setObasicCosts(0); // 超公里费
			mDistanceInfotime.setOnum(0); // 超公里数
			mDistanceInfotime.setSnum(0);
			mDistanceInfotime.setSprice(0);
			mDistanceInfotime.setWaitingtime(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The DAO and both records must exist before the location client starts, because the first
		// fix can reach Task and the handlers right away.
		mDistanceInfoDao = new DistanceInfoDao(this);
		mDistanceInfotime =new DistanceInfotime();
		mDistanceInfo = new DistanceInfo();

		mLocClient = new LocationClient(getApplicationContext());// 初始化定位
		mLocClient.registerLocationListener(mylis);
		// Comma-separated longitude and latitude histories, each with room for about 100K
		// characters; the listener appends to them and clears them after a successful upload.
		StaticValues.StrBufferlon = new StringBuffer(1024 * 100);
		StaticValues.StrBufferlat = new StringBuffer(1024 * 100);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		// Asks for a fix every 10,000 ms, so Task runs roughly every 10 seconds while positions
		// arrive.
		option.setScanSpan(10 * 1000);
		option.setProdName("com.elnotix.activity");
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();

		mcontext = getApplicationContext();
	}

	/**
	 * Starts a fixed-rate schedule that sends message 1 to mHandlerwait 500 ms from now and then
	 * every second, so each tick adds one second of waiting time.
	 */
	public static void timerTaskWait() {
		mTimerWait.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandlerwait.sendEmptyMessage(1);

			}
		}, 500, 1 * 1000);
	}

	/**
	 * Runs on the thread that loads the class. Message 1 restarts the waiting timer, 2 stops it, 3
	 * restarts location updates, and 4 clears the order data and resets both unit counters.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				try {
					// A cancelled java.util.Timer cannot schedule new tasks, so it is replaced
					// with a fresh Timer before timerTaskWait is called again.
					mTimerWait.cancel();
					mTimerWait = new Timer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				timerTaskWait();
				break;
			case 2:
				try {
					mTimerWait.cancel();
					mTimerWait = new Timer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				mLocClient.stop();
				mLocClient.start();
				break;
			case 4:
				clearInfo();
				overKmUnitCount = 0;
				waitUnitCount = 0;
				break;
			}
		}
	};

	// 超过等待时间计费handler 与TimerTask
	public static Handler mHandlerwait = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// 等待时间计费
				mDistanceInfotime = mDistanceInfoDao.getNewTime(Integer
						.parseInt(SPUtil.get(mcontext, "orderid")));
				// Returning here skips super.handleMessage as well as the update when no waiting
				// record exists for the order.
				if (mDistanceInfotime == null) {
					return;
				}
				snum_t = mDistanceInfotime.getSnum();
				wnum_t = mDistanceInfotime.getWnum();
				wbasicCosts_t = mDistanceInfotime.getWbasicCosts();
				sprice_t = mDistanceInfotime.getSprice();
				waitAdd_t = mDistanceInfotime.getWaitingtime();
				// Each tick adds one second. The fee is charged only after 30 free minutes and is
				// rounded up to whole units of wnum minutes. For example, 2,700 seconds is 45
				// minutes, which is 15 over; with wnum 10 that gives 2 units times wbasicCosts.
				// wnum must not be zero once 30 minutes have passed.
				waitAdd_t++;
				waitMin_t = waitAdd_t / 60;
				if (waitMin_t < 30) {
					wait_price_t = 0;

				} else {

					if ((waitMin_t - 30) % wnum_t != 0) {
						n_t = (waitMin_t - 30) / wnum_t + 1;

					} else {
						n_t = (waitMin_t - 30) / wnum_t;
					}

					wait_price_t = n_t * wbasicCosts_t;

				}

				// 保存等待时间与等待费
				mDistanceInfotime.setWaitingtime(waitAdd_t);
				// The fee is cast to int before it is stored, so any fraction is dropped.
				mDistanceInfotime.setPrice_wait((int)wait_price_t);
				mDistanceInfoDao.updatetime(mDistanceInfotime, Integer
						.parseInt(SPUtil.get(mcontext, "orderid")));
				MyLog.v("ddd", mDistanceInfotime + "mDistanceInfotime");
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Static and replaced after each cancel by the handler, so any reference held elsewhere can go
	 * stale.
	 */
	public static Timer mTimerWait = new Timer();
	/**
	 * Working values for the wait handler; waitAdd_t is also sent as waitSec by natework_SendKm,
	 * so the reported waiting seconds come from the last timer tick.
	 */
	static int  waitAdd_t, waitMin_t,snum_t,wnum_t,wbasicCosts_t,n_t,m_t;
	static double wait_price_t,chaoKm_price_t,pricesadd_t,sprice_t,all_price_t;
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Stops the Task queue; Tasks already queued still run, but new submissions are refused.
		exec.shutdown();

		// Restarts the service as soon as it is destroyed, so location tracking starts again with
		// a new onCreate.
		Intent localIntent = new Intent(LocationService.this,
				LocationService.class);
		startService(localIntent);// 重新启动定位服务
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			 
			// Submitted before anything else happens, so the distance and fee Task runs for every
			// fix, even fixes that the coordinate check below ignores.
			exec.submit(new Task(location));
			
			Log.d(TAG, "经度：" + location.getLongitude());
			Log.d(TAG, "纬度：" + location.getLatitude());
			Log.d(TAG, "城市：" + location.getCity());
			Log.d(TAG, "地址：" + location.getAddrStr());
			// Only fixes with positive latitude and longitude update shared state or trigger an
			// upload.
			if(location.getLatitude()>0&&location.getLongitude()>0&&location.getLongitude()!=Double.MIN_VALUE){
				Message msg1 = new Message();
				msg1.what = 2;
				HomePageActivity.handlerhome.sendMessage(msg1);
			// 61 为GPS定位结果
			if (location.getLocType() != 61) {
				location.getLocType();
			}
			// 获得地址信息
			if (location.getAddrStr() != null) {
				StaticValues.GetAddress = location.getAddrStr();
				StaticValues.GetCity = location.getCity();
			}
			StaticValues.MyLatitude = location.getLatitude();
			StaticValues.MyLongitude = location.getLongitude();

			SfdjApplication.lng = location.getLongitude();
			SfdjApplication.lat = location.getLatitude();

			// The first coordinate is written without a leading comma, so the buffers read like
			// "a,b,c".
			if (StaticValues.StrBufferlon.length() < 1
					&& StaticValues.StrBufferlat.length() < 1) {
				StaticValues.StrBufferlon.append(location.getLongitude());
				StaticValues.StrBufferlat.append(location.getLatitude());

			} else {
				StaticValues.StrBufferlon.append(","
						+ location.getLongitude());
				StaticValues.StrBufferlat.append(","
						+ location.getLatitude());

			}
			// Uploads happen only when the stored workStatus is not "1" and a password is stored;
			// a noLogin reply clears the password, which stops later uploads.
			if (SPUtil.get(mcontext, "workStatus").equals(
					"1")) {
			} else {
				if (!SPUtil.get(
						getApplicationContext(), "pwd").equals("")) {
					if (CommonUtils.isNetWorkConnected(getApplicationContext())) {

						RequestParams params = new RequestParams();
						params.put("username", SPUtil.get(
								getApplicationContext(), "username")); // 用户名
						params.put("password", SPUtil.get(
								getApplicationContext(), "pwd")); // 密码
						params.put("workStatus", "1");
						params.put("userId", SPUtil.get(
								getApplicationContext(), "Id"));
						params.put("personId", SPUtil.get(getApplicationContext(),"personId"));
						params.put("orderId", SPUtil.get(
								getApplicationContext(), "orderid"));
						params.put("djKm", StaticValues.djkm + "");
						params.put("onlineStatus", "1");
						// 上传的地址
						params.put("oplongitude", ""
								+ StaticValues.StrBufferlon + "");
						params.put("oplatitude", "" + StaticValues.StrBufferlat
								+ "");
						// 传递的是版本号
						params.put("localVersionCode", StaticValues.versionCode + "");
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(URLUtil.getGPS_Up(), params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										super.onSuccess(response);
										try {
											if (JSONObject.parseObject(response)
													.getBoolean("success") == true) {// 调用接口成功
												String servicestatus =JSONObject.parseObject(response).getString("serviceStatus");
												List<Map<String,String>> list = new ArrayList<Map<String,String>>();
													
													// listOrderId is read without a null check; a
													// missing array throws, and the outer catch only
													// logs it.
													js=JSONObject.parseObject(response).getJSONArray("listOrderId");
													// The first response records the returned order ids and
													// notifies MainActivity of them. Later responses notify
													// only for ids not yet recorded, then record them, so each
													// id causes at most one notification.
													if(StaticValues.savelist.size()<1) {
														for(int a=0;a<js.size();a++){
															Map<String,String> listmap = new HashMap<String,String>();
															listmap.put("id", js.getJSONObject(a).getString("id"));
															StaticValues.savelist.add(listmap);
															// Status "1" notifies MainActivity with message 7
															// only while no order id is stored locally; status
															// "2" always sends message 4.
															if(servicestatus.equals("1")){	
																if(SPUtil.get(getApplicationContext(), "orderid").equals("")){
																	Message msg4 = new Message();
																	msg4.what = 7;
																	MainActivity.handler.sendMessage(msg4);
																}
															}
															if(servicestatus.equals("2")){
																Message msg3 = new Message();
																msg3.what = 4;
																MainActivity.handler.sendMessage(msg3);
															}
														}
													} else {
														for(int a=0;a<js.size();a++){
															Map<String,String> listmap = new HashMap<String,String>();
															listmap.put("id", js.getJSONObject(a).getString("id"));
															list.clear();
															list.add(listmap);
														    // list holds only this id, so isid becomes true only
														    // if this id is already recorded.
														    Boolean isid=false;												
															if(list.size()>0){
																for (Map<String, String> l: list){
																	if(l!=null){
																		String listid=l.get("id");
																		for (Map<String, String> k: StaticValues.savelist){
																			if(k!=null){
																				String savid=k.get("id");
																				if(listid.equals(savid)){
																					isid=true;
																				}
																			}
																			
																		}
																	}
																}																
															}
															// An id is recorded only when a notification is
															// sent, so under status "1" with an order id already
															// stored the id stays unrecorded and can notify on a
															// later response.
															if (isid==false){
																if(servicestatus.equals("1")){
																	if(SPUtil.get(getApplicationContext(), "orderid").equals("")){
																		Message msg4 = new Message();
																		msg4.what = 7;
																		MainActivity.handler.sendMessage(msg4);
																		StaticValues.savelist.add(listmap);
																		list.clear();
																	}
																}
																if(servicestatus.equals("2")){
																	Message msg3 = new Message();
																	msg3.what = 4;
																	MainActivity.handler.sendMessage(msg3);
																	StaticValues.savelist.add(listmap);
																	list.clear();
																}
															}											
																																																																				
														}
														
													}
												// The coordinate buffers are cleared only after a
												// successful reply, so after a failed or rejected
												// upload the next request also sends the earlier
												// points.
												StaticValues.StrBufferlon.delete(0,StaticValues.StrBufferlon.length());
												StaticValues.StrBufferlat.delete(0,StaticValues.StrBufferlat.length());
												Log.d("dsdsds", "shangchuan");
											
											}else {
												try {
											   // A reply with success false and noLogin "1" signs
											   // the user out: it tells the home page with message
											   // 5, clears the password, shows the server message
											   // and saves it.
											   if(JSONObject.parseObject(response).getString("noLogin")!=null&&JSONObject.parseObject(response).getString("noLogin").equals("1")){	
												Message msg1 = new Message();
												msg1.what = 5;
												HomePageActivity.handlerhome
														.sendMessage(msg1);
												SPUtil.set(
														getApplicationContext(),
														"pwd", "");
												Toast.makeText(
														getApplicationContext(),
														JSONObject
																.parseObject(
																		response)
																.getString(
																		"msg"),
														Toast.LENGTH_SHORT)
														.show();
												SPUtil.set(
														getApplicationContext(),
														"msg",
														JSONObject
																.parseObject(
																		response)
																.getString(
																		"msg"));
											}						   
												} catch (Exception e) {
												}
											}

										} catch (Exception e) {
											e.printStackTrace();

										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										// Only a toast is shown; the buffered coordinates are kept
										// for the next upload.
										Toast.makeText(
												getApplicationContext(),
												"服务器或网络异常!",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * Does the per-fix distance and fee update under lock; it always returns null, and the Future
	 * that submit returns is ignored.
	 */
	private class Task implements Callable<String> {

		private BDLocation location;

		public Task(BDLocation location) {
			this.location = location;
		}

		/**
		 * 判断是否静止
		 * 
		 * @param meters
		 *            距离
		 * @return 是否静止
		 */
		private boolean noMove(double meters) {
			// Steps under 5 m count as standing still and change nothing in the record.
			return meters < 5.0;
		}

		/**
		 * 校验两点的距离是否正常（上下限 ）
		 * 
		 * @param meters
		 *            距离
		 * @return true 合格
		 */
		private boolean checkProperMove(double meters) {
			// The lower bound grows with discard: after 59 rejected fixes, discard is 60 and the
			// bound is 6 m, so a 5.5 m step is no longer accepted here and falls through to the
			// fixed-distance branch. Steps of 1,200 m or more always fall through.
			return meters >= 0.1 * discard
					&& meters < 1200;
		}

		/**
		 * 校验 位置gps信息是否合规
		 * 
		 * @param location
		 * @return true 合格
		 */
		private boolean checkProperLocation(BDLocation location) {
			return location != null && location.getLatitude() != 0.0D
					&& location.getLongitude() != 0.0D;
		}

		@Override
		public String call() throws Exception {

			synchronized (lock) {
				if (!checkProperLocation(location)) {
					Log.d(TAG, "location data is null");
					// A rejected fix makes the next distance check stricter, because discard
					// raises the lower bound in checkProperMove.
					discard++;
					return null;
				}
				
				// A value of -1 means there is no active order, so nothing is measured or saved.
				if (SfdjApplication.orderDealInfoId == -1) {
					return null;
				}

				// The order id from preferences must be a number; parseInt throws otherwise, and
				// the exception stays in the Future that nobody reads.
				mDistanceInfo = mDistanceInfoDao.getByOrderId(Integer
						.parseInt(SPUtil.get(
								LocationService.this.getApplicationContext(),
								"orderid")));
				if (mDistanceInfo == null) {
					return null;
				}
				Log.d(TAG, "行驶中......");
				GpsLocation gpsLocationTmp = new GpsLocation();
				gpsLocationTmp.lat = location.getLatitude();
				gpsLocationTmp.lng = location.getLongitude();
				// 当前
				currentGpsLocation = gpsLocationTmp;
				// 上一次
				prevGpsLocation.lat = mDistanceInfo.getLatitude();
				prevGpsLocation.lng = mDistanceInfo.getLongitude();

				String logMsg = "(plat:--->" + prevGpsLocation.lat + "  plgt:--->" + prevGpsLocation.lng
						+ ")\n(clat:--->" + currentGpsLocation.lat + "  clgt:--->" + currentGpsLocation.lng + ")";
				MyLog.v(TAG,logMsg);
				
				// 计算（原始得到坐标点与上一次坐标点距离）
				DistanceComputeInterface distanceCompute = DistanceComputeImpl
						.getInstance();// 采用经纬度的方式算距离
				
				// If the stored point is not positive, such as on a new record, distance is not
				// recomputed and keeps the value from the previous Task.
				if (prevGpsLocation.lat > 0d && prevGpsLocation.lng > 0d) {// 用两点经纬度坐标算一算距离
					distance =distanceCompute.getDistance( prevGpsLocation.lat, prevGpsLocation.lng,
								currentGpsLocation.lat, currentGpsLocation.lng);
					distancenew = distanceCompute.getAccurancyDistance(prevGpsLocation.lat, prevGpsLocation.lng,
							currentGpsLocation.lat, currentGpsLocation.lng);
				}
				MyLog.v(TAG, new Date()+"距离--->:" + distance
						+ "\n数据库中保存的距离"
						+ mDistanceInfo.getDistance());// 计算计费项
				
				// A still fix saves nothing and sends nothing; only prevGpsLocation is replaced at
				// the end.
				if (noMove(distance)) {
				} else if (checkProperMove(distance)) {
					drivedDistance = mDistanceInfo.getDistance();
					// 将总公里乘以0.001后保留到2位小数。
					 bd = new BigDecimal(
									DoubleUtil
											.round(mDistanceInfo.getDistance(), 2) * 0.001);
					formatdjkm = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					// 公里起步数、公里起步价、小时起步费、小时单价、超过公里单价
					snum = mDistanceInfo.getSnum();
					wnum = mDistanceInfo.getWnum();
					wbasicCosts = mDistanceInfo.getWbasicCosts();
					onum = mDistanceInfo.getOnum();
					obasicCosts = mDistanceInfo.getObasicCosts();
					sprice = mDistanceInfo.getSprice();
					waitAdd = mDistanceInfo.getWaitingtime();

					// Distances are in meters and snum and onum are in km. Over-distance units are
					// the excess rounded up to whole onum-km steps. For example, 23,400 m with
					// snum 10 and onum 5 leaves 13,400 m over, which is 2 remainder 3,400, so 3
					// units. onum must not be zero past the starting distance.
					if ((int) mDistanceInfo.getDistance() < snum * 1000) {
						chaoKm_price = 0;
					} else {
						if (((int) mDistanceInfo.getDistance() - snum * 1000)
								% (onum * 1000) != 0) {
							overKmUnitCount = (int) (mDistanceInfo
									.getDistance() - snum * 1000)
									/ (onum * 1000) + 1;

						} else {
							overKmUnitCount = (int) (mDistanceInfo
									.getDistance() - snum * 1000)
									/ (onum * 1000);
						}
					}
					// Computed after the branch from the static count, so below the starting
					// distance the count kept from the last computation decides this fee, and it
					// is zero only after a reset.
					chaoKm_price = overKmUnitCount * obasicCosts;
					waitMin = waitAdd / 60;
					if (waitMin < 30) {
						wait_price = 0;

					} else {
						if ((waitMin - 30) % wnum != 0) {
							waitUnitCount = (waitMin - 30) / wnum + 1;

						} else {
							waitUnitCount = (waitMin - 30) / wnum;
						}

						wait_price = waitUnitCount * wbasicCosts;
					}
					// 总起步价，包括起步里程内的费用，加上等待的费用
					pricesadd = DoubleUtil.add(sprice,
							wait_price);

					// 总价。包括起步里程费用，加上等待的费用，加上超公里的费用
					all_price = DoubleUtil.add(pricesadd,
							chaoKm_price);

					// The measured step is added to the stored distance, rounded to 2 decimals,
					// only when the "wait" preference flag is true; otherwise the distance stays
					// as it was.
					if (!SPUtil
							.getb(mcontext, "wait")) {
						mDistanceInfo.setDistance(drivedDistance);
					} else {
						mDistanceInfo
								.setDistance(DoubleUtil
										.round(DoubleUtil
												.add(distance,
														drivedDistance), 2));
					}

					mDistanceInfo.setLongitude(currentGpsLocation.lng);
					mDistanceInfo.setLatitude(currentGpsLocation.lat);

					// 分别保存超公里费 等待费 总价
					mDistanceInfo.setPrice_wait((int) wait_price);
					mDistanceInfo.setPrice_chao((int) chaoKm_price);
					mDistanceInfo.setWaitingtime(waitAdd);
					// All fees are stored as ints, dropping fractions, while natework_SendKm sends
					// the double values.
					mDistanceInfo.setPriceall((int) all_price);

					mDistanceInfoDao.updateDistance(mDistanceInfo,
							Integer.parseInt(SPUtil.get(mcontext, "orderid")));
					MyLog.v("ddd", mDistanceInfo + "updateDistance");

					
					// 上报当前里程与费用
					natework_SendKm();
					discard = 1;
				} else {
					 drivedDistance = mDistanceInfo.getDistance();
					 bd= new BigDecimal(
									DoubleUtil
											.round(mDistanceInfo.getDistance(), 2) * 0.001);
					formatdjkm = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();		
					// 公里起步数、公里起步价、小时起步费、小时单价、超过公里单价
					snum = mDistanceInfo.getSnum();
					wnum = mDistanceInfo.getWnum();
					wbasicCosts = mDistanceInfo.getWbasicCosts();
					onum = mDistanceInfo.getOnum();
					obasicCosts = mDistanceInfo.getObasicCosts();
					sprice = mDistanceInfo.getSprice();
				
					waitAdd = mDistanceInfo.getWaitingtime();

					if ((int) mDistanceInfo.getDistance() < snum * 1000) {
						chaoKm_price = 0;
					} else {

						if (((int) mDistanceInfo.getDistance() - snum * 1000)
								% (onum * 1000) != 0) {
							overKmUnitCount = (int) (mDistanceInfo
									.getDistance() - snum * 1000)
									/ (onum * 1000) + 1;

						} else {
							overKmUnitCount = (int) (mDistanceInfo
									.getDistance() - snum * 1000)
									/ (onum * 1000);
						}
					}
					chaoKm_price = overKmUnitCount * obasicCosts;
					waitMin = waitAdd / 60;
					if (waitMin < 30) {
						wait_price = 0;

					} else {
						if ((waitMin - 30) % wnum != 0) {
							waitUnitCount = (waitMin - 30) / wnum + 1;

						} else {
							waitUnitCount = (waitMin - 30) / wnum;
						}

						wait_price = waitUnitCount * wbasicCosts;
					}
					pricesadd = DoubleUtil.add(sprice,
							wait_price);
					all_price = DoubleUtil.add(pricesadd,
							chaoKm_price);
					
					if (!SPUtil
							.getb(mcontext, "wait")) {
						mDistanceInfo.setDistance(drivedDistance);
					} else {
						// Adds the fixed 80 instead of the measured step, so a jump of any size
						// adds the same amount when the "wait" flag is set.
						mDistanceInfo
								.setDistance(DoubleUtil
										.round(DoubleUtil
												.add(distancedefoult,
														drivedDistance), 2));
					}

					mDistanceInfo.setLongitude(currentGpsLocation.lng);
					mDistanceInfo.setLatitude(currentGpsLocation.lat);

					// 分别保存超公里费 等待费 总价
					mDistanceInfo.setPrice_wait((int) wait_price);
					mDistanceInfo.setPrice_chao((int) chaoKm_price);
					mDistanceInfo.setWaitingtime(waitAdd);

					mDistanceInfo.setPriceall((int) all_price);

					mDistanceInfoDao.updateDistance(mDistanceInfo,
							Integer.parseInt(SPUtil.get(mcontext, "orderid")));
					MyLog.v("ddd", mDistanceInfo + "updateDistance");

					natework_SendKm();
					
					
					// Resetting discard here restores the normal 0.1 m lower bound for the next
					// fix.
					discard = 1;
				}
				MyLog.v(TAG, new Date()+"本次距离--->:" + distance+"\n数据库中保存的距离"
						+ mDistanceInfo.getDistance()+" 上次gps "+prevGpsLocation.toString()
						+" 本次gps:"+ currentGpsLocation.toString());
				// The assignment only affects logging and the object later filled in from the
				// record; the next Task overwrites the previous point from mDistanceInfo.
				prevGpsLocation = currentGpsLocation;
			}

			return null;
		}

	}

	/**
	 * Amount added to the stored distance for a step outside the accepted range.
	 */
	double distancedefoult = 80;

	/**
	 * Posts the latest distance and fee values for the current order. It reads instance fields
	 * last written by Task and waitAdd_t from the wait handler, so it must run after Task has
	 * updated them.
	 */
	private void natework_SendKm() {

		RequestParams params = new RequestParams();

		params.put("orderId",
				SPUtil.get(getApplicationContext(), "orderid"));
		params.put("personId",
				SPUtil.get(getApplicationContext(), "personId"));
		params.put("waitSec", "" + waitAdd_t);
		params.put("waitCost", "" + wait_price);
		params.put("currentCost", "" + all_price);
		// The distance is sent as whole meters, with any fraction dropped.
		params.put("currentKm", ""
				+ (int) mDistanceInfo.getDistance());
		params.put("currentRunsec", "");
		params.put("tprice", "" + chaoKm_price);
		params.put("sprice", "" + sprice);
		params.put("xpoint", "" + currentGpsLocation.lat);
		params.put("ypoint", "" + currentGpsLocation.lng);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getSendKm(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							JSONObject
									.parseObject(response)
									.getBoolean("success");
							// The server message is shown as a toast whether or not success is
							// true; a reply that does not parse is only logged.
							if (JSONObject
									.parseObject(response)
									.getBoolean("success") == true) {
								Toast.makeText(
										getApplicationContext(),
										JSONObject.parseObject(
												response)
												.getString(
														"msg"),
										Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										JSONObject.parseObject(
												response)
												.getString(
														"msg"),
										Toast.LENGTH_SHORT)
										.show();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						// Failures are ignored; nothing is retried, and the next accepted fix
						// sends fresh values.
						super.onFailure(error, content);

					}

				});
	}

}
