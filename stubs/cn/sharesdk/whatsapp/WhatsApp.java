/*
 * Stand-in for ShareSDK's WhatsApp platform (not the real service): its name, for
 * ShareSDK.getPlatform, and its ShareParams. Nothing is sent to WhatsApp; see
 * cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

public class WhatsApp {
	public static final String NAME = "WhatsApp";

	public static class ShareParams extends Platform.ShareParams {
	}
}
