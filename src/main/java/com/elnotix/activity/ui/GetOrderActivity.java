/*
 * Shows the list of orders that can be grabbed and lets the user claim one through a confirm
 * dialog. The list is fetched from the server on every resume and on each tap of the right-hand
 * title text. Most state lives in static fields, so the static handler `handlerhome` and the
 * static fetch method can reach the current screen's views, list and context; `init` must run in
 * `onCreate` before any of them is used. A fetch appends parsed rows to the shared list, which the
 * adapter reads by reference, while an empty result swaps the list for a placeholder layout. A
 * successful claim clears `StaticValues.savelist` and sends message 3 to `MainActivity.handler`.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.model.QiangDanModel;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.util.ArrayList;

/**
 * 抢单列表
 */
public class GetOrderActivity extends Activity implements OnClickListener,
		SpeechSynthesizerListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_right;
	private static ListView listview;
	private static MyAdapter adapter;
	private static ArrayList<QiangDanModel> list;
	private static JSONArray jsonArray;
	private static DialogTools dialogTools;
	private static Context context;
	private static MediaPlayer mPlayer = null;
	private static LinearLayout ly_qiang_noing;
	static AudioManager mAudioManager;
	private static SpeechSynthesizer speechSynthesizer;
	/**
	 * Only message 4 is handled: it raises the music stream volume, plays the alert sound and
	 * hides the empty-list placeholder; other codes are ignored.
	 */
	public static Handler handlerhome = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Each ADJUST_RAISE call moves the volume up one step, so the loop runs `15 -
				// current` times. For example, with max 15 and current 9, d = 6 and six raises
				// bring it to 15. When max is 10 or less, or the volume is already 15 or more, it
				// is left alone.
				if (max > 10 && current < 15) {
					int d = 15 - current;
					for (int i = 0; i < d; i++) {
						mAudioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI
										| AudioManager.FLAG_PLAY_SOUND);
					}
				}
				playMusic(R.raw.qingdan);
				ly_qiang_noing.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch appends rows rather than replacing them, so the list is cleared and a fresh
		// adapter installed first; without this, rows from the last fetch would appear twice.
		ly_qiang_noing.setVisibility(View.GONE);
		list.clear();
		listview.setVisibility(View.VISIBLE);
		adapter = new MyAdapter(GetOrderActivity.this, list);
		listview.setAdapter(adapter);
		if (CommonUtils.isNetWorkConnected(context)) {
			natework();
		} else {
			Toast.makeText(GetOrderActivity.this,
					"当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops and releases any earlier player before creating the next one, so only one alert plays
	 * at a time and the old player's resources are freed. It uses the static context, so `init`
	 * must already have run.
	 */
	public static void playMusic(int id) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(context, id);
		mPlayer.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 一定要放在前面
		setContentView(R.layout.activity_get_order);
		init();
		ll_back.setVisibility(View.GONE);
		tv_title.setText("抢单");
		tv_right.setText("刷新");
	}

	private void init() {
		// Storing this activity in the static context is what lets the static handler and fetch
		// method show toasts and dialogs on the current screen.
		context = this;
		dialogTools = new DialogTools();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Both synthesizer output and the hardware volume keys are routed to the music stream, the
		// same stream that `handlerhome` raises.
		speechSynthesizer = new SpeechSynthesizer(context, "holder",
				GetOrderActivity.this);
		speechSynthesizer.setApiKey(getResources().getString(R.string.apiKey),
				getResources().getString(R.string.secretKey));
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		list = new ArrayList<QiangDanModel>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		listview = (ListView) findViewById(R.id.listview);
		ly_qiang_noing = (LinearLayout) findViewById(R.id.ly_qiang_noing);
		// Disabling the list view leaves rows unclickable, so claiming goes only through each
		// row's image listener set in `getView`.
		listview.setEnabled(false);

		tv_right.setOnClickListener(this);
	}

	/**
	 * Posts the stored credentials, personId and current coordinates to the grab-order URL. When
	 * `success` is true and `listAll` is non-empty, each element becomes a `QiangDanModel`
	 * appended to the shared list. An empty `listAll` shows the placeholder, `success` false
	 * toasts the server's `msg`, and a parse failure toasts a generic error. The loading dialog
	 * shown first is dismissed on every path.
	 */
	private static void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("username",
				SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		// Coordinates are concatenated with an empty string so they are sent as text parameters.
		params.put("oplongitude", StaticValues.MyLongitude + "");
		params.put("oplatitude", StaticValues.MyLatitude + "");
		params.put("personId",
				SPUtil.get(context, "personId"));
		new AsyncHttpClient().post(URLUtil.getQiangOrder(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							if (JSONObject.parseObject(response).getBoolean("success")) {
								jsonArray = JSONObject.parseObject(response).getJSONArray(
										"listAll");
								if (jsonArray.size() != 0) {
									for (int i = 0; i < jsonArray.size(); i++) {
										list.add(jsonArray.getObject(i,
												QiangDanModel.class));
									}
									// `setData` hands over the same list the adapter already
									// holds; the notify call is what makes the new rows appear.
									adapter.setData(list);
									adapter.notifyDataSetChanged();
								} else {
									ly_qiang_noing.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}

							} else {
								Toast.makeText(
										context,
										JSONObject.parseObject(response).getString(
												"msg"), Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context,
									"数据返回不正确!", Toast.LENGTH_SHORT)
									.show();
							dialogTools.dismissDialog();
						}
					};

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context,
								"服务器或网络异常!", Toast.LENGTH_SHORT).show();
						// On a network or server failure the placeholder replaces the list, just
						// as for an empty result.
						ly_qiang_noing.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * Claims one order by id, sending `longitude`/`latitude` rather than the `op`-prefixed names
	 * used by the list request. On success it clears `StaticValues.savelist`, toasts the server
	 * message and sends message 3 to `MainActivity.handler`. Otherwise, and on parse errors, it
	 * only toasts; the dialog is dismissed in every branch.
	 */
	private void natework(String onOrderId) {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId",
				SPUtil.get(context, "personId"));
		params.put("username",
				SPUtil.get(context, "username"));
		params.put("password",
				SPUtil.get(context, "pwd"));
		params.put("onOrderId", onOrderId);
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");
		new AsyncHttpClient().post(URLUtil.getRobOrder(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							if (JSONObject.parseObject(response).getBoolean("success")) {
								StaticValues.savelist.clear();
								Toast.makeText(GetOrderActivity.this,
										JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT)
										.show();
								@SuppressWarnings("static-access")
								Message msg = new Message();
								msg.what = 3;
								MainActivity.handler.sendMessage(msg);
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(GetOrderActivity.this,
										JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GetOrderActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					};

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(GetOrderActivity.this,
								"服务器或网络异常!", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right:
			// Refresh repeats the reset done in `onResume` for the same reason: a fetch only
			// appends.
			list.clear();
			adapter = new MyAdapter(GetOrderActivity.this, list);
			listview.setAdapter(adapter);
			if (CommonUtils.isNetWorkConnected(context)) {
				natework();
			} else {
				Toast.makeText(GetOrderActivity.this,
						"当前无可用网络", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the `findViewById`
	 * lookups.
	 */
	class ViewHolder {
		TextView tv_time, tv_address, tv_distance;
		ImageView img_qiang;
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * This field shadows the activity's static list; when the adapter is built in `onResume`
		 * or `onClick`, both refer to the same list object.
		 */
		private ArrayList<QiangDanModel> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<QiangDanModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<QiangDanModel> list) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.qiang_list_item, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holder.img_qiang = (ImageView) convertView
						.findViewById(R.id.img_qiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText(list.get(position).getAppointmentTime());
			holder.tv_address.setText(list.get(position).getStartAddress());
			// A row whose personId is null gets the `qiang` drawable; any other row gets `jie`.
			if (list.get(position).getPersonId() == null) {
				holder.img_qiang.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.qiang));
			} else {
				holder.img_qiang.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.jie));
			}
			holder.tv_distance.setText(list.get(position).getDistance());
			// The listener is set again on every bind, so a recycled view captures the position of
			// the row it now shows.
			holder.img_qiang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Claiming is allowed only when the stored workStatus equals "2"; any other
					// value shows a toast instead of the dialog.
					if (SPUtil.get(context, "workStatus")
							.equals("2")) {
						Dialog dialog = new Dialog(context, R.style.dialog);
						View dialog_view = LayoutInflater.from(
								GetOrderActivity.this).inflate(
								R.layout.qiang_order, null);
						dialog.setContentView(dialog_view);
						Button btn_que = (Button) dialog_view
								.findViewById(R.id.btn_que);
						Button btn_del = (Button) dialog_view
								.findViewById(R.id.btn_del);
						btn_que.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (CommonUtils.isNetWorkConnected(context)) {
									// The order id is read when the confirm button is tapped. The
									// dialog is cancelled whether or not a network was available.
									natework(list.get(position).getId());
								} else {
									Toast.makeText(
											context,
											"当前无可用网络",
											Toast.LENGTH_SHORT).show();
								}
								dialog.cancel();
							}
						});
						btn_del.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						// Touching outside does not dismiss the dialog; its two buttons are the
						// only way it closes on its own.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						Toast.makeText(context,
								"您还没有上班，不能接单！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 说话
	 */
	private static void speakworkdown(final String string) {
		// Synthesis runs on a new thread, and parameters are reapplied before each call. A
		// non-zero return code is reported through `logError` together with its description.
		new Thread(new Runnable() {

			@Override
			public void run() {
				setParams();
				int ret = speechSynthesizer.speak(string);
				if (ret != 0) {
					logError("开始合成器失败：" + errorCodeAndDescription(ret));

				}
			}
		}).start();
	}

	private static void setParams() {
		// 设置合成音
		speechSynthesizer.setParam("per", "0");
		// 设置音量
		speechSynthesizer.setParam("vol", "5");
		// 设置朗读语速
		speechSynthesizer.setParam("spd", "5");
		// 设置合成音调
		speechSynthesizer.setParam("pit", "5");
		// 设置编码格式
		speechSynthesizer.setParam("aue", "2");
		speechSynthesizer.setParam("rate", "4");
	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {
		logDebug("开始工作，请等待数据...");

	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		logDebug("朗读开始");

	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {
		logDebug("朗读继续");

	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {

	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {
		logDebug("朗读已暂停");

	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		logDebug("朗读已停止");

	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData,
			boolean isLastData) {
		logDebug("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));

	}

	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		logError("发生错误：" + error.errorDescription + "("
				+ error.errorCode + ")");

	}

	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		logDebug("已取消");

	}

	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {

	}

	private void logDebug(final String logStr) {
		// Synthesizer status callbacks are routed here tagged blue; errors use red through
		// `logError`.
		logMessage(logStr, Color.BLUE);
	}

	private static void logError(final String logStr) {
		logMessage(logStr, Color.RED);
	}

	private static void logMessage(final String logStr, final int color) {
		Spannable colorfulStr = new SpannableString(logStr + "\n");
		colorfulStr.setSpan(new ForegroundColorSpan(color), 0, logStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	}

	private static String errorCodeAndDescription(final int errorCode) {
		// Formats the code as "description(code)", for example a code of 5 gives its description
		// followed by "(5)".
		return SpeechError.errorDescription(errorCode) + "(" + errorCode + ")";
	}

	/**
	 * 返回键屏蔽
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key is consumed, so this screen cannot be left by pressing back; every other
		// key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
