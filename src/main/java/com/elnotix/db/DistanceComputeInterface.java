/*
 * Contract for the distance in metres between two latitude/longitude points, with latitude passed
 * first.
 */
package com.elnotix.db;

/** 两点间距离（米） */
public interface DistanceComputeInterface {
	double getDistance(double lat1, double lng1, double lat2, double lng2);

	double getAccurancyDistance(double lat1, double lng1, double lat2, double lng2);
}
