/*
 * Two small helpers: a network check and a read of a string from a fastjson object that never
 * returns null.
 */
package com.elnotix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

public class CommonUtils {

	/** 是否有可用网络 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 取出字符串，没有时为 "" */
	public static String getSafeStr(String key, JSONObject json) {
		if (json == null) {
			return "";
		}
		// A missing key and a JSON null both end up as "" below.
		String value = json.getString(key);
		return value == null ? "" : value;
	}
}
