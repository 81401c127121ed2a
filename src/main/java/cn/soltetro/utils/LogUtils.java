package cn.soltetro.utils;

import android.util.Log;

/**
 * Debug logging of the radio library, written only while LOG_ON is set.
 */
public class LogUtils {
	/**
	 * Off by default; while off, caught exceptions leave no trace.
	 */
	public static boolean LOG_ON = false;
	private static final String TAG = "soltetro";

	// Takes any value: one caller logs a boolean.
	public static void DebugLog(Object msg) {
		if (LOG_ON) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_ON) {
			Log.d(tag, msg);
		}
	}

	public static void PST(Throwable e) {
		if (LOG_ON) {
			Log.e(TAG, "", e);
		}
	}
}
