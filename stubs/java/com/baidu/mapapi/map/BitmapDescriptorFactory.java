// Stand-in for the Baidu map SDK's marker image factory (SDK not served by any registry): a view
// is measured at its own size, laid out and drawn into a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
