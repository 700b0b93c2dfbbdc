// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.http.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File parts of a multipart/form-data body. Each value is sent as its own part, as a JPEG file.
 */
public class RequestParams {
	private final String mBoundary = "----hzgames" + System.currentTimeMillis();
	private final List<String> mKeys = new ArrayList<String>();
	private final List<InputStream> mStreams = new ArrayList<InputStream>();

	/** Sets the one part under key. */
	public void put(String key, InputStream in) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mKeys.remove(i);
			mStreams.remove(i);
		}
		putArray(key, in);
	}

	/** Adds one more part under key. */
	public void putArray(String key, InputStream in) {
		mKeys.add(key);
		mStreams.add(in);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/** The multipart body; reads the streams, so call it once. */
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < mKeys.size(); i++) {
				out.write(("--" + mBoundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + mKeys.get(i)
						+ "\"; filename=\"image" + i + ".jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				byte[] buffer = new byte[8192];
				int n;
				while ((n = mStreams.get(i).read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
