/*
 * Builds the recharge screen. Four preset tiles each highlight themselves, dim the other three and
 * write a preset amount from StaticValues into dt_money, which the user can still edit. The
 * confirm tile trims and checks the amount: it must be non-empty, numeric, at least 100 and a
 * multiple of 100. Only then does it open AlipayPayActivity with the text under the "money" extra.
 * mHandler turns a message carrying a result string into a toast, and the back tile finishes the
 * screen.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotix.activity.R;
import com.elnotix.alipay.Result;
import com.elnotix.util.DialogTools;
import com.elnotix.util.SPUtil;
import com.elnotix.util.StaticValues;

/*
 * 充值
 */
public class MyChongZhiActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "alipay-sdk";
	/**
	 * RQF_PAY and RQF_LOGIN are the message codes mHandler reacts to; both are handled the same
	 * way.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	private LinearLayout ll_back;
	/**
	 * 充值提交
	 */
	private LinearLayout ly_queding;
	/**
	 * dialog提示
	 */
	private DialogTools dialogTools;

	/**
	 * 上下文
	 */
	private Context context;

	private TextView tv_title;
	private TextView tv_shenqing;
	private TextView tv_user;
	private LinearLayout ly_yibai;
	private LinearLayout ly_erbai;
	private LinearLayout ly_wubai;
	private LinearLayout ly_yiqian;

	private TextView tv_yibai;
	private TextView tv_erbai;
	private TextView tv_wubai;
	private TextView tv_yiqian;
	private String out_trade_no = "2334";
	private String payOrderName = "测试";
	private String orderInfo;

	private EditText dt_money;
	private String money;

	/**
	 * Created during instance setup on the UI thread, so the handler runs its messages on that
	 * thread's Looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Result is built before the switch, so msg.obj has to be a String for every
			// message, even codes the switch ignores.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:
				Toast.makeText(MyChongZhiActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_chong_zhi);
		init();
		tv_user.setText(SPUtil.get(context, "phone"));
		tv_title.setText("充值");
		tv_shenqing.setVisibility(View.GONE);
	}

	/**
	 * 初始化
	 */
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title bar's right-hand view is bound as tv_shenqing and hidden in onCreate.
		tv_shenqing = (TextView) findViewById(R.id.tv_right);
		tv_user = (TextView) findViewById(R.id.tv_user);
		ly_yibai = (LinearLayout) findViewById(R.id.ly_yibai);
		ly_erbai = (LinearLayout) findViewById(R.id.ly_erbai);
		ly_wubai = (LinearLayout) findViewById(R.id.ly_wubai);
		ly_yiqian = (LinearLayout) findViewById(R.id.ly_yiqian);

		tv_yibai = (TextView) findViewById(R.id.tv_yibai);
		tv_erbai = (TextView) findViewById(R.id.tv_erbai);
		tv_wubai = (TextView) findViewById(R.id.tv_wubai);
		tv_yiqian = (TextView) findViewById(R.id.tv_yiqian);
		ly_queding = (LinearLayout) findViewById(R.id.ly_queding);

		dt_money = (EditText) findViewById(R.id.dt_money);

		ll_back.setOnClickListener(this);
		ly_yibai.setOnClickListener(this);
		ly_erbai.setOnClickListener(this);
		ly_wubai.setOnClickListener(this);
		ly_yiqian.setOnClickListener(this);
		ly_queding.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Every tile case follows the same pattern. The chosen tile gets the jiaqian background
		// and whit text, and the other three get jianqian_p and gey_ziti, so only one tile looks
		// selected at a time.
		case R.id.ly_yibai:
			ly_yibai.setBackgroundResource(R.drawable.jiaqian);
			tv_yibai.setTextColor(getResources().getColor(R.color.whit));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			dt_money.setText(StaticValues.MONEY_YIBAI);
			break;

		case R.id.ly_erbai:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jiaqian);
			tv_erbai.setTextColor(getResources().getColor(R.color.whit));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			dt_money.setText(StaticValues.MONEY_ERBAI);
			break;

		case R.id.ly_wubai:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jiaqian);
			tv_wubai.setTextColor(getResources().getColor(R.color.whit));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			dt_money.setText(StaticValues.MONEY_WUBAI);
			break;

		case R.id.ly_yiqian:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jiaqian);
			tv_yiqian.setTextColor(getResources().getColor(R.color.whit));
			dt_money.setText(StaticValues.MONEY_YIQIAN);
			break;

		case R.id.ly_queding:
			
			
			// Surrounding spaces are trimmed, so " 300 " is checked and sent as "300".
			money = dt_money.getText().toString().trim();

			if (money.equals("")) {
				Toast.makeText(this, "充值金额不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}

			// Only reached with non-empty text; text that is no number, such as a lone ".", gets
			// the amount rule's toast.
			double money1;
			try {
				money1 = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "充值金额应大于100并且为100的倍数", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Because && binds tighter than || and money is non-empty here, the test means "below
			// 100 or not a multiple of 100". For example, "250" leaves 50 and is rejected, "-100"
			// is below 100 and rejected, "1000" passes and "200.0" passes.
			if ((!money.equals("")) && (money1 < 100)
					|| (money1 % 100 != 0)) {
				Toast.makeText(this, "充值金额应大于100并且为100的倍数",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, AlipayPayActivity.class);
				// The trimmed text is passed as typed, for example "200.0", not the parsed double.
				intent.putExtra("money", money);
				startActivity(intent);
			}

			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@SuppressWarnings("unused")
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}


}
