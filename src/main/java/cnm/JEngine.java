/*
 * Drives cross-promotion and the exit flow from Umeng online config. JSON lists of recommended
 * apps are parsed, apps already installed are dropped, and the rest are shown as an icon grid in
 * an exit dialog or opened in a store. The single eagerly created instance registers itself in
 * init as the online-config listener, so each config update preloads the icons and is passed to an
 * optional listener. A static context, set by init, getMore and getRecommendAppList, is read by
 * isNeedRecommend and onDataReceived. initGlobal sets up the shared ImageLoader once, which
 * ListAdapter and preLoadRecommendIcon rely on.
 */
package cnm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JEngine implements UmengOnlineConfigureListener {
	/**
	 * new Handler() binds to the looper of the thread that loads this class.
	 */
	public static final Handler sHandler = new Handler();
	/**
	 * showExitDialog clears this on Exit, Rate and cancel, but not on More.
	 */
	public boolean isShowing;
	private UmengOnlineConfigureListener mOnlineListener;
	/**
	 * If this is still null when isNeedRecommend runs, its lookup throws inside the try and the
	 * app counts as not installed.
	 */
	private static Context mContext;
	private static JEngine sInstance = new JEngine();
	public static boolean sDebug = false;
	public static boolean INITED_GLOBAL = false;
	public Runnable pendingExitRunnable;
	public static final String DEFAULT_RECOMMEND_APP = "market://details?id=com.example.recommended";

	public static void preLoadRecommendIcon(final Context context) {
		// Posting defers reading the lists and starting the icon loads to the handler's thread.
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				List<RecommendApp> recommendApps = JEngine.getRecommendAppList(context);
				for (RecommendApp recommendApp : recommendApps) {
					if (!TextUtils.isEmpty(recommendApp.iconUrl)) {
						// Goes through the shared ImageLoader, whose default options from
						// initGlobal cache in memory and on disk.
						ImageLoader.getInstance().loadImage(recommendApp.iconUrl, null);
					}
				}
			}
		});
	}

	public static RecommendApp getMore(Context activity) {
		mContext = activity.getApplicationContext();
		// The moreAppList param takes priority. If it yields no entry, the first entry of the
		// combined recommend lists is used, and null is returned when both are empty.
		String config = MobclickAgent.getConfigParams(activity, "moreAppList");
		List<RecommendApp> list = JEngine.RecommendApp.parse(config);

		if (list != null && !list.isEmpty()) {
			return list.get(0);
		} else {
			// Get default
			list = getRecommendAppList(mContext);
			if (list != null && !list.isEmpty()) {
				return list.get(0);
			}
		}
		return null;
	}

	public static boolean isNeedRecommend(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			String id = null;
			// A URL without "id=" cannot be checked against installed packages, so it is always
			// recommended.
			if (url.indexOf("id=") == -1) {
				result = true;
			} else {
				id = url.replaceAll(".*id=", "");
				try {
					PackageInfo info = mContext.getPackageManager().getPackageInfo(id, PackageManager.GET_META_DATA);
					if (info != null) {
						result = false;
					} else {
						result = true;
					}
				} catch (Exception e) {
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, so reaching here means recommend it.
					result = true;
				}
			}
		}

		return result;
	}

	public static JEngine getInstance() {
		return sInstance;
	}

	private JEngine() {
		pendingExitRunnable = null;
		isShowing = false;
	}

	public static List<RecommendApp> getRecommendAppList(Context activity) {
		mContext = activity.getApplicationContext();
		String config = MobclickAgent.getConfigParams(activity, "recommendAppList");
		List<RecommendApp> list = new ArrayList<RecommendApp>();
		// Entries from recommendAppList come first, then those from recommendAppList1, with
		// duplicates kept. parse returns an empty list for missing or bad JSON, so the result is
		// never null.
		list.addAll(RecommendApp.parse(config));
		config = MobclickAgent.getConfigParams(activity, "recommendAppList1");
		list.addAll(RecommendApp.parse(config));
		return list;
	}

	public GridView createGridView(Context activity) {
		final List<RecommendApp> list = getRecommendAppList(activity);
		final Context context = activity;
		GridView gridView = null;

		// With no entries, null is returned instead of an empty grid.
		if (list != null && !list.isEmpty()) {
			gridView = new GridView(context);
			gridView.setNumColumns(4);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(new ListAdapter(context, list));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position matches the adapter because both use the same list.
					RecommendApp info = list.get(position);
					showAppInStore(context, info.url);
				}
			});
		}

		return gridView;
	}

	public Dialog showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Are you sure to exit?");

		// A null grid means nothing to recommend, so a plain rating message is shown instead.
		GridView view = createGridView(activity);
		if (view != null) {
			builder.setView(view);
		} else {
			builder.setMessage("Like this application ? Let us know how many stars this app will get! Thanks!");
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AppUtil.exit();
				isShowing = false;
			}
		};

		CharSequence btnText = "Exit";
		builder.setNeutralButton(btnText, listener);

		listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				rate(activity);
				isShowing = false;
			}
		};
		btnText = Menu.createBoldText("Rate");
		builder.setNegativeButton(btnText, listener);

		listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Unlike the Exit and Rate buttons, this one leaves isShowing unchanged.
				Admob.showCacheIntersitial();
			}
		};
		btnText = "More";
		builder.setPositiveButton(btnText, listener);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				isShowing = false;
			}
		});

		builder.setCancelable(true);
		Dialog dialog = builder.show();
		// The back key still cancels (setCancelable true) and runs the cancel listener, but
		// touches outside the dialog do not.
		dialog.setCanceledOnTouchOutside(false);
		pendingExitRunnable = null;
		return dialog;
	}

	public void showPopupWindow(Activity activity, View adView) {
		// A view already attached is just made visible again, so repeated show and hide calls
		// reuse one window entry.
		if (adView.getParent() != null) {
			adView.setVisibility(View.VISIBLE);
		} else {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams winLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// The token comes from the decor view, so this must be called after the activity's
			// window is attached.
			winLP.token = activity.getWindow().getDecorView().getWindowToken();
			// FLAG_NOT_FOCUSABLE keeps key input going to the activity underneath the strip.
			winLP.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			winLP.format = PixelFormat.RGBA_8888;

			winLP.x = 0;
			winLP.y = 0;
			// Together with x=0, y=0 and MATCH_PARENT width, this places a full-width strip at the
			// top of the screen.
			winLP.gravity = Gravity.LEFT | Gravity.TOP;
			winLP.width = WindowManager.LayoutParams.MATCH_PARENT;
			winLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// hidePopupWindow may have hidden the view before it was ever added.
			adView.setVisibility(View.VISIBLE);
			wm.addView(adView, winLP);
		}
	}

	public void hidePopupWindow(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	public static void showRecommend(Context context) {
		// The default is overwritten before use: when getMore finds nothing, nothing is opened.
		String url = DEFAULT_RECOMMEND_APP;
		RecommendApp app = getMore(context);
		if (app != null) {
			url = app.url;
			showAppInStore(context, url);
		}
	}

	public void init(Context context) {
		mContext = context;
		// The listener is set before updateOnlineConfig so the fetched result reaches
		// onDataReceived.
		MobclickAgent.setOnlineConfigureListener(this);
		MobclickAgent.updateOnlineConfig(context);
		initGlobal(context);
	}

	public void setUmengOnDataRecevie(UmengOnlineConfigureListener listener) {
		mOnlineListener = listener;
	}

	public static void rate(Context context) {
		String url = "market://details?id=" + context.getPackageName();
		showAppInStore(context, url);
	}

	/**
	 * When Umeng.forceGP is true, the first try is limited to the Play Store package. If nothing
	 * handles that, it retries with no package set. If nothing handles the retry either, nothing
	 * is opened.
	 */
	public static void showAppInStore(Context context, String url) {
		Uri uri = Uri.parse(url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Umeng.forceGP(context)) {
				intent.setPackage("com.android.vending");
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException noStore) {
				// No app on this device handles the link: nothing is opened.
			}
		}
	}

	@Override
	public void onDataReceived(JSONObject arg0) {
		System.out.println("onDataReceived = arg0 = " + arg0);
		// The context used here is whichever one init, getMore or getRecommendAppList stored last.
		preLoadRecommendIcon(mContext);
		if (mOnlineListener != null) {
			mOnlineListener.onDataReceived(arg0);
		}
	}

	public static void share(Context context, String string) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				String.format("%s : https://play.google.com/store/apps/details?id=%s", string,
						context.getPackageName()));
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initGlobal(Context context) {
		// Only the first call configures the ImageLoader singleton; later calls, even with another
		// context, do nothing.
		if (!INITED_GLOBAL) {
			INITED_GLOBAL = true;
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.build();
			builder.defaultDisplayImageOptions(options);
			ImageLoaderConfiguration config = builder.build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * One config entry; any field is null when its key is missing from the JSON object.
	 */
	public static class RecommendApp {
		public String url;
		public String iconUrl;
		public String title;

		public static List<RecommendApp> parse(String json) {
			List<RecommendApp> result = new ArrayList<RecommendApp>();
			try {
				// Expects a JSON array of objects with url, iconUrl and title. Null or malformed
				// input lands in the catch, which returns the entries added before the error.
				JSONArray jsonArray = new JSONArray(json);
				JSONObject jsonObj = null;

				for (int i = 0; i < jsonArray.length(); i++) {
					RecommendApp recommendApp = new RecommendApp();
					jsonObj = jsonArray.getJSONObject(i);
					recommendApp.url = jsonObj.optString("url", null);
					recommendApp.iconUrl = jsonObj.optString("iconUrl", null);
					recommendApp.title = jsonObj.optString("title", null);
					// Drops entries whose package is installed, as well as entries with a missing
					// or empty url, since isNeedRecommend returns false for those.
					if (isNeedRecommend(recommendApp.url)) {
						result.add(recommendApp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
