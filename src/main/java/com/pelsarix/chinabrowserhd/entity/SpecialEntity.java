/*
 * Holds one personalised mode or one program, and parses the server's mode and program-library
 * JSON into these objects while persisting them through SpecialDao. A mode object carries its
 * programs in entitiesProgram. A program carries a type (FM, recommended channel or web), a repeat
 * bitmask built from the REPEAT_ weekday flags, and an on/off flag. Both parsers accept only
 * "error" codes 1001 to 1005, open a dao at the start and close it before returning, and write the
 * raw JSON to filePath when needUpdate is set. parseEntitiesMode returns what the dao hands back
 * after updating modes. parseEntitiesPrograms inserts each program as it goes and then returns
 * lists read back from the dao.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.content.Context;
import android.util.Log;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialEntity {
	private static final String TAG = "SpecialEntity";
	// 列表分组索引
	private int sectionIndex = -1;
	// 节目单
	public static final int TYPE_FM = 1;// FM
	public static final int TYPE_REC_CAT = 2;// 推荐频道
	public static final int TYPE_WEB = 3;// 资讯网页
	// 重复组合值
	public static final int REPEAT_EVERYDAYS = 0x7f;
	public static final int REPEAT_WEEKDAYS = 0x3e;
	public static final int REPEAT_WEEKEND = 0x41;
	// 按星期的重复位标志
	public static final int REPEAT_SUN = 0x01;// 二进制0000 0001
	public static final int REPEAT_MON = 0x02;// 二进制0000 0010
	public static final int REPEAT_TUE = 0x04;// 二进制0000 0100
	public static final int REPEAT_WED = 0x08;// 二进制0000 1000
	public static final int REPEAT_THU = 0x10;// 二进制0001 0000
	public static final int REPEAT_FRI = 0x20;// 二进制0010 0000
	public static final int REPEAT_SAT = 0x40;// 二进制0100 0000
	// 本地主键与服务器主键
	private int pkid;
	/**
	 * The parsers fill only this server key, from "mid" for modes and "pid" for programs. The
	 * local pkid stays 0 until something else sets it.
	 */
	private int pkid_server;
	// 以下参数服务器提供
	private int time;
	private String name = "";
	// 模式中系统推荐标志
	private int sys_recommend;
	// 节目单父ID
	private int p_pkid;
	// 节目单种类
	private int type;
	// 节目单标题
	private String title = "";
	// 节目单FM播放地址
	private String fm = "";
	// 节目单FM标识
	private String fmKey = "";
	// 节目单推荐分类ID
	private int recommend_catid;
	// 节目单链接
	private String link = "";
	// 模式ID
	private int mid;
	// 节目ID
	private int pid;
	// 节目重复属性
	private int repeat;
	private String repeat_str = "";
	// 节目单开启状态:整数1/0,表示 开启/关闭
	private int open = 1;
	// 服务器端模式ID
	private int mid_server;
	// 服务器端节目ID
	private int pid_server;
	private int dataType;
	private int uid;
	private int lan;
	private int updatetime;
	private int syncUpdatetime;
	// 子节目列表
	private List<SpecialEntity> entitiesProgram = new ArrayList<SpecialEntity>();

	/**
	 * All fields keep their declared defaults: empty strings, open 1, sectionIndex -1 and an empty
	 * program list. Getters therefore return non-null values until a setter stores null.
	 */
	public SpecialEntity() {
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getPkid_server() {
		return pkid_server;
	}

	public void setPkid_server(int pkid_server) {
		this.pkid_server = pkid_server;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSys_recommend() {
		return sys_recommend;
	}

	public void setSys_recommend(int sys_recommend) {
		this.sys_recommend = sys_recommend;
	}

	public int getP_pkid() {
		return p_pkid;
	}

	public void setP_pkid(int p_pkid) {
		this.p_pkid = p_pkid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFm() {
		return fm;
	}

	public void setFm(String fm) {
		this.fm = fm;
	}

	public String getFmKey() {
		return fmKey;
	}

	public void setFmKey(String fmKey) {
		this.fmKey = fmKey;
	}

	public int getRecommend_catid() {
		return recommend_catid;
	}

	public void setRecommend_catid(int recommend_catid) {
		this.recommend_catid = recommend_catid;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getRepeat_str() {
		return repeat_str;
	}

	public void setRepeat_str(String repeat_str) {
		this.repeat_str = repeat_str;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getMid_server() {
		return mid_server;
	}

	public void setMid_server(int mid_server) {
		this.mid_server = mid_server;
	}

	public int getPid_server() {
		return pid_server;
	}

	public void setPid_server(int pid_server) {
		this.pid_server = pid_server;
	}

	public List<SpecialEntity> getEntitiesProgram() {
		return entitiesProgram;
	}

	/**
	 * Stores the given list reference without copying it; parseEntitiesMode passes in a freshly
	 * built list for each mode.
	 */
	public void setEntitiesProgram(List<SpecialEntity> entitiesProgram) {
		this.entitiesProgram = entitiesProgram;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getLan() {
		return lan;
	}

	public void setLan(int lan) {
		this.lan = lan;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getSyncUpdatetime() {
		return syncUpdatetime;
	}

	public void setSyncUpdatetime(int syncUpdatetime) {
		this.syncUpdatetime = syncUpdatetime;
	}

	/**
	 * 个性化页面:获取所有模式列表及其下的所有节目列表
	 */
	public static List<SpecialEntity> parseEntitiesMode(Context context,
			String strJson, String filePath, boolean needUpdate) {
		// Builds every mode and its programs in memory first and touches the database only once,
		// via updateRecommendMode, after the whole "data" array has parsed. The list returned is
		// the dao's result, not the temporary list. If anything throws, the initial empty list is
		// returned.
		List<SpecialEntity> entitiesMode = new ArrayList<SpecialEntity>();
		// Created before the try so it can be closed below on both the success and the failure
		// path, since the catch takes any Exception.
		SpecialDao dao = new SpecialDao(context);
		try {
			JSONObject obj = new JSONObject(strJson);
			// Success is any code from 1001 through 1005 inclusive. 1003 passes, while 0 or 1006
			// skips parsing, the dao update and the cache write, returning an empty list.
			if (1001<=obj.getInt("error")&&1005>=obj.getInt("error")) {
				JSONArray arr = obj.getJSONArray("data");
				List<SpecialEntity> entitiesModeTemp = new ArrayList<SpecialEntity>();
				int len1 = arr.length();
				for (int i = 0; i < len1; i++) {
					JSONObject object1 = arr.getJSONObject(i);
					SpecialEntity entity1 = new SpecialEntity();
					try {
						entity1.setPkid_server(object1.getInt("mid"));
					} catch (Exception e) {
					}
					try {
						entity1.setName(object1.getString("name"));
					} catch (Exception e) {
					}
					try {
						entity1.setSys_recommend(object1.getInt("sys_recommend"));
					} catch (Exception e) {
					}
					List<SpecialEntity> entitiesChildTemp = new ArrayList<SpecialEntity>();
					// Unlike the fields, "item" is read without its own try. A mode lacking it
					// sends control to the outer catch and discards all modes parsed so far.
					JSONArray arrChild = object1.getJSONArray("item");
					int len2 = arrChild.length();
					for (int j = 0; j < len2; j++) {
						JSONObject object2 = arrChild.getJSONObject(j);
						SpecialEntity entity2 = new SpecialEntity();
						try {
							entity2.setPkid_server(object2.getInt("pid"));
						} catch (Exception e) {
						}
						try {
							entity2.setTime(object2.getInt("time"));
						} catch (Exception e) {
						}
						try {
							entity2.setRepeat(object2.getInt("repeat"));
						} catch (Exception e) {
						}

						// on: 1表示开启,0表示关闭,缺省时保持默认值1
						try {
							entity2.setOpen(object2.getInt("on"));
						} catch (Exception e) {
						}
						
						try {
							entity2.setType(object2.getInt("type"));
						} catch (Exception e) {
						}
						try {
							entity2.setTitle(object2.getString("title"));
						} catch (Exception e) {
						}
						try {
							entity2.setLink(object2.getString("link"));
						} catch (Exception e) {
						}
						try {
							entity2.setFm(object2.getString("fm"));
						} catch (Exception e) {
						}
						try {
							entity2.setFmKey(object2.getString("fmkey"));
						} catch (Exception e) {
						}
						try {
							entity2.setRecommend_catid(object2.getInt("recommend_catid"));
						} catch (Exception e) {
						}

						entitiesChildTemp.add(entity2);
					}
					entity1.setEntitiesProgram(entitiesChildTemp);
					entitiesModeTemp.add(entity1);
				}
				// Only reached when every mode has parsed, so the dao never receives a partial set
				// from this call.
				entitiesMode = dao.updateRecommendMode(entitiesModeTemp);

				// The cache is written after the dao update, so an exception from the update also
				// prevents the write.
				if (needUpdate) {
					try {
						FileUtil.string2File(strJson, filePath);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "个性化模式解析异常", e);
		}
		dao.close();
		return entitiesMode;
	}

	/**
	 * Parses the program library, where each "data" entry's "cid" decides how its "list" is read.
	 * A cid of 1 gives programs with nested "plist" children, 2 gives a flat list, and any other
	 * value is ignored. Each program is stored with dao.addProgram as soon as it is built, so a
	 * failure midway keeps the inserts made before it. The return value is read back from the dao:
	 * index 0 holds TYPE_FM programs and index 1 TYPE_WEB programs.
	 */
	public static List<List<SpecialEntity>> parseEntitiesPrograms(
			AppContext appContext, String strJson, String filePath,
			boolean needUpdate) {
		SpecialDao dao = new SpecialDao(appContext);
		List<List<SpecialEntity>> entitiesList = new ArrayList<List<SpecialEntity>>();
		try {
			JSONObject obj = new JSONObject(strJson);
			if (1001<=obj.getInt("error")&&1005>=obj.getInt("error")) {

				JSONArray arr = obj.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object1 = arr.getJSONObject(i);
					switch (object1.getInt("cid")) {
					case 1:
						JSONArray arrList = object1.getJSONArray("list");
						for (int j = 0; j < arrList.length(); j++) {
							JSONObject object2 = arrList.getJSONObject(j);
							SpecialEntity entity2 = new SpecialEntity();
							try {
								entity2.setPkid_server(object2.getInt("pid"));
							} catch (Exception e) {
							}
							try {
								entity2.setP_pkid(object2.getInt("p_pkid"));
							} catch (Exception e) {
							}
							try {
								entity2.setType(object2.getInt("type"));
							} catch (Exception e) {
							}
							try {
								entity2.setTitle(object2.getString("title"));
							} catch (Exception e) {
							}
							try {
								entity2.setLink(object2.getString("link"));
							} catch (Exception e) {
							}
							try {
								entity2.setFm(object2.getString("fm"));
							} catch (Exception e) {
							}
							try {
								entity2.setFmKey(object2.getString("fmkey"));
							} catch (Exception e) {
							}
							try {
								entity2.setRecommend_catid(object2
										.getInt("recommend_catid"));
							} catch (Exception e) {
							}
							try {
								entity2.setTime(object2.getInt("time"));
							} catch (Exception e) {
							}
							// The parent is stored before its "plist" is read, so it stays in the
							// database even when its children cannot be parsed.
							dao.addProgram(entity2);

							// "plist" is read without a try. An entry lacking it ends the whole
							// parse through the outer catch, skipping later entries and the cache
							// write.
							JSONArray arrList2 = object2.getJSONArray("plist");
							for (int k = 0; k < arrList2.length(); k++) {
								JSONObject object3 = arrList2.getJSONObject(k);
								SpecialEntity entity3 = new SpecialEntity();
								try {
									// Children inherit the parent's server id as p_pkid, along
									// with its link, fm, fmKey and recommend_catid. Only pid,
									// type, title and time come from the child's own JSON.
									entity3.setP_pkid(entity2.getPkid_server());
								} catch (Exception e) {
								}
								try {
									entity3.setLink(entity2.getLink());
								} catch (Exception e) {
								}
								try {
									entity3.setFm(entity2.getFm());
								} catch (Exception e) {
								}
								try {
									entity3.setFmKey(entity2.getFmKey());
								} catch (Exception e) {
								}
								try {
									entity3.setRecommend_catid(entity2
											.getRecommend_catid());
								} catch (Exception e) {
								}
								try {
									entity3.setPkid_server(object3.getInt("pid"));
								} catch (Exception e) {
								}
								try {
									entity3.setType(object3.getInt("type"));
								} catch (Exception e) {
								}
								try {
									entity3.setTitle(object3.getString("title"));
								} catch (Exception e) {
								}
								try {
									entity3.setTime(object3.getInt("time"));
								} catch (Exception e) {
								}
								dao.addProgram(entity3);
							}
						}
						break;
					case 2:
						JSONArray arrList3 = object1.getJSONArray("list");
						for (int j = 0; j < arrList3.length(); j++) {
							JSONObject object2 = arrList3.getJSONObject(j);
							SpecialEntity entity2 = new SpecialEntity();
							try {
								entity2.setPkid_server(object2.getInt("pid"));
							} catch (Exception e) {
							}
							try {
								entity2.setP_pkid(object2.getInt("p_pkid"));
							} catch (Exception e) {
							}
							try {
								entity2.setType(object2.getInt("type"));
							} catch (Exception e) {
							}
							try {
								entity2.setTitle(object2.getString("title"));
							} catch (Exception e) {
							}
							try {
								entity2.setLink(object2.getString("link"));
							} catch (Exception e) {
							}
							try {
								entity2.setFm(object2.getString("fm"));
							} catch (Exception e) {
							}
							try {
								entity2.setFmKey(object2.getString("fmkey"));
							} catch (Exception e) {
							}
							try {
								entity2.setRecommend_catid(object2
										.getInt("recommend_catid"));
							} catch (Exception e) {
							}
							try {
								entity2.setTime(object2.getInt("time"));
							} catch (Exception e) {
							}
							dao.addProgram(entity2);
						}
						break;
					default:
						break;
					}
				}
				if (needUpdate) {
					try {
						FileUtil.string2File(strJson, filePath);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "个性化节目库解析异常", e);
		}
		// Runs after the try as well. Even when parsing fails or the error code is out of range,
		// the caller still receives what the dao already holds.
		List<SpecialEntity> entitiesFm = dao.getProgramByType(TYPE_FM, 0, 0);
		List<SpecialEntity> entitiesZx = dao.getProgramByType(TYPE_WEB, 0, 0);
		entitiesList.add(entitiesFm);
		entitiesList.add(entitiesZx);
		dao.close();
		return entitiesList;
	}

}
