/*
 * Robolectric tests of the driving workflow, run against the backend that AppTestBase starts. Each
 * test creates LocationService and feeds it GPS fixes through the shadow LocationManager. Results
 * are checked in three places: the meter row for order 1001 in DistanceInfoDao, the order and
 * driver objects in the backend's JSON data, and the screens, toasts, dialogs and started intents.
 * waitUntil covers the HTTP answers, which arrive on other threads.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.activity.R;
import com.elnotix.activity.ui.DriverDetailActivity;
import com.elnotix.activity.ui.GetKmActivity;
import com.elnotix.activity.ui.GetKmOrMoneyActivity;
import com.elnotix.activity.ui.GetMinutesActivity;
import com.elnotix.activity.ui.GpsActivity;
import com.elnotix.activity.ui.GetOrderActivity;
import com.elnotix.activity.ui.HomePageActivity;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.activity.ui.OrderDetailActivity;
import com.elnotix.activity.ui.OrderDriverBaoActivity;
import com.elnotix.db.DistanceInfoDao;
import com.elnotix.db.DistanceInfoSelect;
import com.elnotix.db.LocationService;
import com.elnotix.util.StaticValues;

public class DrivingJobsTest extends AppTestBase {
	/**
	 * Start position of every meter in these tests; started() waits for StaticValues.MyLatitude to
	 * equal it.
	 */
	private static final double LAT = 39.9000, LNG = 116.4000;
	private DistanceInfoDao dao;

	@Before
	public void startLocationService() {
		// savelist is static, so it would otherwise keep entries from an earlier test.
		StaticValues.savelist.clear();
		dao = new DistanceInfoDao(RuntimeEnvironment.getApplication());
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A new LocationService for each test; it takes the fixes fed in below.
		Robolectric.buildService(LocationService.class).create();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix from the GPS; the location client asks for one every 10 s at most. */
	private static void fix(double lat, double lng) {
		// Runs the paused main looper 10 s forward first, so each call costs 10 s of app time
		// before its fix is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
	}

	/**
	 * Meter row of order 1001; it is null before the meter starts and after the service ends.
	 */
	private DistanceInfoSelect row() {
		return dao.getOrder(1001);
	}

	/** The distance the last meter upload that reached the stand-in gave, or null before one. */
	private String uploadedKm() {
		// kt is written into the backend's order by the meter's uploads; tests remove it to watch
		// for the next upload.
		JSONObject kt = order("1001").getJSONObject("kt");
		return kt == null ? null : kt.getString("currentKm");
	}

	private GetKmOrMoneyActivity meter(String ordertype) {
		Intent i = new Intent().putExtra("orderId", "1001").putExtra("ordertype", ordertype);
		return Robolectric.buildActivity(GetKmOrMoneyActivity.class, i).setup().get();
	}

	/** The driver at the customer's door (istatus 12) with the meter's start fix taken there. */
	private GetKmOrMoneyActivity started() {
		loggedIn("101", "201", "8001", "123456");
		// 12 is the status a start needs; the tests below see 13 after starting and 14 after
		// ending.
		order("1001").put("istatus", "12");
		fix(LAT, LNG);
		waitUntil(() -> StaticValues.MyLatitude == LAT);
		GetKmOrMoneyActivity a = meter("12");
		waitUntil(() -> row() != null);
		return a;
	}

	@Test
	public void startServiceOpensTheMeterWithTheServersTariff() {
		GetKmOrMoneyActivity a = started();
		// Starting moves the backend order to 13 and stores its id in preferences.
		assertEquals("13", order("1001").getString("istatus"));
		assertEquals("1001", sp("orderid"));
		// 39 is the price that is both shown and stored in the row before any distance is driven.
		assertEquals("39", text(a, R.id.tv_now_price));
		assertEquals(39, row().getPriceall());
		assertEquals(LAT, row().getLatitude(), 1e-9);

		// A second start request for the same order, which is now at 13, is refused and the screen
		// closes.
		GetKmOrMoneyActivity again = meter("12");
		waitUntil(again::isFinishing);
		assertEquals("订单状态不正确，不能开始代驾", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meterAddsTheDistanceOfTheFixesItKeepsAndChargesTheTariff() {
		backend.data.getJSONObject("tariff").put("snum", 1);
		backend.data.getJSONObject("tariff").put("onum", 1);
		started();
		// 0.009 degrees of latitude counts as 1000.75 m, and the upload sends the whole metres,
		// "1000".
		fix(LAT + 0.009, LNG);
		waitUntil(() -> row().getDistance() == 1000.75);
		// Each fix uploads on its own client, so one upload is awaited before the next fix.
		waitUntil(() -> "1000".equals(uploadedKm()));
		fix(LAT + 0.00902, LNG);
		fix(LAT + 0.018, LNG);
		// After the fixes at +0.00902 and +0.018, the total is 2001.5 m, twice the first leg.
		waitUntil(() -> row().getDistance() == 2001.5);
		waitUntil(() -> "2001".equals(uploadedKm()));
		fix(LAT + 0.036, LNG);
		// The jump from +0.018 to +0.036, another 0.018 degrees, adds only 80 m, bringing the
		// total to 2081.5.
		waitUntil(() -> row().getDistance() == 2081.5);
		// 2081.5 m is charged 79, which is uploaded as the cost "79.0".
		assertEquals(79, row().getPriceall());
		waitUntil(() -> "2081".equals(uploadedKm()));
		assertEquals("79.0", order("1001").getJSONObject("kt").getString("currentCost"));

		// Reopened with ordertype 13 and sent message 1 by hand, the meter shows 2081.5 m as
		// "2.08" km and the price 79.
		GetKmOrMoneyActivity reopened = meter("13");
		reopened.mHandlerSendGps.sendEmptyMessage(1);
		waitUntil(() -> "2.08".equals(text(reopened, R.id.tv_now_km)));
		assertEquals("79", text(reopened, R.id.tv_now_price));

		Robolectric.buildActivity(HomePageActivity.class).setup();
		// Opening the home screen sets StaticValues.djkm to the whole metres, 2081.
		waitUntil(() -> StaticValues.djkm == 2081);
	}

	@Test
	public void waitingSecondsPastHalfAnHourAreCharged() throws InterruptedException {
		// 1859 s shows as 30 minutes with nothing charged; 1860 s, shown as 31 minutes, costs
		// 20.0.
		order("1001").put("waitSec", 1859);
		GetKmOrMoneyActivity a = started();
		assertEquals("30", text(a, R.id.tv_wait_time));
		assertEquals("0.0", text(a, R.id.tv_wait_price));
		click(a, R.id.btn_start_wait);
		assertEquals("结束等候", text(a, R.id.btn_start_wait));
		waitUntil(() -> row().getWaitingtime() >= 1860);
		waitUntil(() -> "20.0".equals(text(a, R.id.tv_wait_price)));
		assertEquals("31", text(a, R.id.tv_wait_time));

		// Ending the service is refused while waiting is on.
		click(a, R.id.btn_over_driver);
		assertEquals("结束等候后才能操作", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_start_wait);
		assertEquals("中途等候", text(a, R.id.btn_start_wait));
		// Drains what stopping posted, then lets 1.5 s of real time pass; the row's waiting
		// seconds must not grow.
		shadowOf(Looper.getMainLooper()).idle();
		int stopped = row().getWaitingtime();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, row().getWaitingtime());
	}

	@Test
	public void endServiceNeedsAnOrderBeingDrivenAndThenDropsTheMeterRow() {
		GetKmOrMoneyActivity a = started();
		// The backend is set back to 12, so the end request finds the order not being driven.
		order("1001").put("istatus", "12");
		click(a, R.id.btn_over_driver);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_yes).performClick();
		// A refused end closes the confirm dialog but keeps the screen and its meter row.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertNotNull(row());

		order("1001").put("istatus", "13");
		// The same dialog's yes button is pressed again once the order is at 13.
		confirm.findViewById(R.id.btn_yes).performClick();
		waitUntil(a::isFinishing);
		assertEquals("14", order("1001").getString("istatus"));
		assertNull(row());
		// Ending clears the stored order id and opens OrderDetailActivity with getmoney "1".
		assertEquals("", sp("orderid"));
		Intent detail = started(OrderDetailActivity.class);
		assertEquals("1", detail.getStringExtra("getmoney"));
	}

	@Test
	public void olderMeterScreensGoOnAfterTheDriverComesBack() throws InterruptedException {
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "13");
		Intent i = new Intent().putExtra("orderId", "1001").putExtra("ordertype", "13");
		for (Class<? extends Activity> screen : Arrays.asList(GetKmActivity.class, GetMinutesActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).setup();
			// Each older screen uploads kt on start; after a stop and 300 ms of real time, kt is
			// removed, so the restart must upload it again.
			waitUntil(() -> order("1001").get("kt") != null);
			c.pause().stop();
			Thread.sleep(300);
			order("1001").remove("kt");
			c.restart().resume();
			waitUntil(() -> order("1001").get("kt") != null);
			c.pause().stop().destroy();
			order("1001").remove("kt");
		}

		GpsActivity gps = Robolectric.buildActivity(GpsActivity.class).setup().get();
		// Pressing start makes the distance text show a metres label, "米:".
		click(gps, R.id.btn_start_drive);
		waitUntil(() -> text(gps, R.id.tv_drive_distance).contains("米:"));
		// After two more presses, the distance text must change again from what it shows at that
		// moment.
		click(gps, R.id.btn_start_drive);
		click(gps, R.id.btn_start_drive);
		String before = text(gps, R.id.tv_drive_distance);
		waitUntil(() -> !before.equals(text(gps, R.id.tv_drive_distance)));
	}

	@Test
	public void longDistanceOrderStartsAndEndsOnItsDetailScreen() {
		loggedIn("101", "201", "8001", "123456");
		order("1001").put("istatus", "12");
		// orderType 3 is the long-distance case under test; no order id is stored beforehand.
		order("1001").put("orderType", "3");
		setSp("orderid", "");
		Intent i = new Intent().putExtra("orderId", "1001").putExtra("ordertype", "12");
		DriverDetailActivity d = Robolectric.buildActivity(DriverDetailActivity.class, i).setup().get();
		waitUntil(() -> "代驾中".equals(text(d, R.id.tv_text14)));
		click(d, R.id.iv_img1);
		// Tapping iv_img1 starts a tel: intent for the number in the order's data.
		assertEquals("tel:13900139001", nextStarted().getDataString());
		click(d, R.id.btn_over_driver);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitUntil(d::isFinishing);
		// Ending from the detail screen moves the order to 14 and opens OrderDriverBaoActivity.
		assertEquals("14", order("1001").getString("istatus"));
		assertNotNull(started(OrderDriverBaoActivity.class));
	}

	@Test
	public void gpsUploadAnnouncesDispatchedThenOpenOrdersAndLogsOutAStaleLogin() throws Exception {
		// Driver 102 with personId 202 is the second entry of the backend's drivers array;
		// workStatus is 2.
		loggedIn("102", "202", "8002", "654321");
		setSp("workStatus", "2");
		main();
		Robolectric.buildActivity(GetOrderActivity.class).setup();
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		TextToSpeech homeSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reports the home screen's speech engine as ready, so the announcement below is spoken.
		shadowOf(homeSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A copy of order 1001 as 1004, dispatched to this driver's personId.
		JSONObject dispatched = (JSONObject) order("1001").clone();
		dispatched.put("id", "1004");
		dispatched.put("personId", "202");
		dispatched.put("dispatched", true);
		backend.data.getJSONArray("orders").add(dispatched);

		fix(39.9150, 116.4040);
		waitUntil(() -> backend.data.getJSONArray("drivers").getJSONObject(1).getDoubleValue("lat") == 39.9150);
		// The dispatch message is spoken twice in one text; the tab stays at 0, and then order id
		// 1004 is stored.
		waitUntil(() -> "派单成功，请及时与 顾客联系！派单成功，请及时与 顾客联系！".equals(shadowOf(homeSpeech).getLastSpokenText()));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		waitUntil(() -> "1004".equals(sp("orderid")));

		// Setting istatus to 5 and then pausing and resuming the home screen clears the stored
		// order id.
		dispatched.put("istatus", "5");
		home.pause().resume();
		waitUntil(() -> "".equals(sp("orderid")));
		fix(39.9151, 116.4041);
		// The next fix switches the tab host to tab 3, and a later fix does so again after order
		// 1005 is added and tab 0 is reselected.
		waitUntil(() -> MainActivity.tabHost.getCurrentTab() == 3);
		JSONObject another = (JSONObject) order("1002").clone();
		another.put("id", "1005");
		backend.data.getJSONArray("orders").add(another);
		MainActivity.tabHost.setCurrentTab(0);
		fix(39.9150, 116.4041);
		waitUntil(() -> MainActivity.tabHost.getCurrentTab() == 3);

		// Changing the password in the backend makes the next upload log the driver out: pwd is
		// cleared, and msg is stored and shown in a dialog.
		backend.data.getJSONArray("drivers").getJSONObject(1).put("password", "changed");
		fix(39.9152, 116.4042);
		waitUntil(() -> "".equals(sp("pwd")));
		assertEquals("您的账号已在其他地方登录，请重新登录", sp("msg"));
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		assertEquals(sp("msg"), text(ShadowDialog.getLatestDialog(), R.id.tv_content));
		// The home screen now ends the process on its next resume; a new process starts without that mark.
		java.lang.reflect.Field exit = HomePageActivity.class.getDeclaredField("exit");
		// setAccessible allows the write whatever the field's access; the target is null because
		// exit is static.
		exit.setAccessible(true);
		exit.set(null, "1");
	}
}
