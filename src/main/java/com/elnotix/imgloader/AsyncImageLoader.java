/*
 * Loads bitmaps by URL through a memory cache, an optional file cache and an HTTP download.
 * memoryCache and the two-thread pool are static, so all instances share them. The file cache is
 * used only after setCache2File(true) and writes into cachedDir. A cache hit is returned and
 * reported synchronously; a miss is fetched on the pool and reported on the main thread.
 */
package com.elnotix.imgloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步下载图片：先查内存缓存，再查文件缓存，最后下载；回调在界面线程，图片取不到时 bitmap 为 null。
 */
public class AsyncImageLoader {
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Synchronized on itself, because both pool threads and callers read and write it.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean cache2File;
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		cachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/** 已缓存的图片，没有时为 null */
	public Bitmap getCached(String url) {
		synchronized (memoryCache) {
			Bitmap b = memoryCache.get(url);
			if (b != null) {
				return b;
			}
		}
		File file = cacheFile(url);
		if (file != null && file.exists()) {
			// A bitmap read from a file is added to memoryCache here, whatever cache2Memory was on
			// the original download.
			Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (b != null) {
				synchronized (memoryCache) {
					memoryCache.put(url, b);
				}
			}
			return b;
		}
		return null;
	}

	private File cacheFile(String url) {
		// The file name is the hex of the URL's hashCode: 255 gives img_ff, and -1 gives
		// img_ffffffff.
		return cache2File && cachedDir != null ? new File(cachedDir, "img_" + Integer.toHexString(url.hashCode())) : null;
	}

	public Bitmap downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		if (url == null || url.length() == 0) {
			// With no URL, the callback runs at once on the calling thread with a null bitmap.
			callback.onImageLoaded(null, url);
			return null;
		}
		Bitmap cached = getCached(url);
		if (cached != null) {
			callback.onImageLoaded(cached, url);
			return cached;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, cache2Memory);
				// Posting through the main-looper handler makes every asynchronous callback run on
				// the main thread, even when fetch returned null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		});
		return null;
	}

	private Bitmap fetch(String url, boolean cache2Memory) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] data;
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Stops when read returns -1 at the end of the stream. The whole body is kept in
				// memory for decoding and for writing the file.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Data that does not decode is neither written to a file nor cached.
			if (bitmap == null) {
				return null;
			}
			File file = cacheFile(url);
			if (file != null) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			if (cache2Memory) {
				synchronized (memoryCache) {
					memoryCache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
