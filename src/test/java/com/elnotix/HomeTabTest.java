/*
 * Robolectric tests that drive the driver home page and the screens it leads to against the
 * backend inherited from AppTestBase, checking both what the views show and what backend.data
 * holds afterwards. Each test sets a logged-in driver with loggedIn, builds an activity and then
 * polls with waitUntil, because the screens fill in only after their requests answer. To make a
 * screen reload, tests edit backend.data in place and then call pause().resume() on the
 * controller. Push messages are sent as real broadcasts to the app's own package, so the app's
 * receiver handles them as it would a server push.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.mapapi.map.MapView;
import com.elnotix.activity.R;
import com.elnotix.activity.ui.DriverMapActivity;
import com.elnotix.activity.ui.GetKmOrMoneyActivity;
import com.elnotix.activity.ui.HomePageActivity;
import com.elnotix.activity.ui.HomePageActivityback;
import com.elnotix.activity.ui.LoginActivity;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.activity.ui.PhoneCheakActivity;
import com.elnotix.push.MyPushMessageReceiver;
import com.elnotix.activity.ui.NoticeDetailsHomeActivity;
import com.elnotix.activity.ui.OrderDetailActivity;
import com.elnotix.activity.ui.RoutePlanActivity;
import com.elnotix.util.StaticValues;

public class HomeTabTest extends AppTestBase {

	/**
	 * Builds and sets up the home page and returns only once tv_user_num has non-empty text, so
	 * callers see the server's driver data already bound. The wrong-login test builds the activity
	 * itself instead of waiting on this text.
	 */
	private ActivityController<HomePageActivity> home() {
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		waitUntil(() -> text(c.get(), R.id.tv_user_num).length() > 0);
		return c;
	}

	@Test
	public void driverCardShowsTheServersFiguresAndDutyTogglesBothWays() {
		// The onDuty assertions below read index 1 of backend drivers, the record this login
		// toggles. Before any toggle workStatus is "2".
		loggedIn("102", "202", "8002", "654321");
		HomePageActivity a = home().get();
		assertEquals("李师傅", text(a, R.id.tv_username));
		assertEquals("3次", text(a, R.id.tv_order_num));
		assertEquals("120元", text(a, R.id.tv_money));
		assertEquals("2", sp("workStatus"));

		// The first toggle needs the confirmation dialog's yes button and moves workStatus to "1"
		// with onDuty false. The second toggle is not confirmed through any dialog and flips both
		// back.
		click(a, R.id.ll_shangban);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitUntil(() -> "1".equals(sp("workStatus")));
		assertEquals("下班", text(a, R.id.tv_work_up));
		assertFalse(backend.data.getJSONArray("drivers").getJSONObject(1).getBooleanValue("onDuty"));

		click(a, R.id.ll_shangban);
		waitUntil(() -> "2".equals(sp("workStatus")));
		assertEquals("上班", text(a, R.id.tv_work_up));
		assertTrue(backend.data.getJSONArray("drivers").getJSONObject(1).getBooleanValue("onDuty"));
	}

	@Test
	public void wrongStoredLoginShowsTheServersMessageAndBlocksDuty() {
		// The stored password "wrong" makes the backend refuse the login. The toast is awaited
		// before the click, so the duty click is checked against that same message and leaves
		// workStatus at "1".
		loggedIn("102", "202", "8002", "wrong");
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitUntil(() -> "用户名或密码错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.ll_shangban);
		assertEquals("用户名或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("1", sp("workStatus"));
	}

	@Test
	public void currentOrderStepsFollowTheOrdersState() {
		loggedIn("101", "201", "8001", "123456");
		ActivityController<HomePageActivity> c = home();
		HomePageActivity a = c.get();
		// Driver 101 owns order 1001, so the step button starts at the contact-customer step.
		assertEquals("1001", sp("orderid"));
		assertEquals("联系客户", text(a, R.id.tv_order_type));

		// The contact step moves the order to istatus 16 on the server and also starts a CALL
		// intent. Other activities may be started first, so the loop drains started intents until
		// the dial intent turns up.
		click(a, R.id.tv_order_type);
		waitUntil(() -> "16".equals(order("1001").getString("istatus")));
		Intent call;
		do {
			waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			call = nextStarted();
		} while (!"android.intent.action.CALL".equals(call.getAction()));
		assertEquals("tel:13900139001", call.getDataString());
		// The phone is changed on the server before the resume. The SMS going to 13900139009
		// rather than 13900139001 shows that the arrival step uses the reloaded order, not the
		// number held from the first load.
		order("1001").put("userTelphone", "13900139009");
		c.pause().resume();
		waitUntil(() -> "我已到达".equals(text(a, R.id.tv_order_type)));

		click(a, R.id.tv_order_type);
		Intent sms;
		do {
			sms = nextStarted();
		} while (!Intent.ACTION_SENDTO.equals(sms.getAction()));
		assertEquals("smsto:13900139009", sms.getDataString());
		waitUntil(() -> "开始代驾".equals(text(a, R.id.tv_order_type)));
		assertEquals("12", order("1001").getString("istatus"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_denghou).getVisibility());

		// The start step, once confirmed, opens GetKmOrMoneyActivity with the order id and the
		// current ordertype "12" as string extras.
		click(a, R.id.tv_order_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		Intent meter = started(GetKmOrMoneyActivity.class);
		assertEquals("1001", meter.getStringExtra("orderId"));
		assertEquals("12", meter.getStringExtra("ordertype"));

		// With istatus 14 set on the server, a reload turns the step into the details step, which
		// opens OrderDetailActivity for the same order.
		order("1001").put("istatus", "14");
		c.pause().resume();
		waitUntil(() -> "进入详情".equals(text(a, R.id.tv_order_type)));
		click(a, R.id.tv_order_type);
		assertEquals("1001", started(OrderDetailActivity.class).getStringExtra("orderId"));
		// Every request the backend logged during the flow is scanned, and none may carry a
		// password= parameter.
		for (String request : backend.accessLog) {
			assertFalse(request, request.contains("password="));
		}
	}

	@Test
	public void theOlderHomePageTextsTheCustomerOnlyOnArrival() {
		loggedIn("101", "201", "8001", "123456");
		HomePageActivityback a = Robolectric.buildActivity(HomePageActivityback.class).setup().get();
		waitUntil(() -> "联系客户".equals(text(a, R.id.tv_order_type)));
		click(a, R.id.tv_order_type);
		for (Intent i; (i = nextStarted()) != null;) {
			assertFalse(Intent.ACTION_SENDTO.equals(i.getAction()));
		}
		for (String request : backend.accessLog) {
			assertFalse(request, request.contains("password="));
		}
	}

	@Test
	public void aStepTheServerRefusesShowsItsMessage() {
		loggedIn("101", "201", "8001", "123456");
		HomePageActivity a = home().get();
		order("1001").put("istatus", "12");
		click(a, R.id.tv_order_type);
		waitUntil(() -> "订单状态不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12", order("1001").getString("istatus"));
	}

	@Test
	public void unreadNoticeOpensOnceAndIsMarkedRead() {
		loggedIn("101", "201", "8001", "123456");
		ActivityController<HomePageActivity> c = home();
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent pop = started(NoticeDetailsHomeActivity.class);
		assertNotNull(pop);
		NoticeDetailsHomeActivity n = Robolectric.buildActivity(NoticeDetailsHomeActivity.class, pop).setup().get();
		waitUntil(() -> "年底安全运营通知".equals(text(n, R.id.tv_notice_title)));
		assertTrue(backend.data.getJSONArray("notices").getJSONObject(0).getJSONArray("readBy").contains("201"));

		assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_gonggao).getVisibility());
		// After the reload the notice strip is hidden and no second popup is started, because the
		// notice now counts as read.
		c.pause().resume();
		waitUntil(() -> c.get().findViewById(R.id.rl_gonggao).getVisibility() == View.GONE);
		assertNull(started(NoticeDetailsHomeActivity.class));

		// A tap on the marquee shows the backend's scrMess as an alert dialog message.
		click(c.get(), R.id.AlwaysMarqueeTextView);
		assertEquals(backend.data.getString("scrMess"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aNewerVersionOnTheServerSendsTheDriverToLogin() {
		loggedIn("102", "202", "8002", "654321");
		HomePageActivity current = home().get();
		assertFalse(current.isFinishing());

		backend.data.getJSONObject("version").put("versionCode", 2);
		HomePageActivity old = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		waitUntil(old::isFinishing);
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	@Config(shadows = KnownAddressGeocoder.class)
	public void routePlanMeasuresFromTheCurrentFixToTheAddress() {
		StaticValues.MyLatitude = 39.9087;
		StaticValues.MyLongitude = 116.3975;
		Intent i = new Intent().putExtra("start_address", KNOWN_ADDRESS);
		RoutePlanActivity r = Robolectric.buildActivity(RoutePlanActivity.class, i).setup().get();
		assertEquals("距离约 1.22 公里", text(r, R.id.tv_distance));
	}

	@Test
	public void driverMapShowsNearbyDriversAndTheOwnMarkerOpensItsWindow() throws Exception {
		StaticValues.MyLatitude = 39.9000;
		StaticValues.MyLongitude = 116.3900;
		DriverMapActivity m = Robolectric.buildActivity(DriverMapActivity.class).setup().get();
		// The fields are read by reflection. The wait ends when array is filled and isaddmap holds
		// anything but true, then a second wait holds until array lists two drivers.
		waitUntil(() -> field(m, "array") != null && !field(m, "isaddmap").equals(true));
		waitUntil(() -> ((java.util.List<?>) field(m, "array")).size() == 2);
		MapView map = m.findViewById(R.id.bmapView);
		assertNull(field(m, "mInfoWindow"));
		// The tap lands 2 pixels above the map's centre, the point this test expects the driver's
		// own marker to cover. A tap that opens the marker's window leaves mInfoWindow non-null.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 2;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertNotNull(field(m, "mInfoWindow"));
	}

	/**
	 * Sends a push broadcast addressed to this app's package. Its JSON payload carries only the
	 * createType field.
	 */
	private static void push(String createType) {
		Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		push.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"createType\":\"" + createType + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
	}

	@Test
	public void pushedCancelAndTestMessagesReachMainActivity() {
		loggedIn("101", "201", "8001", "123456");
		main();
		home();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The last TextToSpeech instance's listener is told that init succeeded before any push
		// arrives, so spoken text can be read back afterwards.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A cancel push is spoken with the cancel announcement and leaves MainActivity on tab 0.
		push(MyPushMessageReceiver.TYPE_CANCEL);
		waitUntil(() -> "撤单,您有一个订单客户已取消，请及时与客户沟通撤单原因".equals(shadowOf(tts).getLastSpokenText()));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());

		// PhoneCheakActivity is built and workStatus is set to "2" before the test push, whose
		// notice dialog carries its text in tv_title.
		Robolectric.buildActivity(PhoneCheakActivity.class).setup();
		setSp("workStatus", "2");
		push(MyPushMessageReceiver.TYPE_TEST);
		// The home page's answers may still open wait dialogs after this one, so it is looked up.
		waitUntil(() -> titled() != null);
		assertEquals("如果您两分钟内收到该消息，说明您可以正常接单！查看清楚积极抢单哦！", text(titled(), R.id.tv_title));
	}

	/**
	 * Scans the shown dialogs in the order Robolectric records them and returns the first one that
	 * is still showing and has a tv_title view. It returns null if there is none, and the caller
	 * keeps polling.
	 */
	private static Dialog titled() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_title) != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Reads a field declared on the object's own class by reflection, bypassing access checks;
	 * inherited fields are not found. Any reflective failure is rethrown as an AssertionError, so
	 * the test fails on the assertion.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
