// Stand-in for the Baidu map view (SDK not served by any registry; no map tiles are drawn). A plain
// View that draws the markers it is given around the map centre (equirectangular, 256 px per 360
// degrees at zoom 0) and turns a tap into an info window or marker click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("SDKInitializer.initialize must be called first");
		}
		setBackgroundColor(Color.rgb(232, 236, 224));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The host screen is paused: this view draws no tiles, so there is nothing to hold back. */
	public void onPause() {
	}

	/** The host screen is back: markers are drawn on the next frame. */
	public void onResume() {
		invalidate();
	}

	/** The host screen is gone: the markers and the info window are let go. */
	public void onDestroy() {
		map.clear();
	}

	/** Where a marker image lies on the view: centred on the point, its bottom on it. */
	private RectF bounds(LatLng p, Bitmap b, int yOffset) {
		LatLng c = map.center != null ? map.center : p;
		double scale = 256 * Math.pow(2, map.zoom) / 360;
		float x = (float) (getWidth() / 2 + (p.longitude - c.longitude) * scale);
		float y = (float) (getHeight() / 2 - (p.latitude - c.latitude) * scale) + yOffset;
		return new RectF(x - b.getWidth() / 2f, y - b.getHeight(), x + b.getWidth() / 2f, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker m : map.markers) {
			if (m.options.icon != null && m.options.position != null) {
				RectF r = bounds(m.options.position, m.options.icon.bitmap, 0);
				canvas.drawBitmap(m.options.icon.bitmap, r.left, r.top, null);
			}
		}
		InfoWindow w = map.infoWindow;
		if (w != null) {
			RectF r = bounds(w.position, w.bitmap.bitmap, w.yOffset);
			canvas.drawBitmap(w.bitmap.bitmap, r.left, r.top, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float x = event.getX(), y = event.getY();
		InfoWindow w = map.infoWindow;
		if (w != null && bounds(w.position, w.bitmap.bitmap, w.yOffset).contains(x, y)) {
			if (w.listener != null) {
				w.listener.onInfoWindowClick();
			}
			return true;
		}
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker m = map.markers.get(i);
			if (m.options.icon != null && m.options.position != null
					&& bounds(m.options.position, m.options.icon.bitmap, 0).contains(x, y)) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(m);
				}
				return true;
			}
		}
		return true;
	}
}
