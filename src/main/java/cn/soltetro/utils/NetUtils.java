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
	/**
	 * POSTs body to http://host/path, making up to tryTimes attempts.
	 */
	public static byte[] getHttpDataUsePost(String host, String path, String body, int timeoutMs, int tryTimes) {
		for (int i = 0; i < tryTimes; i++) {
			HttpURLConnection hc = null;
			try {
				hc = (HttpURLConnection) new URL("http://" + host + "/" + path).openConnection();
				hc.setConnectTimeout(timeoutMs);
				hc.setReadTimeout(timeoutMs);
				hc.setDoOutput(true);
				hc.setRequestMethod("POST");
				hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = hc.getOutputStream();
				out.write(body.getBytes("utf-8"));
				out.close();
				if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return readAll(hc.getInputStream());
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			} finally {
				if (hc != null) {
					hc.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * GETs url. No caller passes true for the last flag; it changes nothing here.
	 */
	public static byte[] GetHttpData(String url, int timeoutMs, boolean flag) {
		HttpURLConnection hc = null;
		try {
			hc = (HttpURLConnection) new URL(url).openConnection();
			hc.setConnectTimeout(timeoutMs);
			hc.setReadTimeout(timeoutMs);
			if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readAll(hc.getInputStream());
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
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
