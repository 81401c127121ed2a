/*
 * Fetches a URL's body over HttpURLConnection: both public methods pass to request, which sends a
 * GET or, given a body, a form POST and returns the bytes only on a 200 reply; any other status or
 * an exception yields null.
 */
package cn.soltetro.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests that return the response body, or null on failure.
 */
public class NetUtils {
	// POSTs body to http://host/path, once.
	public static byte[] getHttpDataUsePost(String host, String path, String body, int timeoutMs, int tryTimes) {
		// host and path are joined with one slash, so path is expected without a leading '/'.
		return request("http://" + host + "/" + path, timeoutMs, body);
	}

	public static byte[] GetHttpData(String url, int timeoutMs, boolean flag) {
		return request(url, timeoutMs, null);
	}

	// A GET, or a form POST when body is not null.
	private static byte[] request(String url, int timeoutMs, String body) {
		HttpURLConnection hc = null;
		try {
			hc = (HttpURLConnection) new URL(url).openConnection();
			hc.setConnectTimeout(timeoutMs);
			hc.setReadTimeout(timeoutMs);
			if (body != null) {
				// The body is written as UTF-8 before getResponseCode, which is what sends the
				// request and waits for the reply.
				hc.setDoOutput(true);
				hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = hc.getOutputStream();
				out.write(body.getBytes("utf-8"));
				out.close();
			}
			if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readAll(hc.getInputStream());
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			// The connection is dropped on every path, after readAll has already copied the whole
			// body.
			if (hc != null) {
				hc.disconnect();
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
