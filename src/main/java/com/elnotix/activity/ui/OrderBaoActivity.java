/*
 * Shows a report form for one order, loads the order's price from the server, and posts the
 * filled-in report back. onCreate reads the orderId, userType and money extras, binds the views in
 * init, and wires listeners that write into shared fields: isRCash, extItype, extCost,
 * shijifeiyong and photo_url. getmobeynatework runs from onCreate and again from every onResume,
 * and each run writes the server price into feiyong and ed_shijimoney. A picture from the camera
 * or gallery comes back through onActivityResult, is compressed to a file and passed to uploadImg,
 * which stores the returned filename in photo_url. btn_yes checks the inputs when userType is "8",
 * asks for confirmation, and then natework reads the fields at that moment, posts them, and on
 * success messages MainActivity.handler before finishing.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.util.BitComp;
import com.elnotix.util.DialogTools;
import com.elnotix.util.DoubleUtil;
import com.elnotix.util.PictureUtil;
import com.elnotix.util.SPUtil;
import com.elnotix.util.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles its own back, confirm and cancel clicks through onClick; the other views get anonymous
 * listeners in onCreate.
 */
@SuppressLint("ShowToast") public class OrderBaoActivity extends Activity implements OnClickListener {

	/**
	 * Stays empty until onCreate reads the "orderId" extra, so getmobeynatework must not run
	 * before that.
	 */
	private String orderid = ""; // 用于存放传递过来的id
	private String userType = ""; // 用于判断用户类型
	private LinearLayout ll_back;// 返回
	private LinearLayout ll_bao_num;// 用于判断是否要显示写协议编号的布局
	private LinearLayout ll_yishou_xianjin; //用于判断是否要显示写已收现金的布局
	private LinearLayout ll_ewai_message; //用于判断是否要显示额外收费的信息的布局
	private TextView tv_title;//用于显示标题
	private TextView tv_right;//用于显示右上角的文字
	private TextView tv_daijiafei;//用于显示代驾费用
	private TextView tv_zongfeiyong;//用于显示总费用
	private TextView tv_money;//用于显示参考价格
	private TextView tv_shijijine;
	private TextView tv_cankaojiage;
	private TextView tv_tishi;//实际金额低于参考价格时的提示
	private EditText ed_shijimoney;//用于填写实际金额
	private EditText et_xieyi_num;//用于填写协议编号
	private EditText et_xiaofei;//用于填写小费
	private EditText et_notes; //用于填写备注
	private EditText et_ewai; //用于填写额外收费的金额
	private CheckBox cb_shousipiao;//用于判断是否收司机票
	private CheckBox cb_xianjin;//用于判断是否收的是现金
	private CheckBox cb_ewai_shoufei; //用于判断是否有额外收费
	private Button btn_yes;//用于同意
	private Button btn_no;//用于不同意
	private DialogTools dialogTools;//添加等待框
	private String serviceOrderNo;   //协议编号
	private String isInvoice;   //是否收司机票
	/**
	 * Stays "" unless cb_xianjin is toggled; checked gives "2" and unchecked gives "1", and
	 * natework sends it as is.
	 */
	private String isRCash = "";     //是否收取现金
	private String invoiceOut;   //是否领取出租票
	/**
	 * Kept in step with et_ewai by its TextWatcher and sent as text by natework; 0.0 when the
	 * field is blank.
	 */
	private double extCost; //额外收费的金额
	private String notes;      //备注
	private String tip;        //小费
	private String shiji;     //实际价格
	/**
	 * Last value parsed from ed_shijimoney, compared against feiyong to show or hide tv_tishi.
	 */
	private double shijifeiyong;
	/**
	 * Base fee from the intent; the total shown is this plus extCost.
	 */
	private double money;       //原需支付的金额
	/**
	 * Server price parsed in getmobeynatework; it stays 0.0 until that request succeeds.
	 */
	private double feiyong;     //服务器返回的订单价格
	private Context context;
	private JSONObject jsonobject;
	/**
	 * Set from the spinner's label; "" when no extra fee is chosen or the label matches none of
	 * the known texts.
	 */
	private String extItype = ""; //额外收费的类型
	private Spinner spinner_ewai;   //用于存放额外收费的下拉框
	private ArrayAdapter<String> mAdapter;  //用于保存下拉框里面的列表项
	private String[] mStringArray;     //用于保存字符串数组
	
	
	//上传图片
	private TextView tv_imgurl; //用于显示上传后的图片名称
	private LinearLayout ll_img;// 用于判断是否显示上传协议
	private PopupWindow popupWindow;//用于弹出框
	/**
	 * Filename returned by the upload server; null or empty blocks the confirm step for userType
	 * "8".
	 */
	private String photo_url;   //用于保存图片的路径
	/**
	 * Written by createImageFile before the camera starts, or by the gallery query; the camera
	 * branch of onActivityResult reads it.
	 */
	private String mCurrentPhotoPath="";
	/**
	 * The three request codes must stay distinct, since onActivityResult picks its branch by them.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0; //用获取相机照片
	private String feiyongck;
	private Bitmap bitmap;
	private File filePhoto;
	
	private static final int REQUEST_TAKE_XC = 1; //用于获取相册
	private static final int PHOTO_REQUEST_CUT = 2;//打开裁剪界面

	private String natePath = "";
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display sends this request twice,
		// and a return from the camera or gallery fetches again and resets ed_shijimoney to the
		// server price.
		getmobeynatework();  //获取费用
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_bao);
		init();
		//选择协议单图片（拍照或相册）
		tv_imgurl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup is built anew on each tap and stored in popupWindow, so the inner
				// listeners always dismiss the one that is showing.
				View dialog_view1 = LayoutInflater.from(OrderBaoActivity.this).inflate(R.layout.mytouxiang, null);
				LinearLayout ly_paizhao = (LinearLayout) dialog_view1.findViewById(R.id.ly_paizhao);
				LinearLayout ly_xiangce = (LinearLayout) dialog_view1.findViewById(R.id.ly_xiangce);
				ly_paizhao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try{
						// createImageFile sets mCurrentPhotoPath here, before the camera opens; if
						// creating the file fails, the camera is not started.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
						startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
					}catch(Exception e){
						e.printStackTrace();
						return ;
					}			
				}
				});
				ly_xiangce.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						Intent intent = new Intent();   
		                // Picks any image type from a gallery; the result comes back under
		                // REQUEST_TAKE_XC.
		                intent.setType("image/*");   
		                intent.setAction(Intent.ACTION_PICK);   
		                startActivityForResult(intent,REQUEST_TAKE_XC);
					}
				});
				popupWindow = new PopupWindow(dialog_view1, android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
				// A background drawable is set together with setOutsideTouchable so that a touch
				// outside the popup closes it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

			}
		});
		// 获取传递过来的数据
		orderid = this.getIntent().getExtras().getString("orderId");
		userType = this.getIntent().getExtras().getString("userType");
		money = this.getIntent().getExtras().getDouble("money");
		getmobeynatework();  //获取费用
		// money is printed as a double, so an extra of 80 shows as "代驾费用:80.0元".
		tv_daijiafei.setText("代驾费用:" + money + "元");	
		tv_zongfeiyong.setText("总费用:" + money + "元");
		// 标题初始化
		tv_title.setText("报单");
		// 右上角初始化
		tv_right.setVisibility(View.GONE);
		
		//判断用户类型，如果用户类型为8,就显示协议编号和收费信息，否则，无需填写协议编号和显示收费信息
		if(userType.equals("8")){  
			ll_bao_num.setVisibility(View.VISIBLE);
			ll_yishou_xianjin.setVisibility(View.VISIBLE);
			cb_ewai_shoufei.setVisibility(View.VISIBLE);
			ll_ewai_message.setVisibility(View.GONE);
			ll_img.setVisibility(View.VISIBLE);
		}else{ 
			ll_yishou_xianjin.setVisibility(View.GONE);
			ll_bao_num.setVisibility(View.GONE);
			cb_ewai_shoufei.setVisibility(View.GONE);
			ll_ewai_message.setVisibility(View.GONE);
		}
			
		//判断用户类型，如果用户类型为8,就不允许填写实际价格，否则就可以填写实际价格
		if(userType.equals("8")){  
			tv_cankaojiage.setVisibility(View.GONE);
			tv_money.setVisibility(View.GONE);
			tv_shijijine.setVisibility(View.GONE);
			ed_shijimoney.setVisibility(View.GONE);
			tv_tishi.setVisibility(View.GONE);
		}else{      
			// All three callbacks run the same check. With feiyong at 100, typing "95" shows
			// tv_tishi and "100" hides it. Text such as "." fails to parse, so the method returns
			// and leaves the hint as it was. beforeTextChanged sees the text from before the edit.
			ed_shijimoney.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					if(ed_shijimoney.getText()!=null&&ed_shijimoney.getText().length()!=0){
						try {
							shijifeiyong=Double.parseDouble(ed_shijimoney.getText().toString());
						} catch (NumberFormatException e) {
							return;// 如只有小数点，暂不判断
						}
						if((shijifeiyong-feiyong)<0){
							tv_tishi.setVisibility(View.VISIBLE);			
						}else{
							tv_tishi.setVisibility(View.GONE);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					if(ed_shijimoney.getText()!=null&&ed_shijimoney.getText().length()!=0){
						try {
							shijifeiyong=Double.parseDouble(ed_shijimoney.getText().toString());
						} catch (NumberFormatException e) {
							return;// 如只有小数点，暂不判断
						}
						if((shijifeiyong-feiyong)<0){
							tv_tishi.setVisibility(View.VISIBLE);			
						}else{
							tv_tishi.setVisibility(View.GONE);
						}
					}
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					if(ed_shijimoney.getText()!=null&&ed_shijimoney.getText().length()!=0){
						try {
							shijifeiyong=Double.parseDouble(ed_shijimoney.getText().toString());
						} catch (NumberFormatException e) {
							return;// 如只有小数点，暂不判断
						}
						if((shijifeiyong-feiyong)<0){
							tv_tishi.setVisibility(View.VISIBLE);		
						}else{
							tv_tishi.setVisibility(View.GONE);
						}
					}			
				}
			});
		
			// Repeats the check when focus moves in or out, so the hint matches the text even
			// without a fresh edit.
			ed_shijimoney.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if(ed_shijimoney.getText()!=null&&ed_shijimoney.getText().length()!=0){
						try {
							shijifeiyong=Double.parseDouble(ed_shijimoney.getText().toString());
						} catch (NumberFormatException e) {
							return;// 如只有小数点，暂不判断
						}
						if((shijifeiyong-feiyong)<0){
							tv_tishi.setVisibility(View.VISIBLE);
						}else{
							tv_tishi.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		
	//用于判断当前是否收取的是现金
	cb_xianjin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				isRCash="2";
			}else{
				isRCash="1";
			}
		}
	});
		
		
	//用于查看是否有额外收费	
	cb_ewai_shoufei.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ll_ewai_message.setVisibility(View.VISIBLE);          //显示下拉列表和输入框
					// The adapter and listener are rebuilt on every tick; extItype stays empty
					// until onItemSelected reports a position.
					mStringArray = getResources().getStringArray(R.array.test_string_ewai); //获取下拉框中的选项（从Strings.xml中获取）
					mAdapter = new ArrayAdapter<String>(OrderBaoActivity.this, android.R.layout.simple_spinner_item, mStringArray);
			        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
				    spinner_ewai.setAdapter(mAdapter);
				    spinner_ewai.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View view, int position, long id) {
							
							// The type code comes from comparing label text, so these strings must
							// match the entries in R.array.test_string_ewai exactly, or the choice
							// falls to "".
							if(mStringArray[position].equals("帮客人支付过路过桥费用")){
								extItype="2";
							}else if(mStringArray[position].equals("帮客人支付停车费")){
								extItype="3";
							}else if(mStringArray[position].equals("由客人支付司机打车费")){
								extItype="4";
							}else if(mStringArray[position].equals("代驾费用核算错误")){
								extItype="5";
							}else if(mStringArray[position].equals("其他")){
								extItype="6";
							}else{
								extItype="";
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});		
				}else{
					ll_ewai_message.setVisibility(View.GONE);
					// Unticking clears the type and the amount, which sets extCost back to 0 and
					// the displayed total back to the base fee.
					extItype="";
					et_ewai.setText("");
				}			
			}
		});
		
		//EditText内容的改变(即额外收费的金额)
		et_ewai.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// With money at 80, entering "15" sets extCost to 15.0 and shows "总费用:95.0元".
					// Blank text resets extCost to 0. Unparsable text is caught and leaves both
					// extCost and the total unchanged.
					if(et_ewai.getText().toString().trim().equals("")){
						tv_zongfeiyong.setText("总费用:"+money+"元");				
						extCost=0.00;			
					}else{
						extCost=Double.valueOf(et_ewai.getText().toString());
						double allmoney=DoubleUtil.add(money,extCost);
						tv_zongfeiyong.setText("总费用:"+allmoney+"元");	
					}					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});			
	}

	/**
	 *初始化
	 */
	private void init() {
		// Kept for the dialogs, SPUtil and toasts used in the network callbacks.
		context = this;
		dialogTools = new DialogTools();
		ed_shijimoney = (EditText) findViewById(R.id.ed_shijijine);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_shijijine=(TextView) findViewById(R.id.tv_shijijine);
		tv_cankaojiage=(TextView) findViewById(R.id.tv_cankaojiage);
		tv_tishi=(TextView) findViewById(R.id.tv_tishi);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_bao_num = (LinearLayout) findViewById(R.id.ll_bao_num);
		ll_yishou_xianjin = (LinearLayout) findViewById(R.id.ll_yishou_xianjin);
		ll_ewai_message = (LinearLayout) findViewById(R.id.ll_ewai_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_daijiafei = (TextView) findViewById(R.id.tv_daijiafei);
		tv_zongfeiyong=(TextView) findViewById(R.id.tv_zongfeiyong);
		et_xieyi_num = (EditText) findViewById(R.id.et_xieyi_num);
		et_xiaofei = (EditText) findViewById(R.id.et_xiaofei);
		et_notes = (EditText) findViewById(R.id.et_notes);
		et_ewai = (EditText) findViewById(R.id.et_ewai);
		cb_shousipiao = (CheckBox) findViewById(R.id.cb_shousipiao);
		cb_xianjin = (CheckBox) findViewById(R.id.cb_xianjin);
		cb_ewai_shoufei=(CheckBox) findViewById(R.id.cb_ewai_shoufei);
		spinner_ewai=(Spinner) findViewById(R.id.spinner_ewai);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		tv_imgurl = (TextView) findViewById(R.id.tv_imgurl);

		// 设置点击事件
		ll_back.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
	}
	
	/**
	 * 获取订单费用
	 */
	private void getmobeynatework() {
		// Every callback path below dismisses this dialog, both on success and on failure.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// 请求网络,获取该参数的费用
		params.put("id", orderid);
		// The stored login is sent along with each request.
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getOrderDetail(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							boolean success = JSONObject.parseObject(arg0).getBoolean(
									"success");
							if (success) {
								// The response must hold "success" and an "orderform" object with
								// a numeric "price"; anything else lands in the catch and shows a
								// toast.
								jsonobject = JSONObject.parseObject(arg0)
										.getJSONObject("orderform");
								tv_money.setText(jsonobject.getString("price"));
								feiyong=Double.parseDouble(jsonobject.getString("price"));
								// Writing the price back fires the TextWatcher; actual equals
								// reference, so the hint hides. A price of "120" shows as "120.0".
								ed_shijimoney.setText(feiyong+"");
								dialogTools.dismissDialog();
							} else {
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(OrderBaoActivity.this, "数据返回不正确!",Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(OrderBaoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * 提交报单
	 */
	@SuppressLint("NewApi") 
	private void natework() {
		// Every form field is read only now, at submit time, so edits up to the confirm tap are
		// included.
		serviceOrderNo = et_xieyi_num.getText().toString().trim();
		if (cb_shousipiao.isChecked()) {
			// Checked sends "1" and unchecked sends "2".
			isInvoice = "1";
		} else {
			isInvoice = "2";
		}
		// Always sent as "1"; this screen has no control for it.
		invoiceOut = "1";      //默认值    
		notes = et_notes.getText().toString().trim();
		tip = et_xiaofei.getText().toString().trim();
		shiji = ed_shijimoney.getText().toString().trim();

		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("orderId", orderid);
		params.put("personId", SPUtil.get(context, "personId"));
		params.put("serviceOrderNo", serviceOrderNo);
		params.put("isInvoice", isInvoice);
		params.put("invoiceOut", invoiceOut);
		params.put("notes", notes);
		params.put("tip", tip);
		// Sends the raw trimmed text, not the parsed shijifeiyong.
		params.put("realUserCosts", shiji);
		params.put("isRCash", isRCash);
		params.put("extItype", extItype);
		// A double turned into text, so 15 goes out as "15.0" and no extra fee as "0.0".
		params.put("extCost", extCost+"");
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getOrderBao(),params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							// A response that can't be parsed or lacks the flag falls into the
							// catch, which only closes the dialog.
							Boolean success = JSONObject.parseObject(arg0)
									.getBoolean("success");
							if (success) {
								Toast.makeText(OrderBaoActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),Toast.LENGTH_SHORT).show();;
								jsonobject = JSONObject.parseObject(arg0)
										.getJSONObject("orderform");
								dialogTools.dismissDialog();
								//通知主界面
								Message msg=new Message();
								msg.what=2;
								MainActivity.handler.sendMessage(msg);
								finish();
							} else {
								Toast.makeText(OrderBaoActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(OrderBaoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View view) {
		// 判断点击事件
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_yes:    //同意的判断
			// Only type "8" is checked here: an extra amount must parse and must not exceed 200
			// (200 passes, 200.5 is refused), and a picture must already be uploaded. Each failure
			// breaks out before the dialog is built.
			if(userType.equals("8")){  
				if(et_ewai.getText()!=null&&et_ewai.getText().length()!=0){
					double ewai;
					try {
						ewai=Double.parseDouble(et_ewai.getText().toString().trim());
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入有效金额！", Toast.LENGTH_SHORT).show();
						break;
					}
					if(ewai>200){
						Toast.makeText(this, "额外金额不能超过200元", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if(photo_url==null||photo_url.length()==0){
					Toast.makeText(this, "请上传协议单图片", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// natework runs only from the dialog's confirm button, and the dialog can't be closed
			// by a touch outside it.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(this).inflate(R.layout.over_driver, null);
			dialog.setContentView(dialog_view); 
			Button btn_que = (Button) dialog_view.findViewById(R.id.btn_yes);
			TextView  tv_title=(TextView) dialog_view.findViewById(R.id.tv_title);
			tv_title.setText("您确定信息无误，开始报单吗？");
			Button btn_del = (Button) dialog_view.findViewById(R.id.btn_no);
			btn_que.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				natework();
				dialog.cancel();		
			}
			});
			btn_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();					
			}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			
			
			break;
		case R.id.btn_no:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取SD卡根目录
		File filePath = Environment.getExternalStorageDirectory();
		// 用来保存图片的文件
		File f = new File(filePath, "photo_user.png");
		if (requestCode == REQUEST_TAKE_PHOTO) { //如果请求码为0，那么就是来自相机
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote the full image to mCurrentPhotoPath; it is added to the
				// gallery, then loaded scaled down and compressed.
				PictureUtil.galleryAddPic(this,mCurrentPhotoPath);
				filePhoto = new File(mCurrentPhotoPath);
				bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				// 对图片进行压缩
				bitmap = BitComp.comp(bitmap);
				try (FileOutputStream out = new FileOutputStream(f)) {
					// 把图片保存到该文件
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
					// The upload sits inside the try, so it runs only if the file could be opened
					// for writing.
					uploadImg(f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else { // 删除返回失败所产生的的临时文件
				// A cancelled capture leaves the empty file from createImageFile behind, so it is
				// deleted here.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_TAKE_XC) { //如果请求码为1，那么就是来自相册
			if (resultCode == Activity.RESULT_OK) {
				// The picked URI is resolved to a file path through the MediaStore DATA column,
				// and the first row is read.
				Uri uri = data.getData();
				// 可以在这里获取到文件的真实路径
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				mCurrentPhotoPath = cursor.getString(column_index);
				Log.e("uri", uri.toString());
				getContentResolver();
				bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				// 对图片进行压缩
				bitmap = BitComp.comp(bitmap);
				try (FileOutputStream out = new FileOutputStream(f)) {
					// 保存文件
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
					uploadImg(f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// Reads the bitmap that the crop screen returns in the "data" extra. uploadImg is
			// outside the try, so it is called whether or not the write worked.
			if (data != null) {
				bitmap = data.getParcelableExtra("data");
				try (FileOutputStream out = new FileOutputStream(f)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploadImg(f);
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImg(File file) {
		// On success the label is replaced by the filename; on failure it keeps this text.
		tv_imgurl.setText("正在上传...");
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		try {
			// A missing file is caught, and the request is still sent without the file part.
			params.put("file", file);
			params.put("id", orderid);
		} catch (FileNotFoundException e) {
			Log.v("RegisterActivity", "CatchException");
			e.printStackTrace();
		}
		// This string is only written to the log; the post goes to the plain URL with the params.
		String str = URLUtil.uploadImg() + "?file=file?id=20";
		Log.e("YQY", str);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.uploadImg(), params,
				new AsyncHttpResponseHandler() {

					
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						dialogTools.dismissDialog();
						boolean success = JSONObject.parseObject(arg0).getBoolean(
								"success");
						if (success) {
							// Storing the filename satisfies the picture check in onClick.
							photo_url = JSONObject.parseObject(arg0).getString(
									"filename");
							tv_imgurl.setText(photo_url);

							Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
					
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						dialogTools.dismissDialog();
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 保存图片
	 */
	private void nateworksend() {
		// Posts the order id and the uploaded filename to natePath; the dialog is dismissed on
		// either outcome, and the success flag is read but not acted on.
		RequestParams params = new RequestParams();
		params.put("id", orderid);
		params.put("user_pic", photo_url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(natePath, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				boolean success = JSONObject.parseObject(arg0).getBoolean("success");
				dialogTools.dismissDialog();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		});

	}
	
	@SuppressLint("SimpleDateFormat") 
	private File createImageFile() throws IOException {
		// 按时间创建图片的名称
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());
		String imageFileName = "kuaxue_" + timeStamp + ".jpg";
		// 在相册目录下创建该图片文件
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();  //绝对路径
		return image;
	}
	
	/**
	 * 打开截图页面
	 */
	private void crop(Uri uri) {

		// Asks for a 4:3 crop area with 500 by 500 output, returned inline ("return-data"), which
		// the PHOTO_REQUEST_CUT branch of onActivityResult reads from "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4); // X方向上的比例
		intent.putExtra("aspectY", 3); // Y方向上的比例
		intent.putExtra("outputX", 500); // 裁剪区的宽
		intent.putExtra("outputY", 500); // 裁剪区的高
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true); // 是否取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
