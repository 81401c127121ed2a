/*
 * Stand-in for ShareSDK's SinaWeibo platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to SinaWeibo; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
