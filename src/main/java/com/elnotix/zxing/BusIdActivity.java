/*
 * onClick launches the camera. onActivityResult decodes the returned thumbnail with ZXing and
 * shows the code, then calls natework only when the device is online. The server's answer either
 * closes the screen or leaves it open for another scan, and a DialogTools instance covers the
 * request while it runs.
 */
package com.elnotix.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.activity.R;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 扫描优惠券：拍下券上的二维码，解出券码后向服务器验证（extra "orderId"）。
 */
public class BusIdActivity extends Activity implements View.OnClickListener {
	/**
	 * The request code that onActivityResult matches to recognise the camera's result.
	 */
	private static final int TAKE_PICTURE = 1;
	private LinearLayout ll_back;
	private TextView tv_title, tv_right, tv_code;
	private Button btn_scan;
	private Context context;
	private DialogTools dialogTools;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bus_id);
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_code = (TextView) findViewById(R.id.tv_code);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		ll_back.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		tv_title.setText("扫描优惠券");
		tv_right.setVisibility(View.GONE);
		// This is null if the caller sent no orderId; it is posted as it is.
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_scan:
			// With no output file given, the camera returns a small bitmap in the result extras
			// under "data".
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and other request codes are ignored without any message.
		if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		String code = decode((Bitmap) data.getExtras().get("data"));
		if (code == null) {
			Toast.makeText(context, "未识别到二维码，请重新扫描！", Toast.LENGTH_SHORT).show();
			return;
		}
		tv_code.setText(code);
		// The decoded code stays on screen even when the device is offline.
		if (CommonUtils.isNetWorkConnected(context)) {
			natework(code);
		} else {
			Toast.makeText(context, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/** 解出图片中的二维码，没有时为 null */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// ARGB pixels row by row with stride w, the layout RGBLuminanceSource takes.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
		try {
			// MultiFormatReader tries each supported format; any failure, such as no code found or
			// a checksum or format error, ends in null.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/** 验证券码 */
	private void natework(String code) {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		// personId is read from shared preferences; the scanned code is sent as password.
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("password", code);
		new AsyncHttpClient().post(URLUtil.getCheakQuanma(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The dialog is closed before parsing, so it goes away even when the body is bad.
				dialogTools.dismissDialog();
				try {
					JSONObject json = JSONObject.parseObject(content);
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
					// A missing success field unboxes null and throws, which lands in the
					// unknown-error toast; only true closes the screen.
					if (json.getBoolean("success")) {
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(context, "未知异常!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Any HTTP or network failure leaves the screen open so the user can scan again.
				dialogTools.dismissDialog();
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
