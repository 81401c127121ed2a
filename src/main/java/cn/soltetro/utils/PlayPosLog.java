/*
 * Keeps per-item playback positions keyed by GeneralBaseData.getKey(): one map of double positions
 * and one of int time positions. Each map is loaded from its own file in the app folder when the
 * lazily created singleton is built, and is rewritten in full on every set. Reads return 0 when
 * SEEK_LOG is off, when data or its key is null, or when there is no entry.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.soltetro.lib.SolteTroApplication;
import cn.soltetro.protocol.GeneralBaseData;

import java.io.File;
import java.util.HashMap;

/**
 * 播放进度记录的管理class
 * 
 */
public class PlayPosLog {
	private static PlayPosLog gInstance = null;

	public static PlayPosLog getInstance() {
		if (gInstance == null) {
			gInstance = new PlayPosLog();
		}
		return gInstance;
	}

	/**
	 * Setting null makes the next getInstance build a new instance that rereads both files.
	 */
	public static void setInstance(PlayPosLog gInstance) {
		PlayPosLog.gInstance = gInstance;
	}

	public static boolean SEEK_LOG = true;
	private String saveName = SolteTroApplication.gFileFolder + File.separator + "PlayLog.dat";
	private String saveNameTime;
	/**
	 * The field initializer runs before the constructor body; the constructor replaces a null load
	 * result with an empty map.
	 */
	private HashMap<String, Double> mLogList = (HashMap<String, Double>) ObjectUtils.loadObjectData(saveName);
	private HashMap<String, Integer> mLogTimeList;// 保存时间进度

	private PlayPosLog() {
		if (mLogList == null) {
			mLogList = new HashMap<String, Double>();
		}
		saveNameTime = SolteTroApplication.gFileFolder + File.separator + "PlayLogTime.dat";
		mLogTimeList = (HashMap<String, Integer>) ObjectUtils.loadObjectData(saveNameTime);
		if (mLogTimeList == null) {
			mLogTimeList = new HashMap<String, Integer>();
		}
		LogUtils.DebugLog("PlayPosLog mLogList: " + mLogTimeList);
	}

	public double getPos(GeneralBaseData data) {
		double ret = 0;
		if (SEEK_LOG && data != null) {
			String key = data.getKey();
			if (key != null) {
				Double pos = mLogList.get(key);
				LogUtils.DebugLog("PlayPosLog getPos pos: " + pos + " key: " + key);
				if (pos != null) {
					ret = pos;
				}
			}
		}
		return ret;
	}

	public int getPosTime(GeneralBaseData data) {
		int ret = 0;
		if (SEEK_LOG && data != null) {
			String key = data.getKey();
			if (key != null) {
				// containsKey guards the unboxing to int, so a missing key yields 0 instead of
				// throwing.
				if (mLogTimeList.containsKey(key)) {
					int pos = mLogTimeList.get(key);
					LogUtils.DebugLog("PlayPosLog getPos pos: " + pos + " key: " + key);
					ret = pos;
				}
			}
		}
		return ret;
	}

	public void setPos(GeneralBaseData data, double pos) {
		if (SEEK_LOG && data != null) {
			String key = data.getKey();
			// Setters reject empty keys as well as null, while the getters reject only null keys.
			if (!TextUtils.isEmpty(key)) {
				LogUtils.DebugLog("PlayPosLog setPos key: " + key + " pos: " + pos);
				mLogList.put(key, pos);
				// The whole map is saved to disk on every call.
				ObjectUtils.saveObjectData(mLogList, saveName);
			}
		}
	}

	public void setPosTime(GeneralBaseData data, int pos) {
		if (SEEK_LOG && data != null) {
			String key = data.getKey();
			if (!TextUtils.isEmpty(key)) {
				LogUtils.DebugLog("PlayPosLog setPosTime key: " + key + " pos: " + pos);
				mLogTimeList.put(key, pos);
				ObjectUtils.saveObjectData(mLogTimeList, saveNameTime);
			}
		}
	}
}
