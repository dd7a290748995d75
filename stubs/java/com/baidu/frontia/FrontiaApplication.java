// Stand-in for the Baidu Frontia SDK's application base class (not served by any registry).
// It is a plain android.app.Application; the real one set up Baidu cloud services.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
