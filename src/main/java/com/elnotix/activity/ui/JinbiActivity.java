/*
 * Shows the signed-in user's gold count and a paged list of point records, with pull-to-refresh at
 * both ends. onCreate only binds views. The fetch starts in onResume, which clears the list,
 * resets paging and calls natework. natework posts the user ids plus beginIndex and resultSize,
 * writes the gold count, and appends each returned record to the list the adapter shares. A header
 * pull reloads from page 0, and a footer pull asks for the next page. Each row can open
 * ShenSuActivity for that record.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.elnotix.model.DaiJiaFenModel;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JinbiActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	private PullToRefreshView pullToRefreshView;
	private MyAdapter adapter;
	private JSONArray jsonArray;
	private ArrayList<DaiJiaFenModel> list;
	private DialogTools dialogTools;
	private Context context;
	/**
	 * Sent unchanged as beginIndex; it starts at 0 and rises by one per footer pull, for example
	 * 0, 1, 2. onResume and a header pull reset it to 0.
	 */
	private int page = 0;
	private String simpleNum = "10";
	/**
	 * True while the first page is loading; an empty first page shows the empty view, but an empty
	 * later page only shows a toast.
	 */
	private boolean flag = true;
	private LinearLayout ly_noing;
	private String time;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private TextView tv_my_jinbi;
	private TextView tv_pml;
	private TextView tv_huode_jinbi;

	/**
	 * Runs after onCreate and again each time the screen returns to the front, for example from
	 * ShenSuActivity. The list is always rebuilt from page 0, so rows are not duplicated.
	 */
	protected void onResume() {
		super.onResume();
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		flag = true;
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jinbi);
		init();
		tv_title.setText("金币");
		tv_right.setVisibility(View.GONE);
		// No fetch here; onResume, which follows, does it.
		if(!CommonUtils.isNetWorkConnected(context)){
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_my_jinbi=(TextView) findViewById(R.id.tv_my_jinbi);
		tv_pml=(TextView) findViewById(R.id.tv_pml);
		tv_huode_jinbi=(TextView) findViewById(R.id.tv_huode_jinbi);
		ll_back.setOnClickListener(this);
		tv_huode_jinbi.setOnClickListener(this);
		// The adapter receives this same ArrayList instance, so records added in natework appear
		// after notifyDataSetChanged.
		list = new ArrayList<DaiJiaFenModel>();
		adapter = new MyAdapter(context, list);
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_fen);
		ListView listview = (ListView) findViewById(R.id.lv_fenzhi);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("beginIndex", page + "");
		params.put("resultSize", simpleNum);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getDriverPoint(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// The gold count is set before the list is parsed, so it updates
								// even when the page is empty.
								tv_my_jinbi.setText(CommonUtils.getSafeStr("goldCont", JSONObject.parseObject(content)));
								jsonArray = JSONObject.parseObject(content)
										.getJSONArray("listAll");
								// With an empty page the loop below adds nothing, and the code
								// still reaches setData and dismiss.
								if (jsonArray.size() == 0) {
									if (flag) {
										pullToRefreshView.setVisibility(View.GONE);// 数据数量为0且是第一次获取时，显示“无内容”
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(JinbiActivity.this,
												"没有更多内容了！",
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
								// Each element is mapped to a DaiJiaFenModel and appended. For
								// example, after page 0 returns 10 rows and page 1 returns 10
								// more, the list holds 20.
								for (int i = 0; i < jsonArray.size(); i++) {
									DaiJiaFenModel model = jsonArray
											.getObject(i,
													DaiJiaFenModel.class);
									list.add(model);
								}
								// The list passed in is the same list the adapter already holds.
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(context,
										JSONObject.parseObject(content)
												.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							pullToRefreshView.setVisibility(View.GONE);// 当方法执行遇到异常时，隐藏数据显示页面，显示“无内容”
							ly_noing.setVisibility(View.VISIBLE);
							dialogTools.dismissDialog();
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT)
								.show();
						dialogTools.dismissDialog();
					}
				});

	}

	/**
	 * Positions index straight into the list, and the item id is the position itself.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<DaiJiaFenModel> list;

		public MyAdapter(Context context, ArrayList<DaiJiaFenModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<DaiJiaFenModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. Every bind sets each text, the link's
		 * visibility and a fresh click listener, so a recycled row never keeps another record's
		 * state or position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.daijiafen_list_item,
						null);
				holder.tv_orderid=(TextView) convertView.findViewById(R.id.tv_orderid);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_fenzhi = (TextView) convertView.findViewById(R.id.tv_fenzhi);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_shensu=(TextView) convertView.findViewById(R.id.tv_shensu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_orderid.setText(list.get(position).getOrderId());
			holder.tv_content.setText(list.get(position).getApNotes());
			holder.tv_fenzhi.setText(list.get(position).getAsPoint());
			holder.tv_time.setText(list.get(position).getAsTime());
			if(list.get(position).isApplyNum()){
				holder.tv_shensu.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the link's space, so rows stay aligned.
				holder.tv_shensu.setVisibility(View.INVISIBLE);
			}
			holder.tv_shensu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The target screen receives the row's orderId and Id, and its asPoint under
					// the key koufen.
					Intent i = new Intent(context, ShenSuActivity.class);
					i.putExtra("orderId", list.get(position).getOrderId());
					i.putExtra("Id", list.get(position).getId());
					i.putExtra("koufen", list.get(position).getAsPoint());
					startActivity(i);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_orderid;
		TextView tv_content;
		TextView tv_fenzhi;
		TextView tv_time;
		TextView tv_shensu;

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The work is posted on the view with a 1000 ms delay. The footer animation is finished
		// before the next page is requested.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				// page and flag change before the network check, so they stay changed when the
				// request is skipped offline.
				page++;
				flag = false;
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The current time, formatted with the Chinese-locale pattern, is handed to the
				// header as its refresh label.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STR,
						Locale.CHINA);
				time = sdf.format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				// Same reset as onResume: clear the rows, notify the adapter, and restart from
				// page 0 as a first load.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				flag = true;
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, 1000);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_huode_jinbi:
			Intent i=new Intent(context,AboutUsActivity.class);
			// StaticeStr is passed as an int extra, not a String.
			i.putExtra("StaticeStr", 54);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Row taps do nothing; a row's only action is its appeal link.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
