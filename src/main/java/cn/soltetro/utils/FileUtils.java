package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.lib.SolteTroApplication;

import java.io.RandomAccessFile;

/**
 * File helpers of the radio library.
 */
public class FileUtils {
	// A directory (isPath) or a file found in the local audio folders.
	public static class FileData {
		public boolean isPath;
		public String filePath;
		public String fileName;
	}

	// The library's own folder.
	public static String getAppBasePath() {
		return SolteTroApplication.gFileFolder;
	}

	/**
	 * Reads bytes start..end (end inclusive, cut at the end of the file) of a file; rangeSize is
	 * the whole file's size. null when the file can't be read.
	 */
	public static SolteTro_ItemPayload GetFileDataRange(String path, int start, int end) {
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				int size = (int) f.length();
				// Example: size 100, start 90, end 199 gives len 10 (bytes 90..99); a start past
				// the end gives len <= 0 and no data.
				int len = Math.min(end, size - 1) - start + 1;
				SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
				hd.rangeSize = size;
				if (len > 0) {
					hd.data = new byte[len];
					f.seek(start);
					f.readFully(hd.data);
				}
				// A payload with null data means an empty range, while null means the file could
				// not be read.
				return hd;
			} finally {
				f.close();
			}
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}
}
