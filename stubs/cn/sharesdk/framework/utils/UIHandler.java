/*
 * Stand-in for ShareSDK's UIHandler (not the real service): delivers a message to a
 * Handler.Callback on the main thread, as UserLoginActivity uses it for platform answers.
 */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
