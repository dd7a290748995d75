// Stand-in for the Baidu location SDK's fix (SDK not served by any registry).
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	/**
	 * Set only through the constructor here, whereas the SDK's BDLocation has a no-argument
	 * constructor and setters.
	 */
	private final double latitude, longitude;
	private final int locType;
	private final String addrStr, city;

	public BDLocation(double latitude, double longitude, int locType, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
