/*
 * An abstract list of playable items with a cursor, playIndex, used to look up the current,
 * previous and next items. Subclasses fill mList and set type.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 *         列表数据描述
 */
public abstract class BaseListData implements Serializable {
	private static final long serialVersionUID = 2L;
	public int type;
	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;

	/**
	 * An out-of-range index falls back to 0 when items exist, e.g. playIndex 5 with 3 items
	 * becomes 0. An empty list returns a new RadioData that is not stored, never null.
	 */
	public GeneralBaseData getCurPlayData() {
		GeneralBaseData data;
		if (playIndex >= 0 && playIndex < mList.size()) {
			data = mList.get(playIndex);
		} else if (mList.size() > 0) {
			playIndex = 0;
			data = mList.get(playIndex);
		} else {
			data = new RadioData();
		}
		return data;
	}
	
	/**
	 * There is no wrap-around: at index 0 the previous item is null, and at the last index the
	 * next one is null.
	 */
	public GeneralBaseData getPrePlayData() {
		GeneralBaseData data;
		int index = playIndex - 1;
		if (index >= 0 && index < mList.size()) {
			data = mList.get(index);
		} else {
			data = null;
		}
		return data;
	}
	
	public GeneralBaseData getNextPlayData() {
		GeneralBaseData data;
		int index = playIndex + 1;
		if (index >= 0 && index < mList.size()) {
			data = mList.get(index);
		} else {
			data = null;
		}
		return data;
	}
	
	public int getPlayIndex(GeneralBaseData d) {
		int index = -1;
		for (int i = 0; i < mList.size(); i++) {
			// Matches with each element's equals, so AodData entries match on id and url; the
			// first match wins, and -1 means no match.
			if (mList.get(i).equals(d)) {
				index = i;
				break;
			}
		}
		return index;
	}

}
