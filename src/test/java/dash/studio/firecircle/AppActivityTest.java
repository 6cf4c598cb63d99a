/*
 * Drives AppActivity under Robolectric with online params written before it starts. Back presses
 * are expected to show an exit AlertDialog each time and an interstitial only on certain presses,
 * spaced by the static count and duration. On a press without an interstitial, the banner is
 * expected to be visible. The tests check the exit dialog's contents for different recommend lists
 * and what its three buttons do.
 */
package dash.studio.firecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import cnm.JEngine;
import cnm.TestSupport;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private static final String ONE_APP = "[{\"url\":\"market://details?id=com.example.one\"}]";

	@Rule
	public TestSupport.OnlineParams params = new TestSupport.OnlineParams();
	private JSONObject mReceived;

	/**
	 * count and duration are static and shared between tests, so each test resets them. With 1 and
	 * 2, interstitials are expected on presses 1, 3 and 6.
	 */
	@Before
	public void resetBackCounter() {
		AppActivity.count = 1;
		AppActivity.duration = 2;
	}

	private AppActivity start(String... keysAndValues) throws Exception {
		// Params are written and fetched before the activity starts, so onCreate sees them.
		params.set(RuntimeEnvironment.getApplication(), keysAndValues);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void pressBack(AppActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each shown dialog that is not an AlertDialog counts as an interstitial, which tells them
	 * apart from the exit dialog.
	 */
	private static int interstitialsShown() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof AlertDialog)) {
				count++;
			}
		}
		return count;
	}

	private static View banner(AppActivity activity) throws Exception {
		// mAdView is private, so it is read by reflection.
		Field field = AppActivity.class.getDeclaredField("mAdView");
		field.setAccessible(true);
		return (View) field.get(activity);
	}

	@Test
	public void startHandsParamsOnAndPreparesAds() throws Exception {
		JEngine.getInstance().setUmengOnDataRecevie(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				mReceived = data;
			}
		});
		// Written but not fetched, so the activity's own startup fetch is what hands the params to
		// the listener.
		params.write("forceGP", "off");
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertEquals("off", mReceived.getString("forceGP"));
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(banner(activity));
		pressBack(activity);
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void backTriesInterstitialOnPresses1_3_6ElsePopsBannerAndReshowsOneDialog() throws Exception {
		AppActivity activity = start();
		View banner = banner(activity);
		AlertDialog exitDialog = null;
		String interstitialPresses = "";
		for (int press = 1; press <= 6; press++) {
			int before = interstitialsShown();
			pressBack(activity);
			boolean interstitial = interstitialsShown() > before;
			if (interstitial) {
				interstitialPresses += press;
			}
			// On a press without an interstitial, the banner must be attached and visible. On an
			// interstitial press it must not be.
			boolean bannerShown = banner.getParent() != null && banner.getVisibility() == View.VISIBLE;
			assertEquals("press " + press, !interstitial, bannerShown);

			if (exitDialog == null) {
				exitDialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			// The same exit AlertDialog must come back on every press.
			assertSame(exitDialog, ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(exitDialog.isShowing());
			// Dismissing every dialog must also hide the banner.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				dialog.dismiss();
			}
			idle();
			assertTrue(banner.getVisibility() != View.VISIBLE);
		}
		assertEquals("136", interstitialPresses);
	}

	@Test
	public void exitDialogShowsGridWhenAnAppQualifiesElseRatingMessage() throws Exception {
		// With one qualifying app, the dialog's view is a one-cell grid. With only this app's own
		// package, there is no view and a rating message is shown instead.
		pressBack(start("recommendAppList", ONE_APP));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getTitle().toString());
		assertEquals(1, ((GridView) shadowOf(dialog).getView()).getAdapter().getCount());

		pressBack(start("recommendAppList", "[{\"url\":\"market://details?id=dash.studio.firecircle\"}]"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(dialog).getView());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Like this application ?"));
	}

	@Test
	public void exitDialogButtonsRateMoreAndExit() throws Exception {
		final AppActivity activity = start();
		pressBack(activity);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Closes the interstitial from the first press, leaving only the exit dialog.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown != dialog) {
				shown.dismiss();
			}
		}
		idle();

		// Negative is expected to open this app's store page, positive to show an interstitial,
		// and neutral to end the process.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=dash.studio.firecircle", store.getDataString());

		int before = interstitialsShown();
		// The dialog is shown again before each remaining button is clicked.
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(before + 1, interstitialsShown());

		dialog.show();
		TestSupport.assertEndsProcess(new Runnable() {
			@Override
			public void run() {
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				idle();
			}
		});
	}
}
