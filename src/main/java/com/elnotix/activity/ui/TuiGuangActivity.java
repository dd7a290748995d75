/*
 * Shows two server-backed, paged lists on one screen: the merchants the user has signed up and the
 * income earned from them, switched with two tab blocks. The string flag ("1" or "2") records the
 * active tab, so the pull-to-refresh callbacks know which list to reload or extend. Each list has
 * its own page counter and first-page flag. A header pull resets the counter to 1 and clears the
 * list; a footer pull increments the counter and appends. Both requests post userId, page and
 * rows, and parse the JSON reply with fastjson into TuiGuangModel rows. Those rows are appended to
 * the same ArrayList the matching adapter reads.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.elnotix.model.TuiGuangModel;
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
 * 我的推广
 */
public class TuiGuangActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener,OnFooterRefreshListener{
	private LinearLayout ll_back;//返回
	private TextView tv_title,tv_sjnum,tv_income;//标题
	private TextView tv_mypartner,tv_myincome;
	private TextView tv_right;//右侧文字
	/**
	 * ly_noing is the no-data panel that replaces the refresh list when a first page is empty or a
	 * request fails; ly_sj_num and ly_zj_income are the two summary rows, only one visible per
	 * tab.
	 */
	private LinearLayout ly_mypartner,ly_myincome,ly_noing,ly_sj_num,ly_zj_income;;//色块，点击后发生变化

    private ListView listview;
    /**
     * Shared by both response handlers and overwritten by every reply, so it only ever holds the
     * rows of the latest response.
     */
    private JSONArray jsonArray;
    private MyPartnerAdapter partner_adapter;//商家适配器
    /**
     * The adapter is built over this same list object, so rows added here appear after
     * notifyDataSetChanged without copying.
     */
    private ArrayList<TuiGuangModel> partner_list;//实体类list
    
    /**
     * Stays null until the income tab is first clicked; every path to incomeNatework passes
     * through that click, which assigns it.
     */
    private MyIncomeAdapter income_adapter;//收入适配器
    private ArrayList<TuiGuangModel> income_list;//收入list
    
    private Context context;//上下文
    private DialogTools dialogTools;//提示框
    /**
     * "1" means the merchant tab is active and "2" the income tab; onHeaderRefresh and
     * onFooterRefresh do nothing for any other value.
     */
    private String flag ="1";//用来判断当前是在显示商家还是收入
    
    private PullToRefreshView pullToRefreshView;//上拉刷新
    private String time;//刷新时间
    private int partnerpage =1;//推广商家页数
    private int incomepage =1;//推广收入页数
    private String simpleNum = "10";//每页数量
    /**
     * While true, an empty reply means the first page has no rows and the no-data panel is shown;
     * a footer pull sets it false, so an empty reply then only toasts that there is nothing more.
     */
    private boolean partnerflag=true,incomeflag=true;//是否尚未上拉加载过商家  收入

	/**
	 * Label for the header refresh time, e.g. a refresh at 14:05 on 3 March renders as "…年03月03日
	 * 14:05" with the current year.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置不创建默认标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tui_guang);
		// Must run first, because every view field and both lists used below are assigned inside
		// init.
		init();
		ll_back.setVisibility(View.VISIBLE);//返回按钮可见
		tv_title.setText("我的推广");
		tv_right.setVisibility(View.GONE);
		
        // Opens on the merchant tab: highlighted left block, dimmed right block and the merchant
        // count row.
        flag="1";
		ly_mypartner.setBackgroundResource(R.drawable.left);
		tv_mypartner.setTextColor(getResources().getColor(R.color.whit));
       
		ly_myincome.setBackgroundResource(R.drawable.right_p);
		tv_myincome.setTextColor(getResources().getColor(R.color.mblue_ziti));
		
		ly_noing.setVisibility(View.GONE);//隐藏无数据提示
		pullToRefreshView.setVisibility(View.VISIBLE);//显示刷新列表
		
		ly_sj_num.setVisibility(View.VISIBLE);//显示商家人数
		ly_zj_income.setVisibility(View.GONE);//不显示总金额
		
		// Start from an empty first page for both lists so that paging begins at page 1.
		partner_list.clear();
        partnerpage=1;
        partnerflag=true;
        income_list.clear();
        incomepage=1;
        incomeflag=true;
        
        if(CommonUtils.isNetWorkConnected(context)){
        	partnerNatework();
        }else{
        	// With no network the list stays empty and no request is made.
        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
        }
        // The adapter is attached after the request starts; partnerNatework's success handler
        // calls partner_adapter.setData, so the adapter must exist before that handler runs.
        partner_adapter = new MyPartnerAdapter(TuiGuangActivity.this,partner_list);
		listview.setAdapter(partner_adapter);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// context is used by every network check and dialog call, so it is set before anything
		// else.
		context =this;
		dialogTools = new DialogTools();
		partner_list = new ArrayList<TuiGuangModel>();
		income_list = new ArrayList<TuiGuangModel>();
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_tuiguang);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);

		ly_mypartner = (LinearLayout) findViewById(R.id.ly_mypartner);
		ly_myincome = (LinearLayout) findViewById(R.id.ly_myincome);
		
		tv_mypartner = (TextView) findViewById(R.id.tv_mypartner);
		tv_myincome = (TextView) findViewById(R.id.tv_myincome);
		
		tv_sjnum = (TextView) findViewById(R.id.tv_sjnum);
		tv_income = (TextView) findViewById(R.id.tv_income);
		
		ly_sj_num = (LinearLayout) findViewById(R.id.ly_sj_num);
		ly_zj_income = (LinearLayout) findViewById(R.id.ly_zj_income);
		
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		
		listview = (ListView) findViewById(R.id.listview);
		
		ll_back.setOnClickListener(this);
		ly_mypartner.setOnClickListener(this);
		ly_myincome.setOnClickListener(this);
		
		// Registering the activity for both pull directions is what routes gestures into
		// onHeaderRefresh and onFooterRefresh.
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	
	/**
	 * 推广商家网络请求
	 */
	private void partnerNatework(){
		// The progress dialog opened here is closed on every exit of the handlers below: success,
		// server-reported failure, parse exception and network failure.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
        params.put("userId", SPUtil.get(context, "Id"));
        // page is the current partnerpage value; with rows fixed at "10", page 3 asks for the
        // server's 21st to 30th merchants.
        params.put("page", partnerpage+"");
        params.put("rows", simpleNum);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URLUtil.getPartner(), params,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                        	
                            // The reply string is parsed again for each field it reads. If
                            // "success" is absent, getBoolean yields null and comparing it with
                            // true unboxes it, throwing a NullPointerException that the catch
                            // below turns into the "data incorrect" toast.
                            if (JSONObject.parseObject(response).getBoolean("success") == true) {
                               
                                // "total" fills the merchant-count summary row on every successful
                                // page, not only the first.
                                tv_sjnum.setText( JSONObject.parseObject(response).getString("total"));
                                
                                jsonArray =  JSONObject.parseObject(response).getJSONArray("rows");
                                // An empty page on the first load swaps the list for the no-data
                                // panel; on a later page it only toasts.
                                if (jsonArray.size() == 0) {
									if (partnerflag) {
										pullToRefreshView.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(TuiGuangActivity.this,"没有更多订单！", Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
                                // Appends rather than replaces, so successive footer pulls
                                // accumulate rows; clearing happens only in header refresh, tab
                                // clicks and onCreate.
                                for(int i=0;i<jsonArray.size();i++){
                                	partner_list.add(jsonArray.getObject(i, TuiGuangModel.class));
                                }
                                partner_adapter.setData(partner_list);
                                partner_adapter.notifyDataSetChanged();
                                dialogTools.dismissDialog();
                            }else{
                                Toast.makeText(TuiGuangActivity.this, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                                dialogTools.dismissDialog();
                            }
                        } catch (Exception e) {
                        	
                            e.printStackTrace();
                            Toast.makeText(TuiGuangActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
                            dialogTools.dismissDialog();
                        }

                    }

                    // Any network or server failure hides the list and shows the no-data panel,
                    // even when earlier pages are already loaded.
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(TuiGuangActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                        pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
                        dialogTools.dismissDialog();
                    }
                });
	}
	
	/**
	 * 推广收入网络请求
	 */
	private void incomeNatework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
        params.put("userId", SPUtil.get(context, "Id"));
        // Same request shape as the merchant call, but paged by incomepage and sent to the income
        // endpoint.
        params.put("page", incomepage+"");
        params.put("rows", simpleNum);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URLUtil.getTuiInCome(), params,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            if (JSONObject.parseObject(response).getBoolean("success") == true) {
                            	// "RTotalMoney" fills the total-income summary row shown only on
                            	// the income tab.
                            	tv_income.setText(JSONObject.parseObject(response).getString("RTotalMoney"));
                                	
                            	jsonArray =  JSONObject.parseObject(response).getJSONArray("rows");
                                if (jsonArray.size() == 0) {
									if (incomeflag) {
										pullToRefreshView.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(TuiGuangActivity.this,"没有更多订单！", Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
                                for(int i=0;i<jsonArray.size();i++){
                                	income_list.add(jsonArray.getObject(i, TuiGuangModel.class));
                                }
                                // Relies on income_adapter having been created by the income tab
                                // click before this handler runs.
                                income_adapter.setData(income_list);
                                income_adapter.notifyDataSetChanged();
                                
                                dialogTools.dismissDialog();
                            }else{
                                Toast.makeText(TuiGuangActivity.this, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
                                dialogTools.dismissDialog();
                            }
                        } catch (Exception e) {
                        	
                            e.printStackTrace();
                            Toast.makeText(TuiGuangActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
                            dialogTools.dismissDialog();
                        }

                    }
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(TuiGuangActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                        pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();
                    }
                });
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(flag.equals("1")){							//我的商家上拉刷新
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The footer spinner is closed before the request, so the progress dialog, not
					// the footer, shows the load.
					pullToRefreshView.onFooterRefreshComplete();
					// The counter advances before the network check, so with no network the page
					// number still moves on, e.g. from 2 to 3, and the next pull asks for page 4.
					partnerpage=partnerpage+1;
					// Marks that this load is not the first page, so an empty reply means the end
					// of the data.
					partnerflag=false;
					if(CommonUtils.isNetWorkConnected(context)){
			        	partnerNatework();
			        }else{
			        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			        }
					
				}
			}, 1000);
			
		}else if(flag.equals("2")){						//我的收入上拉刷新
			
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					incomepage=incomepage+1;
					incomeflag=false;
					if(CommonUtils.isNetWorkConnected(context)){
						incomeNatework();
			        }else{
			        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			        }
				}
			}, 1000);
			
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(flag.equals("1")){							//我的商家下拉刷新
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					time =new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date());
                    pullToRefreshView.onHeaderRefreshComplete(time);
                    partner_list.clear();
                    // Notifying right after clearing empties the visible list at once instead of
                    // leaving stale rows until the reply arrives.
                    partner_adapter.notifyDataSetChanged();
                    partnerpage=1;
                    // Restores first-page handling so an empty reply shows the no-data panel
                    // again.
                    partnerflag=true;
                    if(CommonUtils.isNetWorkConnected(context)){
			        	partnerNatework();
			        }else{
			        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			        }
				}
			}, 1000);
			
		}else if(flag.equals("2")){						//我的收入下拉刷新
			
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					time =new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date());
                    pullToRefreshView.onHeaderRefreshComplete(time);
                    income_list.clear();
                    income_adapter.notifyDataSetChanged();
                    incomepage=1;
                    incomeflag=true;
                    if(CommonUtils.isNetWorkConnected(context)){
                    	incomeNatework();
			        }else{
			        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
			        }
				}
			}, 1000);
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_mypartner:												//我的商家
			// flag is set first so that refresh gestures during the load act on the merchant list.
			flag="1";
			ly_mypartner.setBackgroundResource(R.drawable.left);
			tv_mypartner.setTextColor(getResources().getColor(R.color.whit));
            
			ly_myincome.setBackgroundResource(R.drawable.right_p);
			tv_myincome.setTextColor(getResources().getColor(R.color.mblue_ziti));
			
			partner_list.clear();
			partnerpage=1;
			partnerflag=true;
			income_list.clear();
			incomepage=1;
			incomeflag=true;
            
			if(CommonUtils.isNetWorkConnected(context)){
	        	partnerNatework();
	        }else{
	        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
	        }
			
       		// A new adapter over the same partner_list replaces whichever adapter the list view
       		// held, including the income adapter.
       		partner_adapter = new MyPartnerAdapter(TuiGuangActivity.this,partner_list);
            listview.setAdapter(partner_adapter);
            
            // The view is reset to show the list, undoing any no-data panel left by the other tab
            // or by an earlier failure.
            ly_noing.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
            ly_sj_num.setVisibility(View.VISIBLE);
    		ly_zj_income.setVisibility(View.GONE);
			break;
		case R.id.ly_myincome:												//我的收入
			ly_mypartner.setBackgroundResource(R.drawable.left_p);
			tv_mypartner.setTextColor(getResources().getColor(R.color.mblue_ziti));
			
			ly_myincome.setBackgroundResource(R.drawable.right);
			tv_myincome.setTextColor(getResources().getColor(R.color.whit));
			flag="2";
			
			partner_list.clear();
			partnerpage=1;
			partnerflag=true;
			income_list.clear();
			incomepage=1;
			incomeflag=true;
			
       		// Created and attached before incomeNatework so that income_adapter is non-null by the
       		// time the success handler calls setData on it.
       		income_adapter = new MyIncomeAdapter(TuiGuangActivity.this, income_list);
            listview.setAdapter(income_adapter);
            
            if(CommonUtils.isNetWorkConnected(context)){
            	incomeNatework();
	        }else{
	        	Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
	        }
            
            ly_noing.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
            // The income tab shows the total-amount row instead of the merchant-count row.
            ly_sj_num.setVisibility(View.GONE);
    		ly_zj_income.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	} 
	
	//我 的商家适配器
	@SuppressLint("InflateParams") public class MyPartnerAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<TuiGuangModel> partner_list;
		public MyPartnerAdapter(Context mContext,ArrayList<TuiGuangModel> partner_list){
			inflater=LayoutInflater.from(mContext);
			this.partner_list = partner_list;;
		}
		/**
		 * Replaces the list reference; the activity passes the same list it built the adapter
		 * with, so in practice the reference does not change.
		 */
		public void setData(ArrayList<TuiGuangModel> partner_list) {
			this.partner_list = partner_list;
		}
		@Override
		public int getCount() {
			return partner_list.size();
		}

		@Override
		public Object getItem(int position) {
			return partner_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift whenever the list is cleared and reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PartnerViewHolder holder;
			// New row views are inflated only when the list view has none to recycle; the holder
			// cached in the tag saves repeated findViewById lookups on reuse.
			if (convertView == null) {
				holder = new PartnerViewHolder();
				convertView = inflater.inflate(R.layout.partner_list_item,null);
				holder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone =(TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (PartnerViewHolder) convertView.getTag();
			}
			// Each visible row shows the merchant's name, contact phone, contact address and
			// creation time from the model.
			holder.tv_name.setText(partner_list.get(position).getName());
			holder.tv_phone.setText(partner_list.get(position).getContacts_tel());
			holder.tv_address.setText(partner_list.get(position).getContacts_address());
			holder.tv_time.setText(partner_list.get(position).getCreate_time());
			return convertView;
		}
		
	}
	//商家
	class PartnerViewHolder {
		TextView tv_name,tv_phone,tv_address,tv_time;
	}
		
	//收入适配器
	@SuppressLint("InflateParams") public class MyIncomeAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<TuiGuangModel> income_list;
		public MyIncomeAdapter(Context mContext,ArrayList<TuiGuangModel> income_list){
			inflater=LayoutInflater.from(mContext);
			this.income_list = income_list;
		}
		public void setData(ArrayList<TuiGuangModel> income_list) {
			this.income_list = income_list;
		}
		@Override
		public int getCount() {
			return income_list.size();
		}

		@Override
		public Object getItem(int position) {
			return income_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InComeViewHolder holder;
			if (convertView == null) {
				holder = new InComeViewHolder();
				convertView = inflater.inflate(R.layout.income_list_item,null);
				holder.tv_orderId =(TextView) convertView.findViewById(R.id.tv_orderId);
				holder.tv_userName =(TextView) convertView.findViewById(R.id.tv_userName);
				holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (InComeViewHolder) convertView.getTag();
			}
			// Each income row shows order id, user name, recharge amount and recharge time.
			holder.tv_orderId.setText(income_list.get(position).getOrderId());
			holder.tv_userName.setText(income_list.get(position).getUser_name());
			holder.tv_money.setText(income_list.get(position).getRechargeAmount());
			holder.tv_time.setText(income_list.get(position).getRechargeTime());
			return convertView;
		}
		
	}
	//收入
	class InComeViewHolder {
		TextView tv_orderId,tv_userName,tv_money,tv_time;
			
	}
		
}
