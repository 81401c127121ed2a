/*
 * Holds one view action: the event that triggers it and the kind of operation to run, parsed from
 * JSON. parse maps the "do" string to an integer code, reads the JSON object stored under the key
 * of that same name, and builds the matching GeneralBaseData subtype with its type set for that
 * action. onClick, onLoad and onLongClick forward to that data object only when the stored event
 * matches, so parse must run before them. The static helpers run one of these handlers over each
 * action in a list.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 *         View控件触发后的需要执行的动作操作
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Integer codes returned by getActionDo; 0 means the "do" string was not recognised.
	 */
	public static final int I_DO_UNKNOW = 0;
	public static final int I_DO_GENERAL_LIST = 1;
	public static final int I_DO_RADIO_DETAILS = 2;
	public static final int I_DO_PROGRAM_DETAILS = 3;
	public static final int I_DO_DJ_DETAILS = 4;
	public static final int I_DO_AOD_DETAILS = 5;
	public static final int I_DO_ALBUM_DETAILS = 6;
	public static final int I_DO_CHAPTER_DETAILS = 7;
	public static final int I_DO_CHAPTER_PLAY = 8;
	public static final int I_DO_RADIO_PLAY = 9;
	public static final int I_DO_AOD_PLAY = 10;
	public static final int I_DO_ALBUM_PLAY = 11;
	public static final int I_DO_OUT_LINK = 12;
	public static final int I_DO_IN_LINK = 13;
	public static final int I_DO_HIDE_LINK = 14;
	public static final int I_DO_AUTO_APK_DOWNLOAD = 15;
	public static final int I_DO_MANUAL_APK_DOWNLOAD = 16;
	
	/**
	 * Accepted "do" values; each also names the JSON key under which that action's data object is
	 * stored.
	 */
	public static final String DO_GENERAL_LIST = "general_list";
	public static final String DO_RADIO_DETAILS = "radio_details";
	public static final String DO_PROGRAM_DETAILS = "program_details";
	public static final String DO_DJ_DETAILS = "dj_details";
	public static final String DO_AOD_DETAILS = "aod_details";
	public static final String DO_ALBUM_DETAILS = "album_details";
	public static final String DO_CHAPTER_DETAILS = "chapter_details";
	public static final String DO_CHAPTER_PLAY = "chapter_play";
	public static final String DO_RADIO_PLAY = "radio_play";
	public static final String DO_AOD_PLAY = "aod_play";
	public static final String DO_ALBUM_PLAY = "album_play";
	public static final String DO_OUT_LINK = "out_link";
	public static final String DO_IN_LINK = "in_link";
	public static final String DO_HIDE_LINK = "hide_link";
	public static final String DO_AUTO_APK_DOWNLOAD = "auto_apk_download";
	public static final String DO_MANUAL_APK_DOWNLOAD = "manual_apk_download";
	
	/**
	 * Accepted values of the "event" field.
	 */
	public static final String EVENT_CLICK = "click";
	public static final String EVENT_LOAD = "load";
	public static final String EVENT_LONG_CLICK = "long_click";
	public static final String EVENT_NOTHING = "nothing";

	/**
	 * While event is still the empty default, no handler forwards anything.
	 */
	public String event = "";
	public int _do = I_DO_UNKNOW;
	/**
	 * Stays null for unknown codes, for codes with no case in parse, and before parse runs.
	 */
	public GeneralBaseData iData = null;

	public void onClick(Context context) {
		LogUtils.DebugLog("Action.onClick do: " + _do);
		if (iData != null) {
			// A click event forwards to the data; a load event whose data has type 15 also runs on
			// click.
			if (event.equals(EVENT_CLICK)) {
				iData.onClick(context);
			} else if (event.equals(EVENT_LOAD) && iData.type == 15) {
				iData.onClick(context);
			}
		}
	}
	
	public void onLoad(Context context) {
		LogUtils.DebugLog("Action.onLoad do: " + _do);
		// Forwards only for load events; click and long-click actions ignore this call.
		if (event.equals(EVENT_LOAD) && iData != null) {
			iData.onLoad(context);
		}
	}

	public void onLongClick(Context context) {
		LogUtils.DebugLog("Action.onLongClick do: " + _do);
		// A long click calls iData.onClick; there is no separate long-click handler on the data.
		if (event.equals(EVENT_LONG_CLICK) && iData != null) {
			iData.onClick(context);
		}
	}

	public void parse(JSONObject jo) {
		if (jo != null) {
			event = JsonUtils.getString(jo, "event");
			// A "nothing" event skips the rest of parsing, so _do and iData keep their earlier
			// values.
			if (!event.equals(EVENT_NOTHING)) {
				String s = JsonUtils.getString(jo, "do");
				LogUtils.DebugLog("Action do: " + s);
				if (!TextUtils.isEmpty(s)) {
					// The data sits under a key named by the "do" value, e.g.
					// {"event":"click","do":"radio_play","radio_play":{...}} reads the
					// "radio_play" object.
					JSONObject o = JsonUtils.getJSONObject(jo, s);
					_do = getActionDo(s);
					// Codes without a case here, such as general_list, album_play, the links and
					// the APK downloads, set _do but leave iData as it was.
					switch (_do) {
						case I_DO_UNKNOW:
							iData = null;
							break;
						case I_DO_RADIO_DETAILS:
							iData = new RadioData();
							iData.parse(o);
							// The type is set after parse because subclass parse methods such as
							// AodData's overwrite type with their own info type.
							iData.type = GeneralBaseData.TYPE_RADIO_INFO;
							// Only the details actions copy url into details_url; the play cases
							// leave details_url untouched.
							iData.details_url = iData.url;
							break;
						case I_DO_PROGRAM_DETAILS:
							iData = new ProgramData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_PROGRAM_INFO;
							iData.details_url = iData.url;
							break;
						case I_DO_DJ_DETAILS:
							iData = new DjData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_DJ_INFO;
							iData.details_url = iData.url;
							break;
						case I_DO_AOD_DETAILS:
							iData = new AodData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_AOD_INFO;
							iData.details_url = iData.url;
							break;
						case I_DO_ALBUM_DETAILS:
							iData = new AlbumData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_ALBUM_INFO;
							iData.details_url = iData.url;
							break;
						case I_DO_CHAPTER_DETAILS:
							iData = new ChaptersData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_CHAPTER_DETAILS;
							iData.details_url = iData.url;
							break;
						case I_DO_CHAPTER_PLAY:
							iData = new ChaptersData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_CHAPTER_PLAY;
							break;
						case I_DO_RADIO_PLAY:
							iData = new RadioData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_RADIO_PLAY;
							break;
						case I_DO_AOD_PLAY:
							iData = new AodData();
							iData.parse(o);
							iData.type = GeneralBaseData.TYPE_AOD_PLAY;
							break;
					}
				}
			}
		}
		// Runs even when jo is null, logging the values the action already holds.
		printMe();
	}

	/**
	 * Exact, case-sensitive matching tried in order; an unmatched string is logged and gives 0.
	 */
	private int getActionDo(String s) {
		int ret = I_DO_UNKNOW;
		if (s.equals(DO_GENERAL_LIST)) {
			ret = I_DO_GENERAL_LIST;
		} else if (s.equals(DO_RADIO_DETAILS)) {
			ret = I_DO_RADIO_DETAILS;
		} else if (s.equals(DO_PROGRAM_DETAILS)) {
			ret = I_DO_PROGRAM_DETAILS;
		} else if (s.equals(DO_DJ_DETAILS)) {
			ret = I_DO_DJ_DETAILS;
		} else if (s.equals(DO_AOD_DETAILS)) {
			ret = I_DO_AOD_DETAILS;
		} else if (s.equals(DO_ALBUM_DETAILS)) {
			ret = I_DO_ALBUM_DETAILS;
		} else if (s.equals(DO_CHAPTER_DETAILS)) {
			ret = I_DO_CHAPTER_DETAILS;
		} else if (s.equals(DO_CHAPTER_PLAY)) {
			ret = I_DO_CHAPTER_PLAY;
		} else if (s.equals(DO_RADIO_PLAY)) {
			ret = I_DO_RADIO_PLAY;
		} else if (s.equals(DO_AOD_PLAY)) {
			ret = I_DO_AOD_PLAY;
		} else if (s.equals(DO_ALBUM_PLAY)) {
			ret = I_DO_ALBUM_PLAY;
		} else if (s.equals(DO_OUT_LINK)) {
			ret = I_DO_OUT_LINK;
		} else if (s.equals(DO_IN_LINK)) {
			ret = I_DO_IN_LINK;
		} else if (s.equals(DO_HIDE_LINK)) {
			ret = I_DO_HIDE_LINK;
		} else if (s.equals(DO_AUTO_APK_DOWNLOAD)) {
			ret = I_DO_AUTO_APK_DOWNLOAD;
		} else if (s.equals(DO_MANUAL_APK_DOWNLOAD)) {
			ret = I_DO_MANUAL_APK_DOWNLOAD;
		} else {
			LogUtils.DebugLog("getActionDo do: " + s + " is not supported.");
		}
		return ret;
	}

	public static void actionOnClick(ArrayList<Action> actionList,
			Context context) {
		// A null list or context does nothing; each action then checks its own event to decide
		// whether to act.
		if (actionList != null && context != null) {
			LogUtils.DebugLog("Action.actionOnClick size: " + actionList.size());
			for (int i = 0; i < actionList.size(); i++) {
				actionList.get(i).onClick(context);
			}
		}
	}
	
	public static void actionOnLoad(ArrayList<Action> actionList, Context context) {
		// Same guards as actionOnClick; only actions whose event is "load" forward anything.
		if (actionList != null && context != null) {
			LogUtils.DebugLog("Action.actionOnLoad size: " + actionList.size());
			for (int i = 0; i < actionList.size(); i++) {
				actionList.get(i).onLoad(context);
			}
		}
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("Action printMe event: " + event);
		LogUtils.DebugLog("Action printMe _do: " + _do);
	}
}
