// Stand-in for the Baidu push notification layout builder (SDK not served by any registry).
// It only keeps what the app sets; the stand-in push service shows no notifications itself.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	final int layout, iconId, titleId, timeId;
	int flags, defaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int timeId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.timeId = timeId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}
}
