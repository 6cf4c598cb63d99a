/*
 * Turns on the analytics library's debug mode in debug builds and fetches the online config that
 * Umeng reads.
 */
package dash.studio.firecircle;

import com.umeng.analytics.MobclickAgent;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(BuildConfig.DEBUG);
		MobclickAgent.updateOnlineConfig(this);
	}
}
