package com.weldazo.cssdk.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	private static final int MAX_SIDE = 200;

	/** The picture at path, scaled down by powers of two to about 200 px; null if it can't be read. */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIDE
				&& options.outHeight / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
