/*
 * Stand-in for Baidu Mobile Stat's StatService (not the real analytics service): the app only
 * reports to it and reads nothing back, so every call is accepted and nothing is recorded or
 * sent. Written from the calls in the activities, modules and SpecialOperationUtil.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setLogSenderDelayed(int delay) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onEventStart(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
