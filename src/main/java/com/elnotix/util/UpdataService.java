/*
 * Work is split across threads. onStartCommand starts one background thread that runs download,
 * which streams the body to the file and updates the notification. The outcome is then handed to
 * the main looper through handler. The running flag is set and cleared only on the main thread, so
 * a single download runs at a time, and starts that arrive meanwhile return without effect.
 */
package com.elnotix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnotix.activity.R;

/**
 * 下载新版本：把 StaticValues.apk_url 下载到 StaticValues.downloadDir，通知栏显示进度，
 * 下载完成后打开安装界面并结束自己。
 */
public class UpdataService extends Service {
	/**
	 * One fixed id, so each notify replaces the previous notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 0x7e;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private NotificationManager notificationManager;
	private boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			final String url = StaticValues.apk_url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url);
				}
			}).start();
		}
		// The service is not recreated if its process is killed.
		return START_NOT_STICKY;
	}

	private void notifyProgress(String text) {
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("软件更新").setContentText(text).build();
		notificationManager.notify(NOTIFY_ID, n);
	}

	private void download(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), StaticValues.downloadDir);
		dir.mkdirs();
		final File apk = new File(dir, StaticValues.APP_NAME_CODE + ".apk");
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// This is -1 when the server sends no length; progress then stays at 0% throughout.
			long total = conn.getContentLength();
			StaticValues.appFileSize = total;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long read = 0;
				int lastPercent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					read += n;
					int percent = total > 0 ? (int) (read * 100 / total) : 0;
					// Notifies only when the whole percent changes. The first 8192 bytes of a
					// 2,000,000-byte file are 0%, so one download gives at most 101 updates (0 to
					// 100).
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyProgress("已下载 " + percent + "%");
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Success also needs HTTP 200, which is read after the body has been streamed; any
			// exception, such as a failed connect or write, counts as failure.
			done = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			done = false;
		}
		final boolean ok = done;
		// Posting here means the installer is started and stopSelf is called from the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					notifyProgress("下载完成");
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					notifyProgress("下载失败");
				}
				running = false;
				stopSelf();
			}
		});
	}
}
