/*
 * Shows the signed-in user's messages in a paged, pull-to-refresh list that can be filtered by a
 * category picked from a full-screen popup. natework sends four values to the message URL: the
 * user id stored under "Id" in SPUtil, the current messType, page as beginIndex and a page size of
 * 10. It appends the parsed MessageModel rows to the shared list that MyAdapter draws. The first
 * resume before any successful load, a header refresh and a category pick each clear the list and
 * set page to 0 before fetching, while a footer refresh raises page and clears flag. The popup
 * assigns the activity's btn_1..btn_8, iswho, messType and tv_right, so setColor only works once a
 * popup has been built.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.MessageModel;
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
 * 我的消息
 */
public class MyMessageActivity extends Activity implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener {

	/**
	 * Page counter sent as its decimal text in beginIndex, so after two footer loads the request
	 * carries "2"; reset to 0 on every fresh load.
	 */
	private int page = 0;//页数
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";    
    /**
     * Kept as a String because it goes straight into RequestParams as resultSize.
     */
    private String simpleNum = "10";//每页显示的条数
    /**
     * Decides what an empty reply means: true (first page of a fresh load) swaps the list for the
     * empty layout, false (set by footer refresh) only toasts that nothing more exists.
     */
    private boolean flag = true;
    private String time;//刷新时间
    private PullToRefreshView pullToRefreshView;// 下拉刷新
    private TextView tv_title;//标题
    private LinearLayout ll_back;//返回
    private TextView tv_right;//全部
    SelectPicPopupWindowXuanze menuWindowxuanze;
    private Button btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8;// 问题
    private LinearLayout ly_noing;// 没有数据
    private DialogTools dialogTools;// 加载框
    /**
     * Assigned to this activity in init; natework, the dialog and every network check read it.
     */
    private static Context context;//全局变量
    private MyAdapter adapter;
    private ListView lv_message;
    private ArrayList<MessageModel> list;
    private JSONArray jsonArray;
    /**
     * Which popup button (1 to 8) is drawn highlighted when the popup opens; any other value
     * highlights btn_1.
     */
    private int iswho = 1;// 哪个
    /**
     * Category filter sent with each request: empty for btn_1, "1" to "7" for btn_2 to btn_8.
     */
    private String messType ="";
    /**
     * Stays true until a request succeeds; after that, onResume leaves the rows, page and views
     * as they are.
     */
    private boolean isFrist = true;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_message);
		// Must run before the title texts are set, because the view fields stay null until init
		// looks them up.
		init();
		tv_title.setText("我的消息");
		tv_right.setText("全部");
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(MyMessageActivity.this, "当前无可用网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume repeats the full reset and fetch until one request has returned success.
		if (isFrist) {
			list.clear();
			page=0;
			// The new adapter wraps the same list object that natework appends to, so later
			// additions show after notifyDataSetChanged.
			adapter = new MyAdapter(MyMessageActivity.this, list);
			lv_message.setAdapter(adapter);
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(MyMessageActivity.this, "当前无可用网络",
						Toast.LENGTH_SHORT).show();
			}
			// Brings the list back in case an earlier empty first page had swapped in the empty
			// layout.
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 弹出消息分类选择框
	 * @param context
	 */
	public void uploadImagexuanze(Context context) {
		// 实例化SelectPicPopupWindow
		menuWindowxuanze = new SelectPicPopupWindowXuanze(context, itemsOnClickkemu);
		// 显示窗口
		menuWindowxuanze.showAsDropDown(((Activity) context)
				.findViewById(R.id.tv_right), 0, 0); // 设置layout在PopupWindow中显示的位置
		
		
	}
	
	/**
	 * Dismisses the category popup when invoked.
	 */
	private OnClickListener itemsOnClickkemu = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindowxuanze.dismiss();
		}
	};
	
	/**
	 * Uses findViewById, so it has to follow setContentView; it registers this activity for back
	 * and category clicks and for both pull directions.
	 */
	private void init() {
		dialogTools = new DialogTools();
		context = MyMessageActivity.this;
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_message);
		list = new ArrayList<MessageModel>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		lv_message = (ListView) findViewById(R.id.lv_message);
		ll_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	/**
	 * Shows the loading dialog, then posts the request; each branch of onSuccess and onFailure
	 * dismisses the dialog again. The reply is read as JSON with a boolean success, an array
	 * listAll on success and a text msg otherwise.
	 */
	private void natework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("messType",messType);
		// Concatenation turns the int into the text form RequestParams stores.
		params.put("beginIndex", page+"");
		params.put("resultSize", simpleNum);
		// A new client is created for each request.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getMyMessage(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						
						JSONObject json;
						try {
							json = JSONObject.parseObject(content);
							// If success is absent, fastjson returns a null Boolean and unboxing
							// it throws, which lands in the catch below.
							boolean ret = json.getBoolean("success");
		    				if (ret) {
		    					// Cleared before listAll is checked, so even an empty successful
		    					// page stops onResume from reloading.
		    					isFrist = false;
		    					jsonArray = JSONObject.parseObject(content).getJSONArray("listAll");
		    					// A missing listAll gives null here and the size call throws into
		    					// the catch.
		    					if (jsonArray.size()!=0) {
		    						
		    						for (int i = 0; i < jsonArray.size(); i++) {
		    							// fastjson maps each element onto MessageModel by field
		    							// name; rows are appended, never replaced, so a footer
		    							// page adds below the earlier ones.
		    							MessageModel model = jsonArray.getObject(i, MessageModel.class);
		    							list.add(model);
									}
		    						adapter.setData(list);
		    						adapter.notifyDataSetChanged();
		    						dialogTools.dismissDialog();
		    					}else {
		    						// Example: footer refresh moves page from 0 to 1 and sets flag
		    						// false; an empty reply then toasts instead of hiding the rows
		    						// already shown.
		    						if (flag) {
		    							pullToRefreshView.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									}else {
										Toast.makeText(MyMessageActivity.this, "没有更多消息！",Toast.LENGTH_SHORT).show();
									}
		    						
		    						dialogTools.dismissDialog();
								}
		    				}else {
		        				// Shows the server's msg text when success is false.
		        				Toast.makeText(MyMessageActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
		        				dialogTools.dismissDialog();
							}
		    				
						} catch (Exception e) {
							// Any parse or mapping error in the block above ends here with a
							// generic toast.
							e.printStackTrace();
		    				Toast.makeText(MyMessageActivity.this, "未知异常!",
								Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
						
					}

					// Called for connection or HTTP errors; the list keeps whatever rows it had.
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MyMessageActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});

	}
	/**
	 * Renders MessageModel rows; it keeps a reference to the caller's list rather than a copy, so
	 * the activity's clear and add calls change what it shows.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<MessageModel> list;
		private LayoutInflater inflater;
		

		public MyAdapter(Context context, ArrayList<MessageModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Swaps in a list reference; the caller still has to call notifyDataSetChanged.
		 */
		public void setData(ArrayList<MessageModel> list) {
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
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the six child views only for a new row; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_item_message, null);
				holder.v_line = convertView.findViewById(R.id.v_line);
				holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.textView2  = (TextView) convertView.findViewById(R.id.textView2);
				holder.textView3  = (TextView) convertView.findViewById(R.id.textView3);
				holder.textView4  = (TextView) convertView.findViewById(R.id.textView4);
				holder.textView5  = (TextView) convertView.findViewById(R.id.textView5);
				holder.textView6 = (TextView) convertView.findViewById(R.id.textView6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//消息
			if (!list.get(position).getMessContext().equals("") || list.get(position).getMessContext().equals("")) {
				holder.textView1.setText(list.get(position).getMessContext());
			}
			//消息分类
			holder.textView2.setText(list.get(position).getMessTypeStr());
			//状态
			holder.textView3.setText(list.get(position).getIstatusStr());
			//时间
			holder.textView4.setText(list.get(position).getCreateTime()+" | ");
			//订单号
			holder.textView5.setText("订单ID:"+list.get(position).getOrderId());
			// With an order id the text gains a trailing separator and stays visible; a null id
			// hides the view.
			if (null != list.get(position).getOrderId()) {
				holder.textView5.setText("订单ID:"+list.get(position).getOrderId()+" | ");
				holder.textView5.setVisibility(View.VISIBLE);
			}else {
				holder.textView5.setVisibility(View.GONE);
			}
			
			// A null reply hides both the reply text and the divider v_line; an empty string still
			// shows them.
			if (null != list.get(position).getMessReply()) {
				holder.textView6.setText(list.get(position).getMessReply());
				holder.textView6.setVisibility(View.VISIBLE);
				holder.v_line.setVisibility(View.VISIBLE);
			} else {
				holder.textView6.setVisibility(View.GONE);
				holder.v_line.setVisibility(View.GONE);
			}
			holder.textView6.setText(list.get(position).getMessReply());
			
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView skips repeated lookups.
	 */
	class ViewHolder {
		View v_line ;
		TextView textView1,textView2,textView3,textView4,textView5,textView6;
	}
	
	
	/** 设置颜色 */
	private void setColor() {
		// Resets all eight category buttons to gray text on btn_wenti; callers then highlight one
		// button with blue_title and btn_wenti_.
		btn_1.setTextColor(getResources().getColor(R.color.gray_color));
		btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_2.setTextColor(getResources().getColor(R.color.gray_color));
		btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_3.setTextColor(getResources().getColor(R.color.gray_color));
		btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_4.setTextColor(getResources().getColor(R.color.gray_color));
		btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_5.setTextColor(getResources().getColor(R.color.gray_color));
		btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_6.setTextColor(getResources().getColor(R.color.gray_color));
		btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_7.setTextColor(getResources().getColor(R.color.gray_color));
		btn_7.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
		btn_8.setTextColor(getResources().getColor(R.color.gray_color));
		btn_8.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti));
	}

	/**
	 * After a one-second delay, ends the footer animation, moves to the next page and sets flag
	 * false before fetching.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				flag = false;
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(MyMessageActivity.this, "当前无可用网络",Toast.LENGTH_SHORT).show();
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay, stamps the header with the current time, clears the rows and
		// redraws so old rows vanish before the reply, then reloads page 0.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Formatted with the Chinese locale as year, month, day, then hour and minute.
				time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
						.format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 0;// 防止数据重复显示
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(MyMessageActivity.this, "当前无可用网络",Toast.LENGTH_SHORT).show();
				}
			}
		}, 1000);
	}
	
	// 消息分类选择弹窗
	class SelectPicPopupWindowXuanze extends PopupWindow {

		/**
		 * Root view of the popwin_question layout, which holds the eight category buttons.
		 */
		private View mMenuViewXuanze;

		/**
		 * Suppresses warnings for the deprecated display size getters and setBackgroundDrawable
		 * used below.
		 */
		@SuppressWarnings("deprecation")
		public SelectPicPopupWindowXuanze(Context context, OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuViewXuanze = inflater.inflate(R.layout.popwin_question, null);
			// Width and height of the default display are used later so the popup covers the whole
			// screen.
			int h = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getHeight();
			int w = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();
			// Stores into the activity's fields, which setColor and the click handlers below read.
			btn_1 = (Button) mMenuViewXuanze.findViewById(R.id.btn_1);
			btn_2 = (Button) mMenuViewXuanze.findViewById(R.id.btn_2);
			btn_3 = (Button) mMenuViewXuanze.findViewById(R.id.btn_3);
			btn_4 = (Button) mMenuViewXuanze.findViewById(R.id.btn_4);
			btn_5 = (Button) mMenuViewXuanze.findViewById(R.id.btn_5);
			btn_6 = (Button) mMenuViewXuanze.findViewById(R.id.btn_6);
			btn_7 = (Button) mMenuViewXuanze.findViewById(R.id.btn_7);
			btn_8 = (Button) mMenuViewXuanze.findViewById(R.id.btn_8);
			
			// Restores the last choice; for example iswho 5 leaves btn_5 blue and the other seven
			// gray.
			if (iswho == 1) {
				setColor();
				btn_1.setTextColor(getResources().getColor(R.color.blue_title));
				btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			} else if(iswho==2){
				setColor();
				btn_2.setTextColor(getResources().getColor(R.color.blue_title));
				btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==3){
				setColor();
				btn_3.setTextColor(getResources().getColor(R.color.blue_title));
				btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==4){
				setColor();
				btn_4.setTextColor(getResources().getColor(R.color.blue_title));
				btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==5){
				setColor();
				btn_5.setTextColor(getResources().getColor(R.color.blue_title));
				btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==6){
				setColor();
				btn_6.setTextColor(getResources().getColor(R.color.blue_title));
				btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==7){
				setColor();
				btn_7.setTextColor(getResources().getColor(R.color.blue_title));
				btn_7.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else if(iswho==8){
				setColor();
				btn_8.setTextColor(getResources().getColor(R.color.blue_title));
				btn_8.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}else {
				setColor();
				btn_1.setTextColor(getResources().getColor(R.color.blue_title));
				btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
			}
			// Each handler resets the colors, records its index in iswho, labels tv_right,
			// highlights itself, closes the popup, sets messType and reloads; btn_4, for instance,
			// gives iswho 4 and messType "3".
			btn_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 1;
					tv_right.setText("全部");
					btn_1.setTextColor(getResources().getColor(R.color.blue_title));
					btn_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="";
					getMessageSet();
				}
			});
			btn_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 2;
					tv_right.setText("消息中心");
					btn_2.setTextColor(getResources().getColor(R.color.blue_title));
					btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="1";
					getMessageSet();
				}
			});
			btn_3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 3;
					tv_right.setText("手机问题");
					btn_3.setTextColor(getResources().getColor(R.color.blue_title));
					btn_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="2";
					getMessageSet();
				}
			});
			btn_4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 4;
					tv_right.setText("我的建议");
					btn_4.setTextColor(getResources().getColor(R.color.blue_title));
					btn_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="3";
					getMessageSet();
				}
			});
			btn_5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 5;
					tv_right.setText("我的咨询");
					btn_5.setTextColor(getResources().getColor(R.color.blue_title));
					btn_5.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="4";
					getMessageSet();
				}
			});
			btn_6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					iswho = 6;
					tv_right.setText("我的投诉");
					btn_6.setTextColor(getResources().getColor(R.color.blue_title));
					btn_6.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="5";
					getMessageSet();
				}
			});
			btn_7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					
					iswho = 7;
					tv_right.setText("我的申诉");
					btn_7.setTextColor(getResources().getColor(R.color.blue_title));
					btn_7.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="6";
					getMessageSet();
				}
			});
			btn_8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setColor();
					
					iswho = 8;
					tv_right.setText("问题订单");
					btn_8.setTextColor(getResources().getColor(R.color.blue_title));
					btn_8.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_wenti_));
					menuWindowxuanze.dismiss();
					messType="7";
					getMessageSet();
					
				}
			});
			// The content, the full-screen size, focus and the animation style are applied after
			// the buttons are wired.
			setContentView(mMenuViewXuanze);
			setWidth(w);
			setHeight(h);
			setFocusable(true);
			setAnimationStyle(R.style.mystyle);
			// Fully transparent background for the popup window.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			setBackgroundDrawable(dw);
			// Returning true consumes touches that reach the root view, while the buttons still
			// take their own clicks.
			mMenuViewXuanze.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {return true;}
			});
		}
	
		/**
		 * Same reset as the first resume plus flag set to true, so an empty first page of the new
		 * category shows the empty layout.
		 */
		private void getMessageSet() {
			list.clear();
			page=0;
			flag = true;
			adapter = new MyAdapter(MyMessageActivity.this, list);
			lv_message.setAdapter(adapter);
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(MyMessageActivity.this, "当前无可用网络",Toast.LENGTH_SHORT).show();
			}
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			
		}
		
	}

	/**
	 * Back closes the activity; tv_right opens the category popup anchored under tv_right.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			uploadImagexuanze(context);
			break;
		}
	}

}
