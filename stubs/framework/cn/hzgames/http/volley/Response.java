// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

/** What a request's parseNetworkResponse returns: a result or an error. */
public class Response<T> {
	final T result;
	final VolleyError error;

	private Response(T result, VolleyError error) {
		this.result = result;
		this.error = error;
	}

	public static <T> Response<T> success(T result, NetworkResponse response) {
		return new Response<T>(result, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, error);
	}
}
