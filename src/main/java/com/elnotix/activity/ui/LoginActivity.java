/*
 * Signs a user in against the server and keeps the session in SPUtil storage. onCreate calls init
 * first, because init sets context, and then reads the saved user name and password. If a password
 * is saved, it fills the fields and logs in at once when the network is up. The login button runs
 * natework, which posts the credentials with the push ids and the app version. On success natework
 * stores the returned user record and opens MainActivity. The tv_chongzhi text runs GetUser, which
 * checks the same credentials against another endpoint and opens MyChongZhiActivity instead.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.push.Utils;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;
import com.elnotix.util.UpdataService;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * et_user holds either a user name or a phone number; natework and GetUser tell them apart
	 * only by length.
	 */
	private EditText et_user, et_pwd;
	/**
	 * user and pwd are overwritten with trimmed field text on every request, and the response
	 * handlers read pwd later to save it, so it is the value that was sent; users takes the stored
	 * name in onCreate.
	 */
	private String user, pwd, users;
	private Button btn_login;
	private TextView tv_chongzhi;
	/**
	 * Shown before each request and dismissed on every outcome path: success, server-reported
	 * error, parse exception and network failure.
	 */
	private DialogTools dialogTools;
	/**
	 * Set to this in init; SPUtil and the toasts use it, so it stays null until init has run.
	 */
	private Context context;
	private CheckBox checkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// init must come before the SPUtil reads below, because they pass context, which is null
		// until init assigns it.
		init();
		users = SPUtil.get(context, "username");
		// A non-empty saved password counts as remembered credentials and triggers an automatic
		// login; otherwise the fields are still filled from storage, with no request sent.
		if (!SPUtil.get(context, "pwd").equals("")) {
			et_user.setText(SPUtil.get(context, "username"));
			et_pwd.setText(SPUtil.get(context, "pwd"));
			// Offline, the auto-login is skipped and only a toast appears; the user can press the
			// login button later.
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();

			}
		} else {
			et_user.setText(SPUtil.get(context, "username"));
			et_pwd.setText(SPUtil.get(context, "pwd"));
		}

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text and unchecked masks it; after each
				// setInputType the cursor is moved to the end of the text so typing resumes after
				// the last character.
				if (isChecked) {
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
	}

	/**
	 * Binds the views and makes this activity the click listener for both the login button and
	 * tv_chongzhi, so onClick must tell them apart by id.
	 */
	@SuppressLint("NewApi")
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_chongzhi.setOnClickListener(this);
		// 百度推送
		if (SPUtil.get(context, "baiduId").equals("")) {
			// Push registration runs only while no baiduId is in storage; once one is stored,
			// later launches skip it.
			baiduInit();
			Log.d("MyPushMessageReceiver", "login");
		}

	}

	/*
	 * 百度推送
	 */
	private void baiduInit() {
		// 以apikey的方式登录
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(getApplicationContext(), "api_key"));
		// 默认推送消息提示音
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_time);
		// startWork above registers with the api_key meta-data value; the builder makes
		// notifications cancel themselves when tapped, play the default sound and vibration, and
		// show the app icon, and it is registered under id 1.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	public void onClick(View view) {
		// Both buttons check connectivity first and only toast when offline, so no request starts
		// without a network.
		switch (view.getId()) {
		case R.id.btn_login:
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();

			}
			break;
		// Checks the credentials through GetUser; this screen is not finished, so it stays
		// underneath the next one.
		case R.id.tv_chongzhi:
			if (CommonUtils.isNetWorkConnected(context)) {
				GetUser();
			} else {
				Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();

			}

			break;
		}
	}

	/**
	 * 通过手机号和密码查询用户
	 */
	private void GetUser() {
		// An empty user name is reported before the password is looked at, and neither case sends
		// a request or shows the progress dialog.
		user = et_user.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		if (!user.equals("")) {
			if (!pwd.equals("")) {
				dialogTools.showDialog(context);
				RequestParams params = new RequestParams();
				// Exactly 11 characters are sent as phone and any other length as username; for
				// example, a 6-character entry goes as username and an 11-character one as phone,
				// the same rule natework uses.
				if (user.length() != 11) {
					params.put("username", user);
				} else {
					params.put("phone", user);
				}
				params.put("password", pwd);
				new AsyncHttpClient().post(URLUtil.getChaxunUser(), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								// The reply is read as flat success, userId, username and phone
								// fields. If success is missing, unboxing the null Boolean throws,
								// and the catch shows the generic error toast.
								try {
									if (JSONObject.parseObject(content)
											.getBoolean("success")) {
										SPUtil.set(
												context,
												"Id",
												JSONObject.parseObject(content)
														.getString("userId"));
										SPUtil.set(
												context,
												"username",
												JSONObject.parseObject(content)
														.getString("username"));
										SPUtil.set(
												context,
												"phone",
												JSONObject.parseObject(content)
														.getString("phone"));
										// Saving the typed password makes the next onCreate log in
										// automatically.
										SPUtil.set(context, "pwd", pwd);
										Intent intent = new Intent(
												LoginActivity.this,
												MyChongZhiActivity.class);
										// Unlike natework, this does not call finish(), so back
										// returns to the login screen.
										startActivity(intent);
										dialogTools.dismissDialog();
									} else {
										Toast.makeText(
												LoginActivity.this,
												JSONObject.parseObject(content)
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
										dialogTools.dismissDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(LoginActivity.this,
											"未知异常!", Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}

							}

							@Override
							public void onFailure(Throwable error, String content) {
								// Network or HTTP errors only toast and close the progress dialog;
								// nothing in storage changes.
								super.onFailure(error, content);
								Toast.makeText(LoginActivity.this, "服务器或网络异常!",
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}

						});

			} else {
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 跳转到H5页面
	 * 
	 * @param url
	 */
	@SuppressWarnings("unused")
	private void getHtml(String url) {
		Intent intent = new Intent(this, WebLookActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	/**
	 * Copies this package's version name and code into StaticValues; if the lookup throws, the
	 * trace is printed and the previous values stay.
	 */
	public void getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			StaticValues.versionName = info.versionName;
			StaticValues.versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过手机号和密码登录
	 */
	private void natework() {
		// Applies the same empty-field checks as GetUser, but getVersion runs first so that
		// localVersionCode below reflects the installed build.
		user = et_user.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		getVersion();
		if (!user.equals("")) {
			if (!pwd.equals("")) {
				dialogTools.showDialog(context);
				RequestParams params = new RequestParams();

				if (user.length() != 11) {
					params.put("username", user);
				} else {
					params.put("phone", user);

				}

				params.put("password", pwd);
				params.put("loginSource", "2");
				// The push ids are sent as SPUtil returns them, which can be before push
				// registration has stored anything.
				params.put("baiduId", SPUtil.get(context, "baiduId"));
				params.put("channelId", SPUtil.get(context, "channelId"));
				params.put("localVersionCode", StaticValues.versionCode + "");
				new AsyncHttpClient().post(URLUtil.getLogin(), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									// On success the user fields come from the nested user object,
									// not the flat fields GetUser reads; a missing user object
									// throws into the catch below.
									if (JSONObject.parseObject(content)
											.getBoolean("success")) {
										Toast.makeText(
												LoginActivity.this,
												JSONObject.parseObject(content)
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
										SPUtil.set(
												context,
												"Id",
												JSONObject.parseObject(content)
														.getJSONObject("user")
														.getString("id"));
										SPUtil.set(
												context,
												"username",
												JSONObject.parseObject(content)
														.getJSONObject("user")
														.getString("username"));
										SPUtil.set(
												context,
												"phone",
												JSONObject.parseObject(content)
														.getJSONObject("user")
														.getString("phone"));
										SPUtil.set(
												context,
												"personId",
												JSONObject.parseObject(content)
														.getJSONObject("user")
														.getString("personId"));
										SPUtil.set(context, "pwd", pwd);
										// workStatus is set to 1 only when nothing is stored, so a
										// value kept from an earlier session survives a new login;
										// any exception here is swallowed so the login still
										// proceeds.
										try {
											if (SPUtil
													.get(context, "workStatus")
													.equals("")) {
												SPUtil.set(
														getApplicationContext(),
														"workStatus", "1");
											}
										} catch (Exception e) {
										}
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										startActivity(intent);
										dialogTools.dismissDialog();
										// finish() after starting MainActivity takes the login
										// screen off the back stack.
										finish();
									} else {
										// A failed login that carries a url becomes an upgrade
										// prompt: the url goes into StaticValues.apk_url and a
										// dialog offers to start UpdataService. The msg toast
										// below shows whether or not a url came.
										if (JSONObject.parseObject(content)
												.getString("url") != null) {
											StaticValues.apk_url = JSONObject
													.parseObject(content)
													.getString("url");
											final Dialog dialog = new Dialog(
													context, R.style.dialog);
											View dialog_view = LayoutInflater
													.from(LoginActivity.this)
													.inflate(
															R.layout.over_driver,
															null);
											dialog.setContentView(dialog_view);
											Button btn_que = (Button) dialog_view
													.findViewById(R.id.btn_yes);
											TextView tv_title = (TextView) dialog_view
													.findViewById(R.id.tv_title);
											tv_title.setText("有新版本，请立即下载！");
											Button btn_del = (Button) dialog_view
													.findViewById(R.id.btn_no);
											btn_que.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent updateIntent = new Intent(
															LoginActivity.this,
															UpdataService.class);
													startService(updateIntent);
													dialog.cancel();
												}
											});
											btn_del.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.cancel();
												}
											});
											// Outside taps do not close the dialog, so one of its
											// two buttons must be pressed; only the confirm button
											// starts the service.
											dialog.setCanceledOnTouchOutside(
													false);
											dialog.show();
										}
										Toast.makeText(
												LoginActivity.this,
												JSONObject.parseObject(content)
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
										dialogTools.dismissDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(LoginActivity.this,
											"未知异常!", Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}

							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								// Any network failure shows this toast and closes the progress
								// dialog; nothing is stored and the screen stays open.
								Toast.makeText(LoginActivity.this,
										"服务器或网络异常!,请退出软件重新登录",
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}

						});

			} else {
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
		}
	}
}
