package standin;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnotix.activity.R;
import com.elnotix.activity.ui.LoginActivity;
import com.elnotix.activity.ui.SplashActivity;

/**
 * The host's part only: launches SplashActivity under Robolectric, runs the main looper, starts
 * each activity the app asks for and prints which one is on screen with the texts of its views.
 * With -Dapp.user and -Dapp.password it types them into the login screen and taps login.
 * Run it as the README says; the backend stand-in must be running.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRunner {

	@Test
	public void run() throws InterruptedException {
		Activity current = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		long quietUntil = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					current = show(Robolectric.buildActivity(c, next).setup().get());
					quietUntil = System.currentTimeMillis() + 6000;
				} catch (ClassNotFoundException e) {
					System.out.println("not an app activity: " + next);
				}
				if (current instanceof LoginActivity && System.getProperty("app.user") != null) {
					((EditText) current.findViewById(R.id.et_user)).setText(System.getProperty("app.user"));
					((EditText) current.findViewById(R.id.et_pwd)).setText(System.getProperty("app.password", ""));
					current.findViewById(R.id.btn_login).performClick();
				}
			}
			Thread.sleep(50);
		}
		System.out.println("== still on screen: " + current.getClass().getSimpleName());
	}

	private static Activity show(Activity a) {
		System.out.println("== on screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
		return a;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
