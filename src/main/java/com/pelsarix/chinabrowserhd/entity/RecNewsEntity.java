/*
 * Parses a news list for category rCid, stamping that id on each item and looking up each item's
 * read state in CommonDao under the request language. Fields are read one by one with defaults on
 * failure, and flag caches the raw reply to filePath.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.dao.CommonDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页资讯
 * 
 */
public class RecNewsEntity extends BaseEntity {

	private static final String TAG = "RecNewsEntity";

	/**
	 * 推荐分类新闻Json解析
	 */
	public static List<RecNewsEntity> parseNews(AppContext appContext, String str, String filePath, boolean flag, int rCid) {
		// Opened before parsing because isNewsRead runs once per item; it is closed at the end of
		// the str != null branch.
		CommonDao dao = new CommonDao(appContext);

		List<RecNewsEntity> entities = new ArrayList<RecNewsEntity>();
		// Fetched once so every read-state lookup uses the same language code.
		String engineIso = LanguageUtil.getRequestLan(appContext);
		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj2 = array.getJSONObject(i);
						RecNewsEntity entity = new RecNewsEntity();
						// 分类ID
						entity.setCatid(rCid);
						// 文章标题
						try {
							entity.setTitle(obj2.getString("title"));
						} catch (Exception e) {
						}
						// 图片链接
						try {
							entity.setIcon(obj2.getString("thumb"));
						} catch (Exception e) {
						}
						// 文章ID
						try {
							// Read before the read-state lookup, which uses this id; a missing
							// "id" leaves 0.
							entity.setId(obj2.getInt("id"));
						} catch (Exception e) {
						}
						// 链接
						try {
							entity.setLink(obj2.getString("link"));
						} catch (Exception e) {
						}
						// 来源
						try {
							entity.setNewsSource(obj2.getString("refinfo"));
						} catch (Exception e) {
						}
						// 时间
						try {
							entity.setNewsTime(obj2.getString("time"));
						} catch (Exception e) {
						}
						// 摘要
						try {
							entity.setNewsInfo(obj2.getString("descr"));
						} catch (Exception e) {
						}

						// 是否已读
						entity.setNewsRead(dao.isNewsRead(entity.getId(), engineIso));

						entities.add(entity);
					}
					// There is no return inside this block, so each path with a non-null str,
					// including a non-zero "error" or a JSONException, reaches dao.close().
					if (flag) {
						try {
							FileUtil.string2File(str, filePath);
						} catch (Exception e) {
						}
					}

				}
			} catch (JSONException e) {
				Log.e(TAG, "推荐分类新闻Json数据解析异常", e);
			}

			dao.close();
		}
		return entities;
	}
}
