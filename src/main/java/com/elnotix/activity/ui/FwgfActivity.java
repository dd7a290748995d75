/*
 * Lists static pages of one kind, chosen by the integer extra "StaticeStr" (1 or 2), and opens
 * AboutUsActivity with a tapped entry's key. onCreate reads the kind and sets the title. onResume
 * runs after it, empties the shared list, attaches a fresh adapter and calls natework(), which
 * posts the kind and appends the parsed FankuiModel items to that same list. An empty or failed
 * reply swaps the list for the ly_qiang_noing placeholder. A second natework overload posts an
 * order grab with stored credentials and the device coordinates, then messages MainActivity's
 * handler.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.elnotix.model.FankuiModel;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.util.ArrayList;

public class FwgfActivity extends Activity implements OnClickListener {

	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back, ly_qiang_noing;
	private JSONArray jsonArray;
	private ListView listview;
	
	private MyAdapter adapter;
	private TextView tv_title, tv_head, tv_right;
	/**
	 * Set in onCreate from the extra and read by natework() when it builds the request.
	 */
	private int itype;
	/**
	 * The same instance is handed to each new adapter, so items natework() appends here show up in
	 * the adapter without copying.
	 */
	private ArrayList<FankuiModel> list;

	@Override
	protected void onResume() {
		super.onResume();
		// Restoring the list's visibility undoes any placeholder that a previous empty or failed
		// load left showing.
		ly_qiang_noing.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		// natework() only appends, so clearing first keeps each resume from duplicating rows.
		list.clear();
		adapter = new MyAdapter(FwgfActivity.this, list);
		listview.setAdapter(adapter);
		// Offline, only a toast appears; the list stays empty and the placeholder stays hidden.
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		} else {
			Toast.makeText(FwgfActivity.this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fwgf);
		init();

		// A value other than 1 or 2 leaves the title and tv_head as the layout defines them.
		itype = getIntent().getExtras().getInt("StaticeStr");
		switch (itype) {
		case 1:

			tv_title.setText("报单流程");
			tv_head.setVisibility(View.GONE);
			break;
		case 2:

			tv_title.setText("服务规范");
			tv_head.setVisibility(View.VISIBLE);
			break;
		}
		// The right-hand text is hidden, although its click branch in onClick stays wired.
		tv_right.setVisibility(View.GONE);
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<FankuiModel>();

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_right = (TextView) findViewById(R.id.tv_right);
		listview = (ListView) findViewById(R.id.listview);

		ly_qiang_noing = (LinearLayout) findViewById(R.id.ly_qiang_noing);
		tv_right.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	/**
	 * 按itype获取静态页面列表
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The kind goes out as a string, e.g. itype 2 becomes "2".
		params.put("itype", itype + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getStaticPage(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							boolean isS = JSONObject.parseObject(content)
									.getBoolean("success");

							if (isS) {
								//解析list数据
								jsonArray = JSONObject.parseObject(content)
										.getJSONArray("list");
								// Each element becomes one FankuiModel appended in order, e.g. a
								// three-element array gives three rows.
								if (jsonArray.size() != 0) {
									for (int i = 0; i < jsonArray.size(); ++i) {
										list.add(jsonArray.getObject(i,
												FankuiModel.class));
									}
									// setData receives the list the adapter already holds;
									// notifyDataSetChanged is what makes the ListView redraw with
									// the new rows.
									adapter.setData(list);
									adapter.notifyDataSetChanged();
								} else {
									ly_qiang_noing.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}
							} else {
								// A reply with success false shows the server's msg and leaves the
								// list visible but empty.
								Toast.makeText(FwgfActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(FwgfActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(FwgfActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						// A network or server failure shows the placeholder in place of the list.
						ly_qiang_noing.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * 訂單搶單
	 * 
	 * @param onOrderId
	 *            订单id
	 */
	private void natework(String onOrderId) {
		// Grabs the given order, sending the personId, username and pwd stored by SPUtil together
		// with the current static coordinates.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId",
				SPUtil.get(context, "personId"));
		params.put("username",
				SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("onOrderId", onOrderId);

		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getRobOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							boolean isS = JSONObject.parseObject(content)
									.getBoolean("success");

							if (isS) {
								Toast.makeText(FwgfActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();

								// On success, a message with what 3 goes to MainActivity's static
								// handler, which decides what happens next.
								Message msg = new Message();
								msg.what = 3;
								MainActivity.handler.sendMessage(msg);

								dialogTools.dismissDialog();
							} else {
								Toast.makeText(FwgfActivity.this,
										JSONObject.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(FwgfActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(FwgfActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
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
		case R.id.tv_right:
			// Repeats onResume's reload: empty the list, attach a fresh adapter, then fetch if a
			// network is available.
			list.clear();
			adapter = new MyAdapter(FwgfActivity.this, list);
			listview.setAdapter(adapter);
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(FwgfActivity.this, "当前无可用网络", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_content_name;
		RelativeLayout rl_item;
	}

	/**
	 * ListView适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<FankuiModel> list;

		public MyAdapter(Context context, ArrayList<FankuiModel> list) {
			this.inflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list, not a copy, so later appends to that list
			// are what getCount and getView see.
			this.list = list;
		}

		public void setData(ArrayList<FankuiModel> list) {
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
			// Row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise its holder comes
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fankuiweb_list_item,
						null);

				holder.tv_content_name = (TextView) convertView
						.findViewById(R.id.tv_content_name);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_content_name.setText(list.get(position).getValue());
			// The listener is set again on every bind, so a recycled row opens the entry at its
			// current position.
			holder.rl_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, AboutUsActivity.class);

					// The entry's key travels under the same extra name this activity reads its
					// own kind from.
					intent.putExtra("StaticeStr", list.get(position).getKey());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
