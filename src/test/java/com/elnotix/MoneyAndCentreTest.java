/*
 * Robolectric tests for the driver's money screens (income and withdrawal, recharge and payment,
 * promotion, service record, points, coins and appeals) and the links in the driver centre, each
 * run as driver 101. Screens are driven through their views, and each result is checked in the UI
 * and in backend.data, so a change a screen requests can be seen in the driver's record. The
 * backend's today value sets the server's day for the withdrawal window, and pull-down tests stop
 * the backend and go offline before refreshing.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.activity.R;
import com.elnotix.activity.ui.AboutUsActivity;
import com.elnotix.activity.ui.AlipayPayActivity;
import com.elnotix.activity.ui.CouponActivity;
import com.elnotix.activity.ui.DriveFenActivity;
import com.elnotix.activity.ui.DriverCeActivity;
import com.elnotix.activity.ui.FwgfActivity;
import com.elnotix.activity.ui.JinbiActivity;
import com.elnotix.activity.ui.MyChongZhiActivity;
import com.elnotix.activity.ui.MyFuWuActivity;
import com.elnotix.activity.ui.MyIncomeActivity;
import com.elnotix.activity.ui.PhoneCheakActivity;
import com.elnotix.activity.ui.ShenSuActivity;
import com.elnotix.activity.ui.TuiGuangActivity;

public class MoneyAndCentreTest extends AppTestBase {

	@Before
	public void driver() {
		loggedIn("101", "201", "8001", "123456");
	}

	/**
	 * Index 0 of backend drivers is the record whose balance these tests read for the logged-in
	 * driver.
	 */
	private JSONObject me() {
		return backend.data.getJSONArray("drivers").getJSONObject(0);
	}

	/**
	 * Opens the withdrawal dialog with tv_right, fills amount, holder, card number and bank, then
	 * presses submit. It returns the dialog; callers read the toast or the backend instead.
	 */
	private static Dialog withdrawForm(MyIncomeActivity a, String money, String holder, String card, String bank) {
		click(a, R.id.tv_right);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_money)).setText(money);
		((EditText) d.findViewById(R.id.et_house_hold)).setText(holder);
		((EditText) d.findViewById(R.id.et_card_num)).setText(card);
		((EditText) d.findViewById(R.id.et_card_name)).setText(bank);
		d.findViewById(R.id.btn_tixian).performClick();
		return d;
	}

	@Test
	public void incomeListsRechargesAndAWithdrawalLowersTheBalance() {
		// The server's today falls inside days 1–5, so the form is offered. The balance starts at
		// 300, with two records in the list.
		backend.data.put("today", "2026-12-03");
		MyIncomeActivity a = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
		waitUntil(() -> "300".equals(text(a, R.id.tv_yu_e)));
		assertEquals("300.0", text(a, R.id.tv_all_money));
		ListView list = a.findViewById(R.id.lv_jilu);
		assertEquals(2, list.getAdapter().getCount());

		// An empty amount and an empty card number are each refused before anything is sent. 150
		// is refused as not a valid amount, while 200 goes through and leaves 300 − 200 = 100 on
		// the backend.
		withdrawForm(a, "", "张三", "6222000011112222", "工商银行");
		assertEquals("提现金额不能为空!", ShadowToast.getTextOfLatestToast());
		withdrawForm(a, "200", "张三", "", "工商银行");
		assertEquals("银行卡号不能为空!", ShadowToast.getTextOfLatestToast());
		withdrawForm(a, "150", "张三", "6222000011112222", "工商银行");
		assertEquals("请输入有效金额!", ShadowToast.getTextOfLatestToast());
		withdrawForm(a, "200", "张三", "6222000011112222", "工商银行");
		waitUntil(() -> me().getDoubleValue("balance") == 100);

		// ly_tixian_right switches the list to withdrawals, where the one new request shows as
		// under review.
		click(a, R.id.ly_tixian_right);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("状态：审核中", ((TextView) row.findViewById(R.id.tv_istatus)).getText().toString());
	}

	@Test
	public void pullingDownOfflineEmptiesTheShownList() {
		MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
		ListView incomeList = income.findViewById(R.id.lv_jilu);
		waitUntil(() -> incomeList.getAdapter().getCount() == 2);
		TuiGuangActivity promotion = Robolectric.buildActivity(TuiGuangActivity.class).setup().get();
		ListView partners = promotion.findViewById(R.id.listview);
		waitUntil(() -> partners.getAdapter().getCount() == 1);
		DriveFenActivity points = Robolectric.buildActivity(DriveFenActivity.class).setup().get();
		ListView pointList = points.findViewById(R.id.lv_fenzhi);
		waitUntil(() -> pointList.getAdapter().getCount() == 2);

		// After the three lists have loaded online, the backend is stopped and the app goes
		// offline, so each pull-down must leave its list with no child views.
		backend.stop();
		offline();
		pullDown(income, R.id.main_pull_refresh_view_income);
		assertEquals(0, incomeList.getChildCount());
		pullDown(promotion, R.id.main_pull_refresh_view_tuiguang);
		assertEquals(0, partners.getChildCount());
		pullDown(points, R.id.main_pull_refresh_view_fen);
		assertEquals(0, pointList.getChildCount());
	}

	@Test
	public void withdrawalIsOnlyOfferedInTheFirstFiveDaysOfTheMonth() {
		// With today on day 16, the withdraw entry opens a dialog that states the days 1–5 window
		// instead of the form.
		backend.data.put("today", "2026-12-16");
		MyIncomeActivity a = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
		waitUntil(() -> "300".equals(text(a, R.id.tv_yu_e)));
		click(a, R.id.tv_right);
		assertEquals("本月已过申请提现时间！（时间为每月1-5号）", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
	}

	@Test
	public void rechargeTakesWholeHundredsAndThePayPageLeavesTheBalanceAlone() throws Exception {
		MyChongZhiActivity c = Robolectric.buildActivity(MyChongZhiActivity.class).setup().get();
		((EditText) c.findViewById(R.id.dt_money)).setText("150");
		click(c, R.id.ly_queding);
		assertEquals("充值金额应大于100并且为100的倍数", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) c.findViewById(R.id.dt_money)).setText(".");
		click(c, R.id.ly_queding);
		assertEquals("充值金额应大于100并且为100的倍数", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.dt_money)).setText("300");
		click(c, R.id.ly_queding);
		// 300 passes and starts AlipayPayActivity with the amount as a string extra.
		Intent pay = started(AlipayPayActivity.class);
		assertEquals("300", pay.getStringExtra("money"));

		AlipayPayActivity p = Robolectric.buildActivity(AlipayPayActivity.class, pay).setup().get();
		// The pay page loads a URL built from userId 101 and total_fee 300. Fetching that URL
		// returns an unpaid notice, and the driver's balance stays at 300.
		String url = shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url.endsWith("pay/alipayapi.action?userId=101&total_fee=300"));
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("本次未支付"));
		assertEquals(300, me().getDoubleValue("balance"), 1e-9);
	}

	@Test
	public void promotionShowsPartnersAndTheirIncome() {
		TuiGuangActivity t = Robolectric.buildActivity(TuiGuangActivity.class).setup().get();
		// tv_sjnum shows one partner. ly_myincome then loads their income, shown as 10.0.
		waitUntil(() -> "1".equals(text(t, R.id.tv_sjnum)));
		click(t, R.id.ly_myincome);
		waitUntil(() -> "10.0".equals(text(t, R.id.tv_income)));
	}

	@Test
	public void serviceRecordPointsCoinsAndAnAppeal() {
		// istatus 5 is the status the cancel flow in OrderJobsTest writes. With the driver's one
		// order in that state, the cancel rate reads 100%.
		order("1001").put("istatus", "5");
		MyFuWuActivity f = Robolectric.buildActivity(MyFuWuActivity.class).setup().get();
		waitUntil(() -> "100%".equals(text(f, R.id.tv_cancel_rate)));
		assertEquals("5星（1）", text(f, R.id.tv_five));

		DriveFenActivity fen = Robolectric.buildActivity(DriveFenActivity.class).setup().get();
		waitUntil(() -> "13".equals(text(fen, R.id.tv_my_fen)));
		JinbiActivity coins = Robolectric.buildActivity(JinbiActivity.class).setup().get();
		ListView coinList = coins.findViewById(R.id.lv_fenzhi);
		waitUntil(() -> coinList.getAdapter().getCount() == 2);
		assertEquals("30", text(coins, R.id.tv_my_jinbi));
		// Coin row 1 is the row with an appeal link. The appeal it starts carries koufen "-1".
		View appealable = coinList.getAdapter().getView(1, null, coinList);
		appealable.findViewById(R.id.tv_shensu).performClick();
		Intent appeal = started(ShenSuActivity.class);
		assertEquals("-1", appeal.getStringExtra("koufen"));

		ShenSuActivity s = Robolectric.buildActivity(ShenSuActivity.class, appeal).setup().get();
		((EditText) s.findViewById(R.id.et_content)).setText("当天堵车，不是迟到");
		// Submitting the appeal adds a second backend message with messType "6", tied to order
		// 991.
		click(s, R.id.btn_submit_shensu);
		waitUntil(() -> backend.data.getJSONArray("messages").size() == 2);
		JSONObject m = backend.data.getJSONArray("messages").getJSONObject(1);
		assertEquals("6", m.getString("messType"));
		assertEquals("991", m.getString("orderId"));
	}

	@Test
	public void driverCentreOpensCouponRulesAndPhoneCheck() {
		DriverCeActivity ce = Robolectric.buildActivity(DriverCeActivity.class).setup().get();
		click(ce, R.id.ll_9);
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started(CouponActivity.class)).setup().get();
		ListView list = coupons.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The coupon item opens AboutUsActivity with the int extra StaticeStr set to 63. That
		// page's HTML then holds the coupon rule text.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_item).performClick();
		Intent page = started(AboutUsActivity.class);
		assertEquals(63, page.getIntExtra("StaticeStr", 0));
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, page).setup().get();
		WebView web = about.findViewById(R.id.wv_aboutus);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每单限用一张优惠券"));

		click(ce, R.id.ll_2);
		FwgfActivity rules = Robolectric.buildActivity(FwgfActivity.class, started(FwgfActivity.class)).setup().get();
		ListView ruleList = rules.findViewById(R.id.listview);
		waitUntil(() -> ruleList.getAdapter() != null && ruleList.getAdapter().getCount() == 2);

		// ll_10 opens a dialog whose btn_caiwu dials the number from the backend.
		click(ce, R.id.ll_10);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_caiwu).performClick();
		assertEquals("tel:01080000001", nextStarted().getDataString());

		// The phone-check screen reports the status as not blocked and shows off-duty text for
		// this driver.
		click(ce, R.id.ll_8);
		PhoneCheakActivity check = Robolectric.buildActivity(PhoneCheakActivity.class, started(PhoneCheakActivity.class)).setup().get();
		waitUntil(() -> "状态未屏蔽".equals(text(check, R.id.tv_pingbi)));
		assertEquals("下班状态", text(check, R.id.tv_gongzuo));
		assertNotNull(check);
	}
}
