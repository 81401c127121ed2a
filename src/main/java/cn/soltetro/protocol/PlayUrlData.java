package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * One play address of a station or program: url (from BaseData) and its fluency grade, which is
 * only carried along with the url.
 */
public class PlayUrlData extends BaseData {
	private static final long serialVersionUID = 1L;
	public String fluency = "";

	@Override
	public void parse(JSONObject jo) {
		// Base fields first; a null jo leaves fluency unchanged.
		super.parse(jo);
		if (null != jo) {
			fluency = JsonUtils.getString(jo, "fluency");
		}
	}
}
