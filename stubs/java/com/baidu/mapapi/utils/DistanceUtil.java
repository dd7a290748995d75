// Stand-in for the Baidu map SDK's distance helper (SDK not served by any registry). The distance
// in metres is computed by android.location.Location on the WGS84 ellipsoid.
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	public static double getDistance(LatLng a, LatLng b) {
		if (a == null || b == null) {
			return -1;
		}
		float[] result = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
		return result[0];
	}
}
