/*
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK). It is not the real
 * sharing service: it only hands out one Platform per name, which keeps what the app gives it
 * and answers through its listener. Written from the calls in MainActivity and
 * UserLoginActivity.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
	private static Context sContext;
	private static int sConnTimeout;
	private static int sReadTimeout;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** Timeouts in milliseconds; the stand-in makes no connection, so they are only kept. */
	public static void setConnTimeout(int timeout) {
		sConnTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		sReadTimeout = timeout;
	}

	/** The same Platform object is returned for a name each time. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
