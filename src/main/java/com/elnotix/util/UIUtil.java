/*
 * Shows a message in a dialog whose only button has no listener and just closes it.
 */
package com.elnotix.util;

import android.app.AlertDialog;
import android.content.Context;

public class UIUtil {
	/** 弹出全文 */
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}
