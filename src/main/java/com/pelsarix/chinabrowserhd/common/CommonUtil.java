/*
 * Static helpers over a Context: package lookups through PackageManager, the default browser, the
 * clipboard, the soft keyboard and the status bar height, plus MD5 strings, save-file names and
 * random light colors. Each method stands alone, and the only state is one shared Random.
 */
package com.pelsarix.chinabrowserhd.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Keyboard, clipboard, package and version helpers.
 */
public class CommonUtil {
	/**
	 * One generator is shared by every call instead of making a new one per color.
	 */
	private static final Random RANDOM = new Random();

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 if this app's own package can't be found.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 fetch only the basic package fields, which include versionCode and
			// versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 是否已安装该包名的应用 */
	public static boolean checkPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openAppByPackage(Context context, String packageName) {
		// Null for a package that is not installed or has no launcher activity, and then nothing
		// opens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/** 默认浏览器的包名，未设置默认时为 null */
	public static String getDefaultBrowserPackageName(Context context) {
		// A bare http address stands for any web link, so what resolves is the handler the system
		// would pick for links.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// With no default set, the match is the system's own chooser, whose package is "android".
		// That case, like no match at all, gives null.
		if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
			return null;
		}
		return info.activityInfo.packageName;
	}

	public static void clipboardCopy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 保存图片用的文件名 */
	public static String createSavePicName(String suffix) {
		// A null suffix ends the name in .png; any other suffix, such as ".jpg", is used exactly
		// as given.
		return "IMG_" + DateUtil.formatterCurrentDate("yyyyMMddHHmmss") + (suffix == null ? ".png" : suffix);
	}

	/** 32位小写MD5，可作文件名 */
	public static String getMD5Str(String str) {
		try {
			// UTF-8 bytes make the same text give the same digest on every device. MD5 and UTF-8
			// are both required on every Java platform, so the checked exceptions are rethrown
			// unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and %02x give two hex digits per byte, so -1 becomes ff and 10
				// becomes 0a, and 16 bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 随机的浅色，深色文字在上面可读 */
	public static int getRandomColor() {
		// nextInt(96) gives 0 to 95, so each channel falls between 160 and 255.
		return Color.rgb(160 + RANDOM.nextInt(96), 160 + RANDOM.nextInt(96), 160 + RANDOM.nextInt(96));
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The identifier is 0 when the platform has no such dimen, and the height is then 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works, since only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(Context context, View view) {
		// The view takes focus first, because the keyboard opens for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKeyBoardForce(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED, unlike SHOW_IMPLICIT above, keeps the keyboard up until it is hidden
		// explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
}
