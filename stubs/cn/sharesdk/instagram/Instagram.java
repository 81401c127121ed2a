/*
 * Stand-in for ShareSDK's Instagram platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to Instagram; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.instagram;

import cn.sharesdk.framework.Platform;

public class Instagram {
	public static final String NAME = "Instagram";

	public static class ShareParams extends Platform.ShareParams {
	}
}
