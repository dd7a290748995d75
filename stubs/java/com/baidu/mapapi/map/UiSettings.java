// Stand-in for the Baidu map SDK's gesture and control switches (SDK not served by any registry).
package com.baidu.mapapi.map;

public class UiSettings {
	boolean compassEnabled = true, rotateGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
