/*
 * Bounds a bitmap in two steps: it scales the bitmap so the longer side is at most 800 px, then
 * JPEG-encodes it at falling quality until it fits in 100 KB. It decodes those bytes back into a
 * bitmap, and falls back to the scaled bitmap if decoding returns null.
 */
package com.elnotix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 上传前压缩图片 */
public class BitComp {
	private static final int MAX_SIDE = 800;
	private static final int MAX_BYTES = 100 * 1024;

	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int side = Math.max(image.getWidth(), image.getHeight());
		// A 1600x1200 image scales to 800x600; an image with no side over 800 is used as it is.
		Bitmap scaled = side > MAX_SIDE ? Bitmap.createScaledBitmap(image,
				image.getWidth() * MAX_SIDE / side, image.getHeight() * MAX_SIDE / side, true) : image;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality goes 90, 80, … down to 10; at 10 the bytes are kept even if they are still over
		// 100 KB.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
		return result != null ? result : scaled;
	}
}
