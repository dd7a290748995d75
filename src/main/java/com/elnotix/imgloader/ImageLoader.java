/*
 * Shows URL images in ImageViews through an AsyncImageLoader with file caching turned on.
 */
package com.elnotix.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把网络图片显示在 ImageView 上；已缓存的图片立即显示（地图标记随后就把视图画成图片）。
 */
public class ImageLoader {
	private final AsyncImageLoader loader;

	public ImageLoader(Context context) {
		loader = new AsyncImageLoader(context);
		loader.setCache2File(true);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag records the last requested URL. The callback checks it, so a slower earlier
		// download cannot replace a newer image on a reused view.
		imageView.setTag(url);
		imageView.setImageBitmap(null);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
