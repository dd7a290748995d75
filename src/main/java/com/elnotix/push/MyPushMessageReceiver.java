/*
 * Handles push broadcasts of two kinds. A bind broadcast saves the push user and channel ids
 * through SPUtil under baiduId and channelId. A message broadcast goes to onMessage, which reads
 * createType and then either opens RobOrderActivity with the full JSON or sends an empty Message
 * to a static handler on another screen. Other actions and unknown types are ignored.
 */
package com.elnotix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.activity.ui.PhoneCheakActivity;
import com.elnotix.activity.ui.RobOrderActivity;
import com.elnotix.util.SPUtil;

/**
 * 推送接收：绑定后保存 baiduId / channelId；推送消息是 JSON（message, createId, createType, title, time），
 * createType 1 新订单（打开抢单界面），2 订单已撤销，3 强制退出，4 推送测试。
 */
public class MyPushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	public static final String TYPE_NEW_ORDER = "1";
	public static final String TYPE_CANCEL = "2";
	public static final String TYPE_EXIT = "3";
	public static final String TYPE_TEST = "4";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_BIND.equals(intent.getAction())) {
			SPUtil.set(context, "baiduId", intent.getStringExtra(PushConstants.EXTRA_USER_ID));
			SPUtil.set(context, "channelId", intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
			Log.d(TAG, "bind " + intent.getStringExtra(PushConstants.EXTRA_USER_ID));
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING));
		}
	}

	private void onMessage(Context context, String jsonStr) {
		String type;
		try {
			// Any parsing failure, including a payload that is missing or not an object, is logged
			// and the message is dropped.
			type = JSONObject.parseObject(jsonStr).getString("createType");
		} catch (Exception e) {
			Log.d(TAG, "unreadable push " + jsonStr);
			return;
		}
		if (TYPE_NEW_ORDER.equals(type)) {
			Intent rob = new Intent(context, RobOrderActivity.class);
			rob.putExtra("jsonStr", jsonStr);
			// Needed because a receiver's context is not an activity, and starting an activity
			// from such a context requires a new task.
			rob.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rob);
		} else if (TYPE_CANCEL.equals(type)) {
			// Message.obtain(null, what) sets only what; sendMessage then targets the handler it
			// is called on.
			MainActivity.handler.sendMessage(Message.obtain(null, 1));
		} else if (TYPE_EXIT.equals(type)) {
			MainActivity.handler.sendMessage(Message.obtain(null, 5));
		} else if (TYPE_TEST.equals(type)) {
			PhoneCheakActivity.handler.sendMessage(Message.obtain(null, 1));
		}
	}
}
