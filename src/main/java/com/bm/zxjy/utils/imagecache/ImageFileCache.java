package com.bm.zxjy.utils.imagecache;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a downloaded picture into the public Pictures directory so the gallery can list it.
 */
public class ImageFileCache {

	public ImageFileCache() {
	}

	/**
	 * Writes the bitmap as PNG when the URL ends in ".png", otherwise as JPEG, under a name made
	 * from the URL's hash. Returns the absolute path, or null when nothing could be written.
	 */
	public String saveBitmap(Bitmap bm, String url) {
		if (bm == null) {
			return null;
		}
		boolean png = url != null && url.toLowerCase().endsWith(".png");
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			return null;
		}
		String name = "zxjy_" + (url == null ? System.currentTimeMillis() : Integer.toHexString(url.hashCode()))
				+ (png ? ".png" : ".jpg");
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
	}
}
