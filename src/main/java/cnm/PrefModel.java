/*
 * Persists two settings in a private SharedPreferences file named "default": whether the rate
 * button has been tapped, and the chosen color. Writes use commit, so they finish before the call
 * returns. Reads fall back to false and COLOR_BLUE when nothing is stored.
 */
package cnm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PrefModel {
	public static final String KEY_RATE = "has_rated";
	public static final int COLOR_BLUE = Color.parseColor("#6669FD");
	public static final String KEY_COLOR = "color";

	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences("default", Context.MODE_PRIVATE);
	}

	public static void markRateClick(Context context) {
		SharedPreferences pref = getPref(context);
		pref.edit().putBoolean(KEY_RATE, true).commit();
	}

	public static boolean isRateHasClick(Context context) {
		return getPref(context).getBoolean(KEY_RATE, false);
	}

	public static void setColor(Context context, int color) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt(KEY_COLOR, color).commit();
	}

	public static int getColor(Context context) {
		SharedPreferences pref = getPref(context);
		return pref.getInt(KEY_COLOR, COLOR_BLUE);
	}
}
