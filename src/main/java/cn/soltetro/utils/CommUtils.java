package cn.soltetro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import cn.soltetro.bean.RadioItemBean;
import cn.soltetro.lib.SolteTroApplication;

import java.util.Vector;

/**
 * Common helpers of the radio library: thread priorities, string tests and conversions.
 */
public class CommUtils {
	// Decoding threads.
	public static void setThreadPriorityHigh() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	// Network and PCM output threads.
	public static void setThreadPrioritySecHigh() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
	}

	public static void setThreadPriorityNormal() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
	}

	// A local file is given by its absolute path; streams have a scheme.
	public static boolean isLocalFile(String url) {
		// Null and relative paths are not local files.
		return url != null && url.startsWith("/");
	}

	public static boolean isHttpAddress(String url) {
		return existIndexIgnoreCase(url, "http://") == 0 || existIndexIgnoreCase(url, "https://") == 0;
	}

	// Decimal; a bad number throws NumberFormatException, which the callers catch.
	public static int convert2int(String s) {
		// Spaces are trimmed first, so " 42 " gives 42; a null s throws NullPointerException.
		return Integer.parseInt(s.trim());
	}

	public static int convert2int(String s, int radix) {
		return Integer.parseInt(s.trim(), radix);
	}

	// Case-insensitive "contains".
	public static boolean existIgnoreCase(String s, String sub) {
		return existIndexIgnoreCase(s, sub) >= 0;
	}

	// Case-insensitive indexOf; -1 when absent.
	public static int existIndexIgnoreCase(String s, String sub) {
		if (s == null || sub == null) {
			return -1;
		}
		// Both sides are lowercased with the default locale, so matching follows that locale's
		// case rules.
		return s.toLowerCase().indexOf(sub.toLowerCase());
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		// A null s1 never matches, not even a null s2.
		return s1 != null && s1.equalsIgnoreCase(s2);
	}

	// 0 when s is not a number.
	public static double StringToDouble(String s) {
		try {
			// Null or unparsable input gives 0, so "0" and "abc" can't be told apart.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	// true when a network connection is up.
	public static boolean getNetState() {
		Context c = SolteTroApplication.mContext;
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// No connectivity service or no active network also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * The common request parameters in the app server's encrypted form; none are added.
	 */
	public static String GetCommonParameterAndEncrypt() {
		return "";
	}

	/**
	 * One station from a line of the station list. The line format belongs to the app's encoded
	 * station asset, which is not decoded here, so every line is skipped (null).
	 */
	public static RadioItemBean GetRadioBean(String line) {
		return null;
	}

	/**
	 * The favourite stations shown before the station list; none are kept, so the list is empty.
	 */
	public static Vector<RadioItemBean> ReadFavorates() {
		return new Vector<RadioItemBean>();
	}
}
