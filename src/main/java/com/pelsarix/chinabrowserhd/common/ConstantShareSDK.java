/*
 * Assigns an int code to each share destination. Every code but ShareTypeAny is derived from
 * ShareTypeSinaWeibo, so the list runs 1, 2, 3 and upward, and changing that first value shifts
 * all the derived codes together. The offsets skip some numbers, so the codes are not continuous.
 */
package com.pelsarix.chinabrowserhd.common;

public class ConstantShareSDK {

	// sina weibo
	public static final int ShareTypeSinaWeibo = 1;
	/**
	 * Codes count up from ShareTypeSinaWeibo: 1 plus 1 gives 2 here, and ShareTypeCopy below ends
	 * up at 21.
	 */
	public static final int ShareTypeTencentWeibo = ShareTypeSinaWeibo + 1;
	public static final int ShareTypeSohuWeibo = ShareTypeSinaWeibo + 2;
	public static final int ShareType163Weibo = ShareTypeSinaWeibo + 3;
	public static final int ShareTypeDouBan = ShareTypeSinaWeibo + 4;

	// qqkongjian
	public static final int ShareTypeQQSpace = ShareTypeSinaWeibo + 5;
	public static final int ShareTypeRenren = ShareTypeSinaWeibo + 6;
	public static final int ShareTypeKaixin = ShareTypeSinaWeibo + 7;

	public static final int ShareTypePengyou = ShareTypeSinaWeibo + 8;
	public static final int ShareTypeFacebook = ShareTypeSinaWeibo + 9;
	public static final int ShareTypeTwitter = ShareTypeSinaWeibo + 10;

	public static final int ShareTypeEvernote = ShareTypeSinaWeibo + 11;
	public static final int ShareTypeFoursquare = ShareTypeSinaWeibo + 12;
	public static final int ShareTypeGooglePlus = ShareTypeSinaWeibo + 13;

	public static final int ShareTypeInstagram = ShareTypeSinaWeibo + 14;
	public static final int ShareTypeLinkedIn = ShareTypeSinaWeibo + 15;
	public static final int ShareTypeTumblr = ShareTypeSinaWeibo + 16;

	public static final int ShareTypeMail = ShareTypeSinaWeibo + 17;
	public static final int ShareTypeSMS = ShareTypeSinaWeibo + 18;

	public static final int ShareTypeAirPrint = ShareTypeSinaWeibo + 19;

	public static final int ShareTypeCopy = ShareTypeSinaWeibo + 20;
	// 微信
	public static final int ShareTypeWeixiSession = ShareTypeSinaWeibo + 21;
	public static final int ShareTypeWeixiTimeline = ShareTypeSinaWeibo + 22;

	public static final int ShareTypeQQ = ShareTypeSinaWeibo + 23;

	// 扩展
	public static final int ShareTypeInstapaper = ShareTypeSinaWeibo + 24;
	public static final int ShareTypePocket = ShareTypeSinaWeibo + 25;
	public static final int ShareTypeYouDaoNote = ShareTypeSinaWeibo + 26;
	public static final int ShareTypeSohuKan = ShareTypeSinaWeibo + 27;
	/**
	 * Offset 29 gives 30; the values 29, 31, 32 and 33 belong to no constant, so code that treats
	 * these codes as positions in an array meets gaps.
	 */
	public static final int ShareTypePinterest = ShareTypeSinaWeibo + 29;
	public static final int ShareTypeFlickr = ShareTypeSinaWeibo + 33;
	public static final int ShareTypeDropbox = ShareTypeSinaWeibo + 34;
	public static final int ShareTypeVKontakte = ShareTypeSinaWeibo + 35;
	// 微信收藏 
	public static final int ShareTypeWeixiFav = ShareTypeSinaWeibo + 36;
	// 易信
	public static final int ShareTypeYiXinSession = ShareTypeSinaWeibo + 37;
	public static final int ShareTypeYiXinTimeline = ShareTypeSinaWeibo + 38;
	public static final int ShareTypeYiXinFav = ShareTypeSinaWeibo + 39;

	public static final int ShareTypeMingDao = ShareTypeSinaWeibo + 40;
	public static final int ShareTypeLine= ShareTypeSinaWeibo + 41;
	public static final int ShareTypeWhatsApp = ShareTypeSinaWeibo + 42;
	public static final int ShareTypeKaKaoTalk = ShareTypeSinaWeibo + 43;
	public static final int ShareTypeKaKaoStory= ShareTypeSinaWeibo + 44;
	
	/**
	 * A fixed 99 that does not follow ShareTypeSinaWeibo, so it stays the same if the other codes
	 * move.
	 */
	public static final int ShareTypeAny = 99;
}
