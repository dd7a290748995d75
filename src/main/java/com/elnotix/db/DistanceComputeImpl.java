/*
 * Singleton implementing DistanceComputeInterface. getDistance applies the haversine formula on a
 * sphere of radius 6371000 m, while getAccurancyDistance delegates to Location.distanceBetween and
 * widens its float result.
 */
package com.elnotix.db;

import android.location.Location;

/**
 * 大圆距离：getDistance 用球面（haversine），getAccurancyDistance 用 WGS84 椭球。
 */
public class DistanceComputeImpl implements DistanceComputeInterface {
	private static final double EARTH_RADIUS = 6371000;
	private static final DistanceComputeImpl INSTANCE = new DistanceComputeImpl();

	public static DistanceComputeInterface getInstance() {
		return INSTANCE;
	}

	@Override
	public double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Clamping sqrt(a) at 1 keeps rounding error from pushing asin out of range. Example: one
		// degree of latitude at equal longitude gives about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	@Override
	public double getAccurancyDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] result = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, result);
		return result[0];
	}
}
