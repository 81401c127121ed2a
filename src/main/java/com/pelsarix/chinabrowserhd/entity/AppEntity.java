/*
 * Turns the app-screen JSON reply into AppEntity lists. parse yields one flat list of items, while
 * parseMoreApp yields category entries whose childEntities hold the items and marks each item with
 * whether AppScreenDao already has it. Both accept the reply only when its "error" field is 0,
 * read each item field in its own try, and, when flag is true, write the raw string to filePath
 * after the loop. A JSONException outside those per-field blocks is logged and the list built so
 * far is returned.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.util.Log;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用屏Entity
 * 
 */
public class AppEntity extends BaseEntity {

	// 应用分类
	// -----------------------------------------------------------------------------------------------------------
	public static final String APPTYPE_APP = "app";
	public static final String APPTYPE_WEB = "web";
	public static final String APPTYPE_FUNC = "func";
	// -----------------------------------------------------------------------------------------------------------

	// 功能操作
	// -----------------------------------------------------------------------------------------------------------
	// 设置
	public static final String FUNC_SETTING = "ChinaBrowser://settings";
	// 截屏
	public static final String FUNC_SCREENSHOT = "ChinaBrowser://screenshot";
	// 书签/历史
	public static final String FUNC_HISTORY = "ChinaBrowser://bookmark_history";
	// 下载管理
	public static final String FUNC_DOWNLOAD = "ChinaBrowser://download";
	// 切换皮肤
	public static final String FUNC_SKIN = "ChinaBrowser://skin";
	// 切换语言
	public static final String FUNC_LANGUAGE = "ChinaBrowser://language";
	// 扫描二维码
	public static final String FUNC_QRCODER = "ChinaBrowser://qrcoder";
	// -----------------------------------------------------------------------------------------------------------

	private static final String TAG = "AppEntity";
	/**
	 * Filled only by parseMoreApp for category entries; stays null for items from parse, for child
	 * items, and for a category whose "list" could not be read.
	 */
	private List<AppEntity> childEntities;

	public List<AppEntity> getChildEntities() {
		return childEntities;
	}

	public void setChildEntities(List<AppEntity> childEntities) {
		this.childEntities = childEntities;
	}

	/**
	 * 应用屏Json数据解析
	 */
	public static List<AppEntity> parse(String str, String filePath, boolean flag) {
		// Created before any check so each exit returns a non-null list: a null str, a non-zero
		// "error" or a JSONException all give the list as it stands.
		List<AppEntity> entities = new ArrayList<AppEntity>();
		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				// A missing "error" key throws JSONException and lands in the catch below; a
				// non-zero value skips the block and returns the empty list without caching.
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						// If element i is not an object this throws JSONException; for example
						// with a bad element at index 3, the catch logs it and the method returns
						// items 0 to 2 without writing the file.
						JSONObject obj2 = array.getJSONObject(i);
						AppEntity entity = new AppEntity();

						// Each field has its own try so a missing or wrongly typed key keeps the
						// BaseEntity default (0 for ints, "" for strings) and the item's other
						// fields are still read.
						try {
							entity.setId(obj2.getInt("id"));
						} catch (Exception e) {
						}

						try {
							entity.setCatid(obj2.getInt("appcatid"));
						} catch (Exception e) {

						}

						try {
							entity.setType(obj2.getString("type"));
						} catch (Exception e) {
						}

						try {
							entity.setTitle(obj2.getString("title"));
						} catch (Exception e) {

						}

						try {
							entity.setIcon(obj2.getString("icon"));
						} catch (Exception e) {

						}

						try {
							entity.setLink(obj2.getString("link"));
						} catch (Exception e) {

						}

						try {
							entity.setUrl_schemes(obj2.getString("url_schemes"));
						} catch (Exception e) {

						}

						try {
							entity.setPackage_m(obj2.getString("package"));
						} catch (Exception e) {

						}

						try {
							entity.setApp_download(obj2.getString("app_download"));
						} catch (Exception e) {

						}

						entities.add(entity);
					}

					// The raw reply is cached only after the whole array parsed; a write failure
					// is swallowed and the same list is returned, so both branches give the same
					// result.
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
				Log.e(TAG, "应用屏Json数据解析异常", e);
			}
		}
		return entities;
	}

	/**
	 * 应用屏子项Json数据解析
	 */
	public static List<AppEntity> parseMoreApp(AppContext appContext, String str, String filePath, boolean flag) {
		List<AppEntity> entities = new ArrayList<AppEntity>();
		// Opened up front because isAppAdded runs once per child item; it is closed at the end of
		// the str != null branch, after every lookup.
		AppScreenDao commonDao = new AppScreenDao(appContext);
		if (str != null) {
			try {
				JSONObject obj1 = new JSONObject(str);
				if (obj1.getInt("error") == 0) {
					JSONArray array = obj1.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj2 = array.getJSONObject(i);
						AppEntity entity = new AppEntity();

						try {
							// Category entries take catid and catname, not appcatid and title, and
							// read no id.
							entity.setCatid(obj2.getInt("catid"));
						} catch (Exception e) {

						}

						try {
							entity.setTitle(obj2.getString("catname"));
						} catch (Exception e) {

						}

						try {
							entity.setIcon(obj2.getString("icon"));
						} catch (Exception e) {

						}

						// 应用屏子项
						try {
							// Any exception in this block, such as a missing "list" or a failing
							// isAppAdded, discards the children built so far because
							// setChildEntities runs only after the loop; the category itself is
							// still added, with null children.
							JSONArray array2 = obj2.getJSONArray("list");
							List<AppEntity> entitiesChild = new ArrayList<AppEntity>();
							int len = array2.length();

							for (int j = 0; j < len; j++) {
								JSONObject obj3 = array2.getJSONObject(j);
								AppEntity entityChild = new AppEntity();

								try {
									entityChild.setCatid(obj3.getInt("appcatid"));
								} catch (Exception e) {

								}

								try {
									entityChild.setType(obj3.getString("type"));
								} catch (Exception e) {
								}

								try {
									entityChild.setTitle(obj3.getString("title"));
								} catch (Exception e) {

								}

								try {
									entityChild.setIcon(obj3.getString("icon"));
								} catch (Exception e) {

								}

								try {
									entityChild.setLink(obj3.getString("link"));
								} catch (Exception e) {

								}

								try {
									entityChild.setUrl_schemes(obj3.getString("url_schemes"));
								} catch (Exception e) {

								}

								try {
									entityChild.setPackage_m(obj3.getString("package"));
								} catch (Exception e) {

								}

								try {
									entityChild.setApp_download(obj3.getString("app_download"));
								} catch (Exception e) {

								}
								// -----------------------------------------------
								// 查询是否已添加
								entityChild.setAdded(commonDao.isAppAdded(entityChild.getType(), entityChild.getLink(),
										entityChild.getPackage_m()));

								// -----------------------------------------------
								entitiesChild.add(entityChild);
							}
							entity.setChildEntities(entitiesChild);
						} catch (Exception e) {
							Log.e(TAG, "添加子分类异常", e);
						}

						entities.add(entity);
					}

					// Unlike parse, this branch has no early return, so the success path also
					// reaches close() below.
					if (flag) {
						try {
							FileUtil.string2File(str, filePath);
						} catch (Exception e) {
						}
					}

				}
			} catch (JSONException e) {
				Log.e(TAG, "应用屏子项Json数据解析异常", e);
			}
			commonDao.close();// 关闭资源
		}
		return entities;
	}

}
