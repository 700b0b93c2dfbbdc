// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

public class ServerError extends VolleyError {

	public ServerError(NetworkResponse response) {
	}
}
