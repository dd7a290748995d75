// Stand-in for the Baidu map SDK's initializer (SDK not served by any registry). As with the real
// SDK, a MapView can only be made after initialize has run.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return appContext != null;
	}
}
