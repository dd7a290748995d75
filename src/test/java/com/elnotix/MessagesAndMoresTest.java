/*
 * Robolectric tests for the feedback, message, notice, update and information pages reached from
 * MoresActivity, each run with driver 101 logged in beforehand. Screens that another screen opens
 * are built from the intent that was started, so the extras the caller passes are part of what is
 * tested. Loads finish asynchronously, so each test polls adapter counts, toasts or WebView data
 * before it asserts. Tests edit backend data in place to add a notice or change the version
 * record, and pause().resume() makes a screen reload from it.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.activity.R;
import com.elnotix.activity.ui.AboutUsActivity;
import com.elnotix.activity.ui.CommonProblemActivity;
import com.elnotix.activity.ui.HelpActivity;
import com.elnotix.activity.ui.LoginActivity;
import com.elnotix.activity.ui.MoresActivity;
import com.elnotix.activity.ui.MyJianyiActivity;
import com.elnotix.activity.ui.MyMessageActivity;
import com.elnotix.activity.ui.NoticeActivity;
import com.elnotix.activity.ui.NoticeDetailsActivity;
import com.elnotix.activity.ui.SupervisionActivity;
import com.elnotix.util.UpdataService;

public class MessagesAndMoresTest extends AppTestBase {

	@Before
	public void driver() {
		loggedIn("101", "201", "8001", "123456");
	}

	/**
	 * Builds a fresh row view for the position with no view to recycle, and returns the text of
	 * the TextView with the given id in that row, so the value reflects only the adapter's data.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackNeedsTextAndThenShowsAmongTheSuggestions() {
		ActivityController<MoresActivity> mores = Robolectric.buildActivity(MoresActivity.class).setup();
		click(mores.get(), R.id.img_yjfk);
		MyJianyiActivity f = Robolectric.buildActivity(MyJianyiActivity.class, started(MyJianyiActivity.class)).setup().get();
		// An empty submit is refused with a toast. Only the second submit, with text entered,
		// finishes the screen.
		click(f, R.id.btn_submit);
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_feedback)).setText("希望增加夜间补贴");
		click(f, R.id.btn_submit);
		waitUntil(f::isFinishing);

		ActivityController<MyMessageActivity> messages = Robolectric.buildActivity(MyMessageActivity.class).setup();
		MyMessageActivity m = messages.get();
		ListView list = m.findViewById(R.id.lv_message);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// After the feedback the list holds two items. Pausing, resuming and idling the main
		// looper checks that a reload replaces the list instead of appending, because the count
		// must still be 2.
		messages.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// tv_right opens a filter popup. Its btn_4 narrows the list to the single feedback entry,
		// whose row shows the typed text and its category.
		click(m, R.id.tv_right);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.btn_4).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("希望增加夜间补贴", row(list, 0, R.id.textView1));
		assertEquals("建议", row(list, 0, R.id.textView2));
	}

	@Test
	public void pullingDownOfflineEmptiesTheShownList() {
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView messageList = messages.findViewById(R.id.lv_message);
		// Both lists first load online with one row each. After offline, each pull-down must leave
		// its list with no child views rather than keep the stale rows.
		waitUntil(() -> messageList.getAdapter().getCount() == 1);
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView noticeList = notices.findViewById(R.id.listview);
		waitUntil(() -> noticeList.getAdapter().getCount() == 1);

		offline();
		pullDown(messages, R.id.main_pull_refresh_view_message);
		assertEquals(0, messageList.getChildCount());
		pullDown(notices, R.id.main_pull_refresh_view_notice);
		assertEquals(0, noticeList.getChildCount());
	}

	/**
	 * Clicks the row at position through performItemClick with a freshly built row view, then
	 * builds NoticeDetailsActivity from the intent that click started.
	 */
	private NoticeDetailsActivity openNotice(NoticeActivity n, int position) {
		ListView list = n.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Robolectric.buildActivity(NoticeDetailsActivity.class, started(NoticeDetailsActivity.class)).setup().get();
	}

	@Test
	public void readingANoticeLowersTheUnreadCountAndRepliesFollowItsReplyType() {
		// The copy gets id 2, replyType "1" and a new empty readBy list. With the original notice
		// still unread, MoresActivity shows an unread count of 2.
		JSONObject noReply = (JSONObject) backend.data.getJSONArray("notices").getJSONObject(0).clone();
		noReply.put("id", "2");
		noReply.put("noticeName", "系统维护通知");
		noReply.put("replyType", "1");
		noReply.put("readBy", new com.alibaba.fastjson.JSONArray());
		backend.data.getJSONArray("notices").add(noReply);
		ActivityController<MoresActivity> mores = Robolectric.buildActivity(MoresActivity.class).setup();
		waitUntil(() -> "2".equals(text(mores.get(), R.id.tv_num)));

		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = n.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The added notice is listed first. Opening it shows its title with the reply area ly_hui
		// gone, while the original notice shows ly_hui.
		assertEquals("系统维护通知", row(list, 0, R.id.tv_title));
		NoticeDetailsActivity closed = openNotice(n, 0);
		waitUntil(() -> "系统维护通知".equals(text(closed, R.id.tv_notice_title)));
		assertEquals(View.GONE, closed.findViewById(R.id.ly_hui).getVisibility());

		NoticeDetailsActivity open = openNotice(n, 1);
		waitUntil(() -> "年底安全运营通知".equals(text(open, R.id.tv_notice_title)));
		assertEquals(View.VISIBLE, open.findViewById(R.id.ly_hui).getVisibility());
		((EditText) open.findViewById(R.id.et_feedback)).setText("收到");
		click(open, R.id.btn_hui);
		waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reply is stored as the first entry in the original notice's replies array.
		assertEquals("收到", backend.data.getJSONArray("notices").getJSONObject(0).getJSONArray("replies").getJSONObject(0).getString("content"));

		// Both notices have now been opened, so a reload of MoresActivity drops the unread count
		// to 0.
		mores.pause().resume();
		waitUntil(() -> "0".equals(text(mores.get(), R.id.tv_num)));
	}

	/**
	 * Clicks the update entry, waits until the latest dialog has a btn_que, and presses it. The
	 * wait covers the dialog appearing only after the click returns.
	 */
	private static void checkForUpdate(MoresActivity m) {
		click(m, R.id.img_rjgx);
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_que) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_que).performClick();
	}

	@Test
	public void updateCheckSaysCurrentOrStartsTheDownload() {
		MoresActivity m = Robolectric.buildActivity(MoresActivity.class).setup().get();
		checkForUpdate(m);
		// At the current version the check only toasts that the app is up to date.
		assertEquals("已经是新版本！", ShadowToast.getTextOfLatestToast());

		// At versionCode 2, a url key holding null starts no service. Once the key is removed
		// entirely, the same check starts UpdataService.
		backend.data.getJSONObject("version").put("versionCode", 2);
		backend.data.getJSONObject("version").put("url", null);
		checkForUpdate(m);
		assertEquals(null, shadowOf(m).getNextStartedService());
		backend.data.getJSONObject("version").remove("url");
		checkForUpdate(m);
		Intent update = shadowOf(m).getNextStartedService();
		assertEquals(UpdataService.class.getName(), update.getComponent().getClassName());
	}

	/**
	 * Builds the screen, waits until its WebView has received loadDataWithBaseURL, and returns the
	 * HTML passed. A page loaded by URL instead would never satisfy this wait.
	 */
	private static String page(Class<? extends Activity> screen, int webView, Intent i) {
		Activity a = Robolectric.buildActivity(screen, i).setup().get();
		WebView web = a.findViewById(webView);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutAndHelpPagesComeFromTheServer() {
		MoresActivity m = Robolectric.buildActivity(MoresActivity.class).setup().get();
		click(m, R.id.img_aboutas);
		assertTrue(page(AboutUsActivity.class, R.id.wv_aboutus, started(AboutUsActivity.class)).contains("关于我们"));
		assertTrue(page(HelpActivity.class, R.id.webView, new Intent()).contains("使用帮助"));
		assertTrue(page(CommonProblemActivity.class, R.id.webVeiw, new Intent()).contains("常见问题"));
		assertTrue(page(SupervisionActivity.class, R.id.webVeiw, new Intent()).contains("服务监督"));
	}

	@Test
	public void logoutForgetsTheLoginAndReturnsToTheLoginScreen() {
		MoresActivity m = Robolectric.buildActivity(MoresActivity.class).setup().get();
		click(m, R.id.btn_tuichu);
		assertEquals("", sp("pwd"));
		assertEquals("", sp("username"));
		assertNotNull(started(LoginActivity.class));
		assertTrue(m.isFinishing());
	}
}
