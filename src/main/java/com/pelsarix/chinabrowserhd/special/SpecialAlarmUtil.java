/*
 * Schedules and cancels the repeating alarm that restarts SpecialAlarmService every 1000 ms,
 * starting two seconds from now and waking the device.
 */
package com.pelsarix.chinabrowserhd.special;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SpecialAlarmUtil {
	public static void addAlarm(Context context) {
		// 新建Intent对象
		Intent intent = new Intent(context, SpecialAlarmService.class);
		intent.setAction(SpecialAlarmService.ACTION);
		// 新建PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 2);// 设置为当前时间后的2s钟开始执行

		// 获取AlarmManager系统服务
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 设置重复闹钟，每隔1秒钟开启service
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000, pendingIntent);
	}

	public static void removeAlarm(Context context) {
		Intent intent = new Intent(context, SpecialAlarmService.class);
		intent.setAction(SpecialAlarmService.ACTION);
		// 与addAlarm中的PendingIntent相同，才能取消该闹钟
		PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager am;

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
