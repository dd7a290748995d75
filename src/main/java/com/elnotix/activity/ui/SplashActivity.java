/*
 * Shows a splash screen for three seconds, then opens LoginActivity and finishes. On create it
 * starts push work with the api_key meta value and registers a custom notification builder under
 * id 1. It also copies the package version into StaticValues and starts LocationService before the
 * delay thread. seturl shows a dialog that saves an edited server address to StaticValues and
 * SPUtil, then starts the same delay thread.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.elnotix.activity.R;
import com.elnotix.db.LocationService;
import com.elnotix.push.Utils;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;

public class SplashActivity extends Activity {

	private boolean isFirstGetMap;
	private boolean isFirstUse;
	private Context context;
	/**
	 * Static reference to the edit field of the latest seturl dialog, read by that dialog's button
	 * handler.
	 */
	private static EditText tv_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		context=this;
		
		init();
		getVersion();
		
		startService(new Intent(this,LocationService.class));
		
		
		new MyThread().start();
		
	}
	
	/**
	 * Stores the version name and code in StaticValues. A lookup failure only prints the stack
	 * trace and leaves the earlier values.
	 */
	public void  getVersion(){
		//获取软件版本号  
		try {
		PackageManager manager = getPackageManager();
		PackageInfo info = manager.getPackageInfo(getPackageName(), 0);  
		StaticValues.versionName = info.versionName; 
		StaticValues.versionCode = info.versionCode; 
		} catch (Exception e){
		e.printStackTrace(); 

		}
	}
	
	private void seturl(){
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.set_url, null);
		dialog.setContentView(dialog_view);
		
		tv_url = (EditText)dialog_view.findViewById(R.id.et_money);
		//设置当前url
		if(SPUtil.get(context, "serverurl").equals("")){
			tv_url.setText(StaticValues.serverurl);
		}else{
			tv_url.setText(SPUtil.get(context, "serverurl"));
		}
		
		Button btn_tixian = (Button) dialog_view.findViewById(R.id.btn_tixian);
		btn_tixian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text replaces the address both in memory and in storage, then the
				// delay thread runs again to open the login screen.
				String url=tv_url.getText().toString().trim();
				StaticValues.serverurl=url;
				SPUtil.set(context,"serverurl", url);
				dialog.cancel();
				
				new MyThread().start();
				
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public static String geturl(){
		return StaticValues.serverurl;
	}
	
	private void init() {
		// 推送用代码 (必要代码)
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, // 以apiKey方式登录
				Utils.getMetaValue(getApplicationContext(), "api_key"));   // String apiKey
		// 此处将cBuilder的Id设置为1
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_time);

		// Notifications built with builder id 1 are cancelled on tap and use the default sound and
		// vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);

		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}
	
	
	/**
	 * Sleeps 3000 ms off the main thread, then starts LoginActivity and finishes the splash; an
	 * interrupt skips both.
	 */
	private class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			
			try {
				Thread.sleep(3000);
				Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				
				finish();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
}
