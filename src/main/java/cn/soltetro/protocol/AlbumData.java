/*
 * Describes an album: the shared base fields plus author, chapter type and comment count, read
 * from JSON.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 *         专辑数据描述
 */
public class AlbumData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String author = "";
	/**
	 * Unlike AodData, parse stores whatever value it reads here, with no fallback to "0" when that
	 * value is empty.
	 */
	public String comment_count = "0";
	public String chapter_type = "";

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// type is forced to album info after the base parse, whatever the JSON held.
			type = GeneralBaseData.TYPE_ALBUM_INFO;
			author = JsonUtils.getString(jo, "author");
			chapter_type = JsonUtils.getString(jo, "chapter_type");
			comment_count = JsonUtils.getString(jo, "comment_count");
		}
		printMe();
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe author: " + author);
	}

	@Override
	public String getKey() {
		return null;
	}
}
