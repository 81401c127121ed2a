/*
 * Base for list and detail items. parse fills the shared fields and maps the JSON "type" and
 * "show_type" strings to int codes; subclasses may overwrite type with a fixed code after calling
 * it. onClick and onLoad switch on that code. Equality goes through isSameData, which picks the
 * comparison by the runtime class of its first argument, and every subclass must supply getKey.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.bean.RecordItemBean;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

// 数据基础类
public abstract class GeneralBaseData extends BaseData{
	
	/**
	 * Default download point, used by ChaptersData when the JSON gives no download_point.
	 */
	public static final int DEFAULT_DOWNLOAD_POINT = 99999;

	// 解析type时用的字段
	private static final String TYPE_S_CATEGORY = "category";
	private static final String TYPE_S_RADIO = "radio";
	private static final String TYPE_S_PROGRAM = "program";
	private static final String TYPE_S_DJ = "dj";
	private static final String TYPE_S_AOD = "aod";
	private static final String TYPE_S_ALBUM = "album";
	private static final String TYPE_S_CHAPTERS = "chapters";
	private static final String TYPE_S_SINA = "sina_weibo";
	private static final String TYPE_S_QQ = "qq_zone";
	
	
	// 类型
	public static final int TYPE_UNKNOW = 0;
	/**
	 * getType returns only 0 to 7, 17 and 18; the other codes here are not produced by it.
	 */
	public static final int TYPE_CATEGORY = 1;
	public static final int TYPE_RADIO_INFO = 2;
	public static final int TYPE_PROGRAM_INFO = 3;
	public static final int TYPE_DJ_INFO = 4;
	public static final int TYPE_AOD_INFO = 5;
	public static final int TYPE_ALBUM_INFO = 6;
	public static final int TYPE_CHAPTER_DETAILS  = 7;  //剧集
	public static final int TYPE_CHAPTER_PLAY  = 8;  //剧集，播放
	public static final int TYPE_RADIO_PLAY  = 9;  //radio播放
	public static final int TYPE_AOD_PLAY  = 10;  //Aod播放
	public static final int TYPE_ALBUM_PLAY  = 11;  //专辑，播放
	public static final int TYPE_OUT_LINK  = 12;  //外部链接
	public static final int TYPE_IN_LINK  = 13;  //内部链接
	public static final int TYPE_HIDE_LINK  = 14;     //隐藏
	public static final int TYPE_AUTO_APK_DOWNLOAD = 15;
	public final static int TYPE_MANUAL_APK_DOWNLOAD = 16;
    public final static int TYPE_SHARE_SINA = 17;  //分享到SINA
    public final static int TYPE_SHARE_QQ = 18;  //分享到QQ

	private static final long serialVersionUID = 1L;
	/**
	 * show_type values, kept apart from the type codes: TYPE_NEW shares the number 1 with
	 * TYPE_CATEGORY but lives in a different field.
	 */
	public final static int TYPE_NEW = 1;  //最新推荐
	public final static int TYPE_NORMAL = 0;  //普通
	public int type = TYPE_UNKNOW;
	public int show_type = TYPE_NORMAL;  //界面显示类型，普通，还是推荐
	public String logo = "";
	public String icon = "";
	public String details_url = "";
	
	public String type_id = "";
	public String resource_type = "";
	

	/**
	 * 获取type
	 * 
	 * @param jo
	 * @return
	 */
	public static int getType(JSONObject jo) {
		int ret = TYPE_UNKNOW;
		if (null != jo) {
			String type = JsonUtils.getString(jo, "type");

			LogUtils.DebugLog("printMe "+ "GeneralBaseData.getType: " + type);

			// Matching is exact and case-sensitive, so "Radio" or an unlisted string gives
			// TYPE_UNKNOW, as does a null jo.
			if (!TextUtils.isEmpty(type)) {
				if (type.equals(TYPE_S_CATEGORY )) {
					ret = TYPE_CATEGORY;
				} else if (type.equals(TYPE_S_RADIO )) {
					ret = TYPE_RADIO_INFO;
				} else if (type.equals(TYPE_S_PROGRAM)) {
					ret = TYPE_PROGRAM_INFO;
				} else if (type.equals(TYPE_S_DJ)) {
					ret = TYPE_DJ_INFO;
				} else if (type.equals(TYPE_S_AOD)) {
					ret = TYPE_AOD_INFO;
				}else if (type.equals(TYPE_S_ALBUM)) {
					ret = TYPE_ALBUM_INFO;
				}else if (type.equals(TYPE_S_CHAPTERS)) {
					ret = TYPE_CHAPTER_DETAILS;
				}
                else if (type.equals(TYPE_S_SINA)) {
                    ret = TYPE_SHARE_SINA;
                } else if (type.equals(TYPE_S_QQ)) {
                    ret = TYPE_SHARE_QQ;
                }
                else {
					ret = TYPE_UNKNOW;
				}
			} else {
				ret = TYPE_UNKNOW;
			}
		}

		return ret;
	}
	
	
	/**
	 * 获取显示类型
	 * 
	 * @param jo
	 * @return
	 */
	public static int getShowType(JSONObject jo) {
		int ret = TYPE_NORMAL;
		if (null != jo) {
			String showtype = JsonUtils.getString(jo, "show_type");

			LogUtils.DebugLog("printMe "+ "GeneralBaseData.getType: " + showtype);

			// Only the string "1" yields TYPE_NEW; "0", any other text, an empty value or a null
			// jo give TYPE_NORMAL.
			if (!TextUtils.isEmpty(showtype)) {
				if (showtype.equals("0")) {
					ret = TYPE_NORMAL;
				} else if (showtype.equals("1")) {
					ret = TYPE_NEW;
				} else {
					ret = TYPE_NORMAL;
				}
			}
		}

		return ret;
	}

	@Override
	public void parse(JSONObject jo) {
		
		if(null != jo){
			super.parse(jo);
			
			// A subclass that assigns type after calling this method replaces the mapped value.
			type = getType(jo);
			show_type = getShowType(jo);
			logo = JsonUtils.getString(jo, "logo");
			icon = JsonUtils.getString(jo, "icon");
			details_url = JsonUtils.getString(jo, "details_url");
			type_id = JsonUtils.getString(jo, "type_id");
			resource_type = JsonUtils.getString(jo, "resource_type");
		}
		
		// printMe is private, so this call always runs the base version, even in subclasses that
		// declare their own printMe.
		printMe();
	}
	
	// 事件处理
	public void onClick(Context context){
		LogUtils.DebugLog(this.getClass().getCanonicalName()+" onClick" + " type: "+ type+" url: " +url+" name: " + name +" id: "+id);
		// None of the listed cases is a code that getType returns, so items typed from JSON reach
		// the default branch and are logged as errors.
		switch(type){
		case GeneralBaseData.TYPE_RADIO_PLAY://直播播放
			break;
		case GeneralBaseData.TYPE_OUT_LINK://外部链接
			break;
		case GeneralBaseData.TYPE_IN_LINK://内部链接
			break;
		case GeneralBaseData.TYPE_HIDE_LINK://隐藏链接
			break;
		case GeneralBaseData.TYPE_AUTO_APK_DOWNLOAD://自动下载安装APK
			break;
		case GeneralBaseData.TYPE_MANUAL_APK_DOWNLOAD://手动下载安装APK
			break;
		default:
			LogUtils.DebugLog( "GeneralBaseData.onClick type error: " + type);
			break;
		}
	}
	
	// 事件处理
	public void onLoad(Context context){
		LogUtils.DebugLog(this.getClass().getCanonicalName()+" onLoad" + " type: "+ type+" url: " +url+" name: " + name +" id: "+id);
		// Only the hidden-link code has its own branch; every other code reaches the logging
		// default.
		switch(type){
		case GeneralBaseData.TYPE_HIDE_LINK://隐藏链接
			break;
		default:
			LogUtils.DebugLog( "GeneralBaseData.onClick type error: " + type);
			break;
		}
	}
	
	/**
	 * 比较两个对象是否相等
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameData(GeneralBaseData d1, GeneralBaseData d2){
		boolean ret = false;
		
		// The runtime class of d1 chooses the comparison. A null argument, or a d1 of a class not
		// listed here, such as DjData or ProgramData, gives false.
		if(d1!=null && d2!=null){
			if(d1 instanceof RadioData){
				ret = ((RadioData)d1).equals(d2);
			}else if(d1 instanceof AodData){
				ret = ((AodData)d1).equals(d2);
			}else if(d1 instanceof ChaptersData){
				ret = ((ChaptersData)d1).equals(d2);
			}else if(d1 instanceof RecordItemBean){
				ret = ((RecordItemBean)d1).equals(d2);
			}
			
		}
		
		LogUtils.DebugLog("isSameData() ret: "+ret +" d1: "+d1+" d2: "+d2);
		return ret;
	}
	
	/**
	 * 判断对象是否相等
	 * @param o
	 * @return
	 */
	public boolean equals(Object o){
		// Identity short-circuits. Otherwise o becomes d1 in isSameData, so o's class picks the
		// comparison; for example, a ChaptersData argument is compared by ChaptersData.equals.
		return this == o || isSameData((GeneralBaseData)o, this);
	}

	public abstract String getKey();
	
	private void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
		
		LogUtils.DebugLog("printMe type: " + type);
		LogUtils.DebugLog("printMe logo: " + logo);
		LogUtils.DebugLog("printMe details_url: " + details_url);
	}
}
