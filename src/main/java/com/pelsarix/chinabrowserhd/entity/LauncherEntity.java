/*
 * Parses the launcher-image reply into entries carrying only img_v and update_time, under the same
 * rules as the other parsers: "error" must be 0, a missing field keeps "", and flag writes the raw
 * reply to filePath once the whole array is read.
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
 * 启动大图Entity
 * 
 */
public class LauncherEntity extends BaseEntity {

	private static final String TAG = "LauncherEntitiy";

	/**
	 * 启动大图Json数据解析
	 */
	public static List<LauncherEntity> parseLauncher(String str, String filePath, boolean flag) {
		List<LauncherEntity> entities = new ArrayList<LauncherEntity>();
		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				// A non-zero "error" returns an empty list and skips the cache write; a
				// JSONException partway returns the entries read so far.
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj2 = array.getJSONObject(i);
						LauncherEntity entity = new LauncherEntity();
						// 启动大图的版本号
						try {
							entity.setImg_v(obj2.getString("img_v"));
						} catch (Exception e) {
						}

						// 启动大图的更新时间
						try {
							entity.setUpdate_time(obj2.getString("update_time"));
						} catch (Exception e) {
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
				Log.e(TAG, "启动大图Json数据解析异常", e);
			}
		}
		return entities;
	}
}
