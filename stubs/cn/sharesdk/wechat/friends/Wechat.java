/*
 * Stand-in for ShareSDK's Wechat platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to Wechat; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
