/*
 * Describes an on-demand audio item. parse reads the base fields, replaces url with "play_url",
 * reads the text metadata, the download point and a list of PlayUrlData entries. equals and getKey
 * both identify an item by id and url, and isLocalFile decides by whether url is an http address.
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

/**
 *         点播数据描述
 */
public class AodData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String download_url = "";
	public String duration = "";
	public String played_time = "";
	public String code_rate = "";
	public String size = "";
	public String listened_count = "";
	public String comment_count = "0";
	public String comment_list = "";
	/**
	 * 99999 is used both as the default and whenever "download_point" is missing or empty.
	 */
	public int download_point = 99999;
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			type = GeneralBaseData.TYPE_AOD_INFO;
			// The base "url" key is overwritten here, so an item's url always comes from
			// "play_url".
			url = JsonUtils.getString(jo, "play_url");
			download_url = JsonUtils.getString(jo, "download_url");
			duration = JsonUtils.getString(jo, "duration");
			played_time = JsonUtils.getString(jo, "played_time");
			code_rate = JsonUtils.getString(jo, "code_rate");
			size = JsonUtils.getString(jo, "size");
			listened_count = JsonUtils.getString(jo, "listened_count");
			comment_list = JsonUtils.getString(jo, "comment_list");
			comment_count = JsonUtils.getString(jo, "comment_count");
			// An empty comment count is normalised to "0".
			if (TextUtils.isEmpty(comment_count)) {
				comment_count = "0";
			}
			String point = JsonUtils.getString(jo, "download_point");
			if (!TextUtils.isEmpty(point)) {
				download_point = CommUtils.convert2int(point);
			} else {
				download_point = 99999;
			}

			try {
				// Each entry is cast to JSONObject; if reading a later entry throws, the entries
				// already added stay in the list.
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						PlayUrlData item = new PlayUrlData();
						item.parse((JSONObject) jsonArray.get(i));
						// The list is appended to and never cleared, so parsing the same object
						// twice doubles its entries.
						playUrlList.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}

		printMe();
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof AodData) {
			AodData d = (AodData) o;
			// Items with the same url and id are equal even when their names or metadata differ.
			if (this.url.equals(d.url) && this.id.equals(d.id)) {
				ret = true;
			} else {
				ret = false;
			}
		}
		LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);
		return ret;
	}

	public void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe play_url: " + this.url);
		LogUtils.DebugLog("printMe download_url: " + this.download_url);
		LogUtils.DebugLog("printMe duration: " + this.duration);
		LogUtils.DebugLog("printMe played_time: " + this.played_time);
		LogUtils.DebugLog("printMe code_rate: " + this.code_rate);
		LogUtils.DebugLog("printMe size: " + this.size);
		LogUtils.DebugLog("printMe listened_count: " + this.listened_count);
		LogUtils.DebugLog("printMe comment_list: " + this.comment_list);
		LogUtils.DebugLog("printMe download_point: " + this.download_point);
	}

	public boolean isLocalFile() {
		boolean ret = true;
		// An empty url is not an http address, so it counts as a local file.
		if (CommUtils.isHttpAddress(url)) {
			ret = false;
		}
		return ret;
	}

	@Override
	public String getKey() {
		// e.g. id "12" and url "a.mp3" give "aod_12_a.mp3".
		return "aod_" + this.id + "_" + this.url;
	}
}
