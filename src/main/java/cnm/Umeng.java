/*
 * Reads the online config parameter forceGP through MobclickAgent and turns it into two switches.
 * An empty or missing value makes both true; "on" makes only forceGP true, "off" makes only
 * enableMobileCore true, and any other value makes both false.
 */
package cnm;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class Umeng {

	public static final String KEY_FORCE_GP = "forceGP";
	public static final String VAL_ON = "on";
	public static final String VAL_OFF = "off";

	public static boolean forceGP(Context context) {
		String val = MobclickAgent.getConfigParams(context, KEY_FORCE_GP);
		if (TextUtils.isEmpty(val)) {
			val = VAL_ON;
		}
		return VAL_ON.equals(val);
	}

	public static boolean enableMobileCore(Context context) {
		String val = MobclickAgent.getConfigParams(context, KEY_FORCE_GP);
		if (TextUtils.isEmpty(val)) {
			val = VAL_OFF;
		}
		return VAL_OFF.equals(val);
	}

}
