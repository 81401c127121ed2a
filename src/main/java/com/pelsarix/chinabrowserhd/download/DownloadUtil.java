/*
 * Static helpers for download tasks: a formatted timestamp, a random task id, a readable file
 * size, and a file name taken from a URL.
 */
package com.pelsarix.chinabrowserhd.download;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 下载工具类
 */
@SuppressLint("SimpleDateFormat")
public class DownloadUtil
{
	/**
	 * 获取当前时间的格式化字符串
	 * 
	 * @return 当前时间
	 */
	public static String getDownloadTime()
	{
		// The pattern hh gives the hour on a 12-hour clock, 01 to 12.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm");
		return df.format(new Date());
	}

	/**
	 * 使用随机数作为任务的ID
	 * 
	 * @return 任务的ID
	 */
	public static int getTaskId()
	{
		// 结果范围为1到9999999
		int max = 9999999;
		int min = 1;
		Random random = new Random();
		// nextInt(9999999) returns 0 to 9999998, the modulo leaves that value unchanged, and
		// adding 1 gives 1 to 9999999.
		int result = random.nextInt(max) % (max - min + 1) + min;
		return result;
	}

	/**
	 * 将字节数转换为KB或MB表示的字符串
	 * 
	 * @param bytes
	 *            字节数
	 * @return 字符串
	 */
	public static String bytes2kb(long bytes)
	{
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		// Only sizes strictly above 1MB use MB: 1048576 bytes gives 1.00, falls through and prints
		// 1024.0KB. ROUND_UP turns 1025 bytes into 1.01KB.
		if (returnValue > 1)
			return(returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return(returnValue + "KB");
	}

	/**
	 * 通过解析Url来获取下载文件文件名称
	 * 
	 * @param mUrl
	 *            要下载文件的Url
	 * @return 文件名称
	 */
	public static String getFileName(String mUrl)
	{
		String mFileName = null;
		int index = mUrl.lastIndexOf('?');
		// mUrl must be non-null. For .../app.apk?v=2 the name is app.apk. A ? placed before the
		// last slash, or a URL ending in a slash, leaves the name null or empty, so the
		// yyyyMMddHHmmss timestamp plus .apk is used instead.
		if (index > 1)
		{
			if (index > mUrl.lastIndexOf('/') + 1)
			{
				mFileName = mUrl.substring(mUrl.lastIndexOf('/') + 1,
						mUrl.lastIndexOf('?'));
			}
		} else
		{
			mFileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
		}
		if ((mFileName == null) || "".equals(mFileName.trim()))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			java.util.Date curDate = new Date(System.currentTimeMillis());
			mFileName = sdf.format(curDate) + ".apk";
		}
		return mFileName;
	}
}
