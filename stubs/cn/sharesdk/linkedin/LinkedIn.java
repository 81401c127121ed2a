/*
 * Stand-in for ShareSDK's LinkedIn platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to LinkedIn; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.linkedin;

import cn.sharesdk.framework.Platform;

public class LinkedIn {
	public static final String NAME = "LinkedIn";

	public static class ShareParams extends Platform.ShareParams {
	}
}
