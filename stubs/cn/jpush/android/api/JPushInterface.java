/*
 * Stand-in for JPush's JPushInterface (not the real push service): no message is ever pushed.
 * It keeps the tags and whether push is stopped or resumed, and answers the tag
 * callback with 0 (done) on the main thread. Written from MainActivity and SettingActivity.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static boolean sStopped;
	private static Set<String> sTags;

	/**
	 * Does nothing here, whereas JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		sTags = tags;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}
}
