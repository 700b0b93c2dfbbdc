// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

/** Timeout per attempt, number of retries and backoff, handed on to Volley. */
public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}
}
