/*
 * Resolves app storage folders and moves data between streams, files, strings and bitmaps. Folder
 * getters join a root path with a DIR_ name and create the folder when it is absent, so callers
 * can write into the returned path straight away. The stream helpers are built on buffered
 * streams, and most helpers catch I/O errors, print them and return what they have, while
 * readStream throws instead.
 */
package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {
	/**
	 * Each folder name starts and ends with a slash, so getInternalPath(context, DIR_CACHE) yields
	 * the files dir plus /Cache/ and a file name can be appended without a separator.
	 */
	public static final String DIR_DOWNLOAD = "/Download/";
	public static final String DIR_EBOOK = "/Ebook/";
	public static final String DIR_SKIN = "/Skin/";
	public static final String DIR_CACHE = "/Cache/";
	public static final String DIR_SCREENSHOT = "/Screenshot/";

	/**
	 * Read once when the class loads, so it keeps the external storage path seen at that moment.
	 */
	private static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String SDCARD_ROOL_DIR = SDCARD_PATH + "/ChinaBrowser";

	public static boolean isSDCardMounting() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/** 将assets中的文件复制到指定路径 */
	public static void copyAssets2CustomPath(Context context, String assetsPath,
			String customPath) {
		InputStream is;
		// The asset is copied through copyStream, which writes it out and closes both streams when
		// no error occurs.
		try {
			is = context.getAssets().open(assetsPath);
			FileOutputStream fos = new FileOutputStream(new File(customPath));
			copyStream(is, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getConfPath(Context context, String siteName) {
		// The cache path already ends with a slash, so the value from CommonUtil.getMD5Str becomes
		// the file name inside the internal cache folder.
		String fileName = getInternalCachePath(context)
				+ CommonUtil.getMD5Str(siteName);
		return fileName;
	}

	/** 获取SD缓存路径 */
	public static String getSDCachePath() {
		return getSDCardPath(DIR_CACHE);
	}

	/** 获取ROOT缓存路径 */
	public static String getInternalCachePath(Context context) {
		return getInternalPath(context, DIR_CACHE);
	}

	/** 获取SD卡自定义目录 */
	public static String getSDCardPath(String dir) {
		String path = SDCARD_ROOL_DIR + dir;
		File f = new File(path);
		// The boolean from mkdirs is ignored, so the path is returned even if the folder could not
		// be made.
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	/** 获取ROOT皮肤目录(内存) */
	public static String getInternalSkinPath(Context context) {
		return getInternalPath(context, DIR_SKIN);
	}

	/** 获取ROOT自定义目录(内存) */
	public static String getInternalPath(Context context, String dir) {
		String fileDir = context.getFilesDir().getAbsolutePath();
		String path = fileDir + dir;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	// 将输入流的数据写入到输出流
	public static void copyStream(InputStream is, OutputStream os) {
		BufferedInputStream in = new BufferedInputStream(is);
		BufferedOutputStream out = new BufferedOutputStream(os);

		try {
			// Reads and writes one byte at a time; the buffers keep this from costing a system
			// call per byte.
			int b = in.read();
			while (b != -1) {
				out.write(b);
				b = in.read();
			}
			out.flush();
			in.close();
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 从输入流中获取数据
	 * 
	 * @param inStream
	 *            输入流
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads 1024-byte chunks until read returns -1, then closes the input stream itself, so
		// callers must not reuse it.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * 将Bitmap对象转换为File文件
	 * 
	 * @param filePath
	 *            文件存储路径
	 * @param bitmap
	 */
	public static void bitmap2File(String filePath, Bitmap bitmap) {
		File f = new File(filePath);
		// Any old file is deleted first; the image is always written as JPEG at quality 90,
		// whatever extension filePath has.
		if (f.exists()) {
			f.delete();
		}
		try {

			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将文件转成字符串
	 * 
	 * @param cachePath
	 * @return
	 */
	public static String cachePath2String(String cachePath) {
		FileInputStream fis = null;
		String str = null;
		// Returns null when the file cannot be opened, and otherwise the text from
		// inputStream2String.
		try {
			fis = new FileInputStream(cachePath);
			str = inputStream2String(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * * 将输入流转换成字符串 * * @param is 一个流 * @return 一个字符串
	 */
	public static String inputStream2String(InputStream is) {
		BufferedReader in;
		StringBuffer buffer = new StringBuffer();

		try {
			in = new BufferedReader(new InputStreamReader(is, "utf-8"));
			try {
				String line = "";

				// readLine drops line endings and nothing puts them back, so "a\nb" comes out as
				// "ab".
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The caller's stream is closed here even when reading stopped on an error,
					// and the text read so far is returned.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return buffer.toString();
	}

	public static void string2File(String detail, String cachePath) {
		FileWriter fileWriter = null;
		try {
			// FileWriter replaces any existing file; reading it back with cachePath2String loses
			// the line breaks.
			fileWriter = new FileWriter(cachePath);
			fileWriter.write(detail);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static String getFaviconPath(String path) {
		File f = new File(path);
		// Creates the folder named by path and returns path unchanged.
		if (!f.exists()) {
			f.mkdirs();
		}

		return path;
	}
}
