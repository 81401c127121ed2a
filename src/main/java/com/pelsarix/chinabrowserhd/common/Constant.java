/*
 * Holds app-wide settings: small int codes for option choices, string keys for stored settings and
 * account fields, ordered menu ids, and fixed limits. Code that stores a setting and code that
 * reads it must use the same key string here, so renaming a value changes where data is found. The
 * int codes in each group start at 0 and rise by 1, which lets them serve as list positions or
 * switch cases.
 */
package com.pelsarix.chinabrowserhd.common;

public class Constant {

	public static final boolean resetSkin = true;
	// 是否是调试版
	public static final boolean DEBUG = true;
	// 打开方式
	public static final int OPENMETHOD_CURRENT = 0;
	/**
	 * Open-method codes run from 0 for OPENMETHOD_CURRENT to 3 for OPENMETHOD_BACK; a stored value
	 * outside 0 to 3 matches no constant here.
	 */
	public static final int OPENMETHOD_AUTO = 1;
	public static final int OPENMETHOD_NEW = 2;
	public static final int OPENMETHOD_BACK = 3;
	// 翻页按钮
	public static final String CONF_TURNPAGE = "browser_turnpage";
	// 浏览器UA
	public static final int BROWSERUA_DEFAULT = 0;
	/**
	 * User-agent codes are 0, 1 and 2, with BROWSERUA_DEFAULT at 0.
	 */
	public static final int BROWSERUA_PC = 1;
	public static final int BROWSERUA_Iphone = 2;
	// 网页字体大小
	public static final int FONTSIZE_SMALLER = 0;
	/**
	 * Font-size codes rise with size from 0 for FONTSIZE_SMALLER to 3 for FONTSIZE_LARGEST, so a
	 * larger code means a larger font.
	 */
	public static final int FONTSIZE_NORMAL = 1;
	public static final int FONTSIZE_LARGER = 2;
	public static final int FONTSIZE_LARGEST = 3;
	// 表单保存
	public static final int FORMKEEY_PROMPT = 0;
	/**
	 * Form-saving codes are 0 to prompt, 1 to never save and 2 to save without asking.
	 */
	public static final int FORMKEEY_ALWAYSNOT = 1;
	public static final int FORMKEEY_AUTODO = 2;
	// 退出
	public static final String EXIT_NOPROMPT = "exit_noprompt";
	/**
	 * Key strings for exit behaviour, kept apart from the int codes above.
	 */
	public static final String EXIT_CLEAR = "exit_clear";
	// 全局设置
	public static final String CONF_BRIGHTNESS = "app_brightness";
	/**
	 * Setting keys are unique strings; reusing one string for two settings would make them
	 * overwrite each other.
	 */
	public static final String CONF_PUSH = "app_pushmsg";
	public static final String CONF_FULLSCREEN = "app_fullscreen";
	public static final String CONF_ENGINE_CN = "browser_engine_cn";
	public static final String CONF_ENGINE_TR = "browser_engine_tr";
	public static final String CONF_BROWSER_NOPIC = "browser_nopic";
	public static final String CONF_BROWSER_SEAMLESS = "browser_seamless";

	/**
	 * Default search prefixes end at the query parameter's equals sign, so a search term is
	 * appended directly; it is not encoded here.
	 */
	public static final String DEFAULT_ENGINE_CN = "http://www.baidu.com/s?word=";
	public static final String DEFAULT_ENGINE_TR = "https://www.yandex.com/yandsearch?text=";

	public static final String CONF_TURNSCREEN = "app_turnscreen";
	public static final String CONF_TABLETYPE = "app_tabletype";
	public static final String CONF_SHOWINDEX_LAUNCHER = "launcher_show_index";
	// 浏览器设置
	public static final String CONF_FONTSIZE = "browser_fontsize";
	public static final String CONF_BROWSERUA = "browser_ua";
	public static final String CONF_OPENMETHOD = "browser_openmethod";
	public static final String CONF_FORMKEEY = "browser_formkey";
	public static final String CONF_LASTPAGE_OPEN = "browser_lastpageopen";
	public static final String CONF_AD_INTERCEPT = "browser_adintercept";
	// 版本升级download路径
	public static final String VERSION_UPDATE_DOWNLOADPATH = "version_update_download_localpath";
	// app版本号
	public static final String APP_VERSIONCODE = "app_versioncode";
	// 系统菜单项，按组排列
	public final static String[][] SYSMENU_IDS = {
			{ Constant.MENUID_REFRESH, Constant.MENUID_TABLETYPE,
					Constant.MENUID_FIND, Constant.MENUID_SHARE,
					Constant.MENUID_SCREENSHOT, Constant.MENUID_ADDFAV,
					Constant.MENUID_FAVHIS, Constant.MENUID_ACCOUNT },
			{ Constant.MENUID_BRIGHTNESS, Constant.MENUID_NOPIC,
					Constant.MENUID_SEAMLESS, Constant.MENUID_ERCODE,
					Constant.MENUID_FULLSCREEN, Constant.MENUID_SKIN,
					Constant.MENUID_LANGUAGE, Constant.MENUID_SETTING },
			{ Constant.MENUID_FEEDBACK, Constant.MENUID_SHUTDOWN } };
	/**
	 * These ids fill SYSMENU_IDS above in three groups of 8, 8 and 2. The array can name them
	 * before their declarations only because it qualifies each with Constant., and because they
	 * are compile-time constants their values are inlined, so no slot in the array is null.
	 */
	public final static String MENUID_REFRESH = "refresh";
	public final static String MENUID_TABLETYPE = "tableType";
	public final static String MENUID_SHARE = "share";
	public final static String MENUID_ADDFAV = "addfav";
	public final static String MENUID_FAVHIS = "fav-his";
	public final static String MENUID_SCREENSHOT = "screenshot";
	public final static String MENUID_FIND = "find";
	public final static String MENUID_ACCOUNT = "account";
	public final static String MENUID_BRIGHTNESS = "brightness";
	public final static String MENUID_NOPIC = "nopicture";
	public final static String MENUID_SEAMLESS = "seamless";
	public final static String MENUID_ERCODE = "ercode";
	public final static String MENUID_FULLSCREEN = "fullscreen";
	public final static String MENUID_SKIN = "skin";
	public final static String MENUID_LANGUAGE = "language";
	public final static String MENUID_SETTING = "setting";
	public final static String MENUID_FEEDBACK = "feedback";
	public final static String MENUID_SHUTDOWN = "shutdown";

	// 当前帐号
	public static final String USER_ID = "user_id";
	/**
	 * Key strings for the signed-in account's stored fields, one key per field.
	 */
	public static final String USER_USERNAME = "user_username";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PWD = "user_password";
	public static final String USER_GENDER = "user_gender";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_TOKEN = "user_token";

	/**
	 * Key strings for the clear-data choices, one per kind of data.
	 */
	public static final String SPF_CLEAR_PAGECACHE = "clear_pagecache";
	public static final String SPF_CLEAR_FLASHCACHE = "clear_flashcache";
	public static final String SPF_CLEAR_COOKIES = "clear_cookies";
	public static final String SPF_CLEAR_SEARCHHISTORY = "clear_searchhisoty";
	public static final String SPF_CLEAR_HOMEDATA = "clear_homedata";
	public static final String SPF_CLEAR_FORMPWD = "clear_formpwd";
	public static final String SPF_CLEAR_SCANHINSTORY = "clear_scanhistory";
	public static final String SPF_CLEAR_INPUTHISTORY = "clear_inputhistory";

	// 配置参数
	public final static int LIMIT_TABS = 10;
	public final static int APPCLICATION_LIMIT_NUM = 30;// 应用市场大全限制数量
}
