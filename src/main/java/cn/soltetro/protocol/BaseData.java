/*
 * Holds the id, name, url and intro text shared by every data type, and fills them from a JSON
 * object. Subclasses call this parse first and then read their own fields.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 *         数据描述
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String url = "";
	public String intro = "";
	public String introduction = "";

	public void parse(JSONObject jo) {
		if (null != jo) {
			// Each field is overwritten with the value read from the JSON object.
			id = JsonUtils.getString(jo, "id");
			name = JsonUtils.getString(jo, "name");
			url = JsonUtils.getString(jo, "url");
			intro = JsonUtils.getString(jo, "intro");
			introduction = JsonUtils.getString(jo, "introduction");
		}

		// printMe is private, so a subclass's own printMe does not replace it; both run during a
		// subclass parse.
		printMe();
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe id: " + this.id);
		LogUtils.DebugLog("printMe name: " + this.name);
		LogUtils.DebugLog("printMe url: " + this.url);
		LogUtils.DebugLog("printMe intro: " + this.intro);
		LogUtils.DebugLog("printMe introduction: " + this.introduction);
	}

	/**
	 * 判断该元素是否可用
	 */
	public boolean isAvailable() {
		boolean ret = true;
		// TextUtils.isEmpty is true for both null and "", so either makes the item unavailable.
		if (TextUtils.isEmpty(url)) {
			ret = false;
		}
		return ret;
	}
}
