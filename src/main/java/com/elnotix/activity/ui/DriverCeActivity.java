/*
 * Shows a driver handbook menu. Its rows open other screens, and its last row lets the user call
 * one of three numbers. On creation the views are bound and, if a network is available, a POST
 * with the stored personId fetches the three numbers into tel_one, tel_two and tel_three. onClick
 * dispatches every row tap by view id. The call dialog reads those fields when a button is
 * pressed, so each call uses the numbers from the most recent successful response.
 */
package com.elnotix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

public class DriverCeActivity extends Activity implements OnClickListener{

	private TextView tv_title;
    private TextView tv_right;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private LinearLayout ll_5;
	private LinearLayout ll_6;
	private LinearLayout ll_7;
	private LinearLayout ll_8;
	private LinearLayout ll_9;
	private LinearLayout ll_10;
    private LinearLayout ll_back;
	private Context context;
    private DialogTools dialogTools;
    /**
     * Filled from the response fields finance, division and custSer respectively, and null until
     * natework succeeds.
     */
    private String tel_one;
    private String tel_two;
    private String tel_three;
    private WebView webVeiw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_ce);
        
		
		// init must run before the title and right text are set, because it assigns tv_title,
		// tv_right and context.
		init();
        tv_title.setText("司机手册");
        tv_right.setVisibility(View.GONE);
        // Without a network the numbers are never fetched and only a toast is shown, but the menu
        // rows still work.
        if(CommonUtils.isNetWorkConnected(context)){//是否联网
			natework();
		}else{
			 Toast.makeText(this, "当前无可用网络", Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Binds the views and routes the back row and rows ll_2 to ll_10 to this activity's onClick.
	 * It also sets context, which natework and the click handlers rely on.
	 */
	private void init() {
        dialogTools = new DialogTools();
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		ll_6 = (LinearLayout) findViewById(R.id.ll_6);
		ll_7 = (LinearLayout) findViewById(R.id.ll_7);
		ll_8 = (LinearLayout) findViewById(R.id.ll_8);
		ll_9 = (LinearLayout) findViewById(R.id.ll_9);
		ll_10 = (LinearLayout) findViewById(R.id.ll_10);
		tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        webVeiw = (WebView) findViewById(R.id.webVeiw);

        ll_back.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		ll_5.setOnClickListener(this);
		ll_6.setOnClickListener(this);
		ll_7.setOnClickListener(this);
		ll_8.setOnClickListener(this);
		ll_9.setOnClickListener(this);
		ll_10.setOnClickListener(this);
	}
	
	/**
	 * Shows a progress dialog, then POSTs the personId stored in SPUtil. Every outcome path
	 * dismisses that dialog: a true success flag, a false one, a parse error or a network failure.
	 */
	private void natework() {
		dialogTools.showDialog(context);
	    RequestParams params = new RequestParams();
		  params.put("personId", SPUtil.get(context, "personId"));
            AsyncHttpClient client = new AsyncHttpClient();
		    client.post(URLUtil.getNoticeNum(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try{
					// The body is parsed again for each field read. A missing "success" key or a
					// non-JSON body throws, and the catch below handles it.
					if(JSONObject.parseObject(response).getBoolean("success")){
                        tel_one = JSONObject.parseObject(response).getString("finance");
                        tel_two = JSONObject.parseObject(response).getString("division");
                        tel_three = JSONObject.parseObject(response).getString("custSer");
						dialogTools.dismissDialog();
					}else{
                        // When success is false the server's "msg" text is shown, and the numbers
                        // keep whatever values they already had.
                        Toast.makeText(context,JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "数据返回不正确!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
				}}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Rows ll_2 and ll_6 open FwgfActivity, and ll_3, ll_4, ll_5 and ll_7 open
		// AboutUsActivity. Rows with the same target differ only in the int passed under
		// "StaticeStr".
		switch (v.getId()) {
            case R.id.ll_back:
			finish();
			break;
		case R.id.ll_2:
			Intent intent2 = new Intent(context,FwgfActivity.class);
			intent2.putExtra("StaticeStr", 2);
            startActivity(intent2);
			break;

		case R.id.ll_3:
			Intent intent3 = new Intent(context,AboutUsActivity.class);
			intent3.putExtra("StaticeStr", 53);
            startActivity(intent3);
			break;

		case R.id.ll_4:
			Intent intent4 = new Intent(context,AboutUsActivity.class);
			intent4.putExtra("StaticeStr", 55);
            startActivity(intent4);
			break;

		case R.id.ll_5:
			Intent intent5 = new Intent(context,AboutUsActivity.class);
			intent5.putExtra("StaticeStr", 57);
            startActivity(intent5);
			break;

		case R.id.ll_6:
			Intent intent6 = new Intent(context,FwgfActivity.class);
			intent6.putExtra("StaticeStr", 1);
            startActivity(intent6);
			break;

		case R.id.ll_7:
			Intent intent7 = new Intent(context,AboutUsActivity.class);
			intent7.putExtra("StaticeStr", 56);
            startActivity(intent7);
            break;

		case R.id.ll_8:
			Intent intent1 = new Intent(context, PhoneCheakActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.ll_9:
			Intent intent9 = new Intent(context, CouponActivity.class);
			startActivity(intent9);
			break;

		case R.id.ll_10://拨打电话的选择对话框
			// A new dialog is built on each tap. Each button places the call with ACTION_CALL,
			// which dials directly instead of opening the dialer, and then cancels the dialog.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialog_view = inflater.inflate(R.layout.phone, null);
			  dialog.setContentView(dialog_view);
			 Button btn_caiwu = (Button) dialog_view.findViewById(R.id.btn_caiwu);
             Button btn_siguan = (Button) dialog_view.findViewById(R.id.btn_siguan);
             Button btn_kefu = (Button) dialog_view.findViewById(R.id.btn_kefu);
		   btn_caiwu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The tel: URI is built from the field at tap time, so a number that arrives after
				// the dialog opened is still used.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel_one));
				startActivity(intent);
				dialog.cancel();
			}
		  });
		   btn_siguan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel_two));
				startActivity(intent);
				dialog.cancel();
			}
		  });		  
		   btn_kefu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel_three));
				startActivity(intent);
				dialog.cancel();
			}
		  });
		  // Tapping outside closes the dialog without calling.
		  dialog.setCanceledOnTouchOutside(true);
		  dialog.show();
			break;
			
			default:
			break;
		}
	}
}
