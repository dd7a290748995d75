/*
 * Shows a driver's home screen: the driver's profile, score, unread-notice count, scrolling
 * message and the current order, all fetched from the server, plus the buttons that move that
 * order to its next step, toggle on/off work and open related screens. onCreate must run first,
 * because init() fills the static views, context and shared progress dialog that the static
 * handlerhome, natework and GetLastOrder rely on; it also starts the 2-second exit-check timer and
 * builds the speech synthesizer. Each onResume re-runs four requests: driver detail (natework),
 * notices (nateworks), version check (updataNatework) and score (DriverPointNatework). Other
 * components can post messages to handlerhome to trigger spoken announcements, refreshes, an
 * address update or a forced-exit dialog. Order state such as orderId, orderType, driverType and
 * callPhone lives in static fields set by natework and read later by onClick.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.db.LocationService;
import com.elnotix.imgloader.AsyncImageLoader;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.UIUtil;
import com.elnotix.util.URLUtil;
import com.elnotix.util.UtilsVerson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description： 【我的首页】
 */
public class HomePageActivity extends Activity implements
		OnClickListener, SpeechSynthesizerListener {

	/**
	 * Click targets wired in init(); each opens a screen or starts an action in onClick.
	 */
	private LinearLayout ll_driver_map, ll_ratingbar, ll_my_fen, ll_jieban,
			ll_shangban, ll_back;
	/**
	 * Static, like most views here, so the static handler and static network callbacks can show or
	 * hide them without an activity reference.
	 */
	static LinearLayout ll_order_layout;

	/**
	 * Scrolling message line; natework fills it from "scrMess", and tapping it shows the full text
	 * in an alert.
	 */
	static TextView AlwaysMarqueeTextView;
	private static TextView tv_gonggao;
	private TextView tv_message;

	/**
	 * Profile and current-order views that natework fills from the "user" and "NowOrder" objects
	 * of the driver-detail response.
	 */
	static TextView tv_username, tv_user_num, tv_user_type, tv_money,
			tv_order_num, tv_dengji, tv_name, tv_order_type, tv_start_address,
			tv_ordertype, tv_size, tv_create_time, tv_show;
	static ImageView iv_work_up;
	private Button btn_goto_address;
	
	/**
	 * Wait toggle, shown only while the order status is "12"; tapping it flips the local waiting
	 * flag.
	 */
	static TextView tv_denghou;
	private static TextView tv_djscore, tv_shenqing;
	private static TextView tv_address, tv_order_detail;// 详单
	private static RatingBar rb_fuwu;
	protected static final int UI_LOG_TO_VIEW = 0;
	static Context context;
	static ImageView img_tou;
	static TextView tv_work_up;
	private static RelativeLayout rl_gonggao;
	private static SpeechSynthesizer speechSynthesizer;
	/**
	 * Paging values sent to the driver-point request; always index 0 with page size "10".
	 */
	private int page = 0;
	/**
	 * orderId starts as "1" and is replaced by NowOrder.orderId on each successful natework;
	 * driverType selects which screen the order opens, and callPhone is the number the call and
	 * SMS actions use.
	 */
	static String orderId = "1", driverType, callPhone, start_address;
	private String simpleNum = "10";
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	/**
	 * Sent empty as "djKm" in both driver-detail requests; nothing in this class assigns it.
	 */
	private static String djKm = "";
	private LocationClient mLocationClient;
	static JSONObject jsonobject;
	/**
	 * Set from the last driver-detail "success" flag; the on/off work button is only usable while
	 * it is true, otherwise msg is toasted.
	 */
	static boolean isok = true;
	/**
	 * Default text toasted if the work button is refused before any response; natework overwrites
	 * it with the server "msg".
	 */
	static String orderType, msg = "您的状态不正确或有超时未报订单!";
	/**
	 * "2" marks a forced exit requested through handlerhome message 5; both onResume and the timer
	 * handler check it.
	 */
	private static String exit = "1";
	/**
	 * Set only by the exit dialog's buttons; together with exit == "2" it lets the timer handler
	 * restart at LoginActivity.
	 */
	private static boolean exitok = false;
	/**
	 * Entry point for other components: what 1 announces a cancelled order and refreshes, 2
	 * updates the address text, 4 announces a new order, raises volume and refreshes, 5 shows the
	 * exit dialog. All cases use views and fields set by init(), so messages must not arrive
	 * before onCreate.
	 */
	public static Handler handlerhome = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				speakworkdown("撤单,您有一个订单客户已取消，请及时与客户沟通撤单原因");
				natework();
				break;
			// The exception is swallowed so an update arriving before tv_address exists, or with
			// an unusable value, is ignored.
			case 2:
				try {
					tv_address.setText(StaticValues.GetAddress);
				} catch (Exception e) {

				}
				break;
			case 4:
				speakworkdown("派单成功，请及时与 顾客联系！派单成功，请及时与 顾客联系！");
				// mAudioManager is assigned in onCreate, so this case needs the activity to have
				// been created first.
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Steps the music stream up one notch at a time toward index 15; e.g. max 15,
				// current 9 gives d = 6 raises. If max is below 15 the extra raises stop at the
				// maximum. Streams with a maximum of 10 or less are left unchanged.
				if (max > 10 && current < 15) {
					int d = 15 - current;
					for (int i = 0; i < d; i++) {
						mAudioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI
										| AudioManager.FLAG_PLAY_SOUND);
					}
				}
				natework();
				break;
			// Records the exit request first so the timer handler and onResume can act once the
			// dialog is answered.
			case 5:
				exit = "2";
				exit();
				break;
			}
		}
	};
	static DialogTools dialogtools;

	/**
	 * Static so onDestroy can cancel it and replace it with a fresh Timer, because a cancelled
	 * Timer cannot take new tasks.
	 */
	public static Timer mTimerWait = new Timer();

	/**
	 * Builds the exit dialog whose text is the stored "msg" value; either button sets exitok so
	 * the next timer tick (within 2 seconds) sends the user to LoginActivity and ends the process.
	 */
	private static void exit() {
		// 自定义布局
		final Dialog dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialog_view = inflater.inflate(R.layout.view_exit, null);
		Button btn_que = (Button) dialog_view.findViewById(R.id.btn_que);
		TextView tv_content = (TextView) dialog_view
				.findViewById(R.id.tv_content);
		Button btn_del = (Button) dialog_view.findViewById(R.id.btn_del);
		tv_content.setText(SPUtil.get(context, "msg"));
		dialog.setContentView(dialog_view);
		btn_que.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitok = true;
				dialog.cancel();
			}
		});
		btn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitok = true;
				dialog.cancel();
			}
		});

		// 设置点击非对话框是否生效
		dialog.setCanceledOnTouchOutside(true);
		// Touching outside closes the dialog without setting exitok, so in that case the timer
		// does not trigger the exit.
		dialog.show();
	}

	private boolean waiting = false;
	private static TextView tv_title;

	private ImageView iv_reset_address;
	private DialogTools dialogTools;

	/**
	 * init() must run before timerTaskWait and the speech setup because both use the static
	 * context; the local version code is read here so the version check started in onResume has it
	 * to compare.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_page);
		init();
		timerTaskWait();
		// Needed by handlerhome case 4 to read and raise the music volume.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tv_title.setText("我的首页");
		tv_shenqing.setText("在线充值");
		tv_address.setText(StaticValues.GetAddress);
		dialogTools = new DialogTools();

		// 获取本地版本号
		StaticValues.localVersionCode = UtilsVerson.getVersionCode(this);

		// Synthesizer is static so the static speakworkdown can use it; the keys come from string
		// resources, and its output goes to the music stream, which the hardware volume keys also
		// control here.
		speechSynthesizer = new SpeechSynthesizer(context, "holder", this);
		speechSynthesizer.setApiKey(
				getResources().getString(R.string.apiKey),
				getResources().getString(R.string.secretKey));

		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Refreshes all server data each time the screen returns; if a forced exit is pending it jumps
	 * to LoginActivity and ends the process.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		natework();
		nateworks();
		updataNatework();
		DriverPointNatework();
		if (exit.equals("2")) {
			startActivity(new Intent(context, LoginActivity.class));
			System.exit(0);
		}
		// Restores the "on work" look from the stored status in case natework's response has not
		// arrived yet.
		if (SPUtil.get(context, "workStatus").equals("2")) {
			iv_work_up.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.work_up));
			tv_work_up.setText("上班");
		}
	}

	/**
	 * Fetches the driver's score and shows "currentPoint" when the response reports success;
	 * malformed JSON shows a data-error toast.
	 */
	private void DriverPointNatework() {
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("beginIndex", page + "");
		params.put("resultSize", simpleNum);
		new AsyncHttpClient().post(URLUtil.getDriverPoint(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							if (isok) {
								tv_djscore.setText(CommonUtils.getSafeStr(
										"currentPoint",
										JSONObject.parseObject(response)));
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Version check using this activity's own dialogTools, separate from the static dialogtools
	 * used by the other requests.
	 */
	private void updataNatework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", StaticValues.DRIVER_UPDATA);
		params.put("istatus", "5");
		new AsyncHttpClient().post(URLUtil.getUpVersionContent(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							if (isok) {
								// Stores the server version, name and download URL in
								// StaticValues; a missing "version" object throws and lands in the
								// catch, which dismisses the dialog.
								StaticValues.serverVersionCode = Integer
										.parseInt(JSONObject
												.parseObject(response)
												.getJSONObject("version")
												.getString("versionCode"));
								StaticValues.serverVersionName = JSONObject
										.parseObject(response).getJSONObject(
												"version").getString("vname");
								StaticValues.apk_url = JSONObject.parseObject(
										response).getJSONObject("version")
										.getString("url");
								// A newer server version sends the driver back to LoginActivity;
								// e.g. local 7 and server 8 redirects, while equal or older
								// versions stay here.
								if (StaticValues.localVersionCode < StaticValues.serverVersionCode) {
									startActivity(new Intent(context,
											LoginActivity.class));
									finish();
								}
								dialogTools.dismissDialog();
							} else {
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HomePageActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(HomePageActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});

	}

	/**
	 * Set in onCreate; used by handlerhome to raise the music volume.
	 */
	static AudioManager mAudioManager;
	private static MediaPlayer mPlayer = null;

	/**
	 * 音效 需添加音频。raw下面
	 * 
	 * @param resId
	 */
	public static void playMusic(int resId) {
		// Stops and releases any previous player first so only one MediaPlayer is held at a time.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(context, resId);
		mPlayer.start();
	}

	/**
	 * Loads the driver detail using the stored credentials, ids and work status, then renders the
	 * profile, the notice badge and the current order. The order-rendering block appears both when
	 * success is true and after the failure toast, so an order in the response is still shown when
	 * success is false.
	 */
	private static void natework() {
		RequestParams params = new RequestParams();
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("workStatus", SPUtil.get(context, "workStatus"));
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("orderId", "");
		params.put("djKm", djKm);
		// Uses the shared static dialog; every path through the callbacks dismisses it.
		dialogtools.showDialog(context);
		new AsyncHttpClient().post(URLUtil.getDriverDetail(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							// Kept static so later clicks and the other branches read the same
							// parsed response.
							jsonobject = JSONObject.parseObject(response);

							isok = JSONObject.parseObject(response).getBoolean(
									"success");
							// Stored for the work-button toast in onClick.
							msg = jsonobject.getString("msg");
							// Hidden up front so only order status "12" shows the wait button and
							// its label.
							tv_denghou.setVisibility(View.GONE);
							tv_show.setVisibility(View.GONE);
							if (JSONObject.parseObject(response).getBoolean(
									"success")) {
								// A missing scrMess or the value "0" leaves the previous marquee
								// text unchanged.
								if (JSONObject.parseObject(response).getString(
										"scrMess") != null
										&& !JSONObject.parseObject(response)
												.getString("scrMess").equals(
														"0")) {
									AlwaysMarqueeTextView.setText(JSONObject
											.parseObject(response).getString(
													"scrMess")
											+ "");
								}
								// The unread badge is padded with spaces and shown only for a
								// non-null count other than "0"; e.g. "3" shows "  3  ", "0" hides
								// it.
								if (JSONObject.parseObject(response).getString(
										"noReadCount") != null
										&& !JSONObject.parseObject(response)
												.getString("noReadCount")
												.equals("0")) {
									tv_size.setVisibility(View.VISIBLE);
									tv_size.setText("  "
											+ JSONObject
													.parseObject(response)
													.getString("noReadCount")
											+ "  ");
								} else {
									tv_size.setVisibility(View.GONE);
								}

								// No current order hides the order panel and clears the stored
								// order id.
								if (JSONObject.parseObject(response)
										.getJSONObject("NowOrder") == null) {
									ll_order_layout.setVisibility(View.GONE);
									SPUtil.set(context, "orderid", "");
								} else {
									ll_order_layout.setVisibility(View.VISIBLE);
									// Stores the order id and, if it is non-empty, forces the
									// stored work status to "2".
									SPUtil.set(context, "orderid", jsonobject
											.getJSONObject("NowOrder")
											.getString("orderId"));
									orderId = jsonobject.getJSONObject(
											"NowOrder").getString("orderId");

									if (!orderId.equals("")) {
										SPUtil.set(context, "workStatus", "2");
									}

									tv_ordertype.setText("("
											+ jsonobject
													.getJSONObject("NowOrder")
													.getString("orderTypeStr")
											+ ")");
									// Maps userClass "1" to "4" to member-level labels; any other
									// value leaves the previous label in place.
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userClass") != null) {
										if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("1")) {
											tv_dengji.setText("普通会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("2")) {
											tv_dengji.setText("白银会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("3")) {
											tv_dengji.setText("黄金会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("4")) {
											tv_dengji.setText("钻石会员");
										}
									}
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userTypeStr") != null) {
										tv_user_type
												.setText(jsonobject
														.getJSONObject(
																"NowOrder")
														.getString(
																"userTypeStr"));
									}
									tv_create_time
											.setText(jsonobject
													.getJSONObject("NowOrder")
													.getString(
															"appointmentTime"));
									start_address = jsonobject.getJSONObject(
											"NowOrder").getString(
											"startAddress");
									tv_start_address.setText(start_address);
									// The status comes from the top-level "orderIstatus", not from
									// NowOrder, and is also copied to StaticValues.nowOrderType
									// for other screens.
									orderType = jsonobject
											.getString("orderIstatus");
									StaticValues.nowOrderType = orderType;
									// Status selects the action label, which onClick uses to
									// choose the next step. For "4" and "16", callPhone is the
									// leader's number when isLeader is "2", otherwise the
									// customer's telephone.
									if (orderType.equals("4")) {
										if (jsonobject.getString("isLeader")
												.equals("2")) {
											tv_order_type.setText("联系组长");
											callPhone = jsonobject
													.getString("leaderPhone");
										} else {
											tv_order_type.setText("联系客户");
											callPhone = jsonobject
													.getJSONObject("NowOrder")
													.getString("userTelphone");
										}
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("16")) {
										tv_order_type.setText("我已到达");
										callPhone = jsonobject.getString("isLeader").equals("2")
												? jsonobject.getString("leaderPhone")
												: jsonobject.getJSONObject("NowOrder").getString("userTelphone");
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("12")) {
										tv_order_type.setText("开始代驾");
										tv_denghou.setVisibility(View.VISIBLE);
										tv_show.setVisibility(View.VISIBLE);
									} else if (orderType.equals("13")) {
										tv_order_type.setText("进入订单");
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("14")) {
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
										tv_order_type.setText("进入详情");
									} else {
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									}
									// driverType, from NowOrder.orderType, later picks the screen
									// opened from statuses "12" and "13".
									driverType = jsonobject.getJSONObject(
											"NowOrder").getString("orderType");
									// Fetches the last recorded position and kilometres for this
									// order now that orderId is current.
									GetLastOrder();
								}
							} else {
								// Failure path: toasts the server message, then renders NowOrder
								// the same way as the success path if it is present.
								ll_order_layout.setVisibility(View.GONE);
								Toast.makeText(context,
										jsonobject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								if (JSONObject.parseObject(response)
										.getJSONObject("NowOrder") == null) {
									ll_order_layout.setVisibility(View.GONE);
									SPUtil.set(context, "orderid", "");
								} else {
									ll_order_layout.setVisibility(View.VISIBLE);
									SPUtil.set(context, "orderid", jsonobject
											.getJSONObject("NowOrder")
											.getString("orderId"));
									orderId = jsonobject.getJSONObject(
											"NowOrder").getString("orderId");

									if (!orderId.equals("")) {
										SPUtil.set(context, "workStatus", "2");
									}

									tv_ordertype.setText("("
											+ jsonobject
													.getJSONObject("NowOrder")
													.getString("orderTypeStr")
											+ ")");
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userClass") != null) {
										if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("1")) {
											tv_dengji.setText("普通会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("2")) {
											tv_dengji.setText("白银会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("3")) {
											tv_dengji.setText("黄金会员");
										} else if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("4")) {
											tv_dengji.setText("钻石会员");
										}
									}
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userTypeStr") != null) {
										tv_user_type
												.setText(jsonobject
														.getJSONObject(
																"NowOrder")
														.getString(
																"userTypeStr"));
									}
									tv_create_time
											.setText(jsonobject
													.getJSONObject("NowOrder")
													.getString(
															"appointmentTime"));
									start_address = jsonobject.getJSONObject(
											"NowOrder").getString(
											"startAddress");
									tv_start_address.setText(start_address);
									orderType = jsonobject
											.getString("orderIstatus");
									StaticValues.nowOrderType = orderType;
									if (orderType.equals("4")) {
										if (jsonobject.getString("isLeader")
												.equals("2")) {
											tv_order_type.setText("联系组长");
											callPhone = jsonobject
													.getString("leaderPhone");
										} else {
											tv_order_type.setText("联系客户");
											callPhone = jsonobject
													.getJSONObject("NowOrder")
													.getString("userTelphone");
										}
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("16")) {
										tv_order_type.setText("我已到达");
										callPhone = jsonobject.getString("isLeader").equals("2")
												? jsonobject.getString("leaderPhone")
												: jsonobject.getJSONObject("NowOrder").getString("userTelphone");
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("12")) {
										tv_order_type.setText("开始代驾");
										tv_denghou.setVisibility(View.VISIBLE);
										tv_show.setVisibility(View.VISIBLE);
									} else if (orderType.equals("13")) {
										tv_order_type.setText("进入订单");
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									} else if (orderType.equals("14")) {
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
										tv_order_type.setText("进入详情");
									} else {
										tv_denghou.setVisibility(View.GONE);
										tv_show.setVisibility(View.GONE);
									}
									driverType = jsonobject.getJSONObject(
											"NowOrder").getString("orderType");
									GetLastOrder();
								}
							}
							// Separate try so a missing or incomplete "user" object only skips the
							// profile fields instead of showing the generic data-error toast.
							try {
								tv_name.setText(jsonobject.getJSONObject("user")
										.getString("username"));
								AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
										context);
								// The avatar is cached to files in the app cache directory; a null
								// bitmap falls back to the launcher icon as the background.
								asyncImageLoader.setCache2File(true);
								asyncImageLoader.setCachedDir(context
										.getCacheDir().getAbsolutePath());
								asyncImageLoader
										.downloadImage(
												jsonobject.getJSONObject("user")
														.getString("picSmall"),
												true,
												new AsyncImageLoader.ImageCallback() {
													@Override
													public void onImageLoaded(
															Bitmap bitmap,
															String imageUrl) {
														if (bitmap != null) {
															img_tou.setImageBitmap(bitmap);
														} else {
															img_tou.setBackgroundDrawable(context
																	.getResources()
																	.getDrawable(
																			R.drawable.ic_launcher));
														}
													}
												});
								// A user workStatus of "1" from the server is shown as on work and
								// stored locally as "2".
								if (jsonobject.getJSONObject("user").getString(
										"workStatus").equals("1")) {
									iv_work_up
											.setBackgroundDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.work_up));
									tv_work_up.setText("上班");
									SPUtil.set(context, "workStatus", "2");
								}
								tv_username.setText(jsonobject.getJSONObject(
										"user").getString("xname"));
								tv_user_num.setText(jsonobject.getJSONObject(
										"user").getString("username"));
								tv_order_num.setText(jsonobject.getJSONObject(
										"user").getString("djnum")
										+ "次");
								// Balance comes from the top-level "useinfoCosts" and opens the
								// income screen when tapped.
								tv_money.setText(jsonobject
										.getString("useinfoCosts")
										+ "元");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached only if parsing and order rendering finished; the outer
							// catch dismisses the dialog otherwise.
							dialogtools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常",
									Toast.LENGTH_SHORT).show();
							dialogtools.dismissDialog();
						}
							
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});

	}

	/**
	 * 
	 * @Description：公告
	 */
	private void nateworks() {
		// Sends the same driver-detail request as natework but only reads "noticeCount" to drive
		// the notice banner.
		RequestParams params = new RequestParams();
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("workStatus", SPUtil.get(context, "workStatus"));
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("orderId", "");
		params.put("djKm", djKm);
		new AsyncHttpClient().post(URLUtil.getDriverDetail(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							JSONObject jsonobjectgao = JSONObject
									.parseObject(response);
							// If noticeCount is missing, unboxing throws and the catch swallows
							// it, leaving the banner as it was.
							int gongGaonum = jsonobjectgao
									.getInteger("noticeCount");
							if (gongGaonum > 0) {
								rl_gonggao
										.setVisibility(RelativeLayout.VISIBLE);
								Intent intent4 = new Intent(context,
										NoticeDetailsHomeActivity.class);
								// Any positive count opens the notice screen with the whole
								// response as a JSON string, on every resume while notices remain.
								intent4.putExtra("jsonStr", jsonobjectgao + "");
								startActivity(intent4);
							} else {
								rl_gonggao.setVisibility(RelativeLayout.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Loads the order's last tracking record for the current orderId and stores kilometres and
	 * coordinates in StaticValues.
	 */
	static void GetLastOrder() {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		dialogtools.showDialog(context);
		new AsyncHttpClient().get(URLUtil.getLastOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							if (isok) {

								JSONObject jsonobject_last_order = JSONObject
										.parseObject(response);
								if (jsonobject_last_order
										.getJSONObject("ktinfo") != null) {
									// Kilometres are parsed as a double and truncated; e.g. "12.8"
									// becomes 12. xpoint is stored as latitude and ypoint as
									// longitude.
									StaticValues.djkm = (int) Double
											.parseDouble(jsonobject_last_order
													.getJSONObject("ktinfo")
													.getString("currentKm"));
									StaticValues.lastLatitude = Double
											.parseDouble(jsonobject_last_order
													.getJSONObject("ktinfo")
													.getString("xpoint"));
									StaticValues.lastLongitude = Double
											.parseDouble(jsonobject_last_order
													.getJSONObject("ktinfo")
													.getString("ypoint"));

								}
							}
						} catch (Exception e) {
							Toast.makeText(context, "数据不正确",
									Toast.LENGTH_SHORT).show();
						}
						dialogtools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Runs on each timer tick; performs the forced exit only after the exit dialog has been
	 * answered with a button.
	 */
	public Handler mHandlerwait = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (exit.equals("2") && exitok) {
					startActivity(new Intent(context, LoginActivity.class));
					System.exit(0);
				}

				break;
			default:
				break;
			}

			// Falls through to the base Handler for every message after the switch.
			super.handleMessage(msg);
		};
	};

	/**
	 * Posts what 1 to mHandlerwait immediately and then every 2000 ms; the Message built here is
	 * only used for its what value.
	 */
	public void timerTaskWait() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				mHandlerwait.sendEmptyMessage(message.what);

			}
		};
		mTimerWait.schedule(task, 0, 2000);
	}

	/**
	 * Sets the static context and shared dialog before finding views, since later static code uses
	 * both.
	 */
	private void init() {
		context = this;
		dialogtools = new DialogTools();

		AlwaysMarqueeTextView = (TextView) this
				.findViewById(R.id.AlwaysMarqueeTextView);
		tv_djscore = (TextView) this.findViewById(R.id.tv_djscore);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_username = (TextView) this.findViewById(R.id.tv_username);
		tv_user_num = (TextView) this.findViewById(R.id.tv_user_num);
		tv_order_num = (TextView) this.findViewById(R.id.tv_order_num);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_dengji = (TextView) this.findViewById(R.id.tv_dengji);
		tv_order_detail = (TextView) this.findViewById(R.id.tv_order_detail);// 订单详情
		tv_gonggao = (TextView) this.findViewById(R.id.tv_gonggao);
		rl_gonggao = (RelativeLayout) this.findViewById(R.id.rl_gonggao);// 公告
		tv_user_type = (TextView) this.findViewById(R.id.tv_user_type);
		tv_create_time = (TextView) this.findViewById(R.id.tv_create_time);
		tv_denghou = (TextView) this.findViewById(R.id.tv_denghou);// 等候
		tv_start_address = (TextView) this.findViewById(R.id.tv_start_address);
		btn_goto_address = (Button) this.findViewById(R.id.btn_goto_address);

		tv_order_type = (TextView) this.findViewById(R.id.tv_order_type);
		iv_work_up = (ImageView) this.findViewById(R.id.iv_work_up);
		tv_work_up = (TextView) this.findViewById(R.id.tv_work_up);
		tv_ordertype = (TextView) this.findViewById(R.id.tv_ordertype);// (01)
		tv_show = (TextView) this.findViewById(R.id.tv_show);
		tv_size = (TextView) this.findViewById(R.id.tv_size);// 通知
		tv_message = (TextView) this.findViewById(R.id.tv_message);
		img_tou = (ImageView) this.findViewById(R.id.img_tou);// 我的页面头像
		rb_fuwu = (RatingBar) this.findViewById(R.id.rb_fuwu);
		iv_reset_address = (ImageView) this.findViewById(R.id.iv_reset_address);

		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_driver_map = (LinearLayout) this.findViewById(R.id.ll_driver_map);
		ll_ratingbar = (LinearLayout) this.findViewById(R.id.ll_ratingbar);
		ll_my_fen = (LinearLayout) this.findViewById(R.id.ll_my_fen);
		ll_jieban = (LinearLayout) this.findViewById(R.id.ll_jieban);
		ll_shangban = (LinearLayout) this.findViewById(R.id.ll_shangban);
		ll_order_layout = (LinearLayout) this
				.findViewById(R.id.ll_order_layout);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		tv_shenqing = (TextView) this.findViewById(R.id.tv_right);
		ll_back.setOnClickListener(this);
		ll_driver_map.setOnClickListener(this);
		ll_jieban.setOnClickListener(this);
		ll_shangban.setOnClickListener(this);
		btn_goto_address.setOnClickListener(this);
		tv_order_detail.setOnClickListener(this);
		tv_order_type.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		iv_reset_address.setOnClickListener(this);
		rl_gonggao.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		tv_denghou.setOnClickListener(this);
		rb_fuwu.setOnClickListener(this);
		ll_ratingbar.setOnClickListener(this);
		ll_my_fen.setOnClickListener(this);
		AlwaysMarqueeTextView.setOnClickListener(this);
	}

	/**
	 * Dispatches every click registered in init(); several cases depend on the fields natework
	 * set, such as orderType, driverType, orderId and start_address.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_money:
			Intent intent1s = new Intent(context, MyIncomeActivity.class);
			startActivity(intent1s);
			break;
		case R.id.iv_reset_address:
			Message msg1 = new Message();
			msg1.what = 3;
			// Asks LocationService to refresh the address with message 3; the result is expected
			// back through handlerhome message 2.
			LocationService.handler.sendMessage(msg1);
			break;
		case R.id.ll_my_fen:
			Intent intentfen = new Intent(context, DriveFenActivity.class);
			startActivity(intentfen);
			break;
		case R.id.ll_ratingbar:
			Intent intentfuwu = new Intent(context, MyFuWuActivity.class);
			startActivity(intentfuwu);
			break;
		case R.id.tv_order_detail:
			Intent intent3 = new Intent(context, OrderDetailActivity.class);
			intent3.putExtra("orderId", orderId);
			intent3.putExtra("type", "1");
			intent3.putExtra("getmoney", "");
			startActivity(intent3);
			break;
		case R.id.btn_goto_address:
			// An empty start address shows a toast instead of opening route planning.
			if (start_address.equals("")) {
				Toast.makeText(context, "未获取到预约地点", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent(context, RoutePlanActivity.class);
				intent2.putExtra("start_address", start_address);
				startActivity(intent2);
			}
			break;
		case R.id.tv_order_type:
			// Stops any sound playMusic started before acting on the order.
			if (mPlayer != null) {
				mPlayer.stop();
			}

			// Order steps are sent only while a network connection is reported.
			if (CommonUtils.isNetWorkConnected(context)) {

				// Status "4" sends the next status and then calls callPhone; "16" reports arrival
				// and opens an SMS draft to callPhone at the same time; "12" asks for confirmation
				// before opening the order screen; "13" opens it directly; "14" opens the order
				// detail.
				if (orderType.equals("4")) {
					nateYiShouXianJin();
				} else if (orderType.equals("16")) {
					nateDaoda();
					sendSms();
				} else if (orderType.equals("12")) {

					// 自定义布局
					final Dialog dialog = new Dialog(context, R.style.dialog);
					LayoutInflater inflater = LayoutInflater.from(this);
					View dialog_view = inflater.inflate(R.layout.over_driver,
							null);
					dialog.setContentView(dialog_view);
					Button btn_que = (Button) dialog_view
							.findViewById(R.id.btn_yes);
					TextView tv_title = (TextView) dialog_view
							.findViewById(R.id.tv_title);
					tv_title.setText("确定要开始代驾吗？");
					Button btn_del = (Button) dialog_view
							.findViewById(R.id.btn_no);
					btn_que.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// driverType "1" opens GetKmOrMoneyActivity, "2" and "3" open
							// DriverDetailActivity, and "4" or any other value opens nothing but
							// still closes the dialog.
							if (driverType.equals("1")) {
								Intent intent4 = new Intent(context,
										GetKmOrMoneyActivity.class);
								intent4.putExtra("orderId", orderId);
								intent4.putExtra("ordertype", orderType);
								startActivity(intent4);
							} else if (driverType.equals("2")) {
								Intent intent4 = new Intent(context,
										DriverDetailActivity.class);
								intent4.putExtra("orderId", orderId);
								intent4.putExtra("ordertype", orderType);
								startActivity(intent4);
							} else if (driverType.equals("3")) {
								Intent intent4 = new Intent(context,
										DriverDetailActivity.class);
								intent4.putExtra("orderId", orderId);
								intent4.putExtra("ordertype", orderType);
								startActivity(intent4);
							} else if (driverType.equals("4")) {
							}
							dialog.cancel();
						}
					});
					btn_del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					// 设置点击非对话框是否生效
					dialog.setCanceledOnTouchOutside(false);
					// Outside taps are ignored, so only the two buttons can close this
					// confirmation.
					dialog.show();

				} else if (orderType.equals("13")) {
					if (driverType.equals("1")) {
						Intent intent4 = new Intent(context,
								GetKmOrMoneyActivity.class);
						intent4.putExtra("orderId", orderId);
						intent4.putExtra("ordertype", orderType);
						startActivity(intent4);
					} else if (driverType.equals("2")) {
						Intent intent4 = new Intent(context,
								DriverDetailActivity.class);
						intent4.putExtra("orderId", orderId);
						intent4.putExtra("ordertype", orderType);
						startActivity(intent4);
					} else if (driverType.equals("3")) {
						Intent intent4 = new Intent(context,
								DriverDetailActivity.class);
						intent4.putExtra("orderId", orderId);
						intent4.putExtra("ordertype", orderType);
						startActivity(intent4);
					} else if (driverType.equals("4")) {
					}
				} else if (orderType.equals("14")) {
					// Same extras as the tv_order_detail case: the current orderId, type "1" and
					// an empty getmoney.
					Intent intent5 = new Intent(context,
							OrderDetailActivity.class);
					intent5.putExtra("orderId", orderId);
					intent5.putExtra("type", "1");
					intent5.putExtra("getmoney", "");
					startActivity(intent5);
				}
			} else {
				Toast.makeText(context, "当前无可以网络，请恢复网络后操作！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_denghou:
			// Only switches the local label, background and waiting flag; nothing is sent to the
			// server.
			if (waiting) {
				tv_denghou.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_denghou));
				tv_denghou.setText("开始等候");
				waiting = false;
			} else {
				tv_denghou.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_denghouing));
				tv_denghou.setText("正在等候");
				waiting = true;
			}
			break;
		case R.id.ll_driver_map:
			Intent intent1 = new Intent(context, DriverMapActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_jieban:
			// 特定语音、音效播报
			speakworkdown("该功能暂未开通，敬请期待！");
			// Toast短提醒
			Toast.makeText(context, "该功能暂未开通，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_shangban:
			// isok reflects the last driver-detail response; when false the server's msg is shown
			// instead.
			if (isok) {
				// Stored "1" goes on work at once; any other stored value asks for confirmation to
				// go off work first.
				if (SPUtil.get(context, "workStatus").equals("1")) {
					GetWorkUp();
				} else {
					// 自定义布局
					final Dialog dialog = new Dialog(context, R.style.dialog);
					LayoutInflater inflater = LayoutInflater.from(this);
					View dialog_view = inflater.inflate(R.layout.over_driver,
							null);
					dialog.setContentView(dialog_view);
					Button btn_que = (Button) dialog_view
							.findViewById(R.id.btn_yes);
					TextView tv_title = (TextView) dialog_view
							.findViewById(R.id.tv_title);
					tv_title.setText("确定要下班吗？");
					Button btn_del = (Button) dialog_view
							.findViewById(R.id.btn_no);
					btn_que.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GetWorkUp();
							dialog.cancel();
						}
					});
					btn_del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					// 设置点击非对话框是否生效
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.AlwaysMarqueeTextView:
			UIUtil.alert(context, AlwaysMarqueeTextView.getText().toString());
			break;
		case R.id.ll_back:
			Intent intentm = new Intent(context, MyMessageActivity.class);
			startActivity(intentm);
			break;
		// Tapping the title clears the stored phone, personId, pwd and username; the screen stays
		// open.
		case R.id.tv_title:
			SPUtil.set(context, "phone", "");
			SPUtil.set(context, "personId", "");
			SPUtil.set(context, "pwd", "");
			SPUtil.set(context, "username", "");
			break;
		case R.id.tv_right:
			Intent intentpay = new Intent(context, MyChongZhiActivity.class);
			startActivity(intentpay);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled Timer cannot schedule again, so a new one is created for the next onCreate
		// to use.
		mTimerWait.cancel();
		mTimerWait = new Timer();
	}

	/**
	 * Compares the last order position from GetLastOrder with the current position from
	 * StaticValues.
	 */
	private Boolean isFarFromLastPoint() {
		LatLng pt1 = new LatLng(StaticValues.lastLatitude,
				StaticValues.lastLongitude);
		LatLng pt2 = new LatLng(StaticValues.MyLatitude,
				StaticValues.MyLongitude);
		// The distance is truncated to int before the test; e.g. 2500.9 becomes 2500 and returns
		// false, while 2501 returns true.
		int distance = (int) DistanceUtil.getDistance(pt1, pt2);
		if (distance > 2500) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the SMS app with a draft to callPhone rather than sending directly; the body ends with
	 * the driver's stored username and phone.
	 */
	private void sendSms() {
		Uri smsToUri = Uri.parse("smsto:" + callPhone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra(
				"sms_body",
				"您好，我已到达您的指定位置，正在门口等候。如等候时间超过30分钟，将产生等候费（每半小时20元）。工号："
						+ SPUtil.get(context, "username") + "-" + "电话："
						+ SPUtil.get(context, "phone") + "【示例出行】");
		startActivity(intent);

	}

	/**
	 * @Description：已收到现金
	 */
	private void nateYiShouXianJin() {
		// Moves the current order to status "16" and, on success, places a call to callPhone.
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("istatus", "16");
		new AsyncHttpClient().post(URLUtil.getYiShouXianJin(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							// ACTION_CALL dials without further confirmation; a false success
							// shows the server's msg instead.
							if (isok) {
								Intent phoneIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + callPhone));
								startActivity(phoneIntent);
							} else {
								Toast.makeText(
										HomePageActivity.this,
										JSONObject.parseObject(response)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HomePageActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(HomePageActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * @Description：已到达
	 */
	private void nateDaoda() {
		// Reports arrival at the pickup with the driver's current coordinates, then reloads the
		// order via natework so the new status and label appear.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		dialogtools.showDialog(context);
		new AsyncHttpClient().post(URLUtil.getDaoda(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							if (isok) {
								natework();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
						}
						dialogtools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * @Description： 上班
	 */
	private void GetWorkUp() {
		// Sends the stored work status; the server result decides whether the local state flips.
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("work_status", SPUtil.get(context, "workStatus"));
		dialogtools.showDialog(context);
		new AsyncHttpClient().get(URLUtil.getWorkUp(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							boolean isok = JSONObject.parseObject(response)
									.getBoolean("success");
							if (isok) {
								// On success stored "1" becomes "2" with the on-work look and
								// announcement, and any other value becomes "1" with the off-work
								// look.
								if (SPUtil.get(context, "workStatus").equals(
										"1")) {
									iv_work_up.setBackgroundDrawable(context
											.getResources().getDrawable(
													R.drawable.work_up));
									tv_work_up.setText("上班");
									SPUtil.set(context, "workStatus", "2");
									speakworkdown("您已上班，开启一天的工作吧！");
								} else {
									iv_work_up.setBackgroundDrawable(context
											.getResources().getDrawable(
													R.drawable.work_down));
									SPUtil.set(context, "workStatus", "1");
									tv_work_up.setText("下班");
									speakworkdown("您已下班，您可以尽情的休息啦！");
								}
							} else {
								Toast.makeText(
										context,
										JSONObject.parseObject(response)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							dialogtools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
									.show();
							dialogtools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * 
	 * @Description： 特定语音、音效播报
	 * @param txt
	 */
	private static void speakworkdown(final String txt) {

		// Runs on a new thread so synthesis setup and speak do not block the caller, which may be
		// the UI thread via handlerhome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parameters are reapplied before every utterance.
				setParams();
				int ret = speechSynthesizer.speak(txt);
				// A non-zero return is a start failure; it is formatted with its description and
				// code.
				if (ret != 0) {
					logError("开始合成器失败：" + errorCodeAndDescription(ret));
				}
			}
		}).start();
	}

	/**
	 * 设置语音合成的参数
	 */
	private static void setParams() {
		// 发音人
		speechSynthesizer.setParam("per", "0");
		// 音量
		speechSynthesizer.setParam("vol", "5");
		// 语速
		speechSynthesizer.setParam("spd", "5");
		// 语调
		speechSynthesizer.setParam("pit", "5");
		// 设置音频返回格式参数
		speechSynthesizer.setParam("aue", "2");
		// 设置合成的音频码率
		speechSynthesizer.setParam("rate", "4");
	}

	/**
	 * Callbacks from the synthesizer only produce colored log text; onError and start failures use
	 * red, the rest blue.
	 */
	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {
		logDebug("开始工作，请等待数据...");
	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		logDebug("朗读开始");
	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {
		logDebug("朗读继续");
	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {
		logDebug("朗读已暂停");
	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		logDebug("朗读已停止");
	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer,
			byte[] audioData, boolean isLastData) {
		// Logs the chunk size in bytes and marks the final chunk with "(end)".
		logDebug("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));
	}

	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		logError("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
	}

	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		logDebug("已取消");
	}

	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}

	private void logDebug(String logMessage) {
		logMessage(logMessage, Color.BLUE);
	}

	private static void logError(String logMessage) {
		logMessage(logMessage, Color.RED);
	}

	/**
	 * The span covers logMessage.length() characters, so the appended newline is not colored; e.g.
	 * "abc" gives "abc\n" with characters 0 to 3 colored.
	 */
	private static void logMessage(String logMessage, int color) {
		Spannable colorfulLog = new SpannableString(logMessage + "\n");
		colorfulLog.setSpan(new ForegroundColorSpan(color), 0,
				logMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Formats as description followed by the code in parentheses.
	 */
	private static String errorCodeAndDescription(int errorCode) {
		String errorDescription = SpeechError.errorDescription(errorCode);
		return errorDescription + "(" + errorCode + ")";
	}

	/**
	 * The back key is consumed and returns true, so back never closes this screen; other keys use
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回键按下
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
