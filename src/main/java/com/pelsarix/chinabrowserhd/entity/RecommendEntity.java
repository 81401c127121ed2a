/*
 * Turns a JSON response of recommendation-screen entries into RecommendEntity objects and can
 * cache the raw response to a file. The static parser reads the "data" array only when "error"
 * equals 0. It fills each entity field in its own try block, so a missing or mistyped key just
 * leaves that property unset. Once every item has been built, it writes the untouched input string
 * to filePath.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendEntity extends BaseEntity {
	private static final String TAG = "RecommendEntity";
	// 推荐入口类型：1新闻频道，2外部链接，3子推荐内容，4直播流
	public static final int RECOMMENDTYPE_NEWSCATE = 1;
	public static final int RECOMMENDTYPE_LINK = 2;
	public static final int RECOMMENDTYPE_CHILDCATE = 3;
	public static final int RECOMMENDTYPE_LIVESTREAM = 4;

	/**
	 * 解析推荐屏下半部分的地址列表,needUpdate为true时写入缓存文件
	 */
	public static List<RecommendEntity> parseSite(String strJson,
			String filePath, boolean needUpdate) {
		List<RecommendEntity> entities = new ArrayList<RecommendEntity>();
		// A null response returns an empty list and skips both parsing and the cache write.
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						RecommendEntity entity = new RecommendEntity();

						try {
							entity.setTitle(object.getString("title"));
						} catch (Exception e) {
						}
						try {
							entity.setIcon(object.getString("icon"));
						} catch (Exception e) {
						}
						try {
							entity.setCatid(object.getInt("catid"));
						} catch (Exception e) {
						}
						try {
							entity.setLink(object.getString("link"));
						} catch (Exception e) {
						}
						try {
							entity.setColor(object.getString("color"));
						} catch (Exception e) {
						}
						try {
							entity.setRecType(object.getInt("type"));
						} catch (Exception e) {
						}
						entities.add(entity);
					}
					// Reached only after the whole array has parsed. A JSONException partway
					// through leaves the cache file untouched, while the items already added are
					// still returned.
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "推荐屏下半部分地址列表Json数据解析异常", e);
			}
		}
		return entities;
	}

}
