package com.elnotix;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.elnotix.activity.ui.MainActivity;
import com.elnotix.refresh.PullToRefreshView;
import com.elnotix.util.SPUtil;

import standin.backend.BackendServer;

/** Runs each test against a fresh backend stand-in on port 443, reached through stubs/hosts. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected BackendServer backend;

	/** An address the device's geocoder knows (see KnownAddressGeocoder). */
	protected static final String KNOWN_ADDRESS = "北京市东城区王府井大街1号";

	/** The device's geocoder, answering for the one address the test knows. */
	@Implements(Geocoder.class)
	public static class KnownAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			if (!name.equals(KNOWN_ADDRESS)) {
				return Collections.emptyList();
			}
			Address a = new Address(Locale.CHINA);
			a.setLatitude(39.9140);
			a.setLongitude(116.4100);
			return Collections.singletonList(a);
		}
	}

	@Before
	public void startBackend() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		backend = new BackendServer(443, new File("stubs/backend-data.json"));
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * Runs the main looper until the condition holds (answers come in on other threads), letting
	 * the app's clock go on as the real one does, so that frames and delayed posts run.
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String sp(String key) {
		return SPUtil.get(RuntimeEnvironment.getApplication(), key);
	}

	protected static void setSp(String key, String value) {
		SPUtil.set(RuntimeEnvironment.getApplication(), key, value);
	}

	/** The tab host the app runs in once logged in; its handler is where the screens report to. */
	protected static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Stores a logged-in driver as LoginActivity does after a successful login. */
	protected static void loggedIn(String id, String personId, String username, String pwd) {
		setSp("Id", id);
		setSp("personId", personId);
		setSp("username", username);
		setSp("pwd", pwd);
		setSp("workStatus", "1");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected JSONObject order(String id) {
		for (Object o : backend.data.getJSONArray("orders")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The next started activity of the given class, skipping others (such as the notice pop-up). */
	protected static Intent started(Class<?> c) {
		for (Intent i; (i = nextStarted()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Takes the device off the network, as CommonUtils.isNetWorkConnected sees it. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Pulls the screen's list down as the user does, then lets the delayed reload and a frame run. */
	protected static void pullDown(Activity a, int pullView) {
		((PullToRefreshView.OnHeaderRefreshListener) a).onHeaderRefresh((PullToRefreshView) a.findViewById(pullView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		a.findViewById(pullView).requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
