/*
 * Collects a supplementary order on one form and posts it to URLUtil.getAddOrder(). The four type
 * labels set orderType to "1" through "4". Tapping the time field opens the date picker, whose
 * callback opens the time picker, whose callback writes the combined timestamp. The address fields
 * start GetYuYueAddressActivity for a result, and onActivityResult writes the chosen addresses, or
 * a contact's number for SEND_SMS_TYPE, back into the form. The confirm button reads and validates
 * every field and only then calls natework, which closes the screen when the server reports
 * success.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.DialogTools;
import com.elnotix.util.FormatTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener;

import java.util.Calendar;

/**
 * 补单
 */
public class AddOrderActivity extends FragmentActivity implements
		OnClickListener, OnDateSetListener, OnTimeSetListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right, tv_jiu, tv_shang, tv_chang, tv_lv,
	 et_time,et_start_address,et_end_address;
	private EditText et_phone,et_money;
	private Button btn_que, btn_del;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Form values captured on confirm; orderType starts at "1" and is replaced by whichever type
	 * label was tapped last.
	 */
	private String orderType = "1", phone, appointmentTime,
			start_address, end_address, money;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * three kinds of result apart.
	 */
	private static final int SEND_START_ADDRESS = 0;
	private static final int SEND_END_ADDRESS = 1;
	private static final int SEND_SMS_TYPE = 2;

	// 获取定位的标签
	public double Latitude = 0;
	/**
	 * This and the Latitude above it are filled only from the start-address result.
	 */
	public double Longitude = 0;
	/**
	 * Placeholders until an address result replaces them; natework sends these as start_address
	 * and end_address.
	 */
	private String address_qi_str = "从哪出发";
	private String address_zhi_str = "到哪儿去";

	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	Calendar calendar;
	/**
	 * Zero-padded date and time parts built by onDateSet and onTimeSet; tel holds the phone taken
	 * from the form or from a picked contact.
	 */
	private String years, months, days, hours, mintues, tel;
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_order);
		init();
		tv_title.setText("补单");
		tv_right.setVisibility(View.GONE);
		/** 日期选择 **/
		calendar = Calendar.getInstance();
		// The pickers are built once, seeded with the current date and time, and reused every time
		// the time field is tapped.
		datePickerDialog = DatePickerDialog.newInstance(AddOrderActivity.this,
				calendar.get(Calendar.YEAR), // Initial year selection
				calendar.get(Calendar.MONTH), // Initial month selection
				calendar.get(Calendar.DAY_OF_MONTH), // Inital day selection
				true // Vibrate on changes
		);
		/** 时间选择 **/
		timePickerDialog = TimePickerDialog.newInstance(AddOrderActivity.this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		// After recreation the FragmentManager restores any picker that was showing under its tag;
		// re-attaching this activity as its listener routes the selection to the new instance
		// rather than the old one.
		if (savedInstanceState != null) {
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(DATEPICKER_TAG);
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}

			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}
		// tel starts from the phone field's text at creation time; a contact pick replaces it.
		tel = et_phone.getText().toString().trim();

	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_jiu = (TextView) findViewById(R.id.tv_jiu);
		tv_shang = (TextView) findViewById(R.id.tv_shang);
		tv_chang = (TextView) findViewById(R.id.tv_chang);
		tv_lv = (TextView) findViewById(R.id.tv_lv);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_time = (TextView) findViewById(R.id.et_time);
		et_start_address = (TextView) findViewById(R.id.et_start_address);
		et_end_address = (TextView) findViewById(R.id.et_end_address);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_que = (Button) findViewById(R.id.btn_que);
		btn_del = (Button) findViewById(R.id.btn_del);
		ll_back.setOnClickListener(this);
		tv_jiu.setOnClickListener(this);
		tv_shang.setOnClickListener(this);
		tv_chang.setOnClickListener(this);
		tv_lv.setOnClickListener(this);
		btn_que.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		et_time.setOnClickListener(this);
		et_start_address.setOnClickListener(this);
		et_end_address.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each request code fills its own part of the form; without data nothing changes.
		if (data != null) {
			if (requestCode == SEND_START_ADDRESS) {
				// The start-point result supplies the address text under "Getaddress" plus
				// coordinates under "Longitude" and "Latitude".
				address_qi_str = data.getExtras().getString("Getaddress");
				Longitude = data.getExtras().getDouble("Longitude");
				Latitude = data.getExtras().getDouble("Latitude");
				et_start_address.setText(address_qi_str);
			}
			if (requestCode == SEND_END_ADDRESS) {
				address_zhi_str = data.getExtras().getString("Getaddress");
				et_end_address.setText(address_zhi_str);
			}
			// data.getData() is the picked contact's URI; a result without it is ignored.
			if (requestCode == SEND_SMS_TYPE) {
				Uri contactData = data.getData();
				if (contactData == null)
					return;
				Cursor cursor = ((Activity) context).managedQuery(contactData,
						null, null, null, null);
				if (cursor.moveToFirst()) {
					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// The HAS_PHONE_NUMBER column holds "1" when the contact has a number, so "1"
					// maps to true and anything else to false.
					hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = context
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id }, null);
						// Phone rows for this contact ID are read in order; with several numbers
						// tel ends up as the last one, and the activity title is set to each in
						// turn.
						while (phones.moveToNext()) {
							tel = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							((Activity) context).setTitle(tel);
						}
						phones.close();
					}
				}
				// If the contact had no number, tel keeps its earlier value, which is written back
				// unchanged.
				et_phone.setText(tel);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Resets all four type labels to the unselected background; each type case calls it before
	 * marking its own label, so after any tap exactly one label looks selected.
	 */
	private void changebackground() {
		tv_jiu.setBackgroundResource(R.drawable.choice_type_p);
		tv_shang.setBackgroundResource(R.drawable.choice_type_p);
		tv_chang.setBackgroundResource(R.drawable.choice_type_p);
		tv_lv.setBackgroundResource(R.drawable.choice_type_p);
	}

	/**
	 * Sends the order with the stored login values read through SPUtil under "username", "pwd" and
	 * "personId", fixed type "2" and cityId "1". Both address forms are sent: the picker results
	 * as start_address/end_address and the trimmed field texts as startAddress/endAddress.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams requestParams = new RequestParams();
		requestParams.put("username", SPUtil.get(context, "username"));
		requestParams.put("password", SPUtil.get(context, "pwd"));
		requestParams.put("personId", SPUtil.get(context, "personId"));
		requestParams.put("appointmentTime", appointmentTime);
		requestParams.put("type", "2");
		requestParams.put("start_address", address_qi_str);
		requestParams.put("end_address", address_zhi_str);
		requestParams.put("orderType", orderType);
		requestParams.put("tel", phone);
		requestParams.put("startAddress", start_address);
		requestParams.put("endAddress", end_address);
		requestParams.put("realCosts", money);
		requestParams.put("cityId", "1");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(URLUtil.getAddOrder(), requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {

						super.onSuccess(arg0);
						try {
							boolean success = false;
							success = JSONObject.parseObject(arg0).getBoolean(
									"success");

							// On success the server message is shown and the screen closes; on a
							// false flag it stays open so the user can correct the form.
							if (success) {
								Toast.makeText(
										AddOrderActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
								finish();
							} else {
								Toast.makeText(
										AddOrderActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(AddOrderActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(AddOrderActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_jiu:
			orderType = "1";
			changebackground();
			tv_jiu.setBackgroundResource(R.drawable.choice_type);
			break;
		case R.id.tv_shang:
			orderType = "2";
			changebackground();
			tv_shang.setBackgroundResource(R.drawable.choice_type);
			break;
		case R.id.tv_chang:
			orderType = "3";
			changebackground();
			tv_chang.setBackgroundResource(R.drawable.choice_type);
			break;
		case R.id.tv_lv:
			orderType = "4";
			changebackground();
			tv_lv.setBackgroundResource(R.drawable.choice_type);
			break;
		case R.id.et_time:
			getDate(datePickerDialog);
			break;
		case R.id.et_start_address:
			Intent intent = new Intent(context, GetYuYueAddressActivity.class);
			// 根据发送地址区分从哪出发
			intent.putExtra("type", "0");
			// The chosen address comes back to onActivityResult under SEND_START_ADDRESS.
			startActivityForResult(intent, SEND_START_ADDRESS);
			break;
		case R.id.et_end_address:
			Intent intent2 = new Intent(context, GetYuYueAddressActivity.class);
			intent2.putExtra("type", "1");
			startActivityForResult(intent2, SEND_END_ADDRESS);
			break;
		case R.id.btn_que:
			// Checks run in the order phone, time, start, end, money, and only the first empty
			// field is reported. Format checks follow: the phone through FormatTools.IsPhoneNum,
			// then the amount through FormatTools.isDouble. natework runs only if both pass.
			phone = et_phone.getText().toString().trim();
			appointmentTime = et_time.getText().toString().trim();
			start_address = et_start_address.getText().toString().trim();
			end_address = et_end_address.getText().toString().trim();
			money = et_money.getText().toString().trim();
			if(phone.equals("")){
				Toast.makeText(this, "电话不能为空！", Toast.LENGTH_SHORT).show();
			}else if(appointmentTime.equals("")){
				Toast.makeText(this, "预约时间不能为空！", Toast.LENGTH_SHORT).show();
			}else if(start_address.equals("")){
				Toast.makeText(this, "预约地点不能为空！", Toast.LENGTH_SHORT).show();
			}else if(end_address.equals("")){
				Toast.makeText(this, "到达地点不能为空！", Toast.LENGTH_SHORT).show();
			}else if(money.equals("")){
				Toast.makeText(this, "费用不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				if (FormatTools.IsPhoneNum(phone)) {
					if(FormatTools.isDouble(money)){
						natework();
					}else{
						Toast.makeText(this, "请输入有效金额！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请填写正确的手机号！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_del:
			finish();
			break;

		default:
			break;
		}
	}

	private void getTime(TimePickerDialog timePickerDialog) {
		timePickerDialog.setVibrate(true);
		timePickerDialog.setCloseOnSingleTapMinute(false);
		timePickerDialog.show(
				AddOrderActivity.this.getSupportFragmentManager(),
				TIMEPICKER_TAG);
	}

	private void getDate(DatePickerDialog datePickerDialog) {
		Log.i("AddOrderActivity", "getDate===============");
		datePickerDialog.setVibrate(true);
		// Years outside 1985 to 2028 cannot be picked.
		datePickerDialog.setYearRange(1985, 2028);
		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// month is zero-based, so it is shifted by one and padded when the shifted value has one
		// digit: month 2 gives "03", month 9 gives "10". Day 5 gives "05".
		years = year + "";
		if (month < 9) {
			months = "0" + (month + 1);
		} else {
			months = (month + 1) + "";
		}
		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";
		}
		// Opening the time picker here makes date and time one step; onTimeSet relies on the date
		// parts set just above.
		getTime(timePickerDialog);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		if (hourOfDay < 10) {
			hours = "0" + hourOfDay;
		} else {
			hours = hourOfDay + "";
		}
		if (minute < 10) {
			mintues = "0" + minute;
		} else {
			mintues = minute + "";
		}
		// Seconds are always ":00"; hour 9 and minute 7 give "09:07:00", placed after the
		// hyphen-joined date part with one space between.
		et_time.setText(years + "-" + months + "-" + days + " " + hours
				+ ":" + mintues + ":00");

	}
}
