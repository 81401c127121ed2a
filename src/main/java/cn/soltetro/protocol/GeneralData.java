/*
 * Parses a playable media object that extends BaseData directly, so it has no type code, logo or
 * key. It keeps duration, size, play_url and download_url as strings and builds a list of
 * alternative play addresses from play_list.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralData extends BaseData{
	
	private static final long serialVersionUID = 1L;
	public String duration = "";
	public String size = "";
	public String play_url = "";
	public String download_url = "";
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();

	@Override
	public void parse(JSONObject jo) {
		if(null != jo){
			super.parse(jo);
			
			duration = JsonUtils.getString(jo, "duration");
			size = JsonUtils.getString(jo, "size");
			// Unlike ChaptersData, the play address goes into its own play_url field rather than
			// the inherited url.
			play_url = JsonUtils.getString(jo, "play_url");
			download_url = JsonUtils.getString(jo, "download_url");
			// Entries are appended without clearing the list; a JSONException is logged and stops
			// the loop, and entries already parsed stay.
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
		
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
		
		LogUtils.DebugLog("printMe duration: " + duration);
		LogUtils.DebugLog("printMe size: " + size);
		LogUtils.DebugLog("printMe play_url: " + play_url);
		LogUtils.DebugLog("printMe download_url: " + download_url);
	}
}
