/*
 * Shows the stored person's service statistics and the comments left on them. onCreate binds the
 * views, attaches an empty adapter to the list view, and, if a network is available, posts the
 * stored personId to the service endpoint. The reply fills the cancel-rate, refusal, complaint and
 * per-star labels. It also parses listComment into PingLunModel items appended to the list the
 * adapter reads, then shows either the list or the empty-state layout. A progress dialog is opened
 * before the request and dismissed on each callback path.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.PingLunModel;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

import java.util.ArrayList;

/**
 * 我的服务
 */
public class MyFuWuActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the activity itself, so the dialog, preference reads and toasts inside the HTTP
	 * callbacks all use this screen.
	 */
	private Context context;
	private LinearLayout ll_back;
	private LinearLayout ly_qiang_noing;
	private ListView lv_list_pingjia;
	private TextView tv_title;
	private TextView tv_right;
	private DialogTools dialogTools;
	/**
	 * This same instance is handed to MyAdapter, so items added in onSuccess are what the adapter
	 * renders.
	 */
	private ArrayList<PingLunModel> list;

	private TextView tv_cancel_rate;//订单取消率
	private TextView tv_refusec_ount;//拒绝派单数
	private TextView tv_complaint_count;//投诉次数
	private TextView tv_five;//5星
	private TextView tv_four;//4星
	private TextView tv_three;//3星
	private TextView tv_two;//2星
	private TextView tv_one;//1星

	private MyAdapter adapter;
	/**
	 * Holds listComment from the latest reply; it is null when the key is absent.
	 */
	private JSONArray jsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_my_fuwu);
		init();
		tv_title.setText("我的服务");
		tv_right.setVisibility(View.GONE);
		// The list starts visible and the empty-state layout hidden; the reply decides which one
		// stays.
		ly_qiang_noing.setVisibility(View.GONE);
		lv_list_pingjia.setVisibility(View.VISIBLE);
		list.clear();
		adapter = new MyAdapter(MyFuWuActivity.this,list);
		lv_list_pingjia.setAdapter(adapter);
		// Offline, no request is sent and no dialog is opened, so the list stays empty and the
		// empty-state layout stays hidden.
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(MyFuWuActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}

	}
	private void init(){
		dialogTools = new DialogTools();
		context = this;
		list = new ArrayList<PingLunModel>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ly_qiang_noing = (LinearLayout) findViewById(R.id.ly_qiang_noing);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_cancel_rate = (TextView) findViewById(R.id.tv_cancel_rate);
		tv_refusec_ount = (TextView) findViewById(R.id.tv_refusec_ount);
		tv_complaint_count = (TextView) findViewById(R.id.tv_complaint_count);
		tv_five = (TextView) findViewById(R.id.tv_five);
		tv_four = (TextView) findViewById(R.id.tv_four);
		tv_three = (TextView) findViewById(R.id.tv_three);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_one = (TextView) findViewById(R.id.tv_one);
		lv_list_pingjia = (ListView) findViewById(R.id.lv_list_pingjia);

		ll_back.setOnClickListener(this);
	}
	private void natework(){
		// Every branch of both callbacks below dismisses this dialog, including the exception
		// path.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		AsyncHttpClient client = new AsyncHttpClient();
		// loopj delivers these callbacks on the thread that created the handler, here the UI
		// thread, so views are updated directly.
		client.post(URLUtil.getMyFuWu(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A missing success key gives a null Boolean, and unboxing it throws; the
					// catch below then shows the data-error toast.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						tv_cancel_rate.setText(CommonUtils.getSafeStr("cancelRate",JSONObject.parseObject(content)));
						tv_refusec_ount.setText(CommonUtils.getSafeStr("refuseCount",JSONObject.parseObject(content)));
						tv_complaint_count.setText(CommonUtils.getSafeStr("complaintCount",JSONObject.parseObject(content)));
						// Each star label wraps its count in full-width brackets, e.g.
						// fiveScoreNum 12 gives 5星（12）.
						tv_five.setText("5星（"+CommonUtils.getSafeStr("fiveScoreNum",JSONObject.parseObject(content))+"）");
						tv_four.setText("4星（"+CommonUtils.getSafeStr("fourScoreNum",JSONObject.parseObject(content))+"）");
						tv_three.setText("3星（"+CommonUtils.getSafeStr("threeScoreNum",JSONObject.parseObject(content))+"）");
						tv_two.setText("2星（"+CommonUtils.getSafeStr("twoScoreNum",JSONObject.parseObject(content))+"）");
						tv_one.setText("1星（"+CommonUtils.getSafeStr("oneScoreNum",JSONObject.parseObject(content))+"）");
						jsonArray = JSONObject.parseObject(content).getJSONArray("listComment");
						if(jsonArray!=null){
							if(jsonArray.size()!=0){
								// fastjson maps each array element onto PingLunModel by field name
								// and appends it to the shared list.
								for(int i=0;i<jsonArray.size();i++){
									list.add(jsonArray.getObject(i, PingLunModel.class));
								}
								// setData receives the same list reference, and
								// notifyDataSetChanged makes the ListView re-query getCount and
								// redraw rows.
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								ly_qiang_noing.setVisibility(View.GONE);
								lv_list_pingjia.setVisibility(View.VISIBLE);
							}else{
								ly_qiang_noing.setVisibility(View.VISIBLE);
								lv_list_pingjia.setVisibility(View.GONE);
							}
						}else{
							ly_qiang_noing.setVisibility(View.VISIBLE);
							lv_list_pingjia.setVisibility(View.GONE);
						}
						dialogTools.dismissDialog();
					} else {
						// On a false success flag the server's msg is shown, and the labels and
						// list keep their initial state.
						Toast.makeText(context, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据返回不正确!", Toast.LENGTH_SHORT).show();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Caches a row's three child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView tv_time,tv_content;
		RatingBar ratingBarping;
	}
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<PingLunModel> list;

		public MyAdapter(Context context,ArrayList<PingLunModel> list){
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}
		public void setData(ArrayList<PingLunModel> list){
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when the ListView has no recycled view to offer; otherwise
			// the holder is read back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pinglun_list_item, null);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				holder.ratingBarping = (RatingBar)convertView.findViewById(R.id.ratingBarping);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// If any getter throws, the error is printed and the row is still returned with
			// whatever fields were set before the failure.
			try {
				holder.tv_time.setText(list.get(position).getCreate_time());
				holder.tv_content.setText(list.get(position).getComment_text());
				holder.ratingBarping.setRating(list.get(position).getScore_numNum());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
