/*
 * Stand-in for the AdMob SDK's InterstitialAd, written for this project: no ad service is reached.
 * A load always succeeds; show() opens a plain placeholder dialog, and closing it ends the ad.
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Activity mActivity;
	private final String mUnitId;
	private AdListener mListener;
	private boolean mReady;

	public InterstitialAd(Activity activity, String unitId) {
		mActivity = activity;
		mUnitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * The request is ignored and onFailedToReceiveAd is never called, unlike the SDK, which can
	 * report a failed load.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				if (mListener != null) {
					mListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		final Dialog dialog = new Dialog(mActivity);
		TextView text = new TextView(mActivity);
		text.setText("Ad (interstitial " + mUnitId + ")\nTap to close");
		text.setBackgroundColor(Color.DKGRAY);
		text.setTextColor(Color.WHITE);
		text.setPadding(40, 120, 40, 120);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mListener != null) {
					mListener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
	}
}
