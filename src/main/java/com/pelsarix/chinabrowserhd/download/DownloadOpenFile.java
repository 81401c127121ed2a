/*
 * Opens a finished download with an ACTION_VIEW intent whose MIME type is chosen from the file
 * extension, with apk files given the package archive type. A missing file raises
 * IllegalArgumentException before any intent is built, and startActivity throws
 * ActivityNotFoundException when no installed app handles the type.
 */
package com.pelsarix.chinabrowserhd.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用能处理该类型的应用打开下载完成的文件，apk 交给安装程序
 */
public class DownloadOpenFile {

	/**
	 * 打开文件；文件不存在或没有应用能打开时抛出运行时异常，由调用者提示
	 * 
	 * @param context
	 * @param filePath
	 *            本地文件路径
	 */
	public static void openFile(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new IllegalArgumentException("file does not exist: " + filePath);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when the context passed in is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		context.startActivity(intent);
	}

	/**
	 * 按扩展名取 MIME 类型，未知的类型用通配类型
	 */
	private static String getMimeType(String fileName) {
		String ext = "";
		int dot = fileName.lastIndexOf('.');
		// Without a dot ext stays empty; "a.TAR.GZ" yields "gz" because only the text after the
		// last dot is used, lowercased.
		if (dot >= 0) {
			ext = fileName.substring(dot + 1).toLowerCase();
		}
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
