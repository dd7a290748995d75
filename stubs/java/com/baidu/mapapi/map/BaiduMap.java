// Stand-in for the Baidu map controller (SDK not served by any registry; the map renderer itself is
// not rebuilt). It keeps the overlays, camera, info window and listener the app gives it; MapView
// draws the markers and turns a tap into a marker or info window click.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	final UiSettings uiSettings = new UiSettings();
	final MapView view;
	float zoom = 12;
	LatLng center;
	InfoWindow infoWindow;
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.center != null) {
			center = update.center;
		}
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	public Object addOverlay(OverlayOptions options) {
		Object overlay = options.createOverlay();
		if (overlay instanceof Marker) {
			markers.add((Marker) overlay);
		}
		view.invalidate();
		return overlay;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
		view.invalidate();
	}
}
