/*
 * Static helpers. getMetaValue reads a string from the application's manifest meta-data and
 * returns null for a null argument, an unknown package, a missing meta-data bundle or an absent
 * key. isGpsEnable reports whether the GPS location provider is enabled, and false when there is
 * no LocationManager.
 */
package com.elnotix.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class Utils {
	/** 读取 application 的 meta-data */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** GPS 是否打开 */
	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
