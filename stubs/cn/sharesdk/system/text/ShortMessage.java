/*
 * Stand-in for ShareSDK's ShortMessage platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Its share opens the device's SMS composer; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {
	public static final String NAME = "ShortMessage";

	public static class ShareParams extends Platform.ShareParams {
	}
}
