/*
 * Lets the user confirm or type an address and hands it back to the calling screen as an activity
 * result with longitude and latitude. onCreate fills the field with StaticValues.GetAddress. On
 * confirm, text equal to that value reuses StaticValues.MyLongitude and MyLatitude, and any other
 * text is resolved through lookUp; back then packs the result and finishes. The back bar finishes
 * without setting a result. lookUp is package-visible so RoutePlanActivity can reuse the same
 * geocoding.
 */
package com.elnotix.activity.ui;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotix.activity.R;
import com.elnotix.util.StaticValues;

/**
 * 选择预约地址：extra "type" 0 出发地 / 1 目的地；返回 Getaddress、Longitude、Latitude。
 * 默认填入当前定位地址；其他地址按名称查坐标。
 */
public class GetYuYueAddressActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right;
	private EditText et_address;
	private Button btn_que;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_yuyue_address);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_que = (Button) findViewById(R.id.btn_que);
		ll_back.setOnClickListener(this);
		btn_que.setOnClickListener(this);
		tv_right.setVisibility(View.GONE);
		// Any value other than "1", including a missing extra, shows the departure title.
		tv_title.setText("1".equals(getIntent().getStringExtra("type")) ? "目的地" : "出发地");
		et_address.setText(StaticValues.GetAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_que:
			// Trimmed first, so input made only of spaces is treated as empty.
			String address = et_address.getText().toString().trim();
			if (address.equals("")) {
				Toast.makeText(this, "请输入地址！", Toast.LENGTH_SHORT).show();
			} else if (address.equals(StaticValues.GetAddress)) {
				back(address, StaticValues.MyLongitude, StaticValues.MyLatitude);
			} else {
				Address found = lookUp(this, address);
				if (found == null) {
					Toast.makeText(this, "未找到该地址！", Toast.LENGTH_SHORT).show();
				} else {
					back(address, found.getLongitude(), found.getLatitude());
				}
			}
			break;
		default:
			break;
		}
	}

	/** 按名称查地址的坐标，查不到为 null */
	static Address lookUp(Context context, String address) {
		try {
			// At most one match is requested. A null or empty list and any exception from the
			// geocoding service all become null, so callers only have to test for null.
			List<Address> list = new Geocoder(context).getFromLocationName(address, 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	private void back(String address, double longitude, double latitude) {
		Intent data = new Intent();
		data.putExtra("Getaddress", address);
		// Coordinates are stored as double extras, so the caller must read them with
		// getDoubleExtra.
		data.putExtra("Longitude", longitude);
		data.putExtra("Latitude", latitude);
		setResult(RESULT_OK, data);
		finish();
	}
}
