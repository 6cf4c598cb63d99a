package cnm;

import java.io.Closeable;

public class IoUtils {
	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// Nothing to do when closing fails.
			}
		}
	}
}
