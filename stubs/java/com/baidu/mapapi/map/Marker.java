// Stand-in for the Baidu map SDK's marker (SDK not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
