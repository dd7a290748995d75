/*
 * Shows a driver's home screen: on every resume it posts the stored credentials and work status to
 * the driver-detail endpoint, then fills the current-order card and the profile from the JSON
 * reply. When an order is present, it chains a second request that copies the order's last
 * kilometre reading and coordinates into StaticValues. The reply's orderIstatus sets the card's
 * action label and the phone number to contact, and onClick later branches on that same status
 * string to place a call, report arrival, send an SMS or open a metering or detail screen. A shift
 * toggle flips the shared StaticValues.workStatus between "1" and "2" once the server accepts it,
 * and starts or stops the application-wide location client. The network callbacks write orderId,
 * orderType, driverType, callPhone, start_address, isok and msg, and the click handler reads them,
 * so those clicks depend on natework having completed.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.imgloader.AsyncImageLoader;
import com.elnotix.push.SfdjApplication;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

/**
 * Registers itself as the one click listener for every tappable view bound in init, and dispatches
 * on the view id in onClick.
 */
public class HomePageActivityback extends Activity implements OnClickListener {
	private TextView tv_address, tv_username, tv_user_num, tv_order_num,
			tv_money, tv_name, tv_dengji, tv_order_detail, tv_user_type,
			tv_create_time, tv_start_address, tv_order_type, tv_work_up,
			tv_ordertype;
	private Button btn_goto_address;
	private LinearLayout ll_back, ll_driver_map, ll_jieban, ll_shangban,
			ll_order_layout;
	private ImageView iv_work_up,img_tou,iv_reset_address;
	private Context context;
	private JSONObject jsonobject;
	private DialogTools dialogtools;
	/**
	 * orderId starts as "1" and is replaced by NowOrder.orderId whenever natework finds a current
	 * order; start_address and callPhone are likewise only set from that reply.
	 */
	private String orderId = "1", start_address, callPhone;
	/**
	 * Shown by the shift button when isok is false; natework overwrites it with the server's msg
	 * on every successful reply.
	 */
	private String msg = "您的状态不正确或有超时未报订单!";
	/**
	 * isok mirrors the success flag of the last driver-detail reply and gates the shift button; it
	 * starts true, so the button works before any reply arrives.
	 */
	private boolean workUp = true, isok = true;
	/**
	 * orderType holds the top-level orderIstatus (for example "4", "16", "12", "13" or "14"), and
	 * driverType holds NowOrder.orderType ("1" to "4"); onClick branches on both.
	 */
	private String orderType, driverType;
	/**
	 * Sent as djKm by natework; nothing in this class assigns it after this, so it is always the
	 * empty string. It is separate from StaticValues.djkm, which GetLastOrder fills.
	 */
	private String djKm = "";
	/**
	 * The application object owns this client, so options set here apply to every user of that
	 * same instance.
	 */
	private LocationClient mLocationClient;
	private TextView tv_title, tv_shenqing;
	/**
	 * tempMode and tempcoor are fed into each LocationClientOption built by InitLocation.
	 */
	private LocationMode tempMode = LocationMode.Hight_Accuracy;

	private String tempcoor = "bd09ll";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_page);
		// init binds every view and creates context and dialogtools; the lines below and natework
		// need those fields non-null.
		init();
		tv_title.setText("我的首页");
		tv_shenqing.setVisibility(View.GONE);
		ll_back.setVisibility(View.GONE);
		mLocationClient = ((SfdjApplication) getApplication()).mLocationClient;
		InitLocation();
		// Location updates start here and keep running across pauses; only the off-shift
		// confirmation stops them without restarting.
		mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so returning from a child
		// screen refreshes the order card.
		natework();
		// Only the working state is restored here; the off-duty icon and text are whatever the
		// layout or an earlier GetWorkUp set.
		if (StaticValues.workStatus.equals("2")) {
			iv_work_up.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.work_up));
			tv_work_up.setText("工作中");
		}
	}

	/**
	 * Posts credentials, the current workStatus and djKm to the driver-detail endpoint and applies
	 * the reply to the UI; it is the single refresh path, also called by nateDaoda after an
	 * arrival report.
	 */
	private void natework() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("workStatus", StaticValues.workStatus);
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("orderId", "");
		params.put("djKm", djKm);
		// The loading dialog is dismissed at the end of onSuccess and in onFailure.
		dialogtools.showDialog(context);
		client.post(URLUtil.getDriverDetail(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							jsonobject = JSONObject.parseObject(arg0);
							// isok and msg are stored even when the reply reports failure, so the
							// shift button can later show the server's reason.
							isok = JSONObject.parseObject(arg0).getBoolean(
									"success");
							msg = jsonobject.getString("msg");

							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// Without NowOrder the card is hidden, but orderId, orderType and
								// the other order fields keep the values from the last order seen.
								if (JSONObject.parseObject(arg0).getJSONObject(
										"NowOrder") == null) {
									ll_order_layout.setVisibility(View.GONE);
								} else {
									ll_order_layout.setVisibility(View.VISIBLE);
									// Persisted in preferences under "orderid" as well as held in
									// the orderId field.
									SPUtil.set(context, "orderid",
											jsonobject
													.getJSONObject("NowOrder")
													.getString("orderId"));
									orderId = jsonobject.getJSONObject(
											"NowOrder").getString("orderId");
									tv_ordertype.setText("("
											+ jsonobject.getJSONObject(
													"NowOrder").getString(
													"orderTypeStr") + ")");
									// userClass "1" to "4" picks one of four membership labels;
									// any other value, or null, leaves tv_dengji as the last order
									// set it.
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userClass") != null) {
										if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userClass")
												.equals("1")) {
											tv_dengji.setText("普通会员");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userClass").equals("2")) {
											tv_dengji.setText("白银会员");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userClass").equals("3")) {
											tv_dengji.setText("黄金会员");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userClass").equals("4")) {
											tv_dengji.setText("钻石会员");
										}
									}
									// userItype maps only 1, 2, 6 and 7 to labels; other codes
									// leave tv_user_type as it was.
									if (jsonobject.getJSONObject("NowOrder")
											.getString("userItype") != null) {
										if (jsonobject
												.getJSONObject("NowOrder")
												.getString("userItype")
												.equals("1")) {
											tv_user_type.setText("普通用户");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userItype").equals("2")) {
											tv_user_type.setText("个人代驾");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userItype").equals("6")) {
											tv_user_type.setText("合作伙伴");
										} else if (jsonobject.getJSONObject(
												"NowOrder").getString(
												"userItype").equals("7")) {
											tv_user_type.setText("VIP客户");
										}
									}

									tv_create_time.setText(jsonobject
											.getJSONObject("NowOrder")
											.getString("appointmentTime"));
									start_address = jsonobject.getJSONObject(
											"NowOrder").getString(
											"startAddress");
									tv_start_address.setText(start_address);

									// orderIstatus is read from the top level of the reply, not
									// from NowOrder, and is also published to
									// StaticValues.nowOrderType.
									orderType = jsonobject
											.getString("orderIstatus");
									StaticValues.nowOrderType = orderType;
									// For status "4" the label and callPhone depend on isLeader:
									// "2" selects leaderPhone, anything else the customer's
									// userTelphone; status "16" makes the same choice, while "12",
									// "13" and "14" leave callPhone unchanged.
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

									} else if (orderType.equals("16")) {
										tv_order_type.setText("我已到达");
										callPhone = jsonobject.getString("isLeader").equals("2")
												? jsonobject.getString("leaderPhone")
												: jsonobject.getJSONObject("NowOrder").getString("userTelphone");
									} else if (orderType.equals("12")) {
										tv_order_type.setText("开始代驾");
									} else if (orderType.equals("13")) {
										tv_order_type.setText("进入订单");
									} else if (orderType.equals("14")) {
										tv_order_type.setText("进入详情");
									}
									// driverType selects which metering screen onClick opens for
									// statuses 12 and 13.
									driverType = jsonobject.getJSONObject(
											"NowOrder").getString("orderType"); // 2小时代
									// 1代驾
									GetLastOrder();

								}
							} else {
								Toast.makeText(context,
										jsonobject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// The profile fields sit in their own try, so a missing or malformed
							// user block is only logged and never reaches the outer handler, which
							// lets dismissDialog below still run.
							try {

								tv_name.setText(jsonobject.getJSONObject("user")
										.getString("username"));
								AsyncImageLoader imageLoader = new AsyncImageLoader(
										getApplicationContext());
								// Downloaded avatars are cached as files in the app's cache
								// directory.
								imageLoader.setCache2File(true);
								imageLoader.setCachedDir(getApplicationContext()
										.getCacheDir().getAbsolutePath());
								imageLoader
										.downloadImage(
												jsonobject.getJSONObject("user")
														.getString("picSmall"),
												true,
												new AsyncImageLoader.ImageCallback() {
													public void onImageLoaded(
															Bitmap bitmap,
															String imageUrl) {
														// A null bitmap falls back to the launcher icon, set
														// as the background rather than as the image.
														if (bitmap != null) {
															img_tou.setImageBitmap(bitmap);
														} else {
															img_tou.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
														}
													}


												});

								tv_username.setText(jsonobject
										.getJSONObject("user")
										.getString("xname"));
								tv_user_num.setText(jsonobject
										.getJSONObject("user").getString(
												"username"));
								tv_order_num.setText(jsonobject
										.getJSONObject("user").getString(
												"djnum") + "次");
								// The income total comes from the top level of the reply, not from
								// the user block; tapping it opens MyIncomeActivity.
								tv_money.setText(jsonobject
										.getString("useinfoCosts") + "元");

							} catch (Exception e) {
								e.printStackTrace();
							}

							dialogtools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Fetches the last recorded trip info for orderId and copies it into StaticValues; called only
	 * from natework once a current order is known.
	 */
	private void GetLastOrder() {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		dialogtools.showDialog(context);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getLastOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								JSONObject jsonobject_last_order = JSONObject
										.parseObject(arg0);
								if (jsonobject_last_order.getJSONObject(
										"ktinfo") != null) {
									// currentKm is parsed as a double and then truncated toward
									// zero, so "12.8" becomes 12.
									StaticValues.djkm = (int) Double
											.parseDouble(jsonobject_last_order
													.getJSONObject("ktinfo")
													.getString("currentKm"));
									// xpoint becomes the latitude and ypoint the longitude.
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
							// Any parse failure, including a non-numeric field, ends up here;
							// StaticValues fields assigned before the failure keep their new
							// values.
							Toast.makeText(context, "数据不正确",
									Toast.LENGTH_SHORT).show();
						}
						// Dismissed whether parsing succeeded or not.
						dialogtools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Binds the views and wires this activity as their listener; must run right after
	 * setContentView and before anything touches these fields.
	 */
	private void init() {
		context = this;
		dialogtools = new DialogTools();
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_user_num = (TextView) findViewById(R.id.tv_user_num);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dengji = (TextView) findViewById(R.id.tv_dengji);
		tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_start_address = (TextView) findViewById(R.id.tv_start_address);
		btn_goto_address = (Button) findViewById(R.id.btn_goto_address);
		tv_order_type = (TextView) findViewById(R.id.tv_order_type);

		iv_work_up = (ImageView) findViewById(R.id.iv_work_up);
		tv_work_up = (TextView) findViewById(R.id.tv_work_up);
		tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		iv_reset_address = (ImageView) findViewById(R.id.iv_reset_address);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_driver_map = (LinearLayout) findViewById(R.id.ll_driver_map);
		ll_jieban = (LinearLayout) findViewById(R.id.ll_jieban);
		ll_shangban = (LinearLayout) findViewById(R.id.ll_shangban);
		ll_order_layout = (LinearLayout) findViewById(R.id.ll_order_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Tapping the title clears the stored login values (see onClick).
		tv_title.setOnClickListener(this);
		tv_shenqing = (TextView) findViewById(R.id.tv_right);
		ll_back.setOnClickListener(this);
		ll_driver_map.setOnClickListener(this);
		ll_jieban.setOnClickListener(this);
		ll_shangban.setOnClickListener(this);
		btn_goto_address.setOnClickListener(this);
		tv_order_detail.setOnClickListener(this);
		tv_order_type.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		iv_reset_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_money:
			Intent intent1s = new Intent(context, MyIncomeActivity.class);
			startActivity(intent1s);
			break;
		case R.id.iv_reset_address:
			// Re-applies the options, then stops and restarts the shared client to force a fresh
			// location request.
			InitLocation();
			mLocationClient.stop();
			InitLocation();
			mLocationClient.start();
			break;
		case R.id.tv_order_detail:
			Intent intent3 = new Intent(context, OrderDetailActivity.class);
			intent3.putExtra("orderId", orderId);
			intent3.putExtra("type", "1");
			intent3.putExtra("getmoney", "");
			startActivity(intent3);
			break;
		case R.id.btn_goto_address:
			// Only the empty string is checked here; start_address is set only once natework has
			// seen a NowOrder.
			if (start_address.equals("")) {
				Toast.makeText(context, "未获取到预约地点", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent2 = new Intent(context, RoutePlanActivity.class);
			intent2.putExtra("start_address", start_address);
			startActivity(intent2);
			break;
		case R.id.tv_order_type:
			// Dispatches on the status natework last stored; each branch matches a label set
			// there.
			if (orderType.equals("4")) {
				// Status 4 reports the pickup to the server and calls callPhone on success.
				nateYiShouXianJin();

			} else if (orderType.equals("16")) {
				// 我到达
				nateDaoda();
			} else if (orderType.equals("12")) {
				// 开始代驾
				if(driverType.equals("1")){
					//1代驾
					Intent intent4 = new Intent(context,
							GetKmOrMoneyActivity.class);
					// Both metering screens receive the order id and the current status string.
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("2")){
					//2小时代
					Intent intent4 = new Intent(context,
							GetMinutesActivity.class);
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("3")){
					Intent intent4 = new Intent(context,
							GetKmActivity.class);
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("4")){
					//跨城代驾
				}
			} else if (orderType.equals("13")) {
				// Status 13 dispatches exactly like status 12: driverType 1, 2 and 3 open
				// different metering screens, and 4 does nothing.
				if(driverType.equals("1")){
					//1代驾
					Intent intent4 = new Intent(context,
							GetKmOrMoneyActivity.class);
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("2")){
					//2小时代
					Intent intent4 = new Intent(context,
							GetMinutesActivity.class);
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("3")){
					Intent intent4 = new Intent(context,
							GetKmActivity.class);
					intent4.putExtra("orderId", orderId);
					intent4.putExtra("ordertype",orderType);
					startActivity(intent4);		}
				else if(driverType.equals("4")){
					//跨城代驾
				}
			} else if (orderType.equals("14")) {
				// 进入详情
				Intent intent5 = new Intent(context, OrderDetailActivity.class);
				intent5.putExtra("orderId", orderId);
				intent5.putExtra("type", "1");
				intent5.putExtra("getmoney", "");
				startActivity(intent5);
			}
			// This check is separate from the chain above, so for status 16 the SMS composer opens
			// right after nateDaoda is sent, without waiting for its reply.
			if (orderType.equals("16")) {
				// The smsto: URI with callPhone fills in the recipient, and the body embeds the
				// stored username and phone.
				Uri smsToUri = Uri.parse("smsto:" + callPhone);
				Intent intent5 = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent5.putExtra(
						"sms_body",
						"您好，我已到达您的指定位置，正在门口等候。如等候时间超过30分钟，将产生等候费（每半小时20元）。【示例出行  "
								+ SPUtil.get(context, "username") + "-"
								+ SPUtil.get(context, "phone") + "】");
				startActivity(intent5); // 此处可发送短信
			}

			break;
		case R.id.ll_driver_map:
			// 代驾员地图
			Intent intent1 = new Intent(context, DriverMapActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_shangban:
			if (isok) {
				// workStatus "1" means off duty, so the driver goes on shift directly and location
				// restarts; any other value asks for confirmation before going off shift.
				if (StaticValues.workStatus.equals("1")) {
					GetWorkUp();
					InitLocation();
					mLocationClient.stop();
					InitLocation();
					mLocationClient.start();

				} else {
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
						public void onClick(View arg0) {
							// Going off shift stops location updates without restarting them.
							GetWorkUp();
							InitLocation();
							mLocationClient.stop();
							dialog.cancel();
						}
					});
					btn_del.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
					// Only the two buttons close the dialog.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_title:
			// Clears the stored credentials; no navigation follows, so the screen stays open.
			SPUtil.set(context, "phone", "");
			SPUtil.set(context, "personId", "");
			SPUtil.set(context, "pwd", "");
			SPUtil.set(context, "username", "");
			break;
		default:
			break;
		}

	}

	/**
	 * Sends istatus "16" for orderId, the status that natework maps to the arrival action, then
	 * dials callPhone with ACTION_CALL on success; no loading dialog is shown here.
	 */
	private void nateYiShouXianJin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", orderId);
		params.put("istatus", "16");
		client.post(URLUtil.getYiShouXianJin(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								Intent phoneIntent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + callPhone));
								startActivity(phoneIntent);
							} else {
								Toast.makeText(
										HomePageActivityback.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HomePageActivityback.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(HomePageActivityback.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reports arrival with the stored credentials and the device's last known coordinates from
	 * StaticValues, then refreshes through natework on success so the card reflects whatever
	 * status the server now returns.
	 */
	private void nateDaoda() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		dialogtools.showDialog(context);
		client.post(URLUtil.getDaoda(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				// A false success flag gets no message; only the dialog is dismissed.
				if (JSONObject.parseObject(arg0).getBoolean("success")) {
					natework();
				}
				dialogtools.dismissDialog();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}

	/**
	 * Sends the workStatus held before the toggle; when the server reports success, the status
	 * flips locally and the icon and label are updated.
	 */
	private void GetWorkUp() {
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("work_status", StaticValues.workStatus);
		dialogtools.showDialog(context);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getWorkUp(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// For example, workStatus "1" becomes "2" with the working icon on
								// success, and any other value becomes "1" with the off-duty icon.
								if (StaticValues.workStatus.equals("1")) {
									iv_work_up.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.work_up));
									tv_work_up.setText("工作中");
									StaticValues.workStatus="2";
									workUp = false;
								} else {
									iv_work_up
											.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.work_down));
									StaticValues.workStatus="1";
									tv_work_up.setText("已下班");
									workUp = true;
								}
							} else {
								Toast.makeText(context,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
							dialogtools.dismissDialog();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(context, "获取网络数据失败",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Builds a fresh option set on each call and applies it to the shared client; the callers here
	 * pair it with stop and start calls on that client.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度，默认值gcj02
		int span = 10000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
}
