package com.pelsarix.chinabrowserhd.common;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Checks on user input and the favicon address of a page.
 */
public class StringUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern URL = Pattern.compile(
			"^((https?|ftp)://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/\\S*)?$|^(https?|ftp)://(localhost(:\\d+)?|[^\\s/]+\\.[^\\s/]*)(/\\S*)?$|^file://\\S+$");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isMobileNO(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/** 是网址（可不带协议）而不是搜索词 */
	public static boolean isUrl(String str) {
		return str != null && URL.matcher(str.trim()).matches();
	}

	/** 网页所在站点的 favicon.ico 地址 */
	public static String getFaviconUrl(String url) {
		Uri uri = Uri.parse(url == null ? "" : url);
		if (uri.getScheme() == null || uri.getHost() == null) {
			return "";
		}
		return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + "/favicon.ico";
	}
}
