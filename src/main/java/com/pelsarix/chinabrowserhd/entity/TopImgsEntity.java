/*
 * Parses two recommendation-screen JSON responses, the top image group and the plain-text ad slot,
 * into TopImgsEntity lists, and can cache each raw response to a file. Both methods return an
 * empty list for null input and check the "error" code. They read each field of the "data" items
 * in its own try block and write the original string to filePath only after every item has parsed.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopImgsEntity extends BaseEntity {
	/**
	 * Log lines from this class use the same tag string as RecommendEntity.
	 */
	private static final String TAG = "RecommendEntity";

	/**
	 * 解析推荐顶部图组,needUpdate为true时写入缓存文件
	 */
	public static List<TopImgsEntity> parseTopImgs(String strJson,
			String filePath, boolean needUpdate) {
		List<TopImgsEntity> entities = new ArrayList<TopImgsEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						TopImgsEntity entity = new TopImgsEntity();

						try {
							entity.setTitle(object.getString("title"));
						} catch (Exception e) {
						}
						try {
							entity.setImg_v(object.getString("img_v"));
						} catch (Exception e) {
						}
						try {
							entity.setImg(object.getString("img"));
						} catch (Exception e) {
						}
						try {
							entity.setLink(object.getString("link"));
						} catch (Exception e) {
						}
						entities.add(entity);
					}
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "顶部图组Json数据解析异常", e);
			}
		}
		return entities;
	}

	/**
	 * 解析顶部纯文本广告位,needUpdate为true时写入缓存文件
	 */
	public static List<TopImgsEntity> parseTextAd(String strJson,
			String filePath, boolean needUpdate) {
		List<TopImgsEntity> entities = new ArrayList<TopImgsEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				// The text ad response counts as successful on code 1001, not the 0 that
				// parseTopImgs expects, so a response with error 0 yields an empty list here.
				if (obj.getInt("error") == 1001) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						TopImgsEntity entity = new TopImgsEntity();

						try {
							entity.setTitle(object.getString("title"));
						} catch (Exception e) {
						}
						try {
							// The ad's link is taken from the "refurl" key; img and img_v are not
							// set for these entities.
							entity.setLink(object.getString("refurl"));
						} catch (Exception e) {
						}
						entities.add(entity);
					}
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "顶部纯文本广告位Json数据解析异常", e);
			}
		}
		return entities;
	}

}
