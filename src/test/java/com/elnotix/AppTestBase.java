package com.elnotix;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elnotix.util.SPUtil;

import standin.backend.BackendServer;

/** Runs each test against a fresh backend stand-in on port 80, reached through stubs/hosts. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer(80, new File("stubs/backend-data.json"));
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (answers come in on other threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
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

	/** Stores a logged-in driver as LoginActivity does after #3. */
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

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
