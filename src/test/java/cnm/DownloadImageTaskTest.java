/*
 * Checks DownloadImageTask against a local file URL. The first download decodes into the ImageView
 * and leaves a cache file named by the URL's hashCode. A repeat download works after the source is
 * deleted. A missing source leaves no cache file and a drawable without a bitmap.
 */
package cnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets the PNG written below decode back to its real 3 by 2 size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadImageTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context mContext = RuntimeEnvironment.getApplication();

	private ImageView download(String url) throws Exception {
		ImageView view = new ImageView(mContext);
		// Waits up to ten seconds for the background work, then idles the main looper so the
		// result reaches the view.
		new DownloadImageTask(mContext, view).execute(url).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void fetchesOnceIntoCacheAndDecodesIntoView() throws Exception {
		File png = folder.newFile("icon.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = png.toURI().toString();

		Bitmap shown = ((BitmapDrawable) download(url).getDrawable()).getBitmap();
		assertEquals(3, shown.getWidth());
		assertEquals(2, shown.getHeight());
		assertTrue(new File(mContext.getCacheDir(), "" + url.hashCode()).exists());
		// With the source file gone, the second load can only come from the cache file.
		assertTrue(png.delete());
		assertEquals(3, ((BitmapDrawable) download(url).getDrawable()).getBitmap().getWidth());

		String missing = new File(folder.getRoot(), "missing.png").toURI().toString();
		assertNull(((BitmapDrawable) download(missing).getDrawable()).getBitmap());
		assertFalse(new File(mContext.getCacheDir(), "" + missing.hashCode()).exists());
	}
}
