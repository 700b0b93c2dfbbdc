/*
 * Loads images by path relative to a cache directory and keeps decoded bitmaps in a memory cache.
 * Callers use the single shared instance: loadImage returns a bitmap at once on a memory or disk
 * hit, or null when the path is empty, "0", blocked, already in progress, or not on disk. A
 * synchronized request list stops the same path being loaded twice at once, and a small fixed pool
 * runs the work queued on a miss.
 */
package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.weldazo.cssdk.ui.adapter.SoftImageCache;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public static final int MSG_IMAGE_LOAD = 5566;

	private static final int RUNNING_THREAD_COUNT = 3;

	private static ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	private Vector<String> requests;

	private SoftImageCache mMemCache;

	private ExecutorService threadPool;
	/**
	 * Per-path counters: a path whose count is below zero is refused until resetBlack clears the
	 * table.
	 */
	private Hashtable<String, Counter> blackReqs;

	private ImageLoader() {
		requests = new Vector<String>();
		mMemCache = new SoftImageCache();
		threadPool = Executors.newFixedThreadPool(RUNNING_THREAD_COUNT);
		blackReqs = new Hashtable<String, ImageLoader.Counter>();
	}

	private class Counter {
		/**
		 * Starts at 3, so a freshly created counter does not block its path.
		 */
		int count = 3;
	}

	private Bitmap loadImageFromFile(String path) {

		Bitmap myBitmap = null;

		if (TextUtils.isEmpty(path)) {
			Log.d("", "\u74ba\ue21a\u7dde\u6d93\u5d85\u74e8\u9366\ufffd");
		} else {
			File imgFile = new File(path);
			if (!imgFile.exists()) {
				Log.d("", "\u93c2\u56e6\u6b22\u6d93\u5d85\u74e8\u9366\ufffd");
			} else {
				// Example: a 1000x800 image gives s=2 (500x400), then s=4 (250x200); 200 is not
				// above 200, so the loop stops and the image decodes at one quarter scale.
				float sHeight = 200;
				float sWidth = 200;
				BitmapFactory.Options option = new BitmapFactory.Options();
				// This first pass reads only the width and height, without allocating pixels.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.getAbsolutePath(), option);

				float mWidth = option.outWidth;
				float mHeight = option.outHeight;
				int s = 1;
				// Double the sample size while both sides still exceed 200px
				while (mWidth / s > sWidth && mHeight / s > sHeight) {
					s *= 2;
					Log.d("", "\u748b\u51a9\u66a3\u6fb6\u0443\u76ac4");
				}

				BitmapFactory.Options newopt = new BitmapFactory.Options();
				newopt.inSampleSize = s;
				newopt.inJustDecodeBounds = false;
				myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), newopt);
			}
		}
		return myBitmap;
	}

	private Bitmap loadImageFromMem(String path) {
		return mMemCache.getImage(path);
	}


	public Bitmap loadImage(String path, Handler handler) {
		// The check and the add happen under one lock, so two callers cannot both start loading
		// the same path.
		synchronized (requests) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}

			if ("0".equals(path)) {
				return null;
			}

			Counter counter = blackReqs.get(path);
			if (counter != null && counter.count < 0) {
				return null;
			}

			if (requests.contains(path)) {
				return null;
			}
			requests.add(path);
		}

		// The path is relative to the cache directory, and the full path is also the memory cache
		// key.
		String esTagSmall = FileUtil.getCacheDir() + "/" + path;

		Bitmap target = loadImageFromMem(esTagSmall);
		if (target != null) {
			requests.remove(path);
		} else {
			target = loadImageFromFile(esTagSmall);
			if (target != null) {
				mMemCache.putImage(esTagSmall, target);
				requests.remove(path);
			} else {
				// On a full miss the path leaves the request list only when the pool runs this
				// task, so repeat calls for it return null until then.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {

						Log.d("", "\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd");
						requests.remove(path);
					}
				});
				target = null;

			}
		}

		return target;
	}


	public Bitmap loadImage(String path, boolean isRoundPixel, Handler handler) {
		synchronized (requests) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}

			if("0".equals(path)){
				return null;
			}
			
			Counter counter = blackReqs.get(path);
			if (counter != null && counter.count < 0) {
				return null;
			}

			if (requests.contains(path)) {
				return null;
			}
			requests.add(path);
		}

		String esTagSmall;
		esTagSmall = FileUtil.getCacheDir() + "/" + path;
		

		Bitmap target;
		if (isRoundPixel) {
			// Rounded copies are cached under the key plus "-true", kept apart from plain copies
			// of the same file.
			target = loadImageFromMem(esTagSmall +"-"+ isRoundPixel);
		} else {
			target = loadImageFromMem(esTagSmall);
		}

		if (target != null) {
			requests.remove(path);
		} else {
			target = loadImageFromFile(esTagSmall);
			if (target != null) {
				if (isRoundPixel) {
					Bitmap temp = target;
					// The unrounded decode is recycled once the rounded copy exists, because only
					// the rounded copy goes into the cache.
					target = ImageUtil.getRoundCornerImage(temp, 10);
					
					mMemCache.putImage(esTagSmall +"-"+ isRoundPixel, target);
					temp.recycle();
					System.gc();
				} else {

					mMemCache.putImage(esTagSmall, target);
				}
				requests.remove(path);
			} else {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						requests.remove(path);
					}
				});
				target = null;

			}
		}
		return target;
	}

	public void resetBlack() {
		blackReqs.clear();
	}

}
