/*
 * Stand-in for ShareSDK's QQ platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to QQ; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
	}
}
