/*
 * Shows one order's details to a driver and lets the driver start and end the trip on the server.
 * onCreate reads orderId and ordertype from the intent. For type "12" it first posts a start
 * request and loads the details once that is accepted; for other types it loads the details at
 * once. The end button opens a confirmation dialog whose yes button posts the end request. On
 * success, locally stored distance data for the order is cleared, the new order state is recorded
 * in StaticValues and control passes to OrderDriverBaoActivity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.db.DistanceInfoDao;
import com.elnotix.push.SfdjApplication;
import com.elnotix.util.CommonUtils;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

import java.math.BigDecimal;

public class DriverDetailActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_text14;
	private TextView tv_text2;
	private TextView tv_text4;
	private TextView tv_text6;
	private TextView tv_text8;
	private TextView tv_text10;
    private TextView tv_text12;
    private Button btn_over_driver;
    /**
     * Holds the "orderform" object from the last successful detail response.
     */
    private JSONObject jsonobject;
    private String orderId;
    private DialogTools dialogTools;
    private Context context;
    /**
     * The end confirmation dialog. natework_over_driver cancels it on success, and it is always
     * assigned before that request can be sent, because only its yes button sends it.
     */
    private Dialog dialog;
    private RelativeLayout mains;
    private String ordertype;
    /**
     * Taken from callInPhone in the detail response. The phone icon dials it, and it is null until
     * that response arrives.
     */
    private String userphone;
    BigDecimal bigdecimal;
    private DistanceInfoDao mDistanceInfoDao;
    int currentMin;
    double formatdjkm;
	int currentRunsec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_detail);
        
		init();
        tv_title.setText("代驾详情");
        tv_right.setVisibility(View.GONE);
        // Both extras are required, since getExtras() and ordertype.equals are called without null
        // checks and a launch without them throws.
        orderId = getIntent().getExtras().getString("orderId");
        ordertype = getIntent().getExtras().getString("ordertype");
        // In this branch, having no network closes the screen. Other types skip the network check
        // and go straight to the detail request, whose failure handler shows a toast.
        if(ordertype.equals("12")){
        	if(CommonUtils.isNetWorkConnected(context)){
        		natework_start_driver();
            }else{
            	Toast.makeText(context, "当前无可以网络，请重试", Toast.LENGTH_SHORT).show();
            	finish();
            }
        }else{
            nateworkorder_detail();
        }
	}
		
	/**
	 * Sets context and the DistanceInfoDao before binding views. The back row, the end button and
	 * the iv_img1 phone icon all go to onClick.
	 */
	private void init() {
        context = this;
        dialogTools = new DialogTools();
        mDistanceInfoDao = new DistanceInfoDao(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_text2 = (TextView) findViewById(R.id.tv_text2);
		tv_text4 = (TextView) findViewById(R.id.tv_text4);
		tv_text6 = (TextView) findViewById(R.id.tv_text6);
		tv_text8 = (TextView) findViewById(R.id.tv_text8);
		tv_text10 = (TextView) findViewById(R.id.tv_text10);
		tv_text12 = (TextView) findViewById(R.id.tv_text12);
		tv_text14 = (TextView) findViewById(R.id.tv_text14);
        btn_over_driver = (Button) findViewById(R.id.btn_over_driver);
        mains =  (RelativeLayout) findViewById(R.id.mains);
        
        btn_over_driver.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        findViewById(R.id.iv_img1).setOnClickListener(this);
	}
	

	/**
	 * POSTs the order id with the stored credentials. On success each TextView is filled from the
	 * matching field of "orderform". A false success flag only closes the progress dialog and
	 * leaves the fields unchanged.
	 */
	private void nateworkorder_detail() {
		dialogTools.showDialog(context);
	    RequestParams params = new RequestParams();
		  params.put("id", orderId);
		  params.put("username",SPUtil.get(context, "username"));
		  params.put("password",SPUtil.get(context, "pwd"));
            AsyncHttpClient client = new AsyncHttpClient();
		    client.post(URLUtil.getOrderDetail(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try{
					if(JSONObject.parseObject(response).getBoolean("success")){
                        // If "orderform" is absent, jsonobject is null and the next line throws,
                        // which the catch turns into a toast.
                        jsonobject = JSONObject.parseObject(response).getJSONObject("orderform");
                        userphone=jsonobject.getString("callInPhone");
                        tv_text2.setText(jsonobject.getString("orderTypeStr"));
                        tv_text4.setText(jsonobject.getString("id"));
                        tv_text6.setText(jsonobject.getString("userName"));
                        tv_text8.setText(jsonobject.getString("userTypeStr"));
                        tv_text10.setText(userphone);
                        tv_text12.setText(jsonobject.getString("endAddress"));
                        tv_text14.setText(jsonobject.getString("istatusStr"));

                        dialogTools.dismissDialog();
					}else{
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
	
	/**
	 * Sends the order id, driver id, credentials, and the current coordinates and address from
	 * StaticValues. Every failure path closes the screen, so details are shown only for an order
	 * the server agreed to start.
	 */
	private void natework_start_driver() {
		dialogTools.showDialog(context);
	    RequestParams params = new RequestParams();
		  params.put("orderId", orderId);
		  params.put("personId",SPUtil.get(context, "personId"));
		  params.put("username",SPUtil.get(context, "username"));
		  params.put("password",SPUtil.get(context, "pwd"));
		  params.put("longitude", StaticValues.MyLongitude+"");
		  params.put("latitude", StaticValues.MyLatitude+"");
		  params.put("startAddress", StaticValues.GetAddress);
            AsyncHttpClient client = new AsyncHttpClient();
		    client.post(URLUtil.getStartDriver(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try{
					if(JSONObject.parseObject(response).getBoolean("success")){
						// The local order state moves to "13" before the details are fetched. The
						// progress dialog is not dismissed here; nateworkorder_detail calls
						// showDialog again and dismisses on each of its paths.
						StaticValues.nowOrderType = "13";
						nateworkorder_detail();
					}else{
                        Toast.makeText(DriverDetailActivity.this,JSONObject.parseObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						finish();
					}
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DriverDetailActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
					finish();
				}}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
                Toast.makeText(DriverDetailActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
				finish();
			}
		});
	}

	/**
	 * Mirrors the start request but sends endAddress. It is called only from the confirmation
	 * dialog's yes button.
	 */
	private void natework_over_driver() {
		dialogTools.showDialog(context);
	    RequestParams params = new RequestParams();
		  params.put("orderId", orderId);
		  params.put("personId",SPUtil.get(context, "personId"));
		  params.put("username",SPUtil.get(context, "username"));
		  params.put("password",SPUtil.get(context, "pwd"));
		  params.put("endAddress", StaticValues.GetAddress);
		  params.put("longitude", StaticValues.MyLongitude+"");
		  params.put("latitude", StaticValues.MyLatitude+"");
            AsyncHttpClient client = new AsyncHttpClient();
		    client.post(URLUtil.getOverDriver(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					if(JSONObject.parseObject(response).getBoolean("success")){
						StaticValues.nowOrderType = "14";
					
						// Distance records are deleted by SfdjApplication.orderDealInfoId. Then,
						// if SPUtil holds a non-empty "orderid", the order row with that id is
						// deleted too. A non-integer value makes parseInt throw; the catch turns
						// that into a toast, after the "14" state and the first delete have
						// already taken effect.
						mDistanceInfoDao.delete(SfdjApplication.orderDealInfoId);
						if (!SPUtil.get(getApplicationContext(), "orderid").equals("")) {
							mDistanceInfoDao.deleteOrder(Integer.parseInt(SPUtil.get(getApplicationContext(), "orderid")));
						}
						// Clearing "orderid" makes the emptiness check above skip the row delete
						// on any later end.
						SPUtil.set(context, "orderid", "");
					
						// Only on success does the confirmation dialog close and the screen move
						// on. With a false success flag nothing is shown, and the confirmation
						// dialog stays open for another try.
						dialog.cancel();
	                    Intent intent1 = new Intent(context, OrderDriverBaoActivity.class);
	                    intent1.putExtra("orderId", orderId);
	                    startActivity(intent1);
	                    finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DriverDetailActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
                // Runs after both the success and the exception branches, so the progress dialog
                // closes on every response.
                dialogTools.dismissDialog();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(DriverDetailActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.iv_img1:
			// userphone is read at tap time, and ACTION_CALL places the call directly instead of
			// opening the dialer.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userphone));
			startActivity(phoneIntent);
			break;
		case R.id.btn_over_driver:
			 // A fresh dialog replaces the field on each tap. Touches outside do not close it, so
			 // only the yes or no button ends it.
			 dialog = new Dialog(context, R.style.dialog);
			  View dialog_view =  LayoutInflater.from(this).inflate(R.layout.over_driver, null);
			  dialog.setContentView(dialog_view);
			 Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
			 TextView tv_title = (TextView) dialog_view.findViewById(R.id.tv_title);
			 tv_title.setText("确认结束代驾？");
			 Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
			 btn_que.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 natework_over_driver();
			  }
			});
			   btn_del.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
				  dialog.cancel();
			    }
		      });
			  dialog.setCanceledOnTouchOutside(false);
			  dialog.show();
			break;

		
		default:
			break;
		}
	}
}
