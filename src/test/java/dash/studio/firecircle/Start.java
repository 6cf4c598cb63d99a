/*
 * Resolves the launcher activity from the package manager and builds it through its whole startup
 * with Robolectric. It then reads private fields by reflection: the banner view's text and the
 * static interstitial's ready flag. Back is sent as a key-down/key-up pair, and the main looper is
 * drained. After that, the newest AlertDialog is inspected through its shadow.
 */
package dash.studio.firecircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import cnm.Admob;
import cnm.JEngine;

import com.google.ads.InterstitialAd;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric (see README): launches the manifest's launcher activity, prints
 * what it shows, presses Back and prints the exit dialog. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Registered before the activity is built, so params delivered during startup are printed.
		JEngine.getInstance().setUmengOnDataRecevie(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				System.out.println("Online params reached JEngine: " + data);
			}
		});
		// The manifest must declare a launcher activity, or launch is null and the next line
		// throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(
				Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName());
		// getDeclaredField sees only fields declared on launcher itself, not inherited ones; the
		// TextView cast holds because the AdView stub extends TextView.
		System.out.println("Banner: " + ((TextView) field(launcher, "mAdView", activity)).getText());
		// The field is static, so no instance is passed.
		System.out.println("Interstitial cached: " + ((InterstitialAd) field(Admob.class, "mIntersitialAd", null)).isReady());

		System.out.println("Pressing Back");
		// Activity tracks Back on key-down and acts on key-up, so both events are needed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs work posted to the main looper, so a dialog shown from posted code exists before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Exit dialog: " + shadowOf(dialog).getTitle());
		// getView is null when the dialog has no custom view, so the message is printed instead.
		GridView grid = (GridView) shadowOf(dialog).getView();
		if (grid != null) {
			System.out.println("Recommended apps in its grid: " + grid.getAdapter().getCount());
		} else {
			System.out.println("Message: " + shadowOf(dialog).getMessage());
		}
		int[] buttons = { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE };
		for (int button : buttons) {
			System.out.println("Button: " + dialog.getButton(button).getText());
		}
	}

	/**
	 * A null object reads a static field.
	 */
	private static Object field(Class<?> owner, String name, Object object) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
