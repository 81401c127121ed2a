/*
 * Stand-in for ShareSDK's GooglePlus platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to GooglePlus; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

public class GooglePlus {
	public static final String NAME = "GooglePlus";

	public static class ShareParams extends Platform.ShareParams {
	}
}
