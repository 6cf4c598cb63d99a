/*
 * Loads and shows ads from the legacy Google Ads SDK, taking interstitial and banner ids from
 * Umeng online config params, with fallbacks supplied by the caller. One interstitial can be kept
 * in a static field by cacheIntersitial, shown later by showCacheIntersitial, and loaded again
 * after each dismissal. showIntersitial instead loads a new ad and shows it as soon as it arrives.
 * showSplash and showIntersitialAdOncePolicy decide when to show, and every request is built by
 * buildAdRequest.
 */
package cnm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class Admob {
	/**
	 * The single cached interstitial: null until cacheIntersitial runs with a non-empty id, and
	 * replaced by each later such call.
	 */
	private static InterstitialAd mIntersitialAd = null;

	/**
	 * count and duration together drive showIntersitialAdOncePolicy.
	 */
	public static int count = 1;
	public static int duration = 3;

	// Returns false on the first call and true on later ones
	private static boolean needShowSplash(Activity activity) {
		boolean result = false;
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		String PREF_KEY = "showIntersitial";
		// getPreferences is scoped to the activity's class, so each activity class keeps its own
		// first-call flag.
		result = pref.getBoolean(PREF_KEY, false);
		if (result) {
			result = true;
		} else {
			// Written with commit on the first call, so every later call, even after a restart,
			// reads true.
			pref.edit().putBoolean(PREF_KEY, true).commit();
		}
		return result;
	}

	public static void showSplash(final Activity activity, String admobIntersitialId) {
		if (needShowSplash(activity)) {
			showIntersitial(activity, admobIntersitialId);
		}
	}

	public static void showIntersitial(Activity activity, String admobIntersitialId) {
		// A new ad per call; it is shown from onReceiveAd once loading succeeds, and a failed load
		// shows nothing.
		final InterstitialAd ad = new InterstitialAd(activity, admobIntersitialId);
		ad.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad arg0) {
				ad.show();
			}

			@Override
			public void onPresentScreen(Ad arg0) {

			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

			}

			@Override
			public void onDismissScreen(Ad arg0) {

			}
		});
		ad.loadAd(buildAdRequest());
	}

	public static void cacheIntersitial(Activity activity, String admobIntersitialId) {
		// A null or empty id leaves any earlier cached ad in place and loads nothing.
		if (!TextUtils.isEmpty(admobIntersitialId)) {
			mIntersitialAd = new InterstitialAd(activity, admobIntersitialId);
			mIntersitialAd.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad arg0) {
				}

				@Override
				public void onPresentScreen(Ad arg0) {

				}

				@Override
				public void onLeaveApplication(Ad arg0) {

				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				}

				@Override
				public void onDismissScreen(Ad arg0) {
					// Reloading on dismiss gets the cached ad ready again for the next
					// showCacheIntersitial call.
					mIntersitialAd.loadAd(buildAdRequest());
				}
			});
			mIntersitialAd.loadAd(buildAdRequest());
		}
	}

	public static boolean showCacheIntersitial() {
		boolean result = false;
		// Returns false, showing nothing, when no ad was cached or the cached one has not finished
		// loading.
		if (mIntersitialAd != null && mIntersitialAd.isReady()) {
			mIntersitialAd.show();
			result = true;
		}
		return result;
	}

	public static AdRequest buildAdRequest() {
		// Every request registers the same fixed set of test device ids.
		return new AdRequest().addTestDevice("9F0D49BA1106B8F7CAB0410B203A9F22")
				.addTestDevice("D5F3C3907C6497D5EC8441F134AC8BE7")
				.addTestDevice("67B26FBF9D5CCA2FCB2782CC9A2A0198")
				.addTestDevice("635854CA202D5BEDA117B7618E89E594");
	}

	public static AdView createAdView(Activity activity, String admobBannerId) {
		// The view is returned already loading, and the caller must add it to a layout.
		AdView adView = new AdView(activity, AdSize.SMART_BANNER, admobBannerId);
		adView.loadAd(buildAdRequest());
		return adView;
	}

	public static String getAdmobIntersitialExit(Context context, String admobIntersitialIdDef) {
		// A non-empty remote value wins; a missing or empty one falls back to the supplied
		// default.
		String result = MobclickAgent.getConfigParams(context, "admobIntersitialExit");
		if (TextUtils.isEmpty(result)) {
			result = admobIntersitialIdDef;
		}
		return result;
	}

	public static String getAdmobIntersitialSplash(Context context, String admobIntersitialIdDef) {
		String result = MobclickAgent.getConfigParams(context, "admobIntersitialSplash");
		if (TextUtils.isEmpty(result)) {
			result = admobIntersitialIdDef;
		}
		return result;
	}

	public static String getAdmobBanner1(Context context, String bannerId) {
		String result = MobclickAgent.getConfigParams(context, "admobBanner1");
		if (TextUtils.isEmpty(result)) {
			result = bannerId;
		}
		return result;
	}

	public static void addBanner1(ViewGroup root) {
		// The root's context must be an Activity, or this cast throws.
		Activity activity = (Activity) root.getContext();
		// With "" as default, no banner is added unless the admobBanner1 config param holds an id.
		String banner1 = getAdmobBanner1(activity, "");
		if (!TextUtils.isEmpty(banner1)) {
			AdView adView = Admob.createAdView(activity, banner1);
			root.addView(adView);
		}
	}

	public static void addBanner2(ViewGroup root) {
		Activity activity = (Activity) root.getContext();
		// Same as addBanner1, but it reads the admobBanner2 param.
		String banner2 = getAdmobBanner2(activity, "");
		if (!TextUtils.isEmpty(banner2)) {
			AdView adView = Admob.createAdView(activity, banner2);
			root.addView(adView);
		}
	}

	public static String getAdmobBanner2(Context context, String bannerId) {
		String result = MobclickAgent.getConfigParams(context, "admobBanner2");
		if (TextUtils.isEmpty(result)) {
			result = bannerId;
		}
		return result;
	}

	// Shows the cached interstitial at a growing interval of calls
	public static void showIntersitialAdOncePolicy() {
		// Trace from count=1, duration=3: the 2nd call shows (2%3==2), then duration is 4 and the
		// 5th call shows, then duration is 5 and the 9th shows, so the gaps grow by one each time.
		if (count % duration == duration - 1) {
			Admob.showCacheIntersitial();
			// The reset happens even when showCacheIntersitial had no ready ad to show.
			duration++;
			count = 0;
		}
		count++;
	}
}
