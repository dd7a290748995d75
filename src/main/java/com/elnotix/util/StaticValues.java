/*
 * Process-wide state and constants read and written through static fields with no synchronization.
 * The location listener writes the current and previous coordinates and djkm, while nowOrderType,
 * workStatus and wait decide whether uploads and distance accumulation happen. Version and
 * download fields, a shared list and one AsyncHttpClient are also held here, and every value
 * resets to these initializers when the process restarts.
 */
package com.elnotix.util;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaticValues {
	public static String handGetAddress = "";
	public static String isChange = "1";// 是否可以改地址
	public static String MyGetAddress = "";
	public static String GetAddress = "";
	public static String GetCity = "";
	public static double MyLongitude = 0;// 我的经度
	public static double MyLatitude = 0;// 我的维度
	/**
	 * Zero here means no reference point yet; getdjkm seeds both last fields from the first fix it
	 * sees.
	 */
	public static double lastLongitude = 0;// 上一个经度
	public static double lastLatitude = 0;// 上一个维度
	/**
	 * Grows by the truncated DistanceUtil result in metres for each fix.
	 */
	public static int djkm = 0;// 总公里数
	public static int apksize = 4173332;
	/**
	 * Compared with "13" in the listener to enable distance accumulation.
	 */
	public static String nowOrderType = "0";// 现在进行中的订单
	/**
	 * While this is "1", the listener neither uploads fixes nor accumulates distance.
	 */
	public static String workStatus = "1";
	public static final String ROOT_DIR = "sfdj";
	public static final String APP_NAME_CODE = "sfdj";
	public static final String ANDROID = "2";
	// 根目录
	public static final String ROOT_DIR_PERSON = "person";
	// 省市
	public static final String CITY = "北京";
	// 静态页面 连接权限
	public static final String STATIC_FOUR = "40";
	// 静态页面 登录权限
	public static final String STATIC_FIVE = "41";
	// 静态页面 连接权限
	public static final String STATIC_SIX = "50";
	// 静态页面 登录权限
	public static final String STATIC_SEVEN = "51";
	// 静态页面 登录权限
	public static final String STATIC_EIGHT = "52";
	// 版本号
	public static int versionCode = 1;
	// 版本名称
	public static String versionName = "2";
	// 用户名称
	public static String uname = "";
	// 百度地图获取纬度
	public static double Latitude = 0;
	// 百度地图获取经度
	public static double Longitude = 0;
	// 百度地图代驾里程重置、计算的辅助
	public static boolean wait = true;
	// 司机端更新
	public static final String DRIVER_UPDATA = "8";

	public static final String MONEY_YIQIAN = "1000";
	public static final String MONEY_WUBAI = "500";
	public static final String MONEY_ERBAI = "200";
	public static final String MONEY_YIBAI = "100";
	public static JSONArray jsonarray;

	public static int localVersionCode = 0;
	public static int serverVersionCode = 0;
	public static String serverVersionName = "";
	/**
	 * Separate from the base address URLUtil returns; which one a request uses depends on the
	 * caller.
	 */
	public static String serverurl = "http://www.mirror.example/sfdjweb/";
	public static String apk_url = "";
	/**
	 * Evaluated once at class load from ROOT_DIR, giving "sfdj/apk/".
	 */
	public static String downloadDir = ROOT_DIR + "/apk/";
	public static long appFileSize = 0;
	/**
	 * One list shared by every caller; entries persist until code clears them.
	 */
	public static List<Map<String, String>> savelist = new ArrayList<Map<String, String>>();
	/**
	 * A single client created at class load and shared by any code that uses it.
	 */
	public static AsyncHttpClient httpclient = new AsyncHttpClient();
	/**
	 * These start as null, so they must be assigned before anything is appended to them.
	 */
	public static StringBuffer StrBufferlon;//== 轨迹经纬度
	public static StringBuffer StrBufferlat;

}
