/*
 * Main activity that starts JEngine, publishes itself in sActivity, creates a banner ad view and
 * caches an interstitial. On Back it tries the interstitial on a widening schedule. It shows the
 * banner in a popup only when no interstitial appeared, then shows the exit dialog, whose
 * dismissal hides the popup.
 */
package dash.studio.firecircle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import cnm.Admob;
import cnm.JEngine;

import com.google.ads.AdView;

public class AppActivity extends UmengBaseActivity {
	public static AppActivity sActivity = null;
	public static boolean sDebug = false;
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JEngine.getInstance().init(this);
		sActivity = this;
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		mAdView = Admob.createAdView(this, "YOUR_ADMOB_BANNER_UNIT_ID");
		Admob.cacheIntersitial(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
	}

	// 插屏广告如果有多个地方需要播放的话，需要进行控制，这段代码就可以跨Activity控制
	public static int count = 1, duration = 2;

	/**
	 * Fires on calls 1, 3, 6, 10 and so on: with count 1 and duration 2, 1 % 2 == 1 fires,
	 * duration becomes 3 and count restarts at 1; then 2 % 3 == 2 fires on the third call. The
	 * counter resets even when no interstitial was shown.
	 */
	public boolean showIntersitialAd() {
		boolean result = false;
		if (count % duration == (duration - 1)) {
			result = Admob.showCacheIntersitial();
			duration++;
			count = 0;
		}
		count++;
		return result;
	}

	private AdView mAdView;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!showIntersitialAd()) {
				JEngine.getInstance().showPopupWindow(this, mAdView);// 如果没有插屏广告才显示banner广告
			}
			// The dialog is created once and reshown afterwards; the dismiss listener set at
			// creation hides the popup each time it closes.
			if (mDialog == null) {
				mDialog = JEngine.getInstance().showExitDialog(this);
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						JEngine.getInstance().hidePopupWindow(mAdView);
					}
				});
			} else {
				mDialog.show();
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}
}
