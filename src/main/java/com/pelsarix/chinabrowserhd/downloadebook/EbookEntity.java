/*
 * One item from the ebook or video catalogue, which also carries the state of its download task.
 * Two static parsers read the server's JSON envelope: a nonzero error gives an empty list,
 * otherwise each element of data becomes an entity. Every field sits in its own try, so a missing
 * or mistyped key keeps the field's default instead of losing the item. When needUpdate is set and
 * parsing succeeds, the raw JSON text is written to filePath as a cache.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子书（或视频）：服务端列表项，同时是 EbookDownloadDao 保存的下载任务
 */
public class EbookEntity {

	private static final String TAG = "EbookEntity";

	// ********** 服务端数据 **********//
	// 名称
	private String name = "";
	// 下载地址
	private String link = "";
	// 封面
	private String img = "";
	// 类型：1 电子书(pdf)，2 视频(mp4)
	private int type = 0;
	// 内容
	private String contents = "";
	// 简介
	private String descr = "";
	// 更新时间
	private long update_time = 0;
	// banner 图片
	private String photo = "";
	// banner 点击链接
	private String refurl = "";

	// ********** 下载任务 **********//
	// 任务ID
	private int taskid;
	// 文件名称
	private String filename = "";
	// 本地路径
	private String localpath = "";
	// 总大小（字节）
	private long totalsize;
	// 已下载大小（字节）
	private long donesize;
	// 任务状态：EbookDownloadDao.EBOOK_DOWNLOAD_NO / ING / PAUSE / FINISH
	private int taskstate = EbookDownloadDao.EBOOK_DOWNLOAD_NO;
	// 最后操作时间
	private String tasktime = "";
	// 完成量的显示文字
	private String finished = "";
	// 进度（0-100）
	private double progress;
	// 下载速度的显示文字
	private String speed = "";
	// 本地文件
	private File file;

	/**
	 * 解析电子书 banner,needUpdate为true时写入缓存文件
	 */
	public static List<EbookEntity> parseEbookBanner(String strJson, String filePath, boolean needUpdate) {
		// The result is never null: it stays empty for null input or a nonzero error, and a
		// JSONException from an array element ends parsing with the items read so far.
		List<EbookEntity> entities = new ArrayList<EbookEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				// A missing error key throws JSONException, which is logged below and yields an
				// empty list.
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						EbookEntity entity = new EbookEntity();
						try {
							// Only photo and refurl are read for banners; all other fields keep
							// their defaults.
							entity.photo = object.getString("photo");
						} catch (Exception e) {
						}
						try {
							entity.refurl = object.getString("refurl");
						} catch (Exception e) {
						}
						entities.add(entity);
					}
					// The cache is written only after the loop finishes, so a response that fails
					// mid-array never reaches the file; a failed write is ignored and the list is
					// still returned.
					if (needUpdate) {
						try {
							FileUtil.string2File(strJson, filePath);
						} catch (Exception e) {
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "电子书bannerJson数据解析异常", e);
			}
		}
		return entities;
	}

	/**
	 * 解析电子书列表,needUpdate为true时写入缓存文件
	 */
	public static List<EbookEntity> parseEbook(String strJson, String filePath, boolean needUpdate) {
		// Follows the same envelope, failure and caching rules as parseEbookBanner but fills the
		// catalogue fields.
		List<EbookEntity> entities = new ArrayList<EbookEntity>();
		if (strJson != null) {
			try {
				JSONObject obj = new JSONObject(strJson);
				if (obj.getInt("error") == 0) {
					JSONArray arr = obj.getJSONArray("data");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						EbookEntity entity = new EbookEntity();
						try {
							entity.name = object.getString("name");
						} catch (Exception e) {
						}
						try {
							entity.link = object.getString("link");
						} catch (Exception e) {
						}
						try {
							entity.img = object.getString("img");
						} catch (Exception e) {
						}
						try {
							// type stays 0 when absent or not numeric, which is neither 1 (pdf)
							// nor 2 (mp4).
							entity.type = object.getInt("type");
						} catch (Exception e) {
						}
						try {
							entity.contents = object.getString("contents");
						} catch (Exception e) {
						}
						try {
							entity.descr = object.getString("descr");
						} catch (Exception e) {
						}
						try {
							// Read as a long; when absent, update_time stays 0.
							entity.update_time = object.getLong("update_time");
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
				Log.e(TAG, "电子书列表Json数据解析异常", e);
			}
		}
		return entities;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	/**
	 * photo and refurl have no setters and are filled only by parseEbookBanner, so items from
	 * parseEbook keep them empty.
	 */
	public String getPhoto() {
		return photo;
	}

	public String getRefurl() {
		return refurl;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public long getDonesize() {
		return donesize;
	}

	public void setDonesize(long donesize) {
		this.donesize = donesize;
	}

	public int getTaskstate() {
		return taskstate;
	}

	public void setTaskstate(int taskstate) {
		this.taskstate = taskstate;
	}

	public String getTasktime() {
		return tasktime;
	}

	public void setTasktime(String tasktime) {
		this.tasktime = tasktime;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Kept as a double, so a fractional percentage such as 37.5 is not truncated.
	 */
	public void setProgress(double progress) {
		this.progress = progress;
	}

	/**
	 * speed and file can be set but have no getter in this class.
	 */
	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
