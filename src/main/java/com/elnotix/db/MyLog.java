/*
 * Forwards verbose messages unchanged to android.util.Log.v under the given tag.
 */
package com.elnotix.db;

import android.util.Log;

/** 调试日志 */
public class MyLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
