/*
 * Drives the app under Robolectric from the splash screen through login against the backend data
 * in backend.data. A correct login finishes the login screen, opens MainActivity and stores the
 * driver's ids. An empty or wrong password keeps the login screen open with a toast. Raising the
 * backend's versionCode makes login show an update dialog, whose yes button starts UpdataService;
 * the service writes the apk and then asks to install it.
 */
package com.elnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.elnotix.activity.R;
import com.elnotix.activity.ui.LoginActivity;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.activity.ui.SplashActivity;
import com.elnotix.util.StaticValues;
import com.elnotix.util.UpdataService;

public class StartJobTest extends AppTestBase {

	/**
	 * Each call builds and starts a fresh LoginActivity, fills both fields and taps login, then
	 * returns without waiting for the result, so callers wait on finishing or on toasts
	 * themselves.
	 */
	private LoginActivity loginWith(String user, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Typing starts only once sp("baiduId") is non-empty; the first test later checks that the
		// backend recorded this same value for the driver.
		waitUntil(() -> !sp("baiduId").isEmpty());
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void splashLeadsToLoginAndTheDriverLogsIn() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> splash.get().isFinishing());
		// The splash must finish by itself and name LoginActivity as the next activity it starts.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		LoginActivity login = loginWith("8001", "123456");
		waitUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("101", sp("Id"));
		assertEquals("201", sp("personId"));
		assertEquals("1", sp("workStatus"));
		// The login request must have carried the stored baiduId, since the first driver in
		// backend.data now holds it.
		assertEquals(sp("baiduId"), backend.data.getJSONArray("drivers").getJSONObject(0).getString("baiduId"));
		assertFalse(sp("channelId").isEmpty());
	}

	@Test
	public void loginIsRefusedWithoutOrWithAWrongPassword() {
		LoginActivity login = loginWith("8001", "");
		// An empty password is refused at once, so the toast is checked without waiting.
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		login = loginWith("13800138001", "000000");
		// A wrong password is reported asynchronously, hence the wait; Id stays empty, so nothing
		// was stored.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", sp("Id"));
	}

	@Test
	public void anOlderAppIsToldToUpdateAndDownloadsTheNewVersion() {
		// Set before login so that the version check made during login sees versionCode 2.
		backend.data.getJSONObject("version").put("versionCode", 2);
		LoginActivity login = loginWith("8001", "123456");
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_yes).performClick();
		Intent service = shadowOf(login).getNextStartedService();
		assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
		assertFalse(login.isFinishing());

		// Robolectric only records started services, so the test builds UpdataService from the
		// captured intent and calls onStartCommand itself.
		UpdataService updater = Robolectric.buildService(UpdataService.class, service).create().get();
		updater.onStartCommand(service, 0, 1);
		File apk = new File(Environment.getExternalStorageDirectory(), StaticValues.downloadDir + "sfdj.apk");
		// The download counts as done when the service stops itself. The apk must then be exactly
		// 64 * 1024 bytes, and the service must have started an install intent with the
		// package-archive type.
		waitUntil(() -> shadowOf(updater).isStoppedBySelf());
		assertTrue(apk.exists());
		assertEquals(64 * 1024, apk.length());
		Intent install = shadowOf(updater).getNextStartedActivity();
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
