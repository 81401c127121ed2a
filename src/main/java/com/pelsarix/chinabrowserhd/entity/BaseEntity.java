/*
 * Holds the union of fields used by the browser's entities: bookmarks and history, app-screen
 * items, search engines, launcher images, recommendation categories and news. Each subclass's
 * parser fills only the subset it reads, so the rest keep their initial values: strings start as
 * "" rather than null, numbers at 0, booleans false and capture null. Getters and setters are its
 * only methods; nothing is validated.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.graphics.Bitmap;

/**
 * 所有栏目实体基类
 * 
 */
public class BaseEntity {

	// 更新时间
	private String update_time = "";
	// 分类ID
	private int catid = 0;
	// 是否已添加
	private boolean added;

	/**
	 * A String set from the launcher reply's "update_time", separate from the long date and create
	 * fields.
	 */
	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	// PID
	private int pid = 0;
	// 书签栏
	private int bid = 0;
	// 排序
	private int sort = 0;
	// 是否文件夹
	private int isfolder = 0;
	// 标题
	private String title = "";
	// 链接
	private String url = "";
	// 原始链接
	private String url_origin = "";
	// 创建时间
	private long create;
	// 更新时间
	private long date;
	// 访问次数
	private int visits = 0;
	// 图标
	private String favicon = "";
	// 网页截图
	private Bitmap capture;
	// 同步PID
	private int syncpid = 0;
	// 同步ID
	private int syncid = 0;
	// 同步用户ID
	private int syncuid = 0;
	// 图标、URL
	private String icon = "";
	/**
	 * Holds whatever target a parser reads: an app or web link, an engine's search URL (which
	 * EngineEntity compares with the saved engine), a category link, or a news article link.
	 */
	private String link = "";
	// 类型，app、web、func
	private String type = "";
	// URL_SCHEMES
	private String url_schemes = "";
	// 应用包名
	private String package_m = "";
	// 应用下载地址
	private String app_download = "";
	// app icon背景色
	private String color = "";
	// 应用排序
	private int app_order;
	// 启动大图Url
	private String img = "";
	// 启动大图版本号
	private String img_v = "";

	/**
	 * Has no initializer, so it is 0 when the JSON lacks "id"; RecNewsEntity still passes it to
	 * the read-state lookup in that case.
	 */
	private int id;
	/**
	 * 推荐页分类
	 */
	// 推荐页分类类型
	private int recType;
	// 是否加粗分割线
	private boolean isSeparate;

	/**
	 * 推荐子分类
	 */
	// 子分类类型
	private int childCateType;
	// FM名称
	private String fmKey = "";

	/**
	 * 推荐资讯相关 资讯id、url、abs、source、time、type、是否已读
	 */
	// 摘要
	private String newsInfo = "";
	private String newsSource = "";
	private String newsTime = "";
	// 资讯类型
	private int newsType = 0;
	private boolean newsRead = false;
	private int shareType = 0;
	// 搜索引擎选择标志
	private boolean engineChoice = false;
	/**
	 * Filled from the engine reply's "color_icon".
	 */
	private String colorIcon = "";

	public String getColorIcon() {
		return colorIcon;
	}

	public void setColorIcon(String colorIcon) {
		this.colorIcon = colorIcon;
	}

	/**
	 * Set true by EngineEntity when this entry's link equals the saved engine URL; otherwise left
	 * false.
	 */
	public boolean isEngineChoice() {
		return engineChoice;
	}

	public void setEngineChoice(boolean engineChoice) {
		this.engineChoice = engineChoice;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(int isfolder) {
		this.isfolder = isfolder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_origin() {
		return url_origin;
	}

	public void setUrl_origin(String url_origin) {
		this.url_origin = url_origin;
	}

	public long getCreate() {
		return create;
	}

	public void setCreate(long create) {
		this.create = create;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public Bitmap getCapture() {
		return capture;
	}

	public void setCapture(Bitmap capture) {
		this.capture = capture;
	}

	public int getSyncpid() {
		return syncpid;
	}

	public void setSyncpid(int syncpid) {
		this.syncpid = syncpid;
	}

	public int getSyncid() {
		return syncid;
	}

	public void setSyncid(int syncid) {
		this.syncid = syncid;
	}

	public int getSyncuid() {
		return syncuid;
	}

	public void setSyncuid(int syncuid) {
		this.syncuid = syncuid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Comes from "appcatid" or "catid" depending on the parser, while RecNewsEntity sets it from
	 * its rCid argument instead of JSON.
	 */
	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	/**
	 * String type read from app items and passed with link and package_m to
	 * AppScreenDao.isAppAdded; separate from the int childCateType.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl_schemes() {
		return url_schemes;
	}

	public void setUrl_schemes(String url_schemes) {
		this.url_schemes = url_schemes;
	}

	public String getPackage_m() {
		return package_m;
	}

	public void setPackage_m(String package_m) {
		this.package_m = package_m;
	}

	public String getApp_download() {
		return app_download;
	}

	public void setApp_download(String app_download) {
		this.app_download = app_download;
	}

	public int getApp_order() {
		return app_order;
	}

	public void setApp_order(int app_order) {
		this.app_order = app_order;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Launcher image version, read from "img_v".
	 */
	public String getImg_v() {
		return img_v;
	}

	public void setImg_v(String img_v) {
		this.img_v = img_v;
	}

	/**
	 * Set by AppEntity.parseMoreApp from AppScreenDao.isAppAdded for each child item.
	 */
	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	/**
	 * Int read from the child-category "type"; RecChildCateEntity keeps only entries with 2 or 4.
	 */
	public int getChildCateType() {
		return childCateType;
	}

	public void setChildCateType(int childCateType) {
		this.childCateType = childCateType;
	}

	/**
	 * True only on the last type-2 entry of a parseChildCate result.
	 */
	public boolean isSeparate() {
		return isSeparate;
	}

	public void setSeparate(boolean isSeparate) {
		this.isSeparate = isSeparate;
	}

	/**
	 * Read from "fm_key" in the child-category reply.
	 */
	public String getFmKey() {
		return fmKey;
	}

	public void setFmKey(String fmKey) {
		this.fmKey = fmKey;
	}

	public String getNewsInfo() {
		return newsInfo;
	}

	public void setNewsInfo(String newsInfo) {
		this.newsInfo = newsInfo;
	}

	public String getNewsSource() {
		return newsSource;
	}

	public void setNewsSource(String newsSource) {
		this.newsSource = newsSource;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	/**
	 * Filled from CommonDao.isNewsRead, keyed by id and request language.
	 */
	public boolean isNewsRead() {
		return newsRead;
	}

	public void setNewsRead(boolean newsRead) {
		this.newsRead = newsRead;
	}
}
