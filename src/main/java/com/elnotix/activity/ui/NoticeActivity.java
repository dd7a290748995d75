/*
 * Shows a paged list of notices fetched from the server, where pulling down reloads page one and
 * pulling up appends the next page. onResume, onHeaderRefresh and onFooterRefresh each set the
 * shared page counter and flag and then call natework. natework's response handler appends the
 * returned rows to the shared list, which MyAdapter also holds, and then notifies the adapter. The
 * flag tells the handler whether an empty result means there are no notices at all, which shows
 * the placeholder image, or only that there are no more pages, which shows a toast. Tapping a row
 * opens NoticeDetailsActivity with that notice's id, reply type and message type.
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
import android.widget.ImageView;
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
import com.elnotix.model.NoticeModel;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 公告列表
 * @ClassName NoticeActivity
 *
 */
public class NoticeActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener{
	
	//返回
	private LinearLayout ll_back;
	//标题
	private TextView tv_title;
	//右边标题
	private TextView tv_right;
	//上下文
	private Context context;
	//公告集合
	private ArrayList<NoticeModel> list;
	//填充器
	private MyAdapter adapter;
	//公告接口返回的数据
	private JSONArray jsonArray;
	//下拉刷新控制器
	private PullToRefreshView pullToRefreshView;
	//listview控件
	private ListView listview;
	//时间
	private String time;
	//时间格式，如：2004年12月12日 15:45
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	//第几页
	private int page = 1;
	//每页条数
	private String simpleNum = "10";
	//如没有跟多了，就显示一张图片
	private LinearLayout ly_noing;
	//是否为首页加载（上拉加载更多后置为false）
	private boolean flag = true;
	//弹窗工具类
	private DialogTools dialogTools;
	
	@Override
	protected void onResume() {
		// onResume runs after onCreate and again each time the screen comes back into view, such
		// as returning from the details screen, so the list is emptied and paging restarts at page
		// 1 instead of appending to the old rows.
		super.onResume();
		
		list.clear();
		page = 1;
		flag = true;
		// Hide any placeholder left by an earlier empty or failed load so the list area is visible
		// again.
		ly_noing.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
		//设置适配器
		adapter = new MyAdapter(context,list);
		// natework only starts the request, and its handler uses adapter once the response
		// arrives; the new adapter wraps the same list object that the handler fills.
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_notice);
		// init looks up the views, so it must run before they are used on the next lines.
		init();
		ll_back.setVisibility(View.VISIBLE);
		tv_title.setText("公告");
		tv_right.setVisibility(View.GONE);
		
	}
	
	/**
	 * 初始化
	 * @Title init
	 */
	private void init(){
		//上下文
		context = this;
		//弹窗
		dialogTools = new DialogTools();
		//数据源初始化
		list = new ArrayList<NoticeModel>();
		//返回
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		//标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		//右边标题
		tv_right = (TextView) findViewById(R.id.tv_right);
		//listview控件
		listview = (ListView) findViewById(R.id.listview);
		
		//如没有跟多了，就显示一张图片
		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);
		
		// The header and footer listeners both go to this activity and call back into
		// onHeaderRefresh and onFooterRefresh.
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_notice);
		
		ll_back.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		listview.setOnItemClickListener(this);
		
	}
	
	/**
	 * @ClassName MyAdapter
	 *
	 */
	public class MyAdapter extends BaseAdapter{
		//填充器
		private LayoutInflater inflater;
		//list数据源
		private ArrayList<NoticeModel> list;

		/**
		 * 构造方法
		 */
		public MyAdapter(Context context,ArrayList<NoticeModel> list) {
			//初始化填充器
			inflater = LayoutInflater.from(context);
			// This keeps a reference to the caller's list rather than a copy, so the activity's
			// clear and add calls show up after notifyDataSetChanged.
			this.list = list;
		}
		
		/**
		 * 设置数据源
		 * @Title setData
		 * @param list (数据源)
		 */
		public void setData(ArrayList<NoticeModel> list){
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
			// The row id is just the position, and onItemClick indexes list by position directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, which avoids repeating
			// findViewById on every scroll.
			if(convertView==null){
				holder = new ViewHolder();
				//给这个convertView和布局关联
				convertView = inflater.inflate(R.layout.notice_list_item, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(list.get(position).getNoticeName());
			return convertView;
		}

	}
	
	/*
	 * 优化adapter，listview
	 */
	class ViewHolder{
		ImageView img_type;
		TextView tv_title;
	}
	
	/**
	 * 请求公告列表
	 * @Title natework
	 */
	private void natework(){
		// Every branch of the handler below dismisses this dialog again.
		dialogTools.showDialog(context);
		/**
		 * 传值
		 */
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		// page is 1-based, and the page size comes from simpleNum, which is 10.
		params.put("page", String.valueOf(page));
		params.put("rows", simpleNum);
		params.put("msgType", "1");
		
		new AsyncHttpClient().post(URLUtil.getNoticeList(),params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// A missing "success" key unboxes null and throws, which falls into
							// the catch below.
							if(JSONObject.parseObject(content).getBoolean("success")){
								jsonArray = JSONObject.parseObject(content).getJSONArray("rows");
								// When flag is true this is a first-page load, so an empty result
								// means there are no notices at all; after a load-more it only
								// means the last page was passed.
								if(jsonArray.size()==0){
									if(flag){
										//显示一张默认图片
										pullToRefreshView.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									}else{
										Toast.makeText(NoticeActivity.this, "没有更多公告了！", Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
								
								// Rows are appended, so page 2's items follow page 1's; for an
								// empty array the loop is skipped and the dialog is dismissed
								// again.
								for (int i = 0; i < jsonArray.size(); i++) {
									//填充到数据源中
									list.add(jsonArray.getObject(i, NoticeModel.class));
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
							}else{
								Toast.makeText(NoticeActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(NoticeActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(NoticeActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
						//显示一张默认图片
						pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request starts 1000 ms after the pull, and the footer animation is closed before
		// natework is called.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				//加载第几页
				page++;
				flag = false;
				//如果有网络
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh time is shown in the header in DATE_FORMAT_STR's pattern with the
				// CHINA locale.
				time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				//清空数据源
				list.clear();
				adapter.notifyDataSetChanged();
				//加载第一页
				page = 1;
				flag = true;
				//如果有网络
				if (CommonUtils.isNetWorkConnected(context)) {
					natework();
				} else {
					Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
				}
			}
		}, 1000);
	}

	/**
	 * 具体点击事件，处理点击后的动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// NoticeDetailsActivity.onCreate reads these three extras back with getString under the
		// same keys.
		Intent intent = new Intent(context,NoticeDetailsActivity.class);
		intent.putExtra("noticeId", list.get(position).getId());
		intent.putExtra("replyType", list.get(position).getReplyType());
		intent.putExtra("msgType", list.get(position).getMsgType());
		startActivity(intent);
	}
}
