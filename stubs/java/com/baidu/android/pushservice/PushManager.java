// Stand-in for the Baidu push service (a cloud push service, not served by any registry).
// startWork binds at once: it answers with a bind broadcast to the app's own receiver, carrying a
// user id and channel id derived from the api key and the app. Messages reach the receiver as
// ACTION_MESSAGE broadcasts from whoever pushes them.
package com.baidu.android.pushservice;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void startWork(Context context, int loginType, String apiKey) {
		if (apiKey == null || apiKey.length() == 0) {
			return;
		}
		String app = context.getPackageName();
		Intent bind = new Intent(PushConstants.ACTION_BIND);
		bind.setPackage(app);
		bind.putExtra(PushConstants.EXTRA_USER_ID, Long.toString((apiKey + app).hashCode() & 0xffffffffL));
		bind.putExtra(PushConstants.EXTRA_CHANNEL_ID, Long.toString((app + apiKey).hashCode() & 0xffffffffL));
		context.sendBroadcast(bind);
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
