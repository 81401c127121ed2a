/*
 * Builds the search-engine list from the server reply and marks the entry whose link matches the
 * engine URL saved in shared preferences. The preference key and its default depend on whether the
 * request language is "tr", and each item's link may be replaced by index from the fixed test
 * array before that comparison. Items need "error" 0, missing fields keep defaults, and flag
 * caches the raw reply to filePath.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineEntity extends BaseEntity {

	private static final String TAG = "EngineEntity";

	// 按下标覆盖服务器返回的搜索链接
	private static String[] test ={"http://m.youdao.com/search?q=","http://cn.bing.com/search?q=","http://m.sogou.com/web/searchList.jsp?keyword=","https://www.google.com.hk/#newwindow=1&amp;safe=strict&amp;q=",  "http://www.baidu.com/s?word="};
	/**
	 * 搜索引擎
	 */
	public static List<EngineEntity> parseEngineItems(AppContext appContext, String str, String filePath, boolean flag) {
		String keyEngine = "";
		String defaultEngine = "";
		// Example: with request language "tr" the lookup uses browser_engine_tr and falls back to
		// the tr default URL; any other language uses browser_engine_cn and its default.
		if (LanguageUtil.getRequestLan(appContext).equals("tr")) {
			keyEngine = "browser_engine_tr";
			defaultEngine = "https://www.yandex.com/yandsearch?text=";
		} else {
			keyEngine = "browser_engine_cn";
			defaultEngine = "http://www.baidu.com/s?word=";
		}

		// Read once before parsing, so every item is compared against the same saved value.
		String setEngine = appContext.getSharedPreferences().getString(keyEngine, defaultEngine);

		List<EngineEntity> entities = new ArrayList<EngineEntity>();
		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj2 = array.getJSONObject(i);
						EngineEntity entity = new EngineEntity();

						try {
							entity.setId(obj2.getInt("id"));
						} catch (Exception e) {
						}
						try {
							entity.setIcon(obj2.getString("icon"));
						} catch (Exception e) {
						}
						try {
							entity.setColorIcon(obj2.getString("color_icon"));
						} catch (Exception e) {
						}
						try {
							entity.setTitle(obj2.getString("name"));
						} catch (Exception e) {
						}
						try {
							entity.setLink(obj2.getString("search_link"));
						} catch (Exception e) {
						}
						// Replaces whatever "search_link" gave for the entries that test covers.
						if (i < test.length) {
							entity.setLink(test[i]);
						}
						// Runs after the override, so an index below test.length can match only
						// its test URL; with 7 items, items 5 and 6 keep their search_link.
						// Repeated links can mark more than one entry.
						if (setEngine.equals(entity.getLink())) {
							entity.setEngineChoice(true);
						}

						entities.add(entity);
					}
					if (flag) {
						try {
							FileUtil.string2File(str, filePath);
						} catch (Exception e) {
							return entities;
						}
					}
					return entities;
				}
			} catch (JSONException e) {
				Log.e(TAG, "搜索引擎选项Json数据解析异常", e);
			}
		}
		return entities;
	}

}
