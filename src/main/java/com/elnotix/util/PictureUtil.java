/*
 * Handles camera photos. It keeps a picture folder under the public Pictures directory and sends a
 * media-scan broadcast so new files show in the gallery. It also decodes photos at reduced size
 * and deletes temporary files.
 */
package com.elnotix.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

/** 拍照图片的存放与缩小 */
public class PictureUtil {
	private static final int SMALL_WIDTH = 480, SMALL_HEIGHT = 800;

	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				StaticValues.ROOT_DIR);
		dir.mkdirs();
		return dir;
	}

	/** 让相册看到新照片 */
	public static void galleryAddPic(Context context, String path) {
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(scan);
	}

	/** 按比例缩小读取 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while half the current scale still reaches 480 wide or 800 high. For
		// 3000x4000 it stops at 4, so the decoded bitmap is about 750x1000.
		while (options.outWidth / (sample * 2) >= SMALL_WIDTH || options.outHeight / (sample * 2) >= SMALL_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
