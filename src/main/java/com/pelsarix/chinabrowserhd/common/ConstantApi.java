/*
 * Holds server endpoint templates and page paths. Each API_ value is a String.format pattern whose
 * first %s is the server base, so a call such as String.format(API_REC_NEWS, base, 5, 20) yields a
 * request ending in catid=5&pagesize=20. The URL_ values have no placeholders and are paths to
 * append to a base. Argument count and order must match each pattern, or formatting fails or fills
 * the wrong slot.
 */
package com.pelsarix.chinabrowserhd.common;

public class ConstantApi {

	// 获取/设置今日推荐广告
	public static final String API_REC_AD = "%s/zhie/index.php?m=index&a=home_ad&device=android";

	// 获取/设置今日推荐图文广告
	public static final String API_REC_TEXTAD = "%s/zhie/index.php?m=index&a=recommend&device=android";

	// 首页应用
	public static final String API_HOME_APP = "%s/zhie/index.php?m=index&a=home_app&device=android";

	/**
	 * Takes only the base, as its pattern has a single %s and no %d.
	 */
	public static final String API_HOME_APP_MORE = "%s/zhie/index.php?m=index&a=home_app_show&device=android";

	public static final String API_HOME_TRANSLATE_TOPIMG = "%s/zhie/index.php?device=android&m=index&a=scene";

	public static final String API_HOME_TRAVEL_TOPIMG = "%s/zhie/index.php?device=android&m=index&a=travelad";

	public static final String API_HOME_TRAVEL = "%s/zhie/index.php?device=android&m=index&a=travel";

	/**
	 * Needs the base then an int; passing a string for %d throws IllegalFormatConversionException.
	 */
	public static final String API_HOME_TRAVEL_VIDEO = "%s/zhie/index.php?device=android&m=index&a=travel_show&cid=%d";

	// 新闻

	// 出访类别
	public static final String API_REC_CATE = "%s/zhie/index.php?m=index&a=home_cate_header&device=android";

	// 新闻子类别
	public static final String API_REC_CHILDCATE = "%s/zhie/index.php?m=index&a=home_cate_cri&device=android&catid=%d";

	// 新闻列表（返回文字和图片新闻）
	public static final String API_REC_NEWS = "%s/zhie/index.php?m=index&a=news_list&device=android&catid=%d&pagesize=%d";

	// 特色栏目
	public static final String API_SPECIAL_PROGRAM = "%s/zhie/index.php?m=program&a=ulist&device=android";

	// 特色栏目列表
	public static final String API_SPECIAL_MODE = "%s/zhie/index.php?m=program&device=android";

	// 启动广告
	public static final String API_LAUNCHERAD = "%s/zhie/index.php?m=index&a=start&device=android";

	// API_APP
	public static final String API_ENGINE_ITEMS = "%s/zhie/index.php?m=index&a=app_search&device=android";

	/**
	 * Unlike most patterns here, the two book patterns carry no device parameter.
	 */
	public static final String API_EBOOK_BANNER = "%s/zhie/index.php?m=book&a=booknew";

	public static final String API_EBOOK = "%s/zhie/index.php?m=book";

	// 应用搜索
	public static final String API_APP_SEARCH = "%s/zhie/index.php?m=index&a=home_app_search&device=android&Keyword=%s&pagesize=%d&sid=%d";

	// 分类应用
	public static final String API_APP_SHOW = "%s/zhie/index.php?m=index&a=home_app_show&device=android";

	// 版本检测
	public static final String API_CHECK_UPDATE = "%s/zhie/index.php?m=index&a=check_version&device=android";

	// API_user
	public static final String API_USER = "%s/zhie/index.php?m=member&a=%s";

	// 修改资料
	public static final String API_ALTER_USERINFO = "%s/zhie/index.php?m=member&a=edit";

	// 同步设置
	public static final String API_SYNCSET_GET = "%s/zhie/index.php?m=index&a=settings&device=android";

	/**
	 * Uses the member module where the matching get pattern above uses the index module.
	 */
	public static final String API_SYNCSET_SET = "%s/zhie/index.php?m=member&a=usettings&device=android";

	/**
	 * Same shape as API_USER: base, then an action string.
	 */
	public static final String API_SYNCSET_DATA = "%s/zhie/index.php?m=member&a=%s";

	// 分享方式
	public static final String API_SHAREMETHOD = "%s/zhie/index.php?m=index&a=app_share&device=android";

	// 功能设置，帮助，反馈等url
	public static final String URL_INTRO = "/zhie/index.php/article/index/id/3?device=android";

	/**
	 * Paths begin with a slash, so the base they are appended to should not end with one.
	 */
	public static final String URL_HELP = "/zhie/index.php/article/index/id/4?device=android";

	public static final String URL_USERPROTOCOL = "/zhie/index.php/article/index/id/5?device=android";

	public static final String URL_FEEDBACK = "/zhie/index.php/Suggest/index?device=android";
}
