/*
 * Hosts the main screen as a TabActivity with four tabs, tagged 首页, 订单, 更多 and 抢单. They are added
 * in that order, so their indices are 0 to 3. A RadioGroup switches tabs by tag and recolours the
 * button labels. The static handler lets other code switch tabs, pass messages on to
 * HomePageActivity or GetOrderActivity, end the process or show a work-status notice. It relies on
 * the static context, tabHost and buttons set during onCreate, which are null before then.
 */
package com.elnotix.activity.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotix.activity.R;
import com.elnotix.util.SPUtil;

/**
 * 主界面
 */

public class MainActivity extends TabActivity {
	/**
	 * Static so that the static handler and textColor can reach it; it refers to the most recently
	 * created MainActivity.
	 */
	public static Context context;
	static RadioButton main_tab_home_pg;
	static RadioButton main_tab_order;
	private static RadioButton main_tab_more;
	static RadioButton main_tab_get;
	/**
	 * Static for the handler; setCurrentTab indices follow the order in which tabs are added
	 * below.
	 */
	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// init fills the static context and radio buttons before anything recolours them.
		init();
		// 判断GPS是否正常启动
		openGPSSettings();

		// openGPSSettings has already run; if it opened the settings screen, the tabs are still
		// built here regardless.
		tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, HomePageActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("首页").setIndicator("首页")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, OrderActivity.class);
		spec = tabHost.newTabSpec("订单").setIndicator("订单").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MoresActivity.class);
		spec = tabHost.newTabSpec("更多").setIndicator("更多").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, GetOrderActivity.class);
		spec = tabHost.newTabSpec("抢单").setIndicator("抢单").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case first turns all four labels gray through textColor and then
						// turns the chosen one blue, so exactly one label is highlighted.
						switch (checkedId) {
						case R.id.main_tab_home_pg:
							tabHost.setCurrentTabByTag("首页");
							textColor();
							main_tab_home_pg
									.setTextColor(getResources()
											.getColor(R.color.blue_ziti));

							break;
						case R.id.main_tab_order:
							tabHost.setCurrentTabByTag("订单");
							textColor();
							main_tab_order.setTextColor(getResources().getColor(
									R.color.blue_ziti));
							break;

						case R.id.main_tab_more:
							tabHost.setCurrentTabByTag("更多");
							textColor();
							main_tab_more.setTextColor(getResources().getColor(
									R.color.blue_ziti));
							break;
						case R.id.main_tab_get:
							tabHost.setCurrentTabByTag("抢单");
							textColor();
							main_tab_get.setTextColor(getResources().getColor(
									R.color.blue_ziti));
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Message codes: 1 shows home and passes code 1 to HomePageActivity.handlerhome; 2 shows
	 * orders; 3 shows home only; 4 shows home and passes code 4 on; 5 ends the process; 6 shows
	 * the work-status notice; 7 shows the grab tab and passes code 4 to
	 * GetOrderActivity.handlerhome.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Index 0 and the tag select the same tab, because home was added first;
				// setChecked keeps the radio button in step with the tab.
				tabHost.setCurrentTab(0);
				tabHost.setCurrentTabByTag("首页");
				textColor();
				main_tab_home_pg.setTextColor(context.getResources().getColor(R.color.blue_ziti));
				main_tab_home_pg.setChecked(true);
				Message msg1 = new Message();
				msg1.what = 1;
				HomePageActivity.handlerhome.sendMessage(msg1);
				break;
			case 2:
				tabHost.setCurrentTab(1);
				tabHost.setCurrentTabByTag("订单");
				textColor();
				main_tab_order.setTextColor(context.getResources().getColor(R.color.blue_ziti));
				main_tab_order.setChecked(true);
				break;
			case 3:
				tabHost.setCurrentTab(0);
				tabHost.setCurrentTabByTag("首页");
				textColor();
				main_tab_home_pg.setTextColor(context.getResources().getColor(R.color.blue_ziti));
				main_tab_home_pg.setChecked(true);
				break;
			case 4:
				// Any exception in this case is printed and the message is otherwise dropped.
				try {
					tabHost.setCurrentTab(0);
					tabHost.setCurrentTabByTag("首页");
					textColor();
					main_tab_home_pg.setTextColor(context.getResources()
							.getColor(R.color.blue_ziti));
					main_tab_home_pg.setChecked(true);
					Message msg2 = new Message();
					msg2.what = 4;
					HomePageActivity.handlerhome.sendMessage(msg2);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 5:
				System.exit(1);
				break;
			case 6:
				// The notice dialog appears only when stored workStatus equals 2; any other value,
				// including the 1 that LoginActivity stores by default, gets a short toast
				// instead, and both dialog buttons just close the dialog.
				if (SPUtil.get(context, "workStatus").equals("2")) {
					final Dialog dialog = new Dialog(
							context, R.style.dialog);
					View dialog_view = LayoutInflater
							.from(context).inflate(
									R.layout.over_driver, null);
					dialog.setContentView(dialog_view);
					Button btn_que = (Button) dialog_view
							.findViewById(R.id.btn_yes);
					TextView tv_title = (TextView) dialog_view
							.findViewById(R.id.tv_title);
					tv_title.setText("如果您两分钟内收到该消息，说明您可以正常接单！查看清楚积极抢单哦！");
					Button btn_del = (Button) dialog_view
							.findViewById(R.id.btn_no);
					btn_que.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					btn_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setCanceledOnTouchOutside(
							false);
					dialog.show();
				} else {
					Toast.makeText(context, "下班状态",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				try {
					// Index 3 is the fourth tab added, 抢单; code 4 is then sent on to
					// GetOrderActivity's handler.
					tabHost.setCurrentTab(3);
					tabHost.setCurrentTabByTag("抢单");
					textColor();
					main_tab_get.setTextColor(context
							.getResources().getColor(
									R.color.blue_ziti));
					main_tab_get.setChecked(true);
					Message msg4 = new Message();
					msg4.what = 4;
					GetOrderActivity.handlerhome.sendMessage(msg4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	public static void exit() {
		// Ends the whole process with status 0, whereas handler code 5 uses status 1.
		System.exit(0);
	}

	private void init() {
		context = this;
		main_tab_home_pg = (RadioButton) findViewById(R.id.main_tab_home_pg);
		main_tab_order = (RadioButton) findViewById(R.id.main_tab_order);
		main_tab_more = (RadioButton) findViewById(R.id.main_tab_more);
		main_tab_get = (RadioButton) findViewById(R.id.main_tab_get);
	}

	static void textColor() {
		// Resets all four labels to gray; every caller then turns the active label blue.
		main_tab_home_pg.setTextColor(context.getResources().getColor(
				R.color.buttom_text_gray));
		main_tab_order.setTextColor(context.getResources().getColor(
				R.color.buttom_text_gray));
		main_tab_more.setTextColor(context.getResources().getColor(
				R.color.buttom_text_gray));
		main_tab_get.setTextColor(context.getResources().getColor(
				R.color.buttom_text_gray));
	}

	/**
	 * 判断GPS是否启动
	 */

	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Returns quietly when the GPS provider is on; otherwise it shows a toast and opens the
		// system location settings on top of this screen.
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		Toast.makeText(this, "请手动打开GPS定位功能", Toast.LENGTH_SHORT).show();
		Intent callGPSSettingIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(callGPSSettingIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so it does nothing here; all other keys get the
			// default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
