/*
 * Turns one channel's JSON object into a RadioData. parse() first lets the base class fill its
 * shared fields, then sets logo, type and play URL, the rate and FM strings and the playable flag,
 * and fills the play-address and program lists by handing each array element to
 * PlayUrlData.parse() or ProgramData.parse(). Two RadioData objects are equal when both their url
 * and id match.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综采数据
 */
public class RadioData extends GeneralBaseData {
    private static final long serialVersionUID = 2L;

    public String code_rate = ""; // 码率
    public String fm_frequency = ""; // fm频率

    public boolean enable = true; // 频道是否可播放，目前从服务器返回false标识不可播放

    public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>(); // 播放地址列表
    public ArrayList<ProgramData> programList = new ArrayList<ProgramData>(); // 节目列表
    public String endtime = "", starttime = "", djnames = "", progr_name = ""; // 当前节目的相关信息

    /**
     * 该函数将jo中的数据解析到此类的变量当中
     * @param jo 频道的jsonobject
     */
    @Override
    public void parse(JSONObject jo)
    {
        if (jo != null)
        {
            // The base parse runs first, so the assignments below are applied after whatever it
            // sets.
            super.parse(jo);

            logo = JsonUtils.getString(jo, "logo");
            type = GeneralBaseData.TYPE_RADIO_INFO;
            url = JsonUtils.getString(jo, "play_url");

            code_rate = JsonUtils.getString(jo, "code_rate");
            fm_frequency = JsonUtils.getString(jo, "fm_frequency");
            
            String enableString = JsonUtils.getString(jo, "enable");
            // Only a case-insensitive "false" clears the flag; an absent, empty or any other value
            // leaves it as it was, which is true for a new object.
            if (!TextUtils.isEmpty(enableString) && enableString.equalsIgnoreCase("false")) {
                enable = false;
            }
            
            // 解析播放地址列表
            try
            {
                // The lists are only ever appended to, so parsing into the same object twice gives
                // each list duplicate entries.
                JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        PlayUrlData item = new PlayUrlData();
                        item.parse((JSONObject) jsonArray.get(i));
                        playUrlList.add(item);
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSONException stops this list at the failing element and keeps the items
                // already added; the program list is still parsed because it has its own try
                // block.
                LogUtils.PST(e);
            }

            // 解析节目列表
            try
            {
                JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        ProgramData item = new ProgramData();

                        item.parse((JSONObject) jsonArray.get(i));
                        programList.add(item);
                    }
                }
            }
            catch (JSONException e)
            {
                LogUtils.PST(e);
            }
        }
        // Runs even when jo is null and logs the current field values.
        printMe();
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // Any argument that is not a RadioData, including null, gives false.
        if (o instanceof RadioData)
        {
            RadioData d = (RadioData) o;
            if (url.equals(d.url) && id.equals(d.id))
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
        return ret;
    }

    private void printMe()
    {
        LogUtils.DebugLog("printMe " + getClass().getName());
        LogUtils.DebugLog("printMe " + "play_url: " + url);
        LogUtils.DebugLog("printMe " + "code_rate: " + code_rate);
        LogUtils.DebugLog("printMe " + "fm_frequency: " + fm_frequency);
        LogUtils.DebugLog("printMe " + "enable: " + enable);
    }

    @Override
    public String getKey()
    {
        return null;
    }
}
