// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley;

public class NetworkResponse {
	/** The response body. */
	public final byte[] data;
	/** Charset name from the Content-Type header, "UTF-8" when none is given. */
	public final String charset;

	public NetworkResponse(byte[] data, String charset) {
		this.data = data;
		this.charset = charset;
	}
}
