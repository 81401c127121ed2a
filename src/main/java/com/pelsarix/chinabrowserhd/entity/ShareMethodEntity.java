/*
 * Parses a JSON list of share options into ShareMethodEntity objects, using the same steps as the
 * other entity parsers. "error" must be 0, each of the "name", "icon" and "type" keys is read in
 * its own try block, and the raw string is cached to filePath when needUpdate is true.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMethodEntity extends BaseEntity {
	private static final String TAG = "ShareMethodEntity";

	/**
	 * 解析分享方式列表,needUpdate为true时写入缓存文件
	 */
	public static List<ShareMethodEntity> parseShareMethod(String strJson,
			String filePath, boolean needUpdate) {
		List<ShareMethodEntity> entities = new ArrayList<ShareMethodEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						ShareMethodEntity entity = new ShareMethodEntity();

						try {
							// The display title comes from the "name" key, not "title".
							entity.setTitle(object.getString("name"));
						} catch (Exception e) {
						}
						try {
							entity.setIcon(object.getString("icon"));
						} catch (Exception e) {
						}
						try {
							entity.setShareType(object.getInt("type"));
						} catch (Exception e) {
						}
						entities.add(entity);
						// Logs every parsed type at error level, once per item.
						Log.e(TAG, "分享Type: "+entity.getShareType());
					}
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "分享选择Json数据解析异常", e);
			}
		}
		return entities;
	}

}
