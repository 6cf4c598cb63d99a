/*
 * Downloads an image on a background thread into a file in the app cache directory, decodes it
 * into a bitmap and sets it on the given ImageView on the UI thread. A file already in the cache
 * is reused, so the URL is fetched only once.
 */
package cnm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	Context mContext;

	public DownloadImageTask(Context context, ImageView bmImage) {
		this.bmImage = bmImage;
		this.mContext = context;
	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		System.out.println("urldisplay == " + urldisplay);
		Bitmap bitmap = null;
		InputStream in = null;
		FileOutputStream fos = null;
		File dir = mContext.getCacheDir();
		dir.mkdir();
		// The file name is the URL's hashCode in decimal, so two URLs with equal hashes share one
		// cached file.
		File f = new File(dir, "" + urldisplay.hashCode());
		try {
			if (!f.exists()) {
				f.createNewFile();
				in = new URL(urldisplay).openStream();
				fos = new FileOutputStream(f);
				byte[] buff = new byte[8096];
				while (true) {
					int l = in.read(buff);
					if (l == -1) {
						break;
					}
					fos.write(buff, 0, l);
				}
				fos.flush();
				in.close();
			}
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
			// Any failure deletes the file, so a partial download is fetched again next time
			// instead of being decoded; bitmap stays null.
			f.delete();
		} finally {
			IoUtils.closeSilently(in);
			IoUtils.closeSilently(fos);
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		if (bmImage != null) {
			// A null result from a failed download or decode is passed on, which clears the image.
			bmImage.setImageBitmap(result);
		}
	}
}
