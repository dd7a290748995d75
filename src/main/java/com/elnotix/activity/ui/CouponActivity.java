/*
 * Shows a list of coupon entries fetched from the server and opens the detail screen for the
 * tapped one. onResume clears the shared list and sets a new adapter on it, then natework() posts
 * the request and appends each parsed CouponModel to that same list before refreshing the adapter.
 * A progress dialog is shown before each request and dismissed on every response path, including
 * parse errors. A second natework(String) overload posts an order id with the stored credentials
 * and current coordinates, and notifies MainActivity's handler when the server reports success.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.CouponModel;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.util.ArrayList;

public class CouponActivity extends Activity implements View.OnClickListener{

	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_right;
	private ListView listView;
	/**
	 * Rebuilt on every resume; it holds the same ArrayList as the list field, so items added to
	 * list appear in the adapter.
	 */
	private MyAdapter adapter;
	private ArrayList<CouponModel> list;
	private DialogTools dialogTools;
	private Context context;
	private JSONArray jsonArray;
	@Override
	protected void onResume() {
		super.onResume();
		// Makes the list visible again, because an empty or failed earlier load hides it with
		// GONE.
		listView.setVisibility(View.VISIBLE);
		// Clearing first keeps items from stacking up, since each resume appends a fresh copy of
		// the server list.
		list.clear();
		adapter = new MyAdapter(this, list);
		listView.setAdapter(adapter);
		if(CommonUtils.isNetWorkConnected(context)){
			natework();
		}else{
			Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);
		init();
		tv_title.setText("优惠券使用");
		tv_right.setVisibility(View.GONE);
	}
	private void init(){
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<CouponModel>();
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		listView = (ListView) findViewById(R.id.listview);
		tv_back.setOnClickListener(this);
	}
	/**
	 * Loads the coupon entries with itype "3" and fills the list from the response's "list" array,
	 * or hides the list when that array is empty.
	 */
	private void natework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", "3");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.driver-portal.example/sfdjweb/staticPage/staticPageList.action", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					// The response string is parsed again for each field read; a missing "success"
					// key or a non-JSON body throws and ends in the catch below.
					if (JSONObject.parseObject(response).getBoolean("success")) {
						jsonArray=JSONObject.parseObject(response).getJSONArray("list");
						if(jsonArray.size()==0){
							listView.setVisibility(View.GONE);
						}else{
							for (int i = 0; i < jsonArray.size(); i++) {
								list.add(jsonArray.getObject(i,CouponModel.class));
							}
							adapter.setData(list);
							// Invalidating makes the ListView rebuild its rows from the adapter's
							// current data.
							adapter.notifyDataSetInvalidated();
						}
					} else {
						Toast.makeText(CouponActivity.this, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// Dismissed here for both the success and the server-error branches; the catch
					// dismisses it on its own path.
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CouponActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CouponActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT)
						.show();
				// Hidden on failure so the screen does not show a stale or empty list.
				listView.setVisibility(View.GONE);
				dialogTools.dismissDialog();
			}
		});
	}
/**
 * Posts a request carrying the stored personId, username and pwd, the given order id and the
 * coordinates held in StaticValues. A success response shows the server's msg and sends a message
 * with what=3 to MainActivity.handler.
 */
private void natework(String onOrderId){
		
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("onOrderId", onOrderId);
		// Concatenating with an empty string turns the stored coordinate values into the text form
		// RequestParams takes.
		params.put("longitude", StaticValues.MyLongitude+"");
		params.put("latitude", StaticValues.MyLatitude+"");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getRobOrder(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					if (JSONObject.parseObject(response).getBoolean("success")) {
						Toast.makeText(CouponActivity.this, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
						Message msg = new Message();
						msg.what=3;
						MainActivity.handler.sendMessage(msg);
						dialogTools.dismissDialog();
					} else {
						Toast.makeText(CouponActivity.this, JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CouponActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CouponActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_right:
			// Clears the data and sets a new adapter before reloading, the same steps onResume
			// takes.
			list.clear();
			adapter=new MyAdapter(this, list);
			listView.setAdapter(adapter);
			if(CommonUtils.isNetWorkConnected(context)){
				natework();
			}else{
				Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * Adapter that shows one text row per CouponModel, using the entry's value for the label and
	 * its key for the detail screen.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<CouponModel> list;

		private MyAdapter(Context context, ArrayList<CouponModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;

		}

		/**
		 * Replaces the reference only; callers must call a notify method afterwards for the
		 * ListView to redraw.
		 */
		private void setData(ArrayList<CouponModel> list) {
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
		 * the holder stored in the view's tag.
		 */
		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder holder;
			if (converView == null) {
				holder = new ViewHolder();
				converView = inflater.inflate(R.layout.coupon_list_item, null);
				holder.tv_content_name = (TextView) converView
						.findViewById(R.id.tv_content_name);
				holder.rl_item=(RelativeLayout)converView.findViewById(R.id.rl_item);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			holder.tv_content_name.setText(this.list.get(position).getValue());
			// A new listener is attached on each bind, so a recycled row always opens the entry at
			// its current position.
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent5 = new Intent(context, AboutUsActivity.class);
					// Passes the entry's key under "StaticeStr" to AboutUsActivity.
					intent5.putExtra("StaticeStr", list.get(position).getKey());
					startActivity(intent5);
				}
			});
			return converView;
		}

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_content_name;
		RelativeLayout rl_item;
	}
	
}
