package dash.studio.firecircle;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports each resume and pause of its activities to Umeng.
 */
public class UmengBaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
