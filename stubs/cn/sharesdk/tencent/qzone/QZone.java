/*
 * Stand-in for ShareSDK's QZone platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to QZone; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
