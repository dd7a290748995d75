/*
 * Mutable latitude/longitude pair whose toString prints (lat,lng).
 */
package com.elnotix.db;

/** 一个坐标点 */
public class GpsLocation {
	public double lat;
	public double lng;

	@Override
	public String toString() {
		return "(" + lat + "," + lng + ")";
	}
}
