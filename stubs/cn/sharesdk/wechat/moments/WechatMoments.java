/*
 * Stand-in for ShareSDK's WechatMoments platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to WechatMoments; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
