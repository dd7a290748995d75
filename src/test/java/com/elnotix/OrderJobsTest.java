/*
 * Robolectric tests for the order screens: current and history lists, adding an order with picked
 * addresses and a picked time, cash, cancel and coupon steps on the detail page, the report forms,
 * and grabbing open orders from the grab list or from a pushed alert. Tests add backend orders by
 * cloning order 1001, drive the screens with clicks, swipes and forwarded activity results, and
 * then read the backend orders back to check what each request stored. Round trips through the
 * address picker and the camera are done by taking the intent the caller started for a result and
 * handing a result intent back to that same caller. Several tests switch drivers with loggedIn
 * partway through, so they rely on the same backend data seen by different drivers.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.elnotix.activity.R;
import com.elnotix.activity.ui.AddOrderActivity;
import com.elnotix.activity.ui.GetOrderActivity;
import com.elnotix.activity.ui.GetYuYueAddressActivity;
import com.elnotix.activity.ui.OrderActivity;
import com.elnotix.activity.ui.OrderBaoActivity;
import com.elnotix.activity.ui.OrderDetailActivity;
import com.elnotix.activity.ui.OrderDriverBaoActivity;
import com.elnotix.activity.ui.RobOrderActivity;
import com.elnotix.push.MyPushMessageReceiver;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.util.StaticValues;
import com.elnotix.zxing.BusIdActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class OrderJobsTest extends AppTestBase {

	/**
	 * Clones order 1001 and overrides its id, owner, status, creation time and price before
	 * appending it. Every copy is priced at 50, so history totals in these tests are multiples of
	 * 50.
	 */
	private JSONObject addOrder(String id, String personId, String istatus, String created) {
		JSONObject o = (JSONObject) order("1001").clone();
		o.put("id", id);
		o.put("personId", personId);
		o.put("istatus", istatus);
		o.put("createTime", created);
		o.put("price", 50);
		backend.data.getJSONArray("orders").add(o);
		return o;
	}

	/**
	 * Sends one vertical gesture at x 10: a down at fromY, moves to the midpoint and then to toY,
	 * and an up at toY. The intermediate moves give the view a drag to measure before the release.
	 */
	private static void swipe(View v, float fromY, float toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void orderListShowsCurrentOrdersAndPagesTheHistoryByMonth() {
		loggedIn("101", "201", "8001", "123456");
		// Eleven reported copies are dated today and one is dated two months back, all at istatus
		// 7. The current list still shows only order 1001, so none of them count as current.
		String today = LocalDate.now() + " 10:00:00";
		for (int i = 0; i < 11; i++) {
			addOrder(String.valueOf(2000 + i), "201", "7", today).put("reported", true);
		}
		addOrder("2100", "201", "7", LocalDate.now().minusMonths(2) + " 10:00:00").put("reported", true);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_dingdan);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1001", ((TextView) row.findViewById(R.id.tv_bianhao)).getText().toString());
		row.findViewById(R.id.rl_item_all).performClick();
		assertEquals("1001", started(OrderDetailActivity.class).getStringExtra("orderId"));

		// The history tab reports 11 orders for this month but first loads only 10 rows. Scrolling
		// to the end and swiping up on the pull view loads the 11th.
		click(a, R.id.ly_history_order);
		waitUntil(() -> "11".equals(text(a, R.id.tv_order_num)));
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		waitUntil(() -> list.getLastVisiblePosition() == 9);
		list.scrollListBy(1000);
		PullToRefreshView refresh = a.findViewById(R.id.main_pull_refresh_view_order);
		swipe(refresh, 110, 10);
		waitUntil(() -> list.getAdapter().getCount() == 11);

		((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
		// Spinner entry 2 widens the period to include the older copy, giving 12 orders at 50
		// each, or ￥600.0.
		waitUntil(() -> "12".equals(text(a, R.id.tv_order_num)));
		assertEquals("￥600.0", text(a, R.id.tv_all_money));

		// A fresh screen has only its current-orders request, so nothing lands after the pull-down.
		OrderActivity fresh = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView current = fresh.findViewById(R.id.lv_dingdan);
		waitUntil(() -> current.getAdapter().getCount() == 1);
		offline();
		pullDown(fresh, R.id.main_pull_refresh_view_order);
		assertEquals(0, current.getChildCount());
	}

	@Test
	public void aDriverWithoutOrdersSeesTheEmptyView() {
		loggedIn("102", "202", "8002", "654321");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitUntil(() -> a.findViewById(R.id.ly_noing).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.main_pull_refresh_view_order).getVisibility());
	}

	/**
	 * Clicks the address field and takes the intent it started for a result. It types into
	 * GetYuYueAddressActivity and confirms, then hands that screen's result intent back to the
	 * caller with RESULT_OK. The result is returned so tests can check its coordinates.
	 */
	private static Intent pickAddress(Activity from, int id, String typed) {
		click(from, id);
		Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
		GetYuYueAddressActivity p = Robolectric.buildActivity(GetYuYueAddressActivity.class, pick).setup().get();
		((EditText) p.findViewById(R.id.et_address)).setText(typed);
		click(p, R.id.btn_que);
		assertTrue(p.isFinishing());
		Intent result = shadowOf(p).getResultIntent();
		shadowOf(from).receiveResult(pick, Activity.RESULT_OK, result);
		return result;
	}

	/**
	 * Returns the first backend order whose personId matches, in array order, or null if none
	 * does. In the add-order test, the first match for 202 is the order just created.
	 */
	private JSONObject currentOrderOf(String personId) {
		for (Object o : backend.data.getJSONArray("orders")) {
			JSONObject order = (JSONObject) o;
			if (personId.equals(order.getString("personId"))) {
				return order;
			}
		}
		return null;
	}

	@Test
	@Config(shadows = KnownAddressGeocoder.class)
	public void addOrderTakesPickedAddressesAndTimeAndTheOrderAppears() {
		loggedIn("102", "202", "8002", "654321");
		// The typed start address equals GetAddress, and its pick returns the current fix's
		// latitude 39.9070. The end pick resolves KNOWN_ADDRESS under KnownAddressGeocoder to
		// longitude 116.4100.
		StaticValues.GetAddress = "北京市西城区复兴门内大街2号";
		StaticValues.MyLatitude = 39.9070;
		StaticValues.MyLongitude = 116.3570;
		ActivityController<AddOrderActivity> c = Robolectric.buildActivity(AddOrderActivity.class).setup();
		AddOrderActivity a = c.get();
		click(a, R.id.tv_shang);
		((EditText) a.findViewById(R.id.et_phone)).setText("13900139009");
		((EditText) a.findViewById(R.id.et_money)).setText("88.5");

		Intent start = pickAddress(a, R.id.et_start_address, StaticValues.GetAddress);
		assertEquals(39.9070, start.getDoubleExtra("Latitude", 0), 1e-9);
		Intent end = pickAddress(a, R.id.et_end_address, KNOWN_ADDRESS);
		assertEquals(116.4100, end.getDoubleExtra("Longitude", 0), 1e-9);

		// The date picker's done button leads to the time picker, which the test waits for before
		// pressing its done. The field then holds a full timestamp with seconds fixed at 00.
		click(a, R.id.et_time);
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(AddOrderActivity.DATEPICKER_TAG) != null);
		((com.fourmob.datetimepicker.date.DatePickerDialog) a.getSupportFragmentManager()
				.findFragmentByTag(AddOrderActivity.DATEPICKER_TAG)).getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(AddOrderActivity.TIMEPICKER_TAG) != null);
		((com.sleepbot.datetimepicker.time.TimePickerDialog) a.getSupportFragmentManager()
				.findFragmentByTag(AddOrderActivity.TIMEPICKER_TAG)).getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		assertTrue(text(a, R.id.et_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));

		// On confirm the screen finishes. Driver 202's new order carries orderType "2", the typed
		// phone, the end address and the price 88.5 parsed from the text field.
		click(a, R.id.btn_que);
		waitUntil(a::isFinishing);
		JSONObject o = currentOrderOf("202");
		assertEquals("2", o.getString("orderType"));
		assertEquals("13900139009", o.getString("userTelphone"));
		assertEquals(KNOWN_ADDRESS, o.getString("endAddress"));
		assertEquals(88.5, o.getDoubleValue("price"), 1e-9);

		OrderActivity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_dingdan);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
	}

	/**
	 * Opens OrderDetailActivity for the order with type "1" and the given getmoney extra, and
	 * returns once tv_order_num shows the id.
	 */
	private OrderDetailActivity detail(String id, String getmoney) {
		Intent i = new Intent().putExtra("orderId", id).putExtra("type", "1").putExtra("getmoney", getmoney);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		waitUntil(() -> id.equals(text(d, R.id.tv_order_num)));
		return d;
	}

	@Test
	public void endedOrderTakesCashThenReportsAndOnlinePaymentIsNoticed() {
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "14");
		order("1001").put("price", 80);
		OrderDetailActivity d = detail("1001", "");
		// At istatus 14 with nothing paid, tv_right offers the coupon scan and reporting is
		// refused. Taking cash sets istatus 7 and accountType "1", turns tv_right into cancel, and
		// lets the report start with money 80.0.
		assertEquals("扫描优惠券", text(d, R.id.tv_right));
		click(d, R.id.btn_baodan);
		assertEquals("本单未付款，不能报单！", ShadowToast.getTextOfLatestToast());
		click(d, R.id.tv_yishou_xianjin);
		waitUntil(() -> "撤单".equals(text(d, R.id.tv_right)));
		assertEquals("7", order("1001").getString("istatus"));
		assertEquals("1", order("1001").getString("accountType"));
		click(d, R.id.btn_baodan);
		Intent report = started(OrderBaoActivity.class);
		assertEquals(80.0, report.getDoubleExtra("money", 0), 1e-9);

		// Order 1003 is opened with getmoney "1" and run through pause, stop, restart and resume.
		// Setting its istatus to 7 afterwards brings up the paid dialog while the screen stays
		// open, so the restarted screen still watches the order.
		addOrder("1003", "201", "14", LocalDate.now() + " 11:00:00");
		Intent awaiting = new Intent().putExtra("orderId", "1003").putExtra("type", "1").putExtra("getmoney", "1");
		ActivityController<OrderDetailActivity> away = Robolectric.buildActivity(OrderDetailActivity.class, awaiting).setup();
		away.pause().stop().restart().resume();
		OrderDetailActivity polling = away.get();
		order("1003").put("istatus", "7");
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
				&& "客户已完成支付！".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
		assertFalse(polling.isFinishing());
	}

	@Test
	public void cancelNeedsAReasonAndIsRefusedOnceTheOrderHasEnded() {
		loggedIn("101", "201", "8001", "123456");
		OrderDetailActivity d = detail("1001", "");
		click(d, R.id.tv_right);
		Dialog cancel = ShadowDialog.getLatestDialog();
		// Yes with an empty reason is refused locally with a toast.
		cancel.findViewById(R.id.btn_yes).performClick();
		assertEquals("请输入撤单原因", ShadowToast.getTextOfLatestToast());

		// At istatus 14 the server refuses the cancel both with the extra-charge box checked and
		// unchecked. The toast count is compared on the second try because the message is
		// identical, and the latest text alone could not tell a new toast from the old one.
		order("1001").put("istatus", "14");
		((EditText) cancel.findViewById(R.id.et_yuanyin)).setText("客户不需要了");
		((CheckBox) cancel.findViewById(R.id.cb_chedan)).setChecked(true);
		((EditText) cancel.findViewById(R.id.et_jine)).setText("12.5");
		cancel.findViewById(R.id.btn_yes).performClick();
		waitUntil(() -> "订单已结束，不能撤单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
		((CheckBox) cancel.findViewById(R.id.cb_chedan)).setChecked(false);
		int shown = ShadowToast.shownToastCount();
		cancel.findViewById(R.id.btn_yes).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("订单已结束，不能撤单", ShadowToast.getTextOfLatestToast());

		// At istatus 4 the cancel goes through. It sets istatus 5, stores the reason, and stores
		// extCost "0.0" because no extra amount was entered in this dialog.
		order("1001").put("istatus", "4");
		click(d, R.id.tv_right);
		cancel = ShadowDialog.getLatestDialog();
		((EditText) cancel.findViewById(R.id.et_yuanyin)).setText("客户不需要了");
		cancel.findViewById(R.id.btn_yes).performClick();
		waitUntil(d::isFinishing);
		assertEquals("5", order("1001").getString("istatus"));
		assertEquals("客户不需要了", order("1001").getString("cancelReason"));
		assertEquals("0.0", order("1001").getString("extCost"));
	}

	/**
	 * Encodes the text as a 120×120 QR matrix with ZXing and paints each module as an opaque black
	 * or white pixel into an ARGB_8888 bitmap. The camera result then carries a picture that can
	 * be decoded.
	 */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return b;
	}

	/**
	 * Opens BusIdActivity for the order, presses scan and checks that an image-capture intent was
	 * started for a result. The picture goes back as the "data" extra, the form a camera thumbnail
	 * result takes.
	 */
	private BusIdActivity scan(String orderId, Bitmap picture) {
		BusIdActivity b = Robolectric.buildActivity(BusIdActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
		click(b, R.id.btn_scan);
		Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return b;
	}

	@Test
	public void couponCodeIsReadFromTheQrPictureAndCheckedOnce() throws Exception {
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "14");
		order("1001").put("price", 80);
		// A price of 80 less the coupon's 20 leaves 60. The same code is refused on a second scan
		// and that screen stays open. An unknown code is refused, and a blank 60×60 bitmap has no
		// QR code to read.
		BusIdActivity b = scan("1001", qr("YHQ20261216A"));
		waitUntil(b::isFinishing);
		assertEquals("优惠券有效，优惠20元", ShadowToast.getTextOfLatestToast());
		assertEquals(60.0, order("1001").getDoubleValue("price"), 1e-9);

		BusIdActivity again = scan("1001", qr("YHQ20261216A"));
		waitUntil(() -> "该优惠券已使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		scan("1001", qr("NOT-A-COUPON"));
		waitUntil(() -> "优惠券无效".equals(ShadowToast.getTextOfLatestToast()));
		scan("1001", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		assertEquals("未识别到二维码，请重新扫描！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partnerReportNeedsTheUploadedPhotoAndThenSubmits() throws Exception {
		main();
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "7");
		order("1001").put("userType", "8");
		order("1001").put("price", 80);
		Intent i = new Intent().putExtra("orderId", "1001").putExtra("money", 80.0).putExtra("userType", "8");
		OrderBaoActivity a = Robolectric.buildActivity(OrderBaoActivity.class, i).setup().get();
		// Without an uploaded agreement photo, the submit is refused.
		click(a, R.id.btn_yes);
		assertEquals("请上传协议单图片", ShadowToast.getTextOfLatestToast());

		// The photo's path comes from the EXTRA_OUTPUT uri of the camera intent. A PNG is written
		// there before RESULT_OK is returned with no data, as a full-size camera capture does. The
		// upload then shows a name starting with order_1001_ and closes its wait dialog.
		click(a, R.id.tv_imgurl);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ly_paizhao).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = new File(camera.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			qr("photo").compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> text(a, R.id.tv_imgurl).startsWith("order_1001_"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) a.findViewById(R.id.et_xieyi_num)).setText("XY-1");
		// A lone "." as the extra amount is refused. The box is unchecked before the next submit,
		// so the 30 is not sent and the report stores extCost "0.0".
		CheckBox extra = a.findViewById(R.id.cb_ewai_shoufei);
		extra.setChecked(true);
		((EditText) a.findViewById(R.id.et_ewai)).setText(".");
		click(a, R.id.btn_yes);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_ewai)).setText("30");
		extra.setChecked(false);
		click(a, R.id.btn_yes);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitUntil(a::isFinishing);
		assertTrue(order("1001").getBooleanValue("reported"));
		assertEquals("XY-1", order("1001").getJSONObject("report").getString("serviceOrderNo"));
		assertEquals("0.0", order("1001").getJSONObject("report").getString("extCost"));

		// A personal customer (userType "1") shows ed_shijijine. The two edits carry no assertion,
		// so the test passes as long as typing "." and then ".6" raises nothing.
		Intent personal = new Intent().putExtra("orderId", "1001").putExtra("money", 80.0).putExtra("userType", "1");
		OrderBaoActivity p = Robolectric.buildActivity(OrderBaoActivity.class, personal).setup().get();
		waitUntil(() -> p.findViewById(R.id.ed_shijijine).getVisibility() == View.VISIBLE);
		((EditText) p.findViewById(R.id.ed_shijijine)).setText(".");
		((EditText) p.findViewById(R.id.ed_shijijine)).setText(".6");
	}

	@Test
	public void longDistanceReportNeedsKmAndCostAndGoesInWithoutPayment() {
		main();
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "14");
		// orderType "3" is reported through OrderDriverBaoActivity, which first requires the
		// mileage. With 120 and 600 entered, the screen finishes, sets the price to 600 and stores
		// djKm "120".
		order("1001").put("orderType", "3");
		OrderDriverBaoActivity a = Robolectric.buildActivity(OrderDriverBaoActivity.class,
				new Intent().putExtra("orderId", "1001")).setup().get();
		click(a, R.id.btn_yes);
		assertEquals("请输入代驾里程后操作", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_licheng)).setText("120");
		((EditText) a.findViewById(R.id.et_feiyong)).setText("600");
		((EditText) a.findViewById(R.id.et_xieyi_num)).setText("CT-9");
		click(a, R.id.btn_yes);
		waitUntil(a::isFinishing);
		assertEquals(600.0, order("1001").getDoubleValue("price"), 1e-9);
		assertEquals("120", order("1001").getJSONObject("report").getString("djKm"));
	}

	@Test
	public void grabListTakesAnOpenOrderOnlyOnce() {
		main();
		loggedIn("102", "202", "8002", "654321");
		// Driver 202 is set on duty with workStatus "2" and a fix near the open order, so the grab
		// list shows exactly that order. Grabbing it and confirming assigns order 1002 to 202 with
		// istatus 4.
		setSp("workStatus", "2");
		StaticValues.MyLatitude = 39.9150;
		StaticValues.MyLongitude = 116.4040;
		GetOrderActivity g = Robolectric.buildActivity(GetOrderActivity.class).setup().get();
		ListView list = g.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("北京市西城区金融大街7号", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
		row.findViewById(R.id.img_qiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_que).performClick();
		waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("202", order("1002").getString("personId"));
		assertEquals("4", order("1002").getString("istatus"));

		// After switching to driver 101, with order 1001 moved to istatus 5, a pushed alert for
		// order 1002 is refused as already taken, and the alert stays open.
		order("1001").put("istatus", "5");
		loggedIn("101", "201", "8001", "123456");
		RobOrderActivity rob = pushedOrder("1002").get();
		click(rob, R.id.img_qiang);
		waitUntil(() -> "该订单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rob.isFinishing());
	}

	/**
	 * Broadcasts a new-order push to this app's package: a comma-separated message of address,
	 * coordinates and labels ending in the customer name, with createId as the order id. It waits
	 * for a started activity, takes RobOrderActivity's intent and builds the alert from it.
	 */
	private ActivityController<RobOrderActivity> pushedOrder(String id) {
		Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		push.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"message\":\"北京市西城区金融大街7号,116.3590,39.9160,酒后代驾,个人客户,赵女士\","
				+ "\"createId\":\"" + id + "\",\"createType\":\"" + MyPushMessageReceiver.TYPE_NEW_ORDER + "\",\"title\":\"21:00\",\"time\":\"1\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent rob = started(RobOrderActivity.class);
		assertNotNull(rob);
		return Robolectric.buildActivity(RobOrderActivity.class, rob).setup();
	}

	@Test
	public void pushedOrderShowsItsDistanceAndIsGrabbed() {
		main();
		loggedIn("102", "202", "8002", "654321");
		StaticValues.MyLatitude = 39.9087;
		StaticValues.MyLongitude = 116.3975;
		ActivityController<RobOrderActivity> alert = pushedOrder("1002");
		RobOrderActivity rob = alert.get();
		// The shadowed keyguard lock is disabled while the alert is shown and enabled again after
		// destroy. The distance 3.39 comes from the StaticValues fix and the coordinates in the
		// push.
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(
				((KeyguardManager) rob.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
		assertFalse(keyguard.isEnabled());
		assertEquals("赵女士", text(rob, R.id.tv_username));
		assertEquals("3.39", text(rob, R.id.tv_distance));
		click(rob, R.id.img_qiang);
		waitUntil(rob::isFinishing);
		assertEquals("202", order("1002").getString("personId"));
		alert.pause().stop().destroy();
		assertTrue(keyguard.isEnabled());
	}

	@Test
	public void addOrderRefusesAMissingOrMalformedPhoneOrAmount() {
		loggedIn("102", "202", "8002", "654321");
		AddOrderActivity a = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
		// An empty phone is refused first. With every other field filled, a ten-digit phone is
		// refused as malformed and then "6o" as the amount. Nothing is sent, so the backend still
		// holds its two orders.
		click(a, R.id.btn_que);
		assertEquals("电话不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_phone)).setText("1390013900");
		((TextView) a.findViewById(R.id.et_time)).setText("2026-12-16 21:00:00");
		((TextView) a.findViewById(R.id.et_start_address)).setText("北京站");
		((TextView) a.findViewById(R.id.et_end_address)).setText("北京南站");
		((EditText) a.findViewById(R.id.et_money)).setText("60");
		click(a, R.id.btn_que);
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_phone)).setText("13900139009");
		((EditText) a.findViewById(R.id.et_money)).setText("6o");
		click(a, R.id.btn_que);
		assertEquals("请输入有效金额！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.data.getJSONArray("orders").size());
	}
}
