package com.elnotix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SPUtil {

	/**
	 * 存入参数
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void set(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				"elnotix", Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(key, value).commit();

	}

	/**
	 * 取出参数
	 * 
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String get(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				"elnotix", Activity.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 存入参数
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void setb(Context context, String key, Boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				"elnotix", Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(key, value).commit();

	}

	/**
	 * 取出参数
	 * 
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean getb(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				"elnotix", Activity.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}
}
