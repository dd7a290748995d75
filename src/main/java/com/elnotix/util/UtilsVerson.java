/*
 * Reads this app's versionCode from the package manager, and returns 0 if its own package is not
 * found.
 */
package com.elnotix.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class UtilsVerson {
	/** 本地版本号 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
