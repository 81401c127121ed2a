/*
 * Parses recommendation child categories, keeps only types 2 and 4, and puts all type-2 entries
 * first, each group in reply order. The last type-2 entry is marked as separate, and the flag
 * cache works as in the other parsers.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页子分类
 * 
 */
public class RecChildCateEntity extends BaseEntity {

	private static final String TAG = "RecChildCateEntity";

	/**
	 * 推荐子分类Json数据解析，类型2的最后一项加粗分割线
	 */
	public static List<RecChildCateEntity> parseChildCate(String str, String filePath, boolean flag) {
		// Filled only after the loop, so a JSONException partway through the array returns an
		// empty list rather than the entries read so far.
		List<RecChildCateEntity> entities = new ArrayList<RecChildCateEntity>();
		List<RecChildCateEntity> entitiesSite = new ArrayList<RecChildCateEntity>();
		List<RecChildCateEntity> entitiesStream = new ArrayList<RecChildCateEntity>();

		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj2 = array.getJSONObject(i);
						RecChildCateEntity entity = new RecChildCateEntity();

						try {
							entity.setTitle(obj2.getString("title"));
						} catch (Exception e) {
						}
						try {
							entity.setIcon(obj2.getString("icon"));
						} catch (Exception e) {
						}
						try {
							entity.setCatid(obj2.getInt("catid"));
						} catch (Exception e) {
						}
						try {
							entity.setLink(obj2.getString("link"));
						} catch (Exception e) {
						}
						try {
							// A missing or non-int "type" leaves 0, so that entry is dropped
							// below.
							entity.setChildCateType(obj2.getInt("type"));
						} catch (Exception e) {
						}
						try {
							entity.setFmKey(obj2.getString("fm_key"));
						} catch (Exception e) {
						}

						// 按类型分组，其他类型不加入
						if (entity.getChildCateType() == 2) {
							entitiesSite.add(entity);
						} else if (entity.getChildCateType() == 4) {
							entitiesStream.add(entity);
						}
					}
					// Example: types [2, 4, 2, 3] for a, b, c, d give site [a, c] and stream [b];
					// c is marked, d is dropped, and the result is [a, c, b]. With no type-2
					// entries nothing is marked.
					if (entitiesSite.size() >= 1) {
						RecChildCateEntity baseEntity = entitiesSite.get(entitiesSite.size() - 1);
						baseEntity.setSeparate(true);
					}
					entities.addAll(entitiesSite);
					entities.addAll(entitiesStream);

					if (flag) {
						try {
							FileUtil.string2File(str, filePath);
						} catch (Exception e) {
						}
					}
					return entities;
				}
			} catch (JSONException e) {
				Log.e(TAG, "推荐子分类Json数据解析异常", e);
			}
		}
		return entities;
	}
}
