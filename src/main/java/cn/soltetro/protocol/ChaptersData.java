/*
 * Turns one episode's JSON object into fields. The shared base fields come first, then duration,
 * size, the play and download addresses, counts, the nested album and a list of alternative play
 * addresses. The type is always forced to chapter details. Equality rests on play address plus id,
 * and the key joins the album id with the episode id.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 剧集类
public class ChaptersData extends GeneralBaseData{

	private static final long serialVersionUID = 2L;
	
	public String duration = "";
	public String size = "";
	public String download_url = "";
	public String listened_count = "";
	public String comment_list = "";
	public String played_time = "";
	public int download_point = GeneralBaseData.DEFAULT_DOWNLOAD_POINT;
	public String comment_count = "0";
	public AlbumData album = new AlbumData(); //专辑信息
	
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	
	@Override
	public void parse(JSONObject jo) {
		if(null != jo){
			super.parse(jo);
			
			// Set after super.parse, which fills type from the JSON "type" string; placed earlier,
			// it would be overwritten.
			type = GeneralBaseData.TYPE_CHAPTER_DETAILS;
			
			duration = JsonUtils.getString(jo, "duration");
			size = JsonUtils.getString(jo, "size");
			// The inherited url field holds the play_url value, and equals compares on it.
			url = JsonUtils.getString(jo, "play_url");
			download_url = JsonUtils.getString(jo, "download_url");
			listened_count = JsonUtils.getString(jo, "listened_count");
			comment_list = JsonUtils.getString(jo, "comment_list");
			played_time = JsonUtils.getString(jo, "played_time");
			album.parse(JsonUtils.getJSONObject(jo, "album"));
			
			// An empty comment_count is replaced with "0", so the field is never empty after
			// parsing a non-null object.
			comment_count = JsonUtils.getString(jo, "comment_count");
			if(TextUtils.isEmpty(comment_count))
				comment_count = "0";
			
			// An empty or absent download_point resets the field to the default 99999 rather than
			// keeping an earlier value; otherwise the text goes through convert2int, so "5" gives
			// 5.
			String point = JsonUtils.getString(jo, "download_point");
			if(!TextUtils.isEmpty(point))
				download_point = CommUtils.convert2int(point);
			else
				download_point = GeneralBaseData.DEFAULT_DOWNLOAD_POINT;
			
			// Entries are appended without clearing playUrlList, so each parse call adds to what
			// earlier calls left. A JSONException is logged and ends the loop, and entries already
			// added stay.
			try{
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
				if(null != jsonArray && jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++){
						PlayUrlData item = new PlayUrlData();
						item.parse((JSONObject)jsonArray.get(i));
						playUrlList.add(item);
					}
				}
				
			}catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		// Runs even when jo is null, logging whatever the fields currently hold.
		printMe();
	}
	
	/**
	 * 判断对象是否相等
	 * 
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		boolean ret = false;

		if (o instanceof ChaptersData) {
			ChaptersData d = (ChaptersData) o;
			// Two chapters match only when both the play address and the id are equal; any
			// argument that is not a ChaptersData gives false.
			if (this.url.equals(d.url) && this.id.equals(d.id)) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		}

		return ret;
	}

	public void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
			
		LogUtils.DebugLog("printMe duration: " + duration);
		LogUtils.DebugLog("printMe size: " + size);
		LogUtils.DebugLog("printMe play_url: " + url);
		LogUtils.DebugLog("printMe download_url: " + download_url);
		LogUtils.DebugLog("printMe listened_count: " + listened_count);
		LogUtils.DebugLog("printMe comment_list: " + comment_list);
	}

	@Override
	public String getKey() {
		// For album id "12" and chapter id "34", this gives "album_12_chapter_34".
		return "album_"+album.id + "_chapter_"+this.id;
	}
	
}
