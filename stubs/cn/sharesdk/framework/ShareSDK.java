/*
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK). It is not the real
 * sharing service: it only hands out one Platform per name, and keeps the application context
 * that Email and ShortMessage start the composers from. Written from the calls in MainActivity
 * and UserLoginActivity.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	static Context getContext() {
		return sContext;
	}

	/** Timeouts in milliseconds; the stand-in makes no connection, so there is nothing to time out. */
	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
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
