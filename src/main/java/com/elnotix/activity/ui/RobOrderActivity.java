/*
 * Shows an incoming order offer from a JSON string passed in the intent and lets the user claim it
 * or dismiss it. onCreate splits the order's comma-separated message into address, coordinate and
 * type fields and computes the distance from the position held in StaticValues. It then alerts the
 * user by waking the screen, vibrating, raising the media volume and playing a sound. Tapping the
 * claim image posts the order id with stored credentials, and a successful reply notifies
 * MainActivity.handler and closes the screen. Two countdown timers bound the alert: vibration
 * stops after 13 seconds and the screen closes itself after 60.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.DialogTools;
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

public class RobOrderActivity extends Activity implements View.OnClickListener,SpeechSynthesizerListener{

	protected static final int UI_LOG_TO_VIEW = 0;

	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_username;
	private TextView tv_time;
	private TextView tv_address;
	private TextView tv_distance;
	private TextView tv_type;
	private ImageView img_qiang;
	private TextView tv_back;
	private Context context;
	/**
	 * Parsed form of jsonStr; its message, createId, createType, title and time keys fill the
	 * fields below.
	 */
	private JSONObject jsonobject;
	String jsonStr;
	private DialogTools dialogTools;
	String message;
	/**
	 * Order id that natework sends as onOrderId when the user claims the order.
	 */
	String createId;
	String createType;
	String title;
	String time;

	/**
	 * These fields are filled from message by position: 0 address, 1 jingdu_x, 2 weidu_y, 3
	 * driver_type, 4 kehu_type, 5 kehu_name. A missing position leaves its field null.
	 */
	String create_address;
	String driver_type;
	String kehu_name;
	String jingdu_x;
	String weidu_y;
	/**
	 * Distance between the order and the device, first in meters as DistanceUtil returns it, then
	 * after scaling by 0.001.
	 */
	double juli=0;
	String kehu_type;
	/**
	 * Finishes the activity 60 seconds after onCreate starts it, whether or not the user has
	 * acted.
	 */
	private TimeCountclose timeCountclose;
	/**
	 * Cancels the vibration 13 seconds after onCreate starts it.
	 */
	private TimeCount timecount;
	private Vibrator vibrator;
	

	/**
	 * Created in onCreate with this activity as the listener, so the SpeechSynthesizerListener
	 * callbacks below receive its events.
	 */
	private SpeechSynthesizer speechSynthesizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove window title
		setContentView(R.layout.activity_rob_order);
		init();
		// Lights the screen and lifts the keyguard before the alert starts. It also stores the
		// keyguard lock that onDestroy re-enables.
		wakeUpAndUnlock(context);
		
		// 初始化合成对象
		speechSynthesizer = new SpeechSynthesizer(getApplicationContext(),
				"holder", this);
		speechSynthesizer.setApiKey(getResources().getString(R.string.apiKey),
				getResources().getString(R.string.secretKey));

		// Synthesized speech and the volume keys both use the music stream, the same stream the
		// volume loop below raises.
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The intent must carry an extras bundle with a jsonStr entry, because getExtras returns
		// null when no extras were put.
		jsonStr = getIntent().getExtras().getString("jsonStr");
		tv_title.setText("抢单");
		tv_right.setVisibility(View.GONE);
		
		jsonobject = JSONObject.parseObject(jsonStr);
		message = jsonobject.getString("message");
		createId = jsonobject.getString("createId");
		createType = jsonobject.getString("createType");
		title = jsonobject.getString("title");
		time = jsonobject.getString("time");
		
		// Example: "Main St,116.40,39.91,A,B,C" fills all six fields. A comma inside the address
		// shifts every later field by one position. With only three parts the type and name stay
		// null and their views show nothing, and with fewer than three parseDouble below throws.
		String pp[]=message.split(",");
		for (int i = 0; i < pp.length; i++) {

			switch (i) {
			case 0:
				create_address=pp[i];
				break;
			case 1:
				jingdu_x=pp[i];
				break;
			case 2:
				weidu_y=pp[i];
				break;
			case 3:
				driver_type=pp[i];
				break;
			case 4:
				kehu_type=pp[i];
				break;
			case 5:
				kehu_name=pp[i];
				break;

			}
		}
		

		// LatLng takes latitude first, so weidu_y (position 2) is used as the latitude and
		// jingdu_x (position 1) as the longitude.
		LatLng pt1 = new LatLng(Double.parseDouble(weidu_y), Double.parseDouble(jingdu_x));
		LatLng pt2 = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);
		juli = DistanceUtil.getDistance(pt1, pt2);

		// After scaling, the value is truncated to two decimals for display, not rounded: 3.4567
		// gives floor(345.67)/100 = 3.45.
		juli = DoubleUtil.mul(juli, 0.001);
		// 截取位数
		double julikm =Math.floor(juli*100) / 100;
		

		tv_username.setText(kehu_name);
		tv_address.setText(create_address);
		// The order's title, not its time key, is what goes into the time view.
		tv_time.setText(title);

		tv_type.setText(kehu_type);
		tv_distance.setText(julikm+"");
		
		// An exception anywhere in the alert setup is only printed, so the screen stays up without
		// the alerts that follow the failing step.
		try {
			// TimeCount cancels the vibration started below after 13000 ms. The pattern waits 1 s,
			// vibrates 1 s, waits 1 s and vibrates 0.5 s; repeat index 2 then loops the last wait
			// and buzz until cancel. The 1000 ms ticks do nothing.
			timecount = new TimeCount(13000, 1000);
			timecount.start();
			// Closes the screen after 60000 ms even if the user never answers. Claiming or backing
			// out finishes it earlier.
			timeCountclose = new TimeCountclose(60000, 1000);
			timeCountclose.start();
			

			/**
			 * 获得振动器
			 */
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// 使用时间数组
			long[] pattern = { 1 * 1000, 1 * 1000, 1 * 1000, 500 };
			// 调用震动。
			vibrator.vibrate(pattern, 2);

			AudioManager mAudioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
			int maxRingVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// deviation counts the steps from the current music volume up to 15, one per
			// ADJUST_RAISE call, so a volume of 6 gives nine raises. The loop runs only when the
			// stream maximum exceeds 10 and the volume is below 15.
			int deviation = 15 - mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if(maxRingVolume>10&&deviation>0) {
				for (int i=0;i<deviation;i++) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				}
			}
			
			// The sound starts after the volume has been raised, so it plays at the higher level.
			playMusic(R.raw.dingdan);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private MediaPlayer mPlayer=null;
	/**
	 * Stops any player already playing before replacing the reference, so only the newest sound
	 * keeps playing. mPlayer is later stopped on claim, on back or on tv_back, and released in
	 * onDestroy.
	 */
	public void playMusic(int path) {
		if(mPlayer!=null){
			mPlayer.stop();
		}
		mPlayer = MediaPlayer.create(RobOrderActivity.this, path);
		mPlayer.start();
	}

	/**
	 * Synthesis runs on a new thread. setParams is applied first so each call uses the same voice
	 * settings, and a nonzero return code is logged with its SpeechError description.
	 */
	private void speak() {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						setParams();
						int ret = speechSynthesizer.speak("抢单,"+driver_type+create_address);

						if (ret != 0) {
							logError("开始合成器失败：" + errorCodeAndDescription(ret));
						}
					}
				}).start();
	}
	
	
	/** The keyguard this screen lifts; it is put back when the screen is destroyed. */
	private static KeyguardManager.KeyguardLock kl;

	/**
	 * Static so it works with any Context. It overwrites kl on each call, so onDestroy re-enables
	 * the lock from the latest call. ACQUIRE_CAUSES_WAKEUP turns the screen on when the wake lock
	 * is acquired, and the lock is released right away.
	 */
	public static void wakeUpAndUnlock(Context context) {

		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		// 解锁
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

		// 点亮屏幕

		wl.acquire();
		// 释放
		wl.release();
	}

	/**
	 * Must run before anything touches the views or dialogTools, since it assigns them. It also
	 * registers this activity as the click listener for the claim image and the back text.
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_back = (TextView) findViewById(R.id.tv_back);

		img_qiang = (ImageView) findViewById(R.id.img_qiang);
		img_qiang.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	/**
	 * Sends the claim with the stored personId, username and pwd, the order id and the device's
	 * current coordinates. onClick disabled img_qiang; onSuccess re-enables it before reading the
	 * reply and onFailure does too, so a second tap works only after a response.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("onOrderId", createId);
		params.put("longitude", StaticValues.MyLongitude + "");
		params.put("latitude", StaticValues.MyLatitude + "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getRobOrder(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						try {
							img_qiang.setClickable(true);

							// A reply without a success key makes getBoolean return null, and
							// unboxing it throws into the catch below. Text that is not JSON ends
							// up there as well.
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								
								Toast.makeText(RobOrderActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
								
								// Only a successful claim posts what=3 to MainActivity.handler,
								// then stops the sound and vibration before closing the screen.
								Message msg = new Message();
								msg.what=3;
								MainActivity.handler.sendMessage(msg);
								
								dialogTools.dismissDialog();
								mPlayer.stop();
								vibrator.cancel();
								finish();
								

							} else {
								Toast.makeText(RobOrderActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RobOrderActivity.this, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
							img_qiang.setClickable(true);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(RobOrderActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						img_qiang.setClickable(true);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			if(mPlayer!=null){
				mPlayer.stop();
			}
			finish();
			break;
		// Disabling the image first keeps repeated taps from sending duplicate claim requests
		// while one is in flight.
		case R.id.img_qiang:
			img_qiang.setClickable(false);
			natework();
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the keyguard that wakeUpAndUnlock disabled; kl is set only by that method.
		kl.reenableKeyguard();
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	

	
	/**
	 * Timer whose only effect is finishing the activity when its run ends.
	 */
	class TimeCountclose extends CountDownTimer {
		public TimeCountclose(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}
	
	
	/**
	 * Timer whose only effect is cancelling the vibration when its run ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			/**
			 * 停止震动
			 */
			vibrator.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}
	
		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
        // Back stops the sound and finishes directly, returning false instead of passing the key
        // on; other keys keep their default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (mPlayer != null) {
				mPlayer.stop();
			}
        	finish();
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

	
	
	/******************************************************************************* 语音播报*/
		
		private void setParams() {
			// 设置默认为普通女声
			speechSynthesizer.setParam("per", "0");
			// 设置默认音量
			speechSynthesizer.setParam("vol", "5");
			// 设置默认语速
			speechSynthesizer.setParam("spd", "5");
			// 设置默认语调
			speechSynthesizer.setParam("pit", "5");
			// 设置音频编码格式
			speechSynthesizer.setParam("aue", "1");

			speechSynthesizer.setParam("rate", "4");
		}

		
		@Override
		public void onStartWorking(SpeechSynthesizer synthesizer) {
			// These synthesizer callbacks only format status text through logDebug or logError;
			// the two progress callbacks do nothing.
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
		public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
				int progress) {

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
		public void onNewDataArrive(SpeechSynthesizer synthesizer,
				byte[] audioData, boolean isLastData) {
			logDebug("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));
		}

		@Override
		public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
			
			logError("发生错误：" + error.errorDescription + "(" + error.errorCode
					+ ")");
		}

		@Override
		public void onCancel(SpeechSynthesizer synthesizer) {
			logDebug("已取消");
		}

		@Override
		public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
				int progress) {

		}

	
		
		
		private void logDebug(String logMessage) {
			logMessage(logMessage, Color.BLUE);
		}

		private void logError(String logMessage) {
			logMessage(logMessage, Color.RED);
		}

		/**
		 * Adds a trailing newline and colors the text from 0 to the original length, so the
		 * newline itself carries no color.
		 */
		private void logMessage(String logMessage, int color) {
			SpannableString colorfulLog = new SpannableString(logMessage + "\n");
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

			colorfulLog.setSpan(colorSpan, 0, logMessage.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		
		/**
		 * Formats a synthesizer return code as its SpeechError description followed by the code in
		 * parentheses; for example, code 5 gives the description and then "(5)".
		 */
		private String errorCodeAndDescription(int errorCode) {
			String errorDescription = SpeechError.errorDescription(errorCode);
			return errorDescription + "(" + errorCode + ")";
		}
		
		
}
