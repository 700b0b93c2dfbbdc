// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.Request;
import cn.hzgames.http.volley.toolbox.FileDownloader;
import cn.hzgames.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shared HTTP queue, string response cache, image loader and file downloader. Transport, cache
 * and images are Volley's; init(Context) sets them up (the Application calls it), while
 * getInstance() works without a Context.
 */
public class AsyncHttp {
	private static final AsyncHttp sInstance = new AsyncHttp();

	private final FileDownloader mDownloader = new FileDownloader();
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private File mCacheDir;

	public static AsyncHttp getInstance() {
		return sInstance;
	}

	/** Sets up the request queue with its disk cache in the context's cache dir. */
	public static void init(Context context) {
		if (sInstance.mQueue != null) {
			sInstance.mQueue.stop();
		}
		sInstance.mCacheDir = new File(context.getCacheDir(), "volley");
		sInstance.mQueue = new RequestQueue(new DiskBasedCache(sInstance.mCacheDir),
				new BasicNetwork(new HurlStack()));
		sInstance.mQueue.start();
		final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		sInstance.mImageLoader = new ImageLoader(sInstance.mQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return bitmaps.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				bitmaps.put(url, bitmap);
			}
		});
		// Each image is posted to the main thread as it arrives, not batched on a 100 ms timer.
		sInstance.mImageLoader.setBatchedResponseDelay(0);
	}

	/** url with params appended verbatim (already encoded) as k=v&..., sorted by key. */
	public static String joinUrl(String url, Map<String, String> params) {
		StringBuilder joined = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			joined.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
			separator = '&';
		}
		return joined.toString();
	}

	public void addRequest(Request<?> request) {
		mQueue.add(request.getVolleyRequest());
	}

	public void addRequest(Object tag, Request<?> request) {
		request.getVolleyRequest().setTag(tag);
		addRequest(request);
	}

	/** Requests added with this tag deliver nothing afterwards. */
	public void cancelAll(Object tag) {
		mQueue.cancelAll(tag);
	}

	/** The last successful string body fetched from url, or null. */
	public String getStringCache(String url) {
		Cache.Entry entry = mQueue.getCache().get(url);
		if (entry == null) {
			return null;
		}
		try {
			return new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getStringCache(String url, Map<String, String> params) {
		return getStringCache(joinUrl(url, params));
	}

	/** Bytes the cache takes on disk. */
	public long getCacheSize() {
		long size = 0;
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	/** Clears the cache, then runs onDone on the main thread. */
	public void clearCache(Runnable onDone) {
		mQueue.add(new ClearCacheRequest(mQueue.getCache(), onDone));
	}

	/**
	 * Loads url into view as a bitmap. The view is tagged with its url, so a late image for an
	 * earlier url (a recycled row) is dropped.
	 */
	public void setImageUri(final ImageView view, final String url) {
		view.setTag(url);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		mImageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null && url.equals(view.getTag())) {
					view.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
			}
		});
	}

	public FileDownloader getDownloader() {
		return mDownloader;
	}

	public FileDownloader.DownloadController addDownload(String url, String storeFilePath,
			Listener<Void> listener) {
		return mDownloader.add(storeFilePath, url, listener);
	}
}
