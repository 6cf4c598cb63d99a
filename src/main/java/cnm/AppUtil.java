package cnm;

public class AppUtil {
	/**
	 * Ends the process. The Exit buttons of the exit dialog and of Menu call it.
	 */
	public static void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
