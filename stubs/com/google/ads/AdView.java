/*
 * Stand-in for the AdMob SDK's AdView, written for this project: no ad service is reached.
 * Once loaded it shows a plain placeholder that says it is an ad, with its unit id.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
	private final String mUnitId;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		mUnitId = unitId;
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setText("Ad (banner " + mUnitId + ")");
			}
		});
	}
}
