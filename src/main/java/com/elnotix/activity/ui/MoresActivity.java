/*
 * Builds the "more" screen: a panel of menu icons that open other screens, share a fixed text,
 * check for an update or log out. onCreate binds the views and click listeners through init. Every
 * onResume posts the stored personId to the notice-count URL, puts the returned count in tv_num
 * and keeps the three returned phone strings. The update icon posts a version query and stores the
 * server's version code, name and APK URL in static fields of StaticValues. It then shows a dialog
 * whose confirm button compares those fields with the installed version and starts UpdataService.
 * Each request shows dialogTools' loading dialog, and each result path dismisses it.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;
import com.elnotix.util.UpdataService;
import com.elnotix.util.UtilsVerson;

/**
 *
 * 更多逻辑处理类
 */
public class MoresActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	/**
	 * 司机素质测评
	 */
	private ImageView img_sjsc;
	/**
	 * 网站公告
	 */
	private ImageView img_gonggao;
	/**
	 * 我的分享
	 */
	private ImageView img_wdfx;
	/**
	 * 关于我们
	 */
	private ImageView img_aboutas;
	/**
	 * 意见反馈
	 */
	private ImageView img_yjfk;
	/**
	 * 我的消息
	 */
	private ImageView img_wdxx;
	/**
	 * 推广有礼
	 */
	private ImageView img_wdtg;
	/**
	 * 软件更新
	 */
	private ImageView img_rjgx;
	/**
	 * 退出
	 */
	private Button btn_tuichu;
	/**
	 * 消息数量
	 */
	private TextView tv_num;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * dialog提示
	 */
	private DialogTools dialogTools;
	/**
	 * 返回的电话
	 */
	private String tel_one;
	/**
	 * Like tel_one, these are set only from the notice-count response, from its "division" and
	 * "custSer" fields.
	 */
	private String tel_two;
	private String tel_three;
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the count is fetched on first display and
		// again on every return to this screen.
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		}else {
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mores);
		// init must run first, because the next lines use the views it looks up.
		init();
		ll_back.setVisibility(View.GONE);
		tv_title.setText("更多");
		tv_right.setVisibility(View.GONE);
	}
	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		img_sjsc = (ImageView) findViewById(R.id.img_sjsc);
		img_gonggao = (ImageView) findViewById(R.id.img_gonggao);
		img_wdfx = (ImageView) findViewById(R.id.img_wdfx);
		img_aboutas = (ImageView) findViewById(R.id.img_aboutas);
		img_yjfk = (ImageView) findViewById(R.id.img_yjfk);
		img_wdxx = (ImageView) findViewById(R.id.img_wdxx);
		img_wdtg = (ImageView) findViewById(R.id.img_wdtg);
		img_rjgx = (ImageView) findViewById(R.id.img_rjgx);
		btn_tuichu = (Button) findViewById(R.id.btn_tuichu);
		tv_num = (TextView) findViewById(R.id.tv_num);
		img_sjsc.setOnClickListener(this);
		img_gonggao.setOnClickListener(this);
		img_wdfx.setOnClickListener(this);
		img_aboutas.setOnClickListener(this);
		img_yjfk.setOnClickListener(this);
		img_wdxx.setOnClickListener(this);
		img_wdtg.setOnClickListener(this);
		img_rjgx.setOnClickListener(this);
		btn_tuichu.setOnClickListener(this);
	}

	/**
	 * 获取网络 公告数量
	 */
	private void natework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// personId comes from the values kept by SPUtil.
		params.put("personId", SPUtil.get(context, "personId"));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getNoticeNum(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					// The body is parsed again for each field. If "success" is absent, getBoolean
					// gives null and unboxing it throws; the catch below turns that into the "bad
					// data" toast.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						tv_num.setText(JSONObject.parseObject(arg0).getString("count"));
						tel_one = JSONObject.parseObject(arg0).getString("finance");
						tel_two = JSONObject.parseObject(arg0).getString("division");
						tel_three = JSONObject.parseObject(arg0).getString("custSer");
						// The loading dialog is dismissed only after all four fields are set.
						dialogTools.dismissDialog();
					}else {
						Toast.makeText(MoresActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MoresActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(MoresActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

	/**
	 * 获取网络更新数据
	 */
	private void updataNatework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", StaticValues.DRIVER_UPDATA);
		params.put("istatus", "5");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getUpVersionContent(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						// A versionCode that isn't an integer throws before any static field is
						// written, so the catch shows its toast and no dialog opens.
						StaticValues.serverVersionCode = Integer.parseInt(JSONObject.parseObject(arg0).getJSONObject("version").getString("versionCode"));
						StaticValues.serverVersionName = JSONObject.parseObject(arg0).getJSONObject("version").getString("vname");
						StaticValues.apk_url = JSONObject.parseObject(arg0).getJSONObject("version").getString("url");
						// The installed version code is read fresh on each check, so the compare
						// in the confirm button uses the version that is running now.
						StaticValues.localVersionCode = UtilsVerson.getVersionCode(MoresActivity.this);
						// The dialog is final so that both button listeners below can cancel it.
						final Dialog dialog = new Dialog(context, R.style.dialog);
						View dialog_view = LayoutInflater.from(MoresActivity.this).inflate(R.layout.updata_version, null);
						WebView tv_content = (WebView) dialog_view.findViewById(R.id.tv_content);
						Button btn_que = (Button) dialog_view.findViewById(R.id.btn_que);
						Button btn_del = (Button) dialog_view.findViewById(R.id.btn_del);
						dialog.setContentView(dialog_view);
						// The "intro" value is rendered as HTML in the WebView, with no base URL.
						tv_content.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("version").getString("intro"), "text/html", "utf-8", null);
						btn_que.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Example: installed code 12 and server code 13 take the update
								// branch. Installed 13 against server 13 gives the "already
								// newest" toast.
								if (StaticValues.localVersionCode < StaticValues.serverVersionCode) {
									Toast.makeText(MoresActivity.this, "跟新", Toast.LENGTH_LONG).show();
									// An empty or missing download URL skips starting
									// UpdataService, though the update toast above has already
									// been shown.
									if (StaticValues.apk_url != null && !StaticValues.apk_url.equals("")) {
										Intent updateIntent = new Intent(MoresActivity.this, UpdataService.class);
										startService(updateIntent);
									}
								} else {
									Toast.makeText(MoresActivity.this, "已经是新版本！", Toast.LENGTH_SHORT).show();
								}
								// The dialog closes after either branch.
								dialog.cancel();
							}
						});
						btn_del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
						});
						// A touch outside the dialog closes it, just like the cancel button.
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialogTools.dismissDialog();
					} else {
						Toast.makeText(MoresActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MoresActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(MoresActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});

	}
	@Override
	public void onClick(View v) {
		// Views whose id has no case here do nothing.
		switch (v.getId()) {
		case R.id.img_gonggao://网站公告
			Intent i1=new Intent(this, NoticeActivity.class);
			startActivity(i1);
			break;
		case R.id.img_wdfx://我的分享
			Intent it4 = new Intent(Intent.ACTION_SEND);
			it4.setType("text/plain");
			it4.putExtra(Intent.EXTRA_SUBJECT, "分享");
			it4.putExtra(Intent.EXTRA_TEXT, "示例出行,陪您安全回家,拒绝酒驾从我做起！4000000000,39元起噢！http://www.download.example/down.html");
			// The chooser lets the user pick any app that takes a plain-text ACTION_SEND.
			startActivity(Intent.createChooser(it4, "分享到"));
			break;
		case R.id.img_aboutas://关于我们
			Intent intent2=new Intent(this,AboutUsActivity.class);
			intent2.putExtra("StaticeStr", 41);
			startActivity(intent2);
			break;
		case R.id.img_yjfk://意见反馈
			Intent i=new Intent(this,MyJianyiActivity.class);
			startActivity(i);
			break;
		case R.id.img_wdxx://我的消息
			Intent intentm=new Intent(context, MyMessageActivity.class);
			startActivity(intentm);
			break;
		case R.id.img_wdtg://推广有礼
			Intent intent9=new Intent(this,TuiGuangActivity.class);
			startActivity(intent9);
			break;
		case R.id.img_rjgx://软件更新
			// Same network check as onResume; with no connection only a toast appears and no
			// request is sent.
			if (CommonUtils.isNetWorkConnected(context)) {
				updataNatework();
			}else {
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_tuichu://退出
			// Logging out overwrites the stored username and password with empty strings. finish
			// then takes this screen off the back stack.
			SPUtil.set(context, "username", "");
			SPUtil.set(context, "pwd", "");
			Intent intent7=new Intent(context,LoginActivity.class);
			startActivity(intent7);
			finish();
			break;
		case R.id.img_sjsc: //司机素质测评
			Intent intent10=new Intent(this,DriverCeActivity.class);
			startActivity(intent10);
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}
}
