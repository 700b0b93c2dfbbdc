// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

/**
 * Result callbacks, all on the main thread: onSuccess or onError, then onFinish.
 */
public abstract class Listener<T> {

	public abstract void onSuccess(T t);

	public void onError(VolleyError error) {
	}

	public void onFinish() {
	}

	/** Download progress: total bytes (0 while unknown), bytes done. */
	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
