package cn.soltetro.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that never throw: a missing string is "", a missing object or array is null.
 */
public class JsonUtils {
	public static String getString(JSONObject jo, String key) {
		// An explicit JSON null also reads as "", not as the text "null".
		if (jo == null || jo.isNull(key)) {
			return "";
		}
		return jo.optString(key, "");
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		return jo != null ? jo.optJSONObject(key) : null;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		return jo != null ? jo.optJSONArray(key) : null;
	}
}
