/*
 * Maps image paths to soft references to bitmaps, so the garbage collector may reclaim them under
 * memory pressure; getImage returns null both for unknown paths and for reclaimed entries.
 */
package com.weldazo.cssdk.ui.adapter;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftImageCache {

	HashMap<String, SoftReference<Bitmap>> cache;

	public SoftImageCache() {
		cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public synchronized void putImage(String path, Bitmap d) {
		cache.put(path, new SoftReference<Bitmap>(d));
	}

	public Bitmap getImage(String path) {
		SoftReference<Bitmap> value = cache.get(path);
		if (value == null || value.get() == null) {
			return null;
		} else {
			return value.get();
		}
	}

	public void clear() {
		cache.clear();
	}

}
