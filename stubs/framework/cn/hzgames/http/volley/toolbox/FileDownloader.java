// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a background thread: the bytes go to path + ".tmp", which is
 * renamed to path once complete. Callbacks run on the main thread.
 */
public class FileDownloader {

	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		DownloadController controller = new DownloadController(storeFilePath, url, listener);
		controller.start();
		return controller;
	}

	/** Handle of one download. Status 1 = downloading. */
	public static class DownloadController implements Runnable {
		private static final int STATUS_DOWNLOADING = 1;
		private static final int STATUS_PAUSE = 2;
		private static final int STATUS_FINISH = 3;
		private static final int STATUS_DISCARD = 4;

		private final String mPath;
		private final String mUrl;
		private final Listener<Void> mListener;
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private volatile int mStatus;
		/** The thread allowed to write; pause and discard clear it. */
		private Thread mWorker;

		DownloadController(String path, String url, Listener<Void> listener) {
			mPath = path;
			mUrl = url;
			mListener = listener;
		}

		private synchronized void start() {
			mStatus = STATUS_DOWNLOADING;
			mWorker = new Thread(this);
			mWorker.start();
		}

		public int getStatus() {
			return mStatus;
		}

		public boolean isDownloading() {
			return mStatus == STATUS_DOWNLOADING;
		}

		/** Stops the transfer, keeps the partial file; delivers nothing. */
		public synchronized void pause() {
			if (mStatus == STATUS_DOWNLOADING) {
				mStatus = STATUS_PAUSE;
				mWorker = null;
			}
		}

		/** Continues a paused download from where it stopped. */
		public synchronized void resume() {
			if (mStatus == STATUS_PAUSE) {
				start();
			}
		}

		/** Stops the transfer and deletes the partial file; delivers nothing. */
		public synchronized void discard() {
			mStatus = STATUS_DISCARD;
			mWorker = null;
			new File(mPath + ".tmp").delete();
		}

		@Override
		public void run() {
			Thread me = Thread.currentThread();
			File tmp = new File(mPath + ".tmp");
			HttpURLConnection connection = null;
			try {
				long done = tmp.length();
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				if (done > 0) {
					connection.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = connection.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code);
				}
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					done = 0;
				}
				long length = connection.getContentLengthLong();
				final long total = length < 0 ? 0 : done + length;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(tmp, done > 0);
				byte[] buffer = new byte[8192];
				int n;
				try {
					while ((n = in.read(buffer)) != -1) {
						synchronized (this) {
							if (mWorker != me) {
								return;
							}
							out.write(buffer, 0, n);
						}
						done += n;
						final long downloaded = done;
						mHandler.post(() -> mListener.onProgressChange(total, downloaded));
					}
				} finally {
					out.close();
					in.close();
				}
				synchronized (this) {
					if (mWorker != me) {
						return;
					}
					tmp.renameTo(new File(mPath));
					mStatus = STATUS_FINISH;
				}
				mHandler.post(() -> {
					mListener.onSuccess(null);
					mListener.onFinish();
				});
			} catch (final IOException e) {
				synchronized (this) {
					if (mWorker != me) {
						return;
					}
					mStatus = STATUS_FINISH;
				}
				mHandler.post(() -> {
					mListener.onError(new VolleyError(e));
					mListener.onFinish();
				});
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
