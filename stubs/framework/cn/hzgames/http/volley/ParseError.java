// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

public class ParseError extends VolleyError {

	public ParseError(NetworkResponse response, Throwable cause) {
		super(cause);
	}

	public ParseError(Throwable cause) {
		super(cause);
	}
}
