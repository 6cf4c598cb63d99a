package cnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowProcess;

public class TestSupport {
	/**
	 * Serves online params to the umeng.config replacement from a file that is deleted after the
	 * test, so later tests start with none.
	 */
	public static class OnlineParams extends TemporaryFolder {
		public void write(String... keysAndValues) throws Exception {
			JSONObject params = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				params.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			File file = newFile();
			FileOutputStream out = new FileOutputStream(file);
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			System.setProperty("umeng.config", file.getPath());
		}

		/** Writes the params and fetches them, as Application.onCreate does. */
		public void set(Context context, String... keysAndValues) throws Exception {
			write(keysAndValues);
			MobclickAgent.updateOnlineConfig(context);
		}
	}

	/** Runs the action, which must end the process; System.exit is caught so the test JVM lives. */
	public static void assertEndsProcess(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not end");
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (!(cause instanceof SecurityException) && cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
