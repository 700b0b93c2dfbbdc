// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

/** An error carrying the server's own result code. */
public class CustomError extends VolleyError {
	private final long mErrorCode;

	public CustomError(long errorCode, NetworkResponse response) {
		mErrorCode = errorCode;
	}

	public long getErrorCode() {
		return mErrorCode;
	}
}
