/*
 * Shows the user's orders in two tabs, current and history, each loaded page by page from the same
 * order endpoint and listed through its own inner adapter. A string flag records the active tab.
 * Tab clicks, onResume and the month spinner reset both lists and page counters, install a fresh
 * adapter over the shared list, then post a request whose callback appends the parsed orders and
 * notifies the adapter. A pull down reloads page 1 and a pull up asks for the next page, each
 * after a one-second delay. The history request also fills summary totals, and the history tab
 * only requests data once a spinner selection has set isFrist.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.OrderModel;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.elnotix.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for the header buttons and as both pull listeners of the refresh
 * view, so one instance routes every user action through the flag field.
 */
public class OrderActivity extends Activity implements OnClickListener,OnItemClickListener,OnHeaderRefreshListener,OnFooterRefreshListener{

	private LinearLayout ll_back;
	private TextView tv_title;
	
	private TextView tv_right;
	
	private LinearLayout ly_current_order;
	private LinearLayout ly_history_order;
	//标记当前点击了哪个按钮
	private String flag = "1";
	private TextView tv_current_zi;
    private TextView tv_history_zi;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Pattern for the "last refreshed" label passed to the refresh view when a pull down
	 * completes.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	/**
	 * Last formatted refresh time; it is rewritten on every header refresh and is only read as it
	 * is handed to the refresh view.
	 */
	private String time;
	
	private ListView lv_dingdan;
	private LinearLayout ly_noing;
	 private ArrayAdapter<String> mAdapter;
	 private String [] mStringArray;
	 private Spinner spinner;
	 
    private  DialogTools dialogTools;
    private Context context;
   
    private ArrayList<OrderModel> current_list;
    private ArrayList<OrderModel> history_list;
    /**
     * Shared by both request callbacks and overwritten by whichever response arrives last; it is
     * read only inside the callback that just set it.
     */
    private JSONArray jsonArray;
    
    private MyCurrentAdapter current_adapter;
    private MyHistoryAdapter history_adapter;
    private LinearLayout ly_his;
    private TextView tv_order_num;
    private TextView tv_all_money;
    
    private TextView tv_ordernum;
    private TextView tv_vip;
    private TextView tv_daijia;
    
    /**
     * History time window sent as timeType: "1", "2" or "3" according to the spinner label chosen,
     * "1" by default.
     */
    private String timeType = "1";
    /**
     * Page number sent as beginIndex for current orders; it starts at 1 and each pull up adds one,
     * so the second load sends "2".
     */
    private int currentpage = 1;
    /**
     * Page number for history orders, kept separately so switching tabs resets it without touching
     * the other tab's count.
     */
    private int historypage = 1;
    /**
     * Page size sent as resultSize for both lists.
     */
    private String simpleNum = "10";
    /**
     * True while the next current-order response is for page 1; an empty page 1 then shows the
     * no-orders panel, while an empty later page only shows a toast.
     */
    private boolean currentflag = true;
    
    /**
     * Same meaning as currentflag, for history responses.
     */
    private boolean historyflag = true;
    /**
     * Stays false until the spinner reports a selection; until then, choosing the history tab or
     * resuming on it switches the panels but sends no history request.
     */
    private boolean isFrist = false;
    
	@Override
	protected void onResume() {
		// Every resume reloads the active tab from page 1, so orders added in other screens appear
		// on return.
		super.onResume();
		//判断当前按钮的状态，如果是历史订单
	    if(flag.equals("2")){
	    	ly_current_order.setBackgroundResource(R.drawable.left_p);
	    	tv_current_zi.setTextColor(getResources().getColor(R.color.mblue_ziti));
	    	ly_history_order.setBackgroundResource(R.drawable.right);
	    	tv_history_zi.setTextColor(getResources().getColor(R.color.whit));
	    	// flag stays "2", so the current-order block below is skipped on this pass.
	    	flag = "2";
	    	
	    	//清空上一个页面的数据
			current_list.clear();
        	currentpage = 1;
        	currentflag = true;
        	
        	//刷新意味着同样需要清空历史list中的数据
        	history_list.clear();
        	historypage = 1;
        	historyflag = true;
        	//判断当前的界面是否已经显示过历史界面了，如果没有那么不重新请求
        	  
        	if(isFrist){
        		// A new adapter bound to the cleared history list keeps the list from showing rows
        		// that were just removed.
        		history_adapter = new MyHistoryAdapter(OrderActivity.this, history_list);
	            lv_dingdan.setAdapter(history_adapter);
	            
	            if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
					historyNatework();
				} else {//网络不可用
					Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
        	}
			
	   	    // These visibility changes come after the request is posted; the response handler runs
	   	    // later, so its own switch to the no-orders panel still takes effect.
	   	    ly_noing.setVisibility(View.GONE);
	   	    ly_his.setVisibility(View.VISIBLE);
	   	    pullToRefreshView.setVisibility(View.VISIBLE);
		}
	    //当前是当前订单
		if(flag.equals("1")){
			// Covers the first resume after onCreate as well, since flag starts as "1"; this is
			// the point where current orders are first requested.
			ly_current_order.setBackgroundResource(R.drawable.left);
	    	tv_current_zi.setTextColor(getResources().getColor(R.color.whit));
	    	ly_history_order.setBackgroundResource(R.drawable.right_p);
	    	tv_history_zi.setTextColor(getResources().getColor(R.color.mblue_ziti));
	    	
	    	ly_noing.setVisibility(View.GONE);
	    	ly_his.setVisibility(View.GONE);
	    	pullToRefreshView.setVisibility(View.VISIBLE);
	    	
	    	//清空上一个页面的数据
	    	current_list.clear();
	    	currentpage = 1;
	    	currentflag = true;
	    	
	    	//刷新意味着同样需要清空历史list中的数据
	    	history_list.clear();
        	historypage = 1;
        	historyflag = true;
        	current_adapter = new MyCurrentAdapter(OrderActivity.this, current_list);
	        lv_dingdan.setAdapter(current_adapter);
			
			if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
				currentNatework();
			} else {//网络不可用
				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the window call fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		
		// Every view field is looked up here, so the code below can use them.
		this.init();
		
		ll_back.setVisibility(View.GONE);
		tv_title.setText("订单");
		tv_right.setText("补单");
		
		// The spinner labels come from a string-array resource; the selection handler compares
		// them with fixed text, so the array and those literals must match.
		mStringArray = getResources().getStringArray(R.array.test_string_month);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStringArray);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				 // Each of the three labels maps to timeType "1", "2" or "3" and reloads history
				 // for that window; a label that matches none of them leaves timeType and the list
				 // unchanged.
				 if (mStringArray[position].equals("本月")) {
					 timeType = "1";
					 if (CommonUtils.isNetWorkConnected(context)) {
						 choiceTimeNet();
					 } else {//网络不可用
							Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
						}
					 // Set even when the network is down, so later history-tab clicks will try to
					 // load data.
					 isFrist = true;
				 }else if(mStringArray[position].equals("2个月内")){
					 timeType = "2";
					 if (CommonUtils.isNetWorkConnected(context)) {
						 choiceTimeNet(); 
					 } else {//网络不可用
							Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
						}
					 isFrist = true;
				 }else if(mStringArray[position].equals("3个月内")){
					 timeType = "3";
					 if (CommonUtils.isNetWorkConnected(context)) {
						 choiceTimeNet(); 
					 } else {//网络不可用
							Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
						}
					 isFrist = true;
				 }
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
        });
	}

	
	/**
	 * Both order lists are created once here and never replaced; the adapters and the clear()
	 * calls elsewhere all act on these same two objects.
	 */
	private void init() {
		context = OrderActivity.this;
		dialogTools = new DialogTools();
        pullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view_order);
	    
	    current_list = new ArrayList<OrderModel>();
	    history_list = new ArrayList<OrderModel>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_right = (TextView)findViewById(R.id.tv_right);
		tv_current_zi = (TextView) findViewById(R.id.tv_current_zi);
		tv_history_zi = (TextView) findViewById(R.id.tv_history_zi);
		tv_order_num = (TextView)findViewById(R.id.tv_order_num);
		tv_all_money = (TextView)findViewById(R.id.tv_all_money);
		tv_ordernum = (TextView)findViewById(R.id.tv_ordernum);
		tv_vip = (TextView)findViewById(R.id.tv_vip);
		
		tv_daijia = (TextView)findViewById(R.id.tv_daijia);
	   
		ly_current_order = (LinearLayout) findViewById(R.id.ly_current_order);
		ly_history_order = (LinearLayout) findViewById(R.id.ly_history_order);
		ly_his = (LinearLayout) findViewById(R.id.ly_his);
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		
		lv_dingdan = (ListView) findViewById(R.id.lv_dingdan);
		spinner = (Spinner) findViewById(R.id.spinner);
		
		tv_right.setOnClickListener(this);
		ly_current_order.setOnClickListener(this);
		ly_history_order.setOnClickListener(this);
		
		lv_dingdan.setOnItemClickListener(this);
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
        
        pullToRefreshView.setOnFooterRefreshListener(this);
        
	}
	/**
	 * Posts one page request for current orders, using the stored credentials and the current
	 * page, and shows a progress dialog that each path of the callback dismisses.
	 */
	private void currentNatework(){
		//调用当前订单接口
		dialogTools.showDialog(context);
		
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		// Only the current-order request sends istatus; the history request sends timeType in its
		// place.
		params.put("istatus", "4");
		// The page number, not a row offset, is sent as beginIndex; with a page size of "10", the
		// second pull up still sends beginIndex "3".
		params.put("beginIndex", currentpage+"");
		params.put("resultSize", simpleNum);
	    
		new AsyncHttpClient().post(URLUtil.getOrder(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
					try {
						// getBoolean returns a boxed value; if "success" is absent, unboxing
						// throws and the catch below shows the bad-data toast.
						boolean success = JSONObject.parseObject(content).getBoolean("success");
						if(success){
							//调用成功，解析成功
							
							//获取到解析的JSONArray
							jsonArray = JSONObject.parseObject(content).getJSONArray("listAll");
							// A missing listAll gives a null array, which throws here and lands in
							// the same catch.
							if(jsonArray.size() == 0 ){
								if(currentflag){
									pullToRefreshView.setVisibility(View.GONE);
			    					ly_noing.setVisibility(View.VISIBLE);
								   //初次进入无数据
								}else{
									Toast.makeText(OrderActivity.this, "没有更多订单！", Toast.LENGTH_SHORT).show();
								}
			    			    dialogTools.dismissDialog();
							}else{
								//存在数据
								for(int i=0;i<jsonArray.size();i++){
									
									//将每条数据转换为OrderModel
					                OrderModel m = jsonArray.getObject(i, OrderModel.class);
									
									// Each element is mapped to an OrderModel and appended, so
									// later pages follow the earlier ones in the list.
									current_list.add(
											m
											);
								}
								
								// current_list is the same object the adapter already holds, so
								// setData keeps that reference and notifyDataSetChanged redraws
								// the rows.
								current_adapter.setData(current_list);
								current_adapter.notifyDataSetChanged();
			    			    dialogTools.dismissDialog();
							}
						}else{
							//调用成功，请求失败
							Toast.makeText(OrderActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
		    			    dialogTools.dismissDialog();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Toast.makeText(OrderActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
	    			    dialogTools.dismissDialog();
					} 
					
			}
			// Any failed request hides the list and shows the no-orders panel, even when earlier
			// pages are already loaded.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(OrderActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				pullToRefreshView.setVisibility(View.GONE);
				ly_noing.setVisibility(View.VISIBLE);
	    			 dialogTools.dismissDialog();
			}
		});
	}
	
	/**
	 * Posts one page request for history orders inside the chosen time window, and fills the
	 * summary fields before it handles the order list.
	 */
	private void historyNatework(){
		//调用历史订单接口
		dialogTools.showDialog(context);
		
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		
	    params.put("beginIndex", historypage+"");
		params.put("resultSize", simpleNum);
		// timeType is read when the request is built, so the spinner must set it before this
		// method is called.
		params.put("timeType", timeType);
		new AsyncHttpClient().post(URLUtil.getOrder(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
					try {
						boolean success = JSONObject.parseObject(content).getBoolean("success");
						// On success the response's totals are copied into the summary views
						// first, so they update even when listAll is empty; the "￥" prefix is
						// added here and not by the server.
						if(success){
							//调用成功，解析成功
							
							//获取到解析的订单总数量
							tv_order_num.setText(JSONObject.parseObject(content).getString("count"));
							//获取到解析的总金额
							tv_all_money.setText("￥"+JSONObject.parseObject(content).getString("totalcost"));
							//获取到解析的信息金币订单数量
							tv_ordernum.setText(JSONObject.parseObject(content).getString("currentcount"));
							//获取到解析的VIP单中信息金额
							tv_vip.setText(JSONObject.parseObject(content).getString("vipcount"));
							//获取到解析的当前代驾单信息金额
							tv_daijia.setText("￥"+JSONObject.parseObject(content).getString("totalcostcurrent"));
							
							//获取到解析的JSONArray
							jsonArray = JSONObject.parseObject(content).getJSONArray("listAll");
							// historyflag separates an empty first page, which shows the no-orders
							// panel, from an empty later page, which only shows a toast.
							if(jsonArray.size() == 0 ){
								if(historyflag){
								   //初次进入无数据
									pullToRefreshView.setVisibility(View.GONE);
			    					ly_noing.setVisibility(View.VISIBLE);
								}else{
									Toast.makeText(OrderActivity.this, "没有更多订单！", Toast.LENGTH_SHORT).show();
								}
			    			    dialogTools.dismissDialog();
							}else{
								//存在数据
								for(int i=0;i<jsonArray.size();i++){
									
									//将每条数据转换为OrderModel
					                OrderModel m = jsonArray.getObject(i, OrderModel.class);
									
					                history_list.add(
											m
											);
								}
								
								// Appends land in the list that the current history adapter was
								// built with, because every adapter is constructed over
								// history_list.
								history_adapter.setData(history_list);
								history_adapter.notifyDataSetChanged();
			    			    dialogTools.dismissDialog();
							}
						}else{
							//调用成功，请求失败
							Toast.makeText(OrderActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
		    			    dialogTools.dismissDialog();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Toast.makeText(OrderActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
	    			    dialogTools.dismissDialog();
					} 
					
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(OrderActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				    pullToRefreshView.setVisibility(View.GONE);
					ly_noing.setVisibility(View.VISIBLE);
	    			 dialogTools.dismissDialog();
			}
		});
	}

	/**
	 * Left empty; row taps are handled by listeners that each adapter puts on its row layout.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id for the three views registered in init.
		switch (v.getId()) {
		case R.id.tv_right://补单的点击事件
			//打开补单界面
			Intent intent9 = new Intent(this,AddOrderActivity.class);
			// Opens the screen for adding a missed order; on return, onResume reloads the active
			// tab.
			startActivity(intent9);
			
			break;
		case R.id.ly_current_order://当前订单
			ly_current_order.setBackgroundResource(R.drawable.left);
			tv_current_zi.setTextColor(getResources().getColor(R.color.whit));
			ly_history_order.setBackgroundResource(R.drawable.right_p);
			tv_history_zi.setTextColor(getResources().getColor(R.color.mblue_ziti));
			flag = "1";
			
			//清空上一个页面的数据
			current_list.clear();
        	currentpage = 1;
        	currentflag = true;
        	
        	//刷新意味着同样需要清空历史list中的数据
        	history_list.clear();
        	historypage = 1;
        	historyflag = true;
        	// A fresh adapter over the cleared list is installed before the request, so the old
        	// rows vanish at once and the response appends page 1.
        	current_adapter = new MyCurrentAdapter(OrderActivity.this, current_list);
	        lv_dingdan.setAdapter(current_adapter);
			
			if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
				currentNatework();
			} else {//网络不可用
				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			 
			 
			// Set after the request is posted; a failed or empty response still switches to the
			// no-orders panel when its handler runs.
			ly_noing.setVisibility(View.GONE);
			ly_his.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.ly_history_order://历史订单
			ly_current_order.setBackgroundResource(R.drawable.left_p);
			tv_current_zi.setTextColor(getResources().getColor(R.color.mblue_ziti));
			ly_history_order.setBackgroundResource(R.drawable.right);
			tv_history_zi.setTextColor(getResources().getColor(R.color.whit));
			flag = "2";
			//清空上一个页面的数据
			current_list.clear();
        	currentpage = 1;
        	currentflag = true;
        	
        	//刷新意味着同样需要清空历史list中的数据
        	history_list.clear();
        	historypage = 1;
        	historyflag = true;
			
			if(isFrist){
				// Without a prior spinner selection the adapter is not replaced, so the list keeps
				// the current-order adapter over a now empty list.
				history_adapter = new MyHistoryAdapter(OrderActivity.this, history_list);
		        lv_dingdan.setAdapter(history_adapter);
		        if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
					historyNatework();
				} else {//网络不可用
					Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
			}
			
			 
			ly_noing.setVisibility(View.GONE);
			// ly_his holds the history summary and is shown only on the history tab.
			ly_his.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			
			
			
			break;
		default:
			break;
		}
	}
	/**
	 * 列表current_list视图适配器
	 */
	public class MyCurrentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<OrderModel> current_list;

		/**
		 * Keeps the list reference it is given and does not copy it, so the activity's clear() and
		 * add() calls change what this adapter shows.
		 */
		public MyCurrentAdapter(Context context, ArrayList<OrderModel> current_list) {
			this.inflater = LayoutInflater.from(context);
			this.current_list = current_list;
		}

		/**
		 * Swaps in the given list reference; the activity passes the same list it already holds.
		 */
		public void setData(ArrayList<OrderModel> current_list) {
			this.current_list = current_list;
		}

		@Override
		public int getCount() {
			return current_list.size();
		}

		@Override
		public Object getItem(int position) {
			return current_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since the rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// holder stored as the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.myorder_list_item, null);

				holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
				holder.tv_address= (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_bianhao= (TextView)convertView.findViewById(R.id.tv_bianhao);
				holder.rl_item_all = (RelativeLayout)convertView.findViewById(R.id.rl_item_all);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The order status is shown in parentheses, for example "(x)" for status x.
			holder.tv_type.setText("("+current_list.get(position).getOpistatus()+")");
			holder.tv_address.setText(current_list.get(position).getStartAddress());
			holder.tv_time.setText(current_list.get(position).getCreateTime());
			holder.tv_bianhao.setText(current_list.get(position).getId());
			
			// The listener is set again on every bind with this call's position, so a recycled row
			// opens the order it now shows and not the one it was first made for.
			holder.rl_item_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The detail screen gets the order id, type "1" for a current order, and an
					// empty getmoney extra.
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("orderId", current_list.get(position).getId());
					intent.putExtra("type", "1");
					intent.putExtra("getmoney", "");
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}		
	/**
	 * Same reference-sharing and row recycling as the current-order adapter, over the history list
	 * and a different row layout.
	 */
	public class MyHistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<OrderModel> history_list;

		public MyHistoryAdapter(Context context, ArrayList<OrderModel> history_list) {
			this.inflater = LayoutInflater.from(context);
			this.history_list = history_list;
		}

		public void setData(ArrayList<OrderModel> history_list) {
			this.history_list = history_list;
		}

		@Override
		public int getCount() {
			return history_list.size();
		}

		@Override
		public Object getItem(int position) {
			return history_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HistoryViewHolder historyHolder = null;
			if (convertView == null) {
				historyHolder = new HistoryViewHolder();

				convertView = inflater.inflate(R.layout.histroy_order_list_item, null);

				historyHolder.tv_bianhao= (TextView)convertView.findViewById(R.id.tv_bianhao);
				historyHolder.tv_all_money = (TextView)convertView.findViewById(R.id.tv_all_money);
				
				historyHolder.tv_xinxi_money = (TextView)convertView.findViewById(R.id.tv_xinxi_money);
				historyHolder.tv_time= (TextView)convertView.findViewById(R.id.tv_time);
				historyHolder.rl_his_all = (RelativeLayout)convertView.findViewById(R.id.rl_his_all);
				convertView.setTag(historyHolder);
			} else {
				historyHolder = (HistoryViewHolder) convertView.getTag();
			}
			
			
			historyHolder.tv_bianhao.setText(history_list.get(position).getId());
			// A null price is shown as "0" so the row never shows a blank amount; the same rule
			// applies to the info amount below.
			if(history_list.get(position).getPrice() == null){
				historyHolder.tv_all_money.setText("0");
			}else{
				historyHolder.tv_all_money.setText(history_list.get(position).getPrice());
			}
			
			if(history_list.get(position).getShouldInfo() == null){
				historyHolder.tv_xinxi_money.setText("0");
			}else{
				historyHolder.tv_xinxi_money.setText(history_list.get(position).getShouldInfo());
			}
			historyHolder.tv_time.setText(history_list.get(position).getCreateTime());
			
			historyHolder.rl_his_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("orderId", history_list.get(position).getId());
					// Type "2" tells the detail screen the order comes from history.
					intent.putExtra("type", "2");
					intent.putExtra("getmoney", "");
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches the child views of one current-order row, so getView looks them up only once per
	 * inflated row.
	 */
	class ViewHolder {
		
		TextView tv_type;
	    TextView tv_address;
	    TextView tv_time;
	    TextView tv_bianhao;
	    RelativeLayout rl_item_all;
	}
	
	/**
	 * Caches the child views of one history row, in the same way.
	 */
	class HistoryViewHolder { 
	   TextView tv_bianhao;
       TextView tv_all_money;
       TextView tv_xinxi_money;
       TextView tv_time;
       RelativeLayout rl_his_all;
	}

	/**
	 * Loads the next page of the active tab after a one-second delay; if flag holds any value
	 * other than "1" or "2", nothing is posted.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//判断当前刷新的是哪个
		if(flag.equals("1")){
			//当前是当前订单
			pullToRefreshView.postDelayed(new Runnable() {

	        @Override
	                public void run() {
	                    
	                	// The footer spinner is stopped before the request is sent, so the list's
	                	// own progress dialog is the only busy indicator from here on.
	                	pullToRefreshView.onFooterRefreshComplete();
	                	
	                	// The page advances and the first-page flag drops before the request, so
	                	// an empty result is reported as "no more" and not as an empty list.
	                	currentpage++;
	                	currentflag = false;
	                	if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
	        				currentNatework();
	        			} else {//网络不可用
	        				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
	        			}
					}
	          }, 1000);
		}else if(flag.equals("2")){
			//当前是历史订单
			pullToRefreshView.postDelayed(new Runnable() {

		        @Override
		                public void run() {
		                    
		                	pullToRefreshView.onFooterRefreshComplete();
		                	
		                	historypage++;
		                	historyflag = false;
		                	if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
		        				historyNatework();
		        			} else {//网络不可用
		        				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		        			}
		                    
						}
		            }, 1000);
		}
	}

	/**
	 * Reloads the active tab from page 1 after a one-second delay and stamps the header with the
	 * refresh time.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//判断当前刷新的是哪个
		if(flag.equals("1")){
			//当前是当前订单
			pullToRefreshView.postDelayed(new Runnable() {

	        @Override
	                public void run() {
	                    
	                	// A new formatter is built on each refresh and used once, so no
	                	// SimpleDateFormat instance is shared.
	                	SimpleDateFormat format = new SimpleDateFormat(
	    						DATE_FORMAT_STR, Locale.CHINA);
	                	time = format.format(new Date());
	                	pullToRefreshView.onHeaderRefreshComplete(time);
	                	//清空上一个页面的数据
				    	current_list.clear();
				    	// Notifying after clear() empties the visible list at once, before the
				    	// reload's rows arrive.
				    	current_adapter.notifyDataSetChanged();
			        	currentpage = 1;
			        	currentflag = true;
				    	if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
	        				currentNatework();
	        			} else {//网络不可用
	        				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
	        			}
					}
	          }, 1000);
		}else if(flag.equals("2")){
			//当前是历史订单
			pullToRefreshView.postDelayed(new Runnable() {

		        @Override
		                public void run() {
		                    
		                	SimpleDateFormat format = new SimpleDateFormat(
		    						DATE_FORMAT_STR, Locale.CHINA);
		                	time = format.format(new Date());
		                	pullToRefreshView.onHeaderRefreshComplete(time);
		                	//清空上一个页面的数据
		                	//刷新意味着同样需要清空历史list中的数据
					    	history_list.clear();
					    	// Uses the current history adapter, which is replaced whenever the tab
					    	// or the time window changes.
					    	history_adapter.notifyDataSetChanged();
				        	historypage = 1;
				        	historyflag = true;
					    	if (CommonUtils.isNetWorkConnected(context)) {//网络可用，请求
	        				historyNatework();
	        			} else {//网络不可用
	        				Toast.makeText(OrderActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
	        			}
		                    
						}
		            }, 1000);
		}
	}
	
	/**
	 * Shows the history panels, clears the history list, resets its paging and reloads history for
	 * the new timeType; the spinner handler calls it only when the network is available.
	 */
	private void choiceTimeNet(){
		ly_noing.setVisibility(View.GONE);
	    ly_his.setVisibility(View.VISIBLE);
	    pullToRefreshView.setVisibility(View.VISIBLE);

    	//刷新意味着同样需要清空历史list中的数据
    	history_list.clear();
    	historypage = 1;
    	historyflag = true;
	    // The request is only posted here; its handler runs later, after the lines below have
	    // installed the adapter that it fills.
	    historyNatework();
	    
	    // The new adapter wraps the same cleared history_list that the pending response will
	    // append to.
	    history_adapter = new MyHistoryAdapter(OrderActivity.this, history_list);
	    lv_dingdan.setAdapter(history_adapter);
	}
	
	//屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is consumed and never passed on, so pressing it leaves this screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
	        return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
