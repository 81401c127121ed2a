/*
 * Wraps one list entry: it picks the concrete data class from the JSON type code, passes it the
 * whole entry object and stores the result in mData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GeneralListPageData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	public GeneralBaseData mData = null;
	
	
	public void parse(JSONObject jo) {
		if(null != jo){
			int type = GeneralBaseData.getType(jo);
			// Category, unknown and share codes create no object, so mData stays null for them, or
			// keeps the value from an earlier parse call.
			switch(type){
			case GeneralBaseData.TYPE_CATEGORY:// 分类
				break;
			case GeneralBaseData.TYPE_RADIO_INFO:// 直播
				{
					RadioData data = new RadioData();
					data.parse(jo);
					mData = data;
				}
				break;
			case GeneralBaseData.TYPE_PROGRAM_INFO:// 节目
				{
					ProgramData data = new ProgramData();
					data.parse(jo);
					mData = data;
				}
				break;
			case GeneralBaseData.TYPE_DJ_INFO:// DJ
				{
					DjData data = new DjData();
					data.parse(jo);
					mData = data;
				}
				break;
			case GeneralBaseData.TYPE_AOD_INFO:// 点播
				{
					AodData data = new AodData();
					data.parse(jo);
					mData = data;
				}
				break;
			case GeneralBaseData.TYPE_ALBUM_INFO:// 专辑
				{
					AlbumData data = new AlbumData();
					data.parse(jo);
					mData = data;
				}
				break;
				
			case GeneralBaseData.TYPE_CHAPTER_DETAILS:// 剧集
				{
					ChaptersData data = new ChaptersData();
					data.parse(jo);
					mData = data;
				}
				break;
				
			}
		}
		
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
		
	}
}
