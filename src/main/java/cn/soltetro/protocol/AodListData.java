/*
 * A playlist of AodData items, built either from the JSON "aod" array or from a file listing.
 * Equality between lists depends only on the item each one is currently playing.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         点播列表描述
 */
public class AodListData extends BaseListData {
	private static final long serialVersionUID = 2L;
	public String djName = "";
	public String programName = "";
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public DjData djData = new DjData();
	
	public AodListData() {
		type = 3;
	}

	public void parse(JSONObject jo) {
		if (jo != null) {
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "aod");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						AodData item = new AodData();
						// The item is added before it is parsed, so if a later read throws, a
						// default-valued AodData is left in the list.
						mList.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		printMe();
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof AodListData) {
			AodListData d = (AodListData) o;
			// getCurPlayData may reset playIndex on either list, and on an empty list it returns a
			// new RadioData, which AodData.equals rejects.
			ret = this.getCurPlayData().equals(d.getCurPlayData());
		}
		LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);
		return ret;
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
	}
	
	/**
	 * Wraps one item in a new list whose playIndex is 0.
	 */
	public static BaseListData createListData(GeneralBaseData d) {
		AodListData r = new AodListData();
		r.mList.add(d);
		return r;
	}
	
	public static AodListData convertListData(ArrayList<FileUtils.FileData> fileList) {
		AodListData aodListData = new AodListData();
		FileUtils.FileData d;
		for (int i = 0; i < fileList.size(); i++) {
			d = fileList.get(i);
			// A path entry sets programName to its last segment, e.g. "/sdcard/music/show" gives
			// "show"; if several appear, the last one wins.
			if (d.isPath) {
				aodListData.programName = d.filePath.substring(d.filePath.lastIndexOf(File.separator) + File.separator.length());
			} else {
				// File entries get an empty id and the file path as url, so getKey gives "aod__"
				// followed by the path.
				AodData data = new AodData();
				data.id = "";
				data.url = d.filePath;
				data.name = d.fileName;
				aodListData.mList.add(data);
			}
		}
		return aodListData;
	}
}
