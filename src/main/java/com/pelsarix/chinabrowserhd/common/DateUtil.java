package com.pelsarix.chinabrowserhd.common;

import android.content.Context;

import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Timestamps are Unix seconds, except getFriendlyTime's argument, which is
 * milliseconds; "time of day" values are seconds since local midnight.
 */
public class DateUtil {
	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间的秒级时间戳 */
	public static int getNowTimestamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** 今天零点加上 days 天的秒级时间戳 */
	public static long getIntervalTimestamp(int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTimeInMillis() / 1000;
	}

	public static String formatterCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** 当天已过的秒数 */
	public static int getNowTime2Second() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	/** 今天对应的 SpecialEntity.REPEAT_* 位 */
	public static int getNowWeek2Repeat() {
		return SpecialEntity.REPEAT_SUN << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
	}

	public static int getHour(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}

	/** 当天秒数转为 HH:mm */
	public static String formatHourMinute(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
	}

	/** 时、分转为当天秒数 */
	public static int hourMinute2Timestamp(String hour, String minute) {
		return Integer.parseInt(hour.trim()) * 3600 + Integer.parseInt(minute.trim()) * 60;
	}

	/** 重复的星期位转为显示文字 */
	public static String repeat2RepeatStr(Context context, int repeat) {
		if ((repeat & SpecialEntity.REPEAT_EVERYDAYS) == SpecialEntity.REPEAT_EVERYDAYS) {
			return context.getString(R.string.str_specialmode_everyday);
		}
		int[] bits = { SpecialEntity.REPEAT_MON, SpecialEntity.REPEAT_TUE, SpecialEntity.REPEAT_WED,
				SpecialEntity.REPEAT_THU, SpecialEntity.REPEAT_FRI, SpecialEntity.REPEAT_SAT, SpecialEntity.REPEAT_SUN };
		int[] names = { R.string.str_specialmode_mon, R.string.str_specialmode_tue, R.string.str_specialmode_web,
				R.string.str_specialmode_thu, R.string.str_specialmode_fri, R.string.str_specialmode_sat,
				R.string.str_specialmode_sun };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits.length; i++) {
			if ((repeat & bits[i]) != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(context.getString(names[i]));
			}
		}
		return sb.toString();
	}

	/** 毫秒时间转为“刚刚”“3分钟前”之类的文字 */
	public static String getFriendlyTime(Context context, long millis) {
		long seconds = (System.currentTimeMillis() - millis) / 1000;
		if (seconds < 10) {
			return context.getString(R.string.str_friend_time_justnow);
		} else if (seconds < 60) {
			return context.getString(R.string.str_friend_time_second, seconds);
		} else if (seconds < 3600) {
			return context.getString(R.string.str_friend_time_minute, seconds / 60);
		} else if (seconds < 86400) {
			return context.getString(R.string.str_friend_time_hour, seconds / 3600);
		}
		long days = seconds / 86400;
		if (days == 1) {
			return context.getString(R.string.str_friend_time_yesterday);
		} else if (days == 2) {
			return context.getString(R.string.str_friend_time_thedaybefore);
		} else if (days < 30) {
			return context.getString(R.string.str_friend_time_daybefore, days);
		} else if (days < 365) {
			return context.getString(R.string.str_friend_time_monthbefore, days / 30);
		}
		return context.getString(R.string.str_friend_time_yearbefore, days / 365);
	}
}
