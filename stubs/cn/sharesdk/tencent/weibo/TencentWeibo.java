/*
 * Stand-in for ShareSDK's TencentWeibo platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to TencentWeibo; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
