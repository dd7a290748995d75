package com.elnotix.util;

import android.app.ProgressDialog;
import android.content.Context;

/** 加载中对话框 */
public class DialogTools {
	private ProgressDialog dialog;

	public void showDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (RuntimeException e) {
			// the window is gone (activity finished); nothing to show
			dialog = null;
		}
	}

	public void dismissDialog() {
		if (dialog == null) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (RuntimeException e) {
			// already detached from its window
		}
		dialog = null;
	}
}
