package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One weekly play slot of a program: week (0 is Sunday) and start and end times as "HH:mm".
 */
public class ProgramPlayTimeData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int week = 0;
	public String start_time = "";
	public String end_time = "";

	public void parse(JSONObject jo) {
		if (null != jo) {
			// A missing week reads as 0, so an absent week and Sunday look the same.
			week = jo.optInt("week", 0);
			start_time = JsonUtils.getString(jo, "start_time");
			end_time = JsonUtils.getString(jo, "end_time");
		}
	}
}
