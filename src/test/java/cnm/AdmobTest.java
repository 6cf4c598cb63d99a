/*
 * Checks Admob by counting dialogs shown on the main looper, with online params supplied by the
 * OnlineParams rule. Covers the splash ad, direct and cached interstitials, the once policy that
 * spaces its attempts by count and duration, and unit ids and banners read from params.
 */
package cnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	@Rule
	public TestSupport.OnlineParams params = new TestSupport.OnlineParams();
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Runs pending main-looper work first, so dialogs posted by Admob are counted. The count
	 * covers every dialog shown in the test so far.
	 */
	private static int shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().size();
	}

	/**
	 * Dismisses the newest dialog and lets its dismissal callbacks run.
	 */
	private static void closeAd() {
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashIsSilentTheFirstTimeAndInterstitialShowsOnceLoaded() {
		Admob.showSplash(mActivity, "splash");
		assertEquals(0, shown());
		Admob.showSplash(mActivity, "splash");
		assertEquals(1, shown());
		Admob.showIntersitial(mActivity, "now");
		assertEquals(2, shown());
	}

	@Test
	public void cachedInterstitialShowsWhenReadyAndLoadsAgainAfterDismissal() {
		// The first cache call alone does not make an ad ready. After the looper runs and a second
		// call, one show succeeds. A further show fails until the shown ad is closed.
		Admob.cacheIntersitial(mActivity, "cached");
		assertFalse(Admob.showCacheIntersitial());
		shown();
		Admob.cacheIntersitial(mActivity, "");
		assertTrue(Admob.showCacheIntersitial());
		assertFalse(Admob.showCacheIntersitial());
		closeAd();
		assertTrue(Admob.showCacheIntersitial());
	}

	@Test
	public void oncePolicyTriesOnCalls2_5_9() {
		// These policy fields are static and shared between tests, so they are set here. With
		// these values, attempts are expected on calls 2, 5 and 9, each gap one call longer than
		// the one before.
		Admob.count = 1;
		Admob.duration = 3;
		Admob.cacheIntersitial(mActivity, "cached");
		String tried = "";
		for (int call = 1; call <= 9; call++) {
			int before = shown();
			Admob.showIntersitialAdOncePolicy();
			if (shown() > before) {
				tried += call;
				closeAd();
			}
		}
		assertEquals("259", tried);
	}

	@Test
	public void unitIdsComeFromParamsAndBannersNeedOne() throws Exception {
		// Only the exit interstitial and the second banner get ids. The other getters return the
		// given default, and addBanner1 adds no view.
		params.set(mActivity, "admobIntersitialExit", "exit-id", "admobBanner2", "banner-2");
		assertEquals("exit-id", Admob.getAdmobIntersitialExit(mActivity, "default"));
		assertEquals("default", Admob.getAdmobIntersitialSplash(mActivity, "default"));
		assertEquals("default", Admob.getAdmobBanner1(mActivity, "default"));
		assertEquals("banner-2", Admob.getAdmobBanner2(mActivity, "default"));

		LinearLayout root = new LinearLayout(mActivity);
		Admob.addBanner1(root);
		assertEquals(0, root.getChildCount());
		Admob.addBanner2(root);
		assertEquals(1, root.getChildCount());
		assertTrue(root.getChildAt(0) instanceof AdView);
	}
}
