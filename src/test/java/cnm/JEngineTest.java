/*
 * Checks JEngine and the Umeng switches against online params written by the OnlineParams rule.
 * Covers how recommend lists are parsed and filtered, the recommend grid and its icon loading, the
 * store-page intents under forceGP, and the more and share intents. Started activities are read
 * back from the Robolectric application shadow, one intent per call.
 */
package cnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cnm.JEngine.RecommendApp;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JEngineTest {
	private static final String STORE = "market://details?id=";
	/**
	 * Two apps whose icon URLs are on the reserved .invalid domain, so they can never be fetched.
	 */
	private static final String TWO_APPS = "[{\"url\":\"market://details?id=com.example.one\",\"iconUrl\":\"http://icons.invalid/one.png\"},"
			+ "{\"url\":\"market://details?id=com.example.two\",\"iconUrl\":\"http://icons.invalid/two.png\"}]";

	@Rule
	public TestSupport.OnlineParams params = new TestSupport.OnlineParams();
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Returns null when no further activity was started.
	 */
	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	private static List<String> urls(List<RecommendApp> apps) {
		List<String> urls = new ArrayList<String>();
		for (RecommendApp app : apps) {
			urls.add(app.url);
		}
		return urls;
	}

	@Test
	public void recommendListJoinsBothParamsAndSkipsInstalledAndEmpty() throws Exception {
		// The first list mixes a normal entry, an empty url, this app's own package and a
		// non-store URL. Only the empty one and the own-package one are expected to drop out, with
		// recommendAppList1's entry appended after.
		params.set(mApp, "recommendAppList", "[{\"url\":\"" + STORE + "com.example.a\"},{\"url\":\"\"},"
				+ "{\"url\":\"" + STORE + "dash.studio.firecircle\"},{\"url\":\"http://example.com/b\"}]",
				"recommendAppList1", "[{\"url\":\"" + STORE + "com.example.c\"}]");
		assertEquals(Arrays.asList(STORE + "com.example.a", "http://example.com/b", STORE + "com.example.c"),
				urls(JEngine.getRecommendAppList(mApp)));

		// Malformed JSON and a bare object both give an empty list. In the third list the
		// non-object 5 ends parsing, so only the entry before it is kept.
		assertTrue(RecommendApp.parse("[{\"url\":").isEmpty());
		assertTrue(RecommendApp.parse("{\"url\":\"http://example.com/b\"}").isEmpty());
		assertEquals(Arrays.asList(STORE + "com.example.a"),
				urls(RecommendApp.parse("[{\"url\":\"" + STORE + "com.example.a\"},5,{\"url\":\"" + STORE + "com.example.c\"}]")));
	}

	@Test
	public void gridHasAnIconCellPerAppAndATapOpensThatApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		params.set(activity, "recommendAppList", TWO_APPS);
		// initGlobal comes before createGridView so the grid's icons go through the ImageLoader
		// singleton queried below.
		JEngine.initGlobal(activity);
		GridView grid = JEngine.getInstance().createGridView(activity);
		assertEquals(2, grid.getAdapter().getCount());
		// Each cell is a ViewGroup whose first child is the icon.
		ImageView icon = (ImageView) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0);
		// startsWith is used because the loader keys a view by URI plus a size suffix.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(icon).startsWith("http://icons.invalid/two.png"));

		grid.performItemClick(null, 1, 1);
		assertEquals(STORE + "com.example.two", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no params the list is empty and createGridView returns null.
		params.set(activity);
		assertNull(JEngine.getInstance().createGridView(activity));
	}

	@Test
	public void preLoadAsksImageLoaderForEachIcon() throws Exception {
		params.set(mApp, "recommendAppList", TWO_APPS);
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch latch = new CountDownLatch(2);
		// ImageLoader is a process-wide singleton. It is rebuilt with a downloader that records
		// each URI and then fails, so nothing goes to the network.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(mApp).imageDownloader(new ImageDownloader() {
			@Override
			public InputStream getStream(String imageUri, Object extra) throws IOException {
				asked.add(imageUri);
				latch.countDown();
				throw new IOException("no network in tests");
			}
		}).build());
		try {
			JEngine.preLoadRecommendIcon(mApp);
			shadowOf(Looper.getMainLooper()).idle();
			// Icon requests run on loader threads, so the latch waits for both.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			assertEquals(new HashSet<String>(Arrays.asList("http://icons.invalid/one.png", "http://icons.invalid/two.png")),
					new HashSet<String>(asked));
		} finally {
			// Destroying the loader and clearing INITED_GLOBAL let later tests initialise again.
			ImageLoader.getInstance().destroy();
			JEngine.INITED_GLOBAL = false;
		}
	}

	@Test
	public void storePageFollowsForceGpAndRetriesWithoutPackage() throws Exception {
		// With no params, forceGP reads as on. rate opens this app's page in the
		// com.android.vending package, with NEW_TASK set because the context is an Application.
		JEngine.rate(mApp);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(STORE + "dash.studio.firecircle", intent.getDataString());
		assertEquals("com.android.vending", intent.getPackage());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		params.set(mApp, "forceGP", "off");
		JEngine.showAppInStore(mApp, STORE + "com.example.a");
		// With forceGP off, the intent names no package.
		assertNull(nextStarted().getPackage());

		params.set(mApp, "forceGP", "on");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.View";
		// Only a browser handles com.example.a's link, and checkActivities makes starting an
		// unresolved intent fail. The Play Store package therefore has no handler, and the started
		// intent is expected without a package.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "com.example.a")), browser);
		shadowOf(mApp).checkActivities(true);
		JEngine.showAppInStore(mApp, STORE + "com.example.a");
		intent = nextStarted();
		assertEquals(STORE + "com.example.a", intent.getDataString());
		assertNull(intent.getPackage());

		// com.example.b resolves to nothing even without a package, so nothing starts.
		JEngine.showAppInStore(mApp, STORE + "com.example.b");
		assertNull(nextStarted());
	}

	@Test
	public void moreRecommendAndShare() throws Exception {
		JEngine.showRecommend(mApp);
		assertNull(nextStarted());

		params.set(mApp, "recommendAppList", TWO_APPS);
		// getMore returns the first recommended app until moreAppList is set, and then that list's
		// entry.
		assertEquals(STORE + "com.example.one", JEngine.getMore(mApp).url);
		params.set(mApp, "recommendAppList", TWO_APPS, "moreAppList", "[{\"url\":\"" + STORE + "com.example.more\"}]");
		assertEquals(STORE + "com.example.more", JEngine.getMore(mApp).url);
		JEngine.showRecommend(mApp);
		assertEquals(STORE + "com.example.more", nextStarted().getDataString());

		JEngine.share(mApp, "Try it");
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the message, ' : ', and this app's Play Store web link.
		assertEquals("Try it : https://play.google.com/store/apps/details?id=dash.studio.firecircle",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void onlineSwitchesReadForceGp() throws Exception {
		// With no params forceGP reads as on, yet enableMobileCore is also true. Only an explicit
		// 'on' turns mobile core off.
		assertTrue(Umeng.forceGP(mApp));
		assertTrue(Umeng.enableMobileCore(mApp));
		params.set(mApp, "forceGP", "on");
		assertTrue(Umeng.forceGP(mApp));
		assertFalse(Umeng.enableMobileCore(mApp));
		params.set(mApp, "forceGP", "off");
		assertFalse(Umeng.forceGP(mApp));
		assertTrue(Umeng.enableMobileCore(mApp));
	}
}
