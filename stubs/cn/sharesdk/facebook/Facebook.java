/*
 * Stand-in for ShareSDK's Facebook platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to Facebook; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {
	public static final String NAME = "Facebook";

	public static class ShareParams extends Platform.ShareParams {
	}
}
