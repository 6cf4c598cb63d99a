package cnm;

public class AppUtil {
	/**
	 * Ends the process, as the exit dialog's Exit button does.
	 */
	public static void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
