/*
 * Shows a user's fund records in a pull-to-refresh list with three tabs, displays two totals from
 * the server, and submits withdrawal applications from a dialog form. The string field flag
 * selects the active tab. Each tab click, and each onResume, resets paging, clears the lists,
 * installs that tab's adapter on lv_jilu and calls that tab's request method. Each request posts
 * to a URLUtil endpoint with AsyncHttpClient; its callback parses the reply with fastjson, appends
 * InComeModel rows to the list the adapter already holds, and notifies the adapter. Pulling the
 * header reloads page 1 and pulling the footer fetches the next page, both after a one-second
 * delay, and the withdrawal form opens only while the day value from the tab-1 request is 5 or
 * less.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.InComeModel;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.elnotix.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.FormatTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for ll_back, tv_right and the three tab layouts, and as both
 * refresh listeners of pullToRefreshView; init() registers all of these.
 */
public class MyIncomeActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private LinearLayout ll_back;
	private TextView tv_title, tv_right, tv_tixian, tv_all_money, tv_yu_e,
			tv_tab_chong, tv_tab_xiaof;
	private LinearLayout ly_chongzhi_left, ly_xiaofei_center,
			ly_tixian_right, ly_noing;
	/**
	 * Active tab: "1" for ly_chongzhi_left, "2" for ly_xiaofei_center, "3" for ly_tixian_right.
	 * chongzhiNatework and payNatework also send it as the type parameter, and the refresh
	 * handlers treat any value other than "1" or "2" as tab 3.
	 */
	private String flag = "1";

	private ListView lv_jilu;

	private Context context;
	private MyChongzhiAdapter chongzhi_adapter;
	private MyPayAdapter pay_adapter;
	private MyPayListAdapter payList_adapter;

	/**
	 * Timestamp of the last pull-down refresh, passed to onHeaderRefreshComplete as the refresh
	 * label.
	 */
	private String time;
	private DialogTools dialogTools;
	/**
	 * Shared by all three list callbacks. Each response overwrites it before its rows are copied,
	 * so it only ever holds the rows of the latest reply.
	 */
	private JSONArray jsonArray;

	/**
	 * Created once in init() and only cleared after that, never replaced. Each adapter is given
	 * the same instance, so rows the callbacks append appear once notifyDataSetChanged runs.
	 */
	private ArrayList<InComeModel> pay_list;
	private ArrayList<InComeModel> chongzhi_list;
	private ArrayList<InComeModel> tixian_list;

	/**
	 * Page counters start at 1 and are sent to the server. Tab 2 and tab 3 share paypage, so every
	 * tab switch resets it.
	 */
	private int paypage = 1;
	private int chongzhipage = 1;

	/**
	 * Page size, sent as resultSize (tabs 1 and 2) or as rows (tab 3).
	 */
	private String simpleNum = "10";
	// 为true表示首次加载，为false表示加载更多
	private boolean payflag = true;
	/**
	 * chongzhiflag does for tab 1 what payflag does for tabs 2 and 3. On a first load, an empty
	 * reply swaps the list for ly_noing; on a later page it only shows a toast.
	 */
	private boolean chongzhiflag = true;

	// 下拉刷新的格式
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	/**
	 * The withdrawal form that is open at the moment. The success callback of tiXianNatework
	 * closes it through this field.
	 */
	Dialog dialog;

	/**
	 * Runs after onCreate and on every return to the screen, so the screen always comes back on
	 * tab 1, reloaded from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		flag = "1";
		changeBackGround();
		ly_noing.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
		pay_list.clear();
		paypage = 1;
		chongzhi_list.clear();
		chongzhipage = 1;
		chongzhiflag = true;
		// The request starts before the adapter exists. Its callback is delivered later on the
		// main thread, after onResume returns, so chongzhi_adapter is set by the time onSuccess
		// uses it.
		chongzhiNatework();
		chongzhi_adapter = new MyChongzhiAdapter(this, chongzhi_list);
		lv_jilu.setAdapter(chongzhi_adapter);
	}

	/**
	 * Gives the tab strip its tab-1 look: ly_chongzhi_left is highlighted with white text, and the
	 * other two segments use their _p drawables with mblue_ziti text. The tab-2 and tab-3 cases in
	 * onClick set the same six properties inline.
	 */
	private void changeBackGround() {
		ly_chongzhi_left.setBackgroundResource(R.drawable.left);
		tv_tab_chong.setTextColor(getResources().getColor(R.color.whit));
		ly_xiaofei_center.setBackgroundResource(R.drawable.center_p);
		tv_tab_xiaof.setTextColor(getResources()
				.getColor(R.color.mblue_ziti));
		ly_tixian_right.setBackgroundResource(R.drawable.right_p);
		tv_tixian.setTextColor(getResources().getColor(R.color.mblue_ziti));
	}

	/**
	 * init() must run first, because it binds every view field that the lines below and onResume
	 * use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_income);
		init();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的资金");
		tv_right.setText("提现申请");
	}

	/**
	 * Creates the three lists before binding views, because onResume clears them right after
	 * onCreate. It then registers this activity for clicks on the back button, the tabs and
	 * tv_right, and for both refresh gestures.
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();
		pay_list = new ArrayList<InComeModel>();
		chongzhi_list = new ArrayList<InComeModel>();
		tixian_list = new ArrayList<InComeModel>();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_income);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_yu_e = (TextView) findViewById(R.id.tv_yu_e);
		ly_chongzhi_left = (LinearLayout) findViewById(R.id.ly_chongzhi_left);
		ly_xiaofei_center = (LinearLayout) findViewById(R.id.ly_xiaofei_center);
		ly_tixian_right = (LinearLayout) findViewById(R.id.ly_tixian_right);
		tv_tab_chong = (TextView) findViewById(R.id.tv_tab_chong);
		tv_tab_xiaof = (TextView) findViewById(R.id.tv_tab_xiaof);
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		lv_jilu = (ListView) findViewById(R.id.lv_jilu);

		ll_back.setOnClickListener(this);
		ly_chongzhi_left.setOnClickListener(this);
		ly_xiaofei_center.setOnClickListener(this);
		ly_tixian_right.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Loads one page for tab 1. Unlike the other list requests, it also writes rechargeNum and
	 * amount into tv_all_money and tv_yu_e, and cDay into nowtime. Example: after two footer pulls
	 * chongzhipage is 3, so the post carries beginIndex "3", resultSize "10", type "1" and
	 * userType "2".
	 */
	private void chongzhiNatework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();

		// The user id comes from SPUtil under the key "Id".
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("beginIndex", chongzhipage + "");
		params.put("resultSize", simpleNum);
		params.put("type", flag);
		params.put("userType", "2");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getInCome(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					// Each field is read by parsing the whole body again. A body that is not JSON,
					// or that lacks success or rows, throws inside this try and ends in the
					// generic 数据返回不正确 toast.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						tv_all_money.setText(JSONObject.parseObject(arg0)
								.getString("rechargeNum"));
						tv_yu_e.setText(JSONObject.parseObject(arg0).getString(
								"amount"));

						// Only this callback changes nowtime, and the withdrawal check in onClick
						// reads it.
						nowtime = JSONObject.parseObject(arg0).getInteger(
								"cDay");

						jsonArray = JSONObject.parseObject(arg0).getJSONArray(
								"rows");
						// Empty page: on a first load the list is hidden and ly_noing is shown; on
						// a later page the loaded rows stay and only a toast appears.
						if (jsonArray.size() == 0) {
							if (chongzhiflag) {
								pullToRefreshView.setVisibility(View.GONE);
								ly_noing.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(MyIncomeActivity.this, "没有更多订单！",
										Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						}
						for (int i = 0; i < jsonArray.size(); i++) {
							InComeModel model = jsonArray.getObject(i,
									InComeModel.class);
							chongzhi_list.add(model);
						}
						// setData hands back the list the adapter already holds, so
						// notifyDataSetChanged is what makes the new rows appear.
						chongzhi_adapter.setData(chongzhi_list);
						chongzhi_adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyIncomeActivity.this,
								JSONObject.parseObject(arg0).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyIncomeActivity.this, "数据返回不正确!",
							Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			// A network or HTTP failure hides the list and shows ly_noing even on a later page.
			// Rows already loaded stay hidden until a tab click or onResume makes the list visible
			// again.
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(MyIncomeActivity.this, "服务器或网络异常!",
						Toast.LENGTH_SHORT).show();
				pullToRefreshView.setVisibility(View.GONE);
				ly_noing.setVisibility(View.VISIBLE);
				dialogTools.dismissDialog();
			}
		});
	}

	/**
	 * Same request as chongzhiNatework but paged by paypage, with flag sending type "2". It reads
	 * only rows and leaves the totals and nowtime unchanged.
	 */
	private void payNatework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();

		params.put("userId", SPUtil.get(context, "Id"));
		params.put("beginIndex", paypage + "");
		params.put("resultSize", simpleNum);
		params.put("type", flag);
		params.put("userType", "2");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getInCome(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						jsonArray = JSONObject.parseObject(arg0).getJSONArray(
								"rows");
						if (jsonArray.size() == 0) {
							if (payflag) {
								pullToRefreshView.setVisibility(View.GONE);
								ly_noing.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(MyIncomeActivity.this, "没有更多订单！",
										Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						}
						for (int i = 0; i < jsonArray.size(); i++) {
							InComeModel model = jsonArray.getObject(i,
									InComeModel.class);
							pay_list.add(model);
						}
						// pay_adapter is created in the ly_xiaofei_center click, the only place
						// that sets flag to "2", before this request can be made.
						pay_adapter.setData(pay_list);
						pay_adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyIncomeActivity.this,
								JSONObject.parseObject(arg0).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyIncomeActivity.this, "数据返回不正确!",
							Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(MyIncomeActivity.this, "服务器或网络异常!",
						Toast.LENGTH_SHORT).show();
				pullToRefreshView.setVisibility(View.GONE);
				ly_noing.setVisibility(View.VISIBLE);
				dialogTools.dismissDialog();
			}
		});
	}

	// 提现记录
	private void tixianListNatework() {
		// Posts to URLUtil.getTiXianList() with page and rows instead of beginIndex and
		// resultSize, and sends no type. It reuses paypage and payflag from tab 2, which is why
		// the tab-3 click and both refresh handlers reset those fields.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();

		params.put("userId", SPUtil.get(context, "Id"));
		params.put("page", paypage + "");
		params.put("rows", simpleNum);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getTiXianList(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								jsonArray = JSONObject.parseObject(arg0)
										.getJSONArray("rows");
								// Whether this is a first load is judged by payflag, the flag
								// shared with tab 2.
								if (jsonArray.size() == 0) {
									if (payflag) {
										pullToRefreshView
												.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(MyIncomeActivity.this,
												"没有更多订单！", Toast.LENGTH_SHORT)
												.show();
									}
									dialogTools.dismissDialog();
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									InComeModel model = jsonArray.getObject(i,
											InComeModel.class);
									tixian_list.add(model);
								}
								// payList_adapter is created in the ly_tixian_right click, the
								// only place that sets flag to "3".
								payList_adapter.setData(tixian_list);
								payList_adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(
										MyIncomeActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyIncomeActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyIncomeActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();
					}
				});
	}

	// 提现请求
	private void tiXianNatework(String money, String houseHold,
			String cardNum, String cardName) {

		// Sends the trimmed form values, the user id and StaticValues.GetCity. The server's msg is
		// toasted either way, but only success true closes the form. A false success or a network
		// failure leaves the form open with its inputs so the user can resend.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();

		params.put("userId", SPUtil.get(context, "Id"));
		params.put("applyAmount", money);
		params.put("houseHold", houseHold);
		params.put("bankCardNum", cardNum);
		params.put("bankName", cardName);
		params.put("cityName", StaticValues.GetCity);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getTiXian(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								Toast.makeText(
										MyIncomeActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
								// The dialog field was set by the form branch of onClick, which is
								// the only path that calls this method.
								dialog.cancel();
							} else {
								Toast.makeText(
										MyIncomeActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyIncomeActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyIncomeActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * Each branch waits 1000 ms on the view's message queue and ends the footer animation. It then
	 * advances the active tab's page and marks the load as a later one before requesting. Tab 3
	 * advances paypage, the counter it shares with tab 2.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (flag.equals("1")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					chongzhipage++;
					chongzhiflag = false;
					chongzhiNatework();
				}
			}, 1000);
		} else if (flag.equals("2")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					paypage++;
					payflag = false;
					payNatework();
				}
			}, 1000);
		} else {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					paypage++;
					payflag = false;
					tixianListNatework();
				}
			}, 1000);
		}
	}

	/**
	 * Each branch reloads page 1. It clears the list and notifies the adapter before the request,
	 * so old rows vanish at once, and resets the first-load flag so an empty reply shows ly_noing.
	 * The refresh label is the current time formatted with DATE_FORMAT_STR in the China locale.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (flag.equals("1")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat format = new SimpleDateFormat(
							DATE_FORMAT_STR, Locale.CHINA);
					time = format.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					chongzhi_list.clear();
					chongzhi_adapter.notifyDataSetChanged();
					chongzhipage = 1;
					chongzhiflag = true;
					chongzhiNatework();
				}
			}, 1000);
		} else if (flag.equals("2")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat format = new SimpleDateFormat(
							DATE_FORMAT_STR, Locale.CHINA);
					time = format.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					pay_list.clear();
					pay_adapter.notifyDataSetChanged();
					paypage = 1;
					payflag = true;
					payNatework();
				}
			}, 1000);
		} else {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat format = new SimpleDateFormat(
							DATE_FORMAT_STR, Locale.CHINA);
					time = format.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					tixian_list.clear();
					payList_adapter.notifyDataSetChanged();
					paypage = 1;
					payflag = true;
					tixianListNatework();
				}
			}, 1000);
		}
	}

	/**
	 * Dispatches on the clicked view's id: ll_back finishes the activity, tv_right opens the
	 * withdrawal flow, and each tab layout switches tabs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			// nowtime holds the last cDay from a tab-1 reply, or 1 before any reply arrives.
			// Example: cDay 3 opens the form, while cDay 12 shows the notice dialog below instead.
			if (nowtime <= 5) {
				// Stored in the field so the tiXianNatework callback can close it after a
				// successful submit. Each click builds a new dialog.
				dialog = new Dialog(context, R.style.dialog);
				View dialog_view = LayoutInflater.from(this).inflate(
						R.layout.mytixian, null);
				dialog.setContentView(dialog_view);
				final EditText et_money = (EditText) dialog_view
						.findViewById(R.id.et_money);
				TextView tv_guanbi = (TextView) dialog_view
						.findViewById(R.id.tv_guanbi);
				final EditText et_house_hold = (EditText) dialog_view
						.findViewById(R.id.et_house_hold);
				final EditText et_card_num = (EditText) dialog_view
						.findViewById(R.id.et_card_num);
				final EditText et_card_name = (EditText) dialog_view
						.findViewById(R.id.et_card_name);
				Button btn_tixian = (Button) dialog_view
						.findViewById(R.id.btn_tixian);
				btn_tixian.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Checks run in this order: amount, holder, card number and bank name must
						// each be non-empty after trimming; then FormatTools.isBai must accept the
						// amount; then a network connection must exist. The first failing check
						// shows its toast and nothing is sent.
						String money = et_money.getText().toString().trim();
						String houseHold = et_house_hold.getText().toString()
								.trim();
						String cardNum = et_card_num.getText().toString()
								.trim();
						String cardName = et_card_name.getText().toString()
								.trim();
						if (!money.equals("")) {
							if (!houseHold.equals("")) {
								if (!cardNum.equals("")) {
									if (!cardName.equals("")) {
										if (FormatTools.isBai(money)) {
											if (CommonUtils
													.isNetWorkConnected(context)) {
												tiXianNatework(money, houseHold,
														cardNum, cardName);

											} else {
												Toast.makeText(context,
														"当前无可用网络", Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(MyIncomeActivity.this,
													"请输入有效金额!",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(MyIncomeActivity.this,
												"银行名称不能为空!",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(MyIncomeActivity.this,
											"银行卡号不能为空!",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(MyIncomeActivity.this,
										"开户户主不能为空!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MyIncomeActivity.this,
									"提现金额不能为空!", Toast.LENGTH_SHORT).show();
						}
					}
				});
				tv_guanbi.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else {
				// This local final Dialog shadows the field, so the notice never replaces the form
				// that tiXianNatework closes. Both of its buttons only close it, and touches
				// outside do not.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View dialog_view = LayoutInflater.from(context).inflate(
						R.layout.over_driver, null);
				dialog.setContentView(dialog_view);
				Button btn_que = (Button) dialog_view
						.findViewById(R.id.btn_yes);
				LinearLayout ll_cancel = (LinearLayout) dialog_view
						.findViewById(R.id.ll_cancel);
				TextView tv_title = (TextView) dialog_view
						.findViewById(R.id.tv_title);
				tv_title.setText("本月已过申请提现时间！（时间为每月1-5号）");
				Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
				// ll_cancel is hidden so the notice keeps only its title text and the two buttons.
				ll_cancel.setVisibility(View.GONE);
				btn_que.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
				btn_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			break;
		// Switching to tab 1 clears all three lists and resets both page counters so no old page
		// carries over. It then installs a new adapter on the cleared list before requesting.
		case R.id.ly_chongzhi_left:
			changeBackGround();
			flag = "1";
			pay_list.clear();
			paypage = 1;
			chongzhi_list.clear();
			tixian_list.clear();
			chongzhipage = 1;
			chongzhiflag = true;
			chongzhi_adapter = new MyChongzhiAdapter(this, chongzhi_list);
			lv_jilu.setAdapter(chongzhi_adapter);
			chongzhiNatework();
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			break;
		case R.id.ly_xiaofei_center:
			// Tab-2 styling, set inline: the same six properties as changeBackGround, with the
			// center segment highlighted.
			ly_chongzhi_left.setBackgroundResource(R.drawable.left_p);
			tv_tab_chong.setTextColor(getResources().getColor(
					R.color.mblue_ziti));
			ly_xiaofei_center.setBackgroundResource(R.drawable.center);
			tv_tab_xiaof.setTextColor(getResources().getColor(R.color.whit));
			ly_tixian_right.setBackgroundResource(R.drawable.right_p);
			tv_tixian.setTextColor(getResources().getColor(R.color.mblue_ziti));
			flag = "2";
			pay_list.clear();
			tixian_list.clear();
			paypage = 1;
			chongzhi_list.clear();
			chongzhipage = 1;
			payflag = true;
			// The adapter must exist before payNatework's callback calls setData on it.
			pay_adapter = new MyPayAdapter(this, pay_list);
			lv_jilu.setAdapter(pay_adapter);
			payNatework();
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			break;
		case R.id.ly_tixian_right:
			ly_chongzhi_left.setBackgroundResource(R.drawable.left_p);
			tv_tab_chong.setTextColor(getResources().getColor(
					R.color.mblue_ziti));
			ly_xiaofei_center.setBackgroundResource(R.drawable.center_p);
			tv_tab_xiaof.setTextColor(getResources()
					.getColor(R.color.mblue_ziti));
			ly_tixian_right.setBackgroundResource(R.drawable.right);
			tv_tixian.setTextColor(getResources().getColor(R.color.whit));
			// Tab-3 styling above highlights the right segment; the reset that follows matches the
			// tab-2 case because the two tabs share paypage and payflag.
			flag = "3";
			pay_list.clear();
			tixian_list.clear();
			paypage = 1;
			chongzhi_list.clear();
			chongzhipage = 1;
			payflag = true;
			// The adapter must exist before tixianListNatework's callback calls setData on it.
			payList_adapter = new MyPayListAdapter(this, tixian_list);
			lv_jilu.setAdapter(payList_adapter);
			tixianListNatework();
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts at 1, which passes the check of 5 or less, so the form is available until the first
	 * tab-1 reply sets nowtime from cDay.
	 */
	private int nowtime = 1;

	/**
	 * Renders tab-1 rows from account_list_item with the ViewHolder pattern. Its list field
	 * shadows the activity's but is given the same instance, so it reads whatever the callbacks
	 * append.
	 */
	public class MyChongzhiAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<InComeModel> chongzhi_list;

		public MyChongzhiAdapter(Context context,
				ArrayList<InComeModel> chongzhi_list) {
			this.inflater = LayoutInflater.from(context);
			this.chongzhi_list = chongzhi_list;

		}

		/**
		 * Only swaps the reference; the caller must still call notifyDataSetChanged.
		 */
		public void setData(ArrayList<InComeModel> chongzhi_list) {
			this.chongzhi_list = chongzhi_list;
		}

		@Override
		public int getCount() {
			return chongzhi_list.size();
		}

		@Override
		public Object getItem(int position) {
			return chongzhi_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when the ListView has none to recycle; otherwise the
			// holder cached in the view's tag is reused. That is why every field is set on each
			// call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.account_list_item, null);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_yuanyin = (TextView) convertView
						.findViewById(R.id.tv_yuanyin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_money.setText(chongzhi_list.get(position)
					.getRechargeAmount());
			holder.tv_time.setText(chongzhi_list.get(position)
					.getRechargeTime());
			// Row label: the record's itype followed by a colon, so an itype of "abc" shows
			// "abc:". When itype is null, a fixed default label is shown.
			if (chongzhi_list.get(position).getItype() != null) {
				holder.tv_type.setText(chongzhi_list.get(position).getItype()
						+ ":");
			} else {
				holder.tv_type.setText("充值金额:");
			}
			// Null notes clear the text explicitly, so a recycled row never keeps the previous
			// record's notes.
			if (chongzhi_list.get(position).getNotes() != null) {
				holder.tv_yuanyin.setText("备注:"
						+ chongzhi_list.get(position).getNotes());
			} else {
				holder.tv_yuanyin.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Cached views of one account_list_item row, shared by MyChongzhiAdapter and MyPayAdapter.
	 */
	class ViewHolder {
		TextView tv_money;
		TextView tv_time;
		TextView tv_type;
		TextView tv_yuanyin;
	}

	/**
	 * Built like MyChongzhiAdapter but for tab 2: it shows realPay and payTime and falls back to
	 * the 消费金额 label.
	 */
	public class MyPayAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<InComeModel> pay_list;

		public MyPayAdapter(Context context, ArrayList<InComeModel> pay_list) {
			this.inflater = LayoutInflater.from(context);
			this.pay_list = pay_list;

		}

		public void setData(ArrayList<InComeModel> pay_list) {
			this.pay_list = pay_list;
		}

		@Override
		public int getCount() {
			return pay_list.size();
		}

		@Override
		public Object getItem(int position) {
			return pay_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.account_list_item, null);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_yuanyin = (TextView) convertView
						.findViewById(R.id.tv_yuanyin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (pay_list.get(position).getItype() != null) {
				holder.tv_type.setText(pay_list.get(position).getItype() + ":");
			} else {
				holder.tv_type.setText("消费金额:");
			}
			holder.tv_money.setText(pay_list.get(position).getRealPay());
			holder.tv_time.setText(pay_list.get(position).getPayTime());
			// Cleared when null for the same recycling reason as in MyChongzhiAdapter.
			if (pay_list.get(position).getNotes() != null) {
				holder.tv_yuanyin.setText("备注:"
						+ pay_list.get(position).getNotes());
			} else {
				holder.tv_yuanyin.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Renders tab-3 rows from account_list_item, showing applyAmount, createTime and istatus, with
	 * its own holder type.
	 */
	public class MyPayListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<InComeModel> tixian_list;

		public MyPayListAdapter(Context context,
				ArrayList<InComeModel> tixian_list) {
			this.inflater = LayoutInflater.from(context);
			this.tixian_list = tixian_list;

		}

		public void setData(ArrayList<InComeModel> tixian_list) {
			this.tixian_list = tixian_list;
		}

		@Override
		public int getCount() {
			return tixian_list.size();
		}

		@Override
		public Object getItem(int position) {
			return tixian_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// This holder has tv_istatus in place of tv_yuanyin, so tab-3 rows show a status
			// instead of notes.
			ViewHolderPayList holder;
			if (convertView == null) {
				holder = new ViewHolderPayList();
				convertView = inflater.inflate(R.layout.account_list_item, null);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_istatus = (TextView) convertView
						.findViewById(R.id.tv_istatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPayList) convertView.getTag();
			}

			// Every tab-3 row gets the same fixed label with no colon, and the status text is
			// prefixed with 状态：.
			holder.tv_type.setText("提现金额");
			holder.tv_money.setText(tixian_list.get(position).getApplyAmount());
			holder.tv_time.setText(tixian_list.get(position).getCreateTime());
			holder.tv_istatus.setText("状态：" + tixian_list.get(position).getIstatus());

			return convertView;
		}

	}

	/**
	 * Cached views of one tab-3 row. tv_istatus is looked up in account_list_item as well.
	 */
	class ViewHolderPayList {
		TextView tv_money;
		TextView tv_time;
		TextView tv_type;
		TextView tv_istatus;
	}

}
