package cn.soltetro.lib;

import android.content.Context;

/**
 * Global values of the radio library, set by the app when it starts (AppContext.onCreate).
 */
public class SolteTroApplication {
	/**
	 * Null until set, and CommUtils.getNetState then reports no network.
	 */
	public static Context mContext;
	// Directory for the library's files; it ends with a separator, since names are appended
	// directly.
	public static String gFilePath;
	// Prefix of the library's file names.
	public static String gJoyFmString;
	// Directory for play logs, without a trailing separator.
	public static String gFileFolder;
}
