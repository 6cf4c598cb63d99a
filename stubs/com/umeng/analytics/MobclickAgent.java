/*
 * Small working replacement for Umeng's analytics and online-config service, written for this
 * project. Online params are read from the JSON file named by the system property umeng.config
 * instead of Umeng's server; analytics calls only log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final String PREF_NAME = "umeng_online_config";
	private static UmengOnlineConfigureListener sListener;

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "debug mode " + debug);
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/**
	 * Reads the params, keeps them for getConfigParams and hands them to the listener on the main
	 * thread. Nothing arrives when umeng.config is unset or unreadable.
	 */
	public static void updateOnlineConfig(Context context) {
		final JSONObject params;
		try {
			File file = new File(System.getProperty("umeng.config", ""));
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			params = new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			Log.w(TAG, "no online params: " + e);
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			editor.putString(key, params.optString(key));
		}
		editor.commit();
		final UmengOnlineConfigureListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onDataReceived(params);
				}
			});
		}
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}
}
