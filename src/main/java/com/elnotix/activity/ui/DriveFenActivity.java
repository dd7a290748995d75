/*
 * Shows the driver's score summary and a paged history of score changes, with pull-down refresh
 * and pull-up loading of more entries. natework() posts the user ids with a page counter and a
 * page size of "10", writes the summary totals and gold count into the header views, and appends
 * each "listAll" entry to the list shared with the adapter. page and flag form the paging state:
 * onResume and the header refresh reset them to 0 and true, and the footer refresh increments page
 * and clears flag. An empty result on the first page swaps the list for the ly_noing view, while
 * an empty later page only shows a toast. History rows with an appeal flag show a link that opens
 * ShenSuActivity for that entry.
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

public class DriveFenActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener , View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private Context context;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_my_fen;
	private TextView tv_dai_num;
	private TextView tv_add_fen;
	private TextView tv_jian_fen;
	private TextView tv_guize;
	private ListView listview;
	private ArrayList<DaiJiaFenModel> list;
	private MyAdapter adapter;
	private LinearLayout ll_back;
	private DialogTools dialogTools;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Sent as beginIndex; it goes up by one per footer pull, so the third load sends "2" with
	 * resultSize "10".
	 */
	private int page=0;
	private String time;
	private LinearLayout ly_noing;
	private String simpleNum="10";
	/**
	 * True while loading the first page, which decides whether an empty result shows the empty
	 * view or a "no more content" toast.
	 */
	private boolean flag=true;
	private JSONArray jsonArray;
	@Override
	protected void onResume() {
		super.onResume();
		list.clear();
		page=0;
		flag=true;
		// Restores the list and hides the empty view, because an earlier empty or failed load may
		// have swapped them.
		ly_noing.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
		// Created after the request starts; the response handler later reads this adapter, so it
		// has to be set by the time the response arrives.
		adapter=new MyAdapter(context, list);
		listview.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_fen);
		init();
		tv_title.setText("代驾分");
		tv_right.setText("金币");
		if(!CommonUtils.isNetWorkConnected(context)){
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	private void init(){
		dialogTools=new DialogTools();
		list=new ArrayList<DaiJiaFenModel>();
		context=this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_my_fen = (TextView) findViewById(R.id.tv_my_fen);
		tv_dai_num = (TextView) findViewById(R.id.tv_dai_num);
		tv_add_fen = (TextView) findViewById(R.id.tv_add_fen);
		tv_jian_fen = (TextView) findViewById(R.id.tv_jian_fen);
		tv_guize = (TextView) findViewById(R.id.tv_guize);
		listview=(ListView)findViewById(R.id.lv_fenzhi);
		ly_noing=(LinearLayout)findViewById(R.id.ly_noing);
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.main_pull_refresh_view_fen);
		ll_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_guize.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}
	/**
	 * Loads one page of score history and updates the summary header from the same response,
	 * whichever page is being loaded.
	 */
	private void natework(){
		
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("beginIndex", page+"");
		params.put("resultSize", simpleNum);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getDriverPoint(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					if (JSONObject.parseObject(response).getBoolean("success")) {
						// getSafeStr reads each summary field by key, so the header text is
						// rebuilt on every page load, not only the first.
						tv_my_fen.setText(CommonUtils.getSafeStr("currentPoint",JSONObject.parseObject(response)));
						tv_dai_num.setText(CommonUtils.getSafeStr("djnum",JSONObject.parseObject(response))+"次");
						tv_add_fen.setText("+"+CommonUtils.getSafeStr("tatolAdd",JSONObject.parseObject(response))+"分");
						tv_jian_fen.setText("-"+CommonUtils.getSafeStr("tatolExt",JSONObject.parseObject(response))+"分");
						tv_right.setText("金币"+CommonUtils.getSafeStr("goldCont",JSONObject.parseObject(response)));
						jsonArray=JSONObject.parseObject(response).getJSONArray("listAll");
						// An empty first page shows the empty view; an empty later page keeps the
						// loaded rows and only tells the user there is nothing more.
						if(jsonArray.size()==0){
							if(flag==true){
								pullToRefreshView.setVisibility(View.GONE);
								ly_noing.setVisibility(View.VISIBLE);
							}else{
								Toast.makeText(DriveFenActivity.this, "没有更多内容了！", Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						}
						// Appends rather than replaces, so pages accumulate until a header refresh
						// or resume clears the list.
						for(int i=0;i<jsonArray.size();i++){
							DaiJiaFenModel d=jsonArray.getObject(i,DaiJiaFenModel.class);
							list.add(d);
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						dialogTools.dismissDialog();
					} else {
						Toast.makeText(context, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					// A parse error hides the list and shows the empty view even when earlier
					// pages had already loaded.
					pullToRefreshView.setVisibility(View.GONE);
					ly_noing.setVisibility(View.VISIBLE);
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, ends the footer animation, then moves to the next page and reloads.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page=page+1;
				flag=false;
				if(CommonUtils.isNetWorkConnected(context)){
					natework();
				}else{
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits one second, stamps the header with the current time, empties the list and reloads
		// from page 0.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA);
				time=dateFormat.format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				list.clear();
				// Notifying right after clearing makes the ListView drop the old rows before the
				// new page arrives.
				adapter.notifyDataSetChanged();
				page=0;
				flag=true;
				if(CommonUtils.isNetWorkConnected(context)){
					natework();
				}else{
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
				}
		}, 1000);

	}
	@Override
	public void onClick(View view) {
		Intent intent2;
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			intent2=new Intent(context,JinbiActivity.class);
			startActivity(intent2);
			
			break;
		case R.id.tv_guize:
			intent2=new Intent(context,AboutUsActivity.class);
			// Passes the fixed integer 53 under "StaticeStr" to AboutUsActivity.
			intent2.putExtra("StaticeStr", 53);
			startActivity(intent2);
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<DaiJiaFenModel> list;

		public MyAdapter(Context context, ArrayList<DaiJiaFenModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;

		}
		/**
		 * Replaces the reference only; natework() calls notifyDataSetChanged afterwards to redraw.
		 */
		public void setData(ArrayList<DaiJiaFenModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row layout only when no recycled view is passed in, and otherwise reuses
		 * the holder stored in the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.daijiafen_list_item, null);
				holder.tv_orderid = (TextView) convertView
						.findViewById(R.id.tv_orderid);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_fenzhi = (TextView) convertView
						.findViewById(R.id.tv_fenzhi);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_shensu = (TextView) convertView
						.findViewById(R.id.tv_shensu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_orderid.setText(list.get(position).getOrderId());
			holder.tv_content.setText(list.get(position).getApNotes());
			holder.tv_fenzhi.setText(list.get(position).getAsPoint());
			holder.tv_time.setText(list.get(position).getAsTime());
			// INVISIBLE rather than GONE keeps the appeal link's space, so rows stay aligned
			// whether or not it shows.
			if(list.get(position).isApplyNum()){
				holder.tv_shensu.setVisibility(View.VISIBLE);
			}else{
				holder.tv_shensu.setVisibility(View.INVISIBLE);
			}
			// Rebound on each call so a recycled row opens the appeal screen for its current
			// entry, passing its order id, Id and point value.
			holder.tv_shensu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ShenSuActivity.class);
					intent.putExtra("orderId", list.get(position).getOrderId());
					intent.putExtra("Id", list.get(position).getId());
					intent.putExtra("koufen", list.get(position).getAsPoint());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the five row views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_orderid;
		TextView tv_content;
		TextView tv_fenzhi;
		TextView tv_time;
		TextView tv_shensu;
	}
}
