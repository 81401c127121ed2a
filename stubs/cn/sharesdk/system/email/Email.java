/*
 * Stand-in for ShareSDK's Email platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Its share opens the device's mail composer; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {
	public static final String NAME = "Email";

	public static class ShareParams extends Platform.ShareParams {
	}
}
