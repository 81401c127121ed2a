/*
 * Stand-in for ShareSDK's Twitter platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to Twitter; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter {
	public static final String NAME = "Twitter";

	public static class ShareParams extends Platform.ShareParams {
	}
}
