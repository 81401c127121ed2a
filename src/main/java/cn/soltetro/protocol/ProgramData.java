/*
 * Holds one broadcast program. parse reads the times, comment count, station, weekly play slots
 * and DJs, then rewrites introduction to append a schedule built by getAllProgram.
 * getNextProgramPlayTimeData uses the slots and the current clock to pick the slot to show next.
 * isCurProgram compares start_time and end_time as "HH:mm" strings with the current time to decide
 * whether the program is on air, including across midnight.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目
 * 
 */
public class ProgramData extends GeneralBaseData {

	private static final long serialVersionUID = 2L;
	public String start_time = ""; // 节目开始时间，格式：HH:mm
	public String end_time = ""; // 节目结束时间，格式：HH:mm
	public String played_time = "";
	public String comment_count = ""; // 总评论数

	/**
	 * Each entry carries a week day number (0 for Sunday to 6 for Saturday) plus its start and end
	 * times.
	 */
	public ArrayList<ProgramPlayTimeData> play_time = new ArrayList<ProgramPlayTimeData>(); // 节目的播放时段列表

	public ArrayList<DjData> dj = new ArrayList<DjData>(); // DJ列表
	public AodListData aodListData = new AodListData();
	public RadioData radio = new RadioData();  //电台数据

	@Override
	public void parse(JSONObject jo) {
		if (null != jo) {
			super.parse(jo);

			// Fixed after super.parse, so it replaces the type read from the JSON.
			type = GeneralBaseData.TYPE_PROGRAM_INFO;

			start_time = JsonUtils.getString(jo, "start_time");
			end_time = JsonUtils.getString(jo, "end_time");

			comment_count = JsonUtils.getString(jo, "comment_count");

			radio.parse(JsonUtils.getJSONObject(jo, "radio"));

			// A JSONException from either array is dropped without logging; entries already added
			// stay in the list.
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_time");
				if (null != jsonArray && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProgramPlayTimeData item = new ProgramPlayTimeData();
						play_time.add(item);

						item.parse((JSONObject) jsonArray.get(i));
					}
				}

			} catch (JSONException e) {
			}

			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "dj");
				if (null != jsonArray && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						DjData item = new DjData();
						dj.add(item);

						item.parse((JSONObject) jsonArray.get(i));
					}
				}

			} catch (JSONException e) {
			}
			
			aodListData.parse(jo);
			
			// With introduction "Talk show" and one Monday slot 08:00-09:00, the result is eight
			// spaces, "Talk show", "\n播出时段", "\n" and "周一 08:00-09:00\n".
			StringBuffer sb = new StringBuffer();
			sb.append("        ");
			sb.append(introduction);
			sb.append("\n播出时段");
			String str = getAllProgram();
			if(!TextUtils.isEmpty(str)){
				sb.append("\n");
				sb.append(str);
			}
			introduction = sb.toString();
		}

		printMe();
	}

	public String getAllProgram() {
		StringBuffer sb = new StringBuffer();
		Context c = SolteTroApplication.mContext;
		// Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK minus one.
		String[] week = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
		if(c != null){
			week[0] = "周日";
			week[1] = "周一";
			week[2] = "周二";
			week[3] = "周三";
			week[4] = "周四";
			week[5] = "周五";
			week[6] = "周六";
		}
		for(int i=0;i<play_time.size();i++){
			ProgramPlayTimeData d = play_time.get(i);
			// Slots whose week value is 7 or more are left out of the text.
			if(d.week < week.length){
				sb.append(week[d.week]);
				sb.append(" ");
				sb.append(d.start_time);
				sb.append("-");
				sb.append(d.end_time);
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	public ProgramPlayTimeData getNextProgramPlayTimeData() {
		ProgramPlayTimeData d = null;
		ProgramPlayTimeData data = null;
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the decrement yields 0 to 6, the same
		// numbering as the week field.
		int index = c.get(Calendar.DAY_OF_WEEK);
		index--;
		// 先检查本天
		int h1 = c.get(Calendar.HOUR_OF_DAY);
		int m1 = c.get(Calendar.MINUTE);
		// 当前时间分钟数
		int c1 = h1 * 60 + m1;
		ProgramPlayTimeData today = null;
		int next = Integer.MAX_VALUE;
		boolean started = false;
		// Among today's slots with a two-part start time, the earliest one still ahead of now
		// wins; any slot at or before now marks the day as started. For example, at 10:30 (630)
		// with today's slots 09:00 (540) and 20:00 (1200), the 20:00 slot is returned.
		for (int i = 0; i < play_time.size(); i++) {
			ProgramPlayTimeData p = play_time.get(i);
			if (p.week != index) {
				continue;
			}
			String[] v = p.start_time.split(":");
			if(v.length == 2){
				int h2 = CommUtils.convert2int(v[0]);
				int m2 = CommUtils.convert2int(v[1]);
				// 节目开始时间分钟数
				int c2 = h2 * 60 + m2;
				// 如果还未开始播出
				if(c1 < c2){
					if (c2 < next) {
						next = c2;
						today = p;
					}
				} else {
					started = true;
				}
			}
		}
		if(today != null){
			return today;
		}
		// 如果今天已过，就使用下一天
		if(started){
			index++;
		}
		// 然后依次遍历查找
		for (int i = index; i <= index + 7; i++) {
			data = checkProgram(i%7, play_time);
			if (data != null) {
				d = data;
				break;
			}
		}
		// 如果未找到节目，返回原本的播放时段
		if (d == null) {
			d = new ProgramPlayTimeData();
			d.start_time = this.start_time;
			d.end_time = this.end_time;
		}
		return d;
	}
	
	private ProgramPlayTimeData checkProgram(int weekIndex,ArrayList<ProgramPlayTimeData> list){
		ProgramPlayTimeData data = null;
		for(int i=0;i<list.size();i++){
			if(list.get(i).week == weekIndex){
				data = list.get(i);
				break;
			}
		}
		return data;
	}

	private String getTimestamp() {
		// Zero-padded 24-hour form, so comparing the strings orders times the same way as clock
		// values.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date date = new Date();
		return df.format(date);
	}

	// 是否是正在播放节目
	public boolean isCurProgram() {
		boolean ret = false;

		String end = this.end_time;
		String curTime = getTimestamp();

		// 如果结束时间小于开始时间，需要调整小时数
		if (end_time.compareTo(start_time) < 0) {

			String[] v = end.split(":");
			if (v.length == 2) {
				int h = CommUtils.convert2int(v[0]);

				h += 24;

				end = Integer.toString(h) + ":" + v[1];
			}
		}

		// After midnight the current time, e.g. "00:30", sorts before start, so it is compared with
		// the unadjusted end time instead.
		if ((curTime.compareTo(start_time) >= 0 && curTime.compareTo(end) < 0)
				|| (end_time.compareTo(start_time) < 0 && curTime.compareTo(end_time) < 0)) {
			ret = true;
		}

		return ret;
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());

		LogUtils.DebugLog("printMe type: " + type);
		LogUtils.DebugLog("printMe start_time: " + start_time);
		LogUtils.DebugLog("printMe end_time: " + end_time);
	}

	@Override
	public String getKey() {
		return null;
	}
}
