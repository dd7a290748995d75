/*
 * Builds a menu screen whose image buttons open other activities, share a text, check for an app
 * update, dial one of three numbers or log out. On every resume, natework posts the stored
 * personId and fills tv_num and the three tel_ fields from the reply, and the phone dialog later
 * reads those fields. updataNatework runs only on an img_updata tap: it writes version data into
 * StaticValues and shows a dialog whose confirm button compares versions and may start
 * UpdataService. Both requests show the DialogTools progress dialog first and dismiss it in every
 * branch. The back key is swallowed, so this screen closes only through logout.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MoreActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;// 左上角返回按钮
	/**
	 * tv_num shows the "count" value from the natework reply and keeps its previous text if a
	 * request fails.
	 */
	private TextView tv_title, tv_right, tv_num;

	private ImageView img_tuiguang, img_share, img_updata, img_aboutas,
			img_feedback, img_announcement, img_tiaoli, img_question, img_help,
			img_phone;
	private Button btn_tuichu;

	private Context context;

	/**
	 * One progress dialog shared by both network calls; each call shows it before posting and
	 * every success, error and failure branch dismisses it.
	 */
	private DialogTools dialogTools;

	/**
	 * Phone numbers from the natework reply, read by the three dial buttons; they stay null until
	 * the first successful reply and are replaced on each later one.
	 */
	private String tel_one, tel_two, tel_three;

	@Override
	protected void onResume() {
		super.onResume();
		// The request is repeated on every resume, so the count and numbers refresh each time the
		// screen comes back; offline, only a toast appears and the old values remain.
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		} else {
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, the order Android requires for
		// window features.
		super.onCreate(savedInstanceState);
		// 设置成无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		// init must follow setContentView, because findViewById only finds views in the inflated
		// layout, and the three lines after it use the fields init sets.
		init();
		ll_back.setVisibility(View.GONE);
		tv_title.setText("更多");
		tv_right.setVisibility(View.GONE);
	}

	private void init() {
		// onResume uses context, and the lifecycle always runs onCreate, and so init, before
		// onResume.
		context = this;
		dialogTools = new DialogTools();
		// 左上角返回按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);

		img_tuiguang = (ImageView) findViewById(R.id.img_tuiguang);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_updata = (ImageView) findViewById(R.id.img_updata);
		img_aboutas = (ImageView) findViewById(R.id.img_aboutas);
		img_feedback = (ImageView) findViewById(R.id.img_feedback);
		img_announcement = (ImageView) findViewById(R.id.img_announcement);
		img_tiaoli = (ImageView) findViewById(R.id.img_tiaoli);
		img_question = (ImageView) findViewById(R.id.img_question);
		img_help = (ImageView) findViewById(R.id.img_help);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		btn_tuichu = (Button) findViewById(R.id.btn_tuichu);
		tv_num = (TextView) findViewById(R.id.tv_num);

		img_tuiguang.setOnClickListener(this);
		img_share.setOnClickListener(this);
		img_updata.setOnClickListener(this);
		img_aboutas.setOnClickListener(this);
		img_feedback.setOnClickListener(this);
		img_announcement.setOnClickListener(this);
		img_tiaoli.setOnClickListener(this);
		img_question.setOnClickListener(this);
		img_help.setOnClickListener(this);
		img_phone.setOnClickListener(this);
		btn_tuichu.setOnClickListener(this);
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The request is keyed by the personId kept in SPUtil.
		params.put("personId", SPUtil.get(context, "personId"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getNoticeNum(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Each field read parses content again; malformed JSON or any other
							// exception in this block lands in the catch below.
							boolean flag = JSONObject.parseObject(content)
									.getBoolean("success");
							if (flag == true) {
								// count is shown as the raw string from the reply, with no number
								// formatting.
								tv_num.setText(JSONObject.parseObject(content)
										.getString("count"));
								tel_one = JSONObject.parseObject(content)
										.getString("finance");
								tel_two = JSONObject.parseObject(content)
										.getString("division");
								tel_three = JSONObject.parseObject(content)
										.getString("custSer");
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(
										MoreActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MoreActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MoreActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	private void updataNatework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The request sends the type constant from StaticValues together with a fixed istatus of
		// "5".
		params.put("itype", StaticValues.DRIVER_UPDATA);
		params.put("istatus", "5");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getUpVersionContent(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							boolean flag = JSONObject.parseObject(content)
									.getBoolean("success");
							if (flag == true) {
								// versionCode arrives as a string inside the "version" object and
								// is parsed to int; a non-numeric value throws and ends in the
								// catch branch, before the dialog is built.
								StaticValues.serverVersionCode = Integer
										.parseInt(JSONObject
												.parseObject(content)
												.getJSONObject("version")
												.getString("versionCode"));
								StaticValues.serverVersionName = JSONObject
										.parseObject(content)
										.getJSONObject("version")
										.getString("vname");
								StaticValues.apk_url = JSONObject
										.parseObject(content)
										.getJSONObject("version")
										.getString("url");
								// The local code is read fresh on each check so the confirm button
								// compares it with the server code just stored, both kept in
								// static fields.
								StaticValues.localVersionCode = UtilsVerson
										.getVersionCode(MoreActivity.this);
								final Dialog dialog = new Dialog(context,
										R.style.dialog);
								LayoutInflater inflater = LayoutInflater
										.from(MoreActivity.this);
								View dialog_view = inflater.inflate(
										R.layout.updata_version, null);
								WebView tv_content = (WebView) dialog_view
										.findViewById(R.id.tv_content);
								Button btn_que = (Button) dialog_view
										.findViewById(R.id.btn_que);
								Button btn_del = (Button) dialog_view
										.findViewById(R.id.btn_del);
								dialog.setContentView(dialog_view);
								// The "intro" field is rendered as HTML with a null base URL, so
								// only its markup is shown.
								tv_content.loadDataWithBaseURL(
										null,
										JSONObject.parseObject(content)
												.getJSONObject("version")
												.getString("intro"),
										"text/html", "utf-8", null);
								btn_que.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// Example: local 3 and server 5 start the update path;
										// local 5 and server 5 only show the already-new toast.
										if (StaticValues.localVersionCode < StaticValues.serverVersionCode) {
											Toast.makeText(MoreActivity.this,
													"跟新", Toast.LENGTH_LONG)
													.show();
											// UpdataService is started only when apk_url is
											// non-null and non-empty; otherwise the update toast
											// appears but nothing downloads.
											if (StaticValues.apk_url != null && !StaticValues.apk_url
													.equals("")) {
												Intent updateIntent = new Intent(
														MoreActivity.this,
														UpdataService.class);
												startService(updateIntent);
											}
										} else {
											Toast.makeText(MoreActivity.this,
													"已经是新版本！",
													Toast.LENGTH_SHORT).show();
										}
										// The dialog is cancelled in both branches, whatever the
										// version result.
										dialog.cancel();
									}
								});
								btn_del.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialog.cancel();
									}
								});
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();

								// The progress dialog is dismissed only after the update dialog is
								// shown, so the two never leave the screen blank in between.
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(
										MoreActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MoreActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MoreActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every clickable view registered in init is dispatched here by its id; unknown ids fall
		// to default and do nothing.
		switch (v.getId()) {
		case R.id.img_tuiguang:
			Intent intent1 = new Intent(this, TuiGuangActivity.class);
			startActivity(intent1);
			break;
		case R.id.img_share:
			// ACTION_SEND with text/plain lets any app that accepts plain text receive the subject
			// and body, picked through the system chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT,
					"顺风代驾,陪您安全回家,拒绝酒驾从我做起！4001234567,39元起噢！http://www.driver-app.example/down.html");
			startActivity(Intent.createChooser(intent, "分享到"));
			break;
		case R.id.img_updata:
			if (CommonUtils.isNetWorkConnected(context)) {
				updataNatework();
			} else {
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_aboutas:
			Intent intent2 = new Intent(this, AboutUsActivity.class);
			startActivity(intent2);
			break;
		case R.id.img_feedback:
			Intent intent3 = new Intent(this, MyJianyiActivity.class);
			startActivity(intent3);
			break;
		case R.id.img_announcement:
			Intent intent4 = new Intent(this, NoticeActivity.class);
			startActivity(intent4);
			break;
		case R.id.img_tiaoli:
			Intent intent5 = new Intent(this, SupervisionActivity.class);
			startActivity(intent5);
			break;
		case R.id.img_question:
			Intent intent6 = new Intent(this, CommonProblemActivity.class);
			startActivity(intent6);
			break;
		case R.id.img_help:
			Intent intent7 = new Intent(this, HelpActivity.class);
			startActivity(intent7);
			break;
		case R.id.img_phone:
			// 拨打电话的对话框
			final Dialog dialog = new Dialog(context, R.style.dialog);
			// The dial dialog is built anew on each tap, so each of its buttons reads the tel_
			// field value current at the moment it is pressed.
			LayoutInflater inflater = LayoutInflater.from(MoreActivity.this);
			View dialog_view = inflater.inflate(R.layout.phone, null);
			dialog.setContentView(dialog_view);
			Button btn_caiwu = (Button) dialog_view
					.findViewById(R.id.btn_caiwu);
			Button btn_siguan = (Button) dialog_view
					.findViewById(R.id.btn_siguan);
			Button btn_kefu = (Button) dialog_view.findViewById(R.id.btn_kefu);
			btn_caiwu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly without a dial pad and needs the
					// CALL_PHONE permission; the dialog is cancelled after the call starts.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel_one));
					startActivity(intent);
					dialog.cancel();
				}
			});
			btn_siguan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel_two));
					startActivity(intent);
					dialog.cancel();
				}
			});
			btn_kefu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel_three));
					startActivity(intent);
					dialog.cancel();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.btn_tuichu:
			// Logout overwrites the saved username and pwd with empty strings rather than deleting
			// the keys.
			SPUtil.set(context, "username", "");
			SPUtil.set(context, "pwd", "");
			Intent intent8 = new Intent(context, LoginActivity.class);
			startActivity(intent8);
			// finish removes this screen so the login screen is all that remains after logout.
			finish();
			break;
		default:
			break;
		}
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true for the back key consumes it so this activity stays open; every other key
		// goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}
}
