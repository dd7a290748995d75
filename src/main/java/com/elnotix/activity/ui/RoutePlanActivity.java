/*
 * Shows the current position and a geocoded destination on a map, with the straight-line distance
 * between them. The start point comes from StaticValues.MyLatitude and MyLongitude. The
 * destination text from the "start_address" extra is geocoded through
 * GetYuYueAddressActivity.lookUp. If the lookup fails, only the start marker is drawn and the map
 * centres on it; otherwise both markers are drawn and the map centres between them.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnotix.activity.R;
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.StaticValues;

/**
 * 路线：从当前位置到 extra "start_address"，地图上标出两点并显示直线距离。
 */
public class RoutePlanActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right, tv_distance;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_plan);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		mMapView = (MapView) findViewById(R.id.bmapView);
		ll_back.setOnClickListener(this);
		tv_right.setVisibility(View.GONE);
		String address = getIntent().getStringExtra("start_address");
		tv_title.setText(address);

		LatLng from = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);
		BaiduMap map = mMapView.getMap();
		map.addOverlay(new MarkerOptions().position(from).title("")
				.icon(BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.view_myself, null))));
		Address found = GetYuYueAddressActivity.lookUp(this, address);
		if (found == null) {
			tv_distance.setText("未找到该地址");
			// Returning here skips the destination marker and the distance text.
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(from));
			return;
		}
		LatLng to = new LatLng(found.getLatitude(), found.getLongitude());
		// A plain TextView with the popup background is rendered into the destination marker's
		// bitmap by fromView.
		TextView label = new TextView(this);
		label.setText(address);
		label.setBackgroundResource(R.drawable.popup);
		map.addOverlay(new MarkerOptions().position(to).title(address).icon(BitmapDescriptorFactory.fromView(label)));
		// Only the map centre is set here, to the middle of the bounds that contain both points.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLngBounds.Builder().include(from).include(to).build().getCenter()));
		// DistanceUtil.getDistance gives metres, and the factor 0.001 converts them to kilometres
		// before DoubleUtil.round is called with 2; for 2345 m, the value passed is 2.345.
		tv_distance.setText("距离约 " + DoubleUtil.round(DistanceUtil.getDistance(from, to) * 0.001, 2) + " 公里");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			finish();
		}
	}
}
