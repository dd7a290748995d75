// Stand-in for the Baidu push service's constants (the SDK is not served by any registry).
// The action and extra names are this stand-in's own: the push stand-in sends them and the
// app's receiver reads them.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
	/** Broadcast sent once the push channel is bound: extras EXTRA_USER_ID, EXTRA_CHANNEL_ID. */
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	/** Broadcast carrying a pushed message: extra EXTRA_PUSH_MESSAGE_STRING. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CHANNEL_ID = "channelId";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
}
