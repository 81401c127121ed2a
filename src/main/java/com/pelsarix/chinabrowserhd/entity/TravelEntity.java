/*
 * Turns the server's travel JSON into image and video items for a waterfall layout, optionally
 * caching the raw text in a file. Both public entry points hand off to one private parser, so
 * image and video responses are read with the same item shape. Each field is read in its own try,
 * so a missing key keeps its default rather than dropping the item. Width starts at 1 and rejects
 * non-positive values so it can safely divide.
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
 * 旅游瀑布流图片及视频项
 */
public class TravelEntity {

	private static final String TAG = "TravelEntity";

	// ID（旅游详情请求的 cid）
	private int id = 0;
	// 名称
	private String name = "";
	// 图片
	private String img = "";
	// 图片宽高；宽是除数，所以不为 0
	private int w = 1;
	/**
	 * h has no such guard and takes whatever integer the server sends, 0 included.
	 */
	private int h = 1;
	// 类型：1 视频，2 网页链接
	private int type = 0;
	// 网页链接
	private String link = "";
	// 视频地址
	private String video = "";
	// 视频缩略图
	private String video_thumb = "";

	/**
	 * 解析旅游瀑布流图片,needUpdate为true时写入缓存文件
	 */
	public static List<TravelEntity> parseImgs(String strJson, String filePath, boolean needUpdate) {
		return parse(strJson, filePath, needUpdate);
	}

	/**
	 * 解析旅游详情视频,needUpdate为true时写入缓存文件
	 */
	public static List<TravelEntity> parseVideo(String strJson, String filePath, boolean needUpdate) {
		// Identical to parseImgs; the two names differ only for the caller's clarity.
		return parse(strJson, filePath, needUpdate);
	}

	private static List<TravelEntity> parse(String strJson, String filePath, boolean needUpdate) {
		// Never null: empty for null input, a nonzero error or a bad envelope, and partial if an
		// array element fails.
		List<TravelEntity> entities = new ArrayList<TravelEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						TravelEntity entity = new TravelEntity();
						try {
							entity.id = object.getInt("id");
						} catch (Exception e) {
						}
						try {
							entity.name = object.getString("name");
						} catch (Exception e) {
						}
						try {
							entity.img = object.getString("img");
						} catch (Exception e) {
						}
						try {
							// 宽为 0 或缺失时保留默认值 1
							int w = object.getInt("w");
							// A w of 0 or -5 leaves the default 1, so dividing by it never hits
							// zero; a w of 300 is kept.
							if (w > 0) {
								entity.w = w;
							}
						} catch (Exception e) {
						}
						try {
							entity.h = object.getInt("h");
						} catch (Exception e) {
						}
						try {
							// type 1 is a video and 2 a web link; absent or non-numeric it stays
							// 0, which matches neither.
							entity.type = object.getInt("type");
						} catch (Exception e) {
						}
						try {
							entity.link = object.getString("link");
						} catch (Exception e) {
						}
						try {
							entity.video = object.getString("video");
						} catch (Exception e) {
						}
						try {
							entity.video_thumb = object.getString("video_thumb");
						} catch (Exception e) {
						}
						entities.add(entity);
					}
					// The raw JSON is cached only after every element parsed and the error code
					// was 0; a failed write is ignored.
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "旅游Json数据解析异常", e);
			}
		}
		return entities;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public String getVideo() {
		return video;
	}

	public String getVideo_thumb() {
		return video_thumb;
	}
}
