// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

public class VolleyError extends Exception {

	public VolleyError() {
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
