// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

	private FileUtils() {
	}

	/** Writes bmp as PNG to path, creating its directories; false when that fails. */
	public static boolean bitmapToFile(Bitmap bmp, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
