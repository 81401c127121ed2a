/*
 * Builds a channel details page from one JSON object. The same object fills the RadioData and also
 * supplies the "program" array, which is parsed into this class's own list and reordered by
 * SortProgramList, so that getCurProgram() can take the first entry as the current program.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道详情页面的列表数据
 */
public class RadioDetailsPageData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public RadioData radio = new RadioData();
    public ArrayList<ProgramData> program = new ArrayList<ProgramData>();

    public void parse(JSONObject jo)
    {
        if (jo != null)
        {
            radio.parse(jo);

            try
            {
                JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        ProgramData item = new ProgramData();

                        program.add(item);

                        item.parse((JSONObject) jsonArray.get(i));
                    }
                }
                // Sorting is inside the try, so a JSONException while reading the array skips it.
                SortProgramList(program);
            }
            catch (JSONException e)
            {
                LogUtils.PST(e);
            }
        }
        printMe();
    }
    
    /**
     * 返回当前节目（排序后列表的第一项）
     * @return 列表为空时返回null
     */
    public ProgramData getCurProgram() {
        return (program.size() > 0) ? program.get(0) : null;
    }

    /**
     * 按开始时间排序，并把已结束的节目移到列表末尾
     * @param program 节目列表
     */
    public static void SortProgramList(ArrayList<ProgramData> program)
    {
        // 将节目列表按节目的start_time升序排列
        Collections.sort(program, new Comparator<ProgramData>()
        {
            @Override
            public int compare(ProgramData u1, ProgramData u2)
            {
                // Start times are compared as strings, so they must share one fixed-width format
                // such as "HH:mm" for this order to be chronological.
                return u1.start_time.compareTo(u2.start_time);
            }
        });

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        formatter.format(curDate);
        // The current time in "HH:mm", the same shape the end times are compared against.
        String curData = formatter.format(curDate) ;

        // Moves ended programs from the front to the back. For example, with start times 08:00,
        // 10:00 and 12:00, end times 10:00, 12:00 and 14:00, and the current time 11:30, the first
        // program ended at 10:00 and moves back; the next ends at 12:00, which is later, so the
        // loop stops with 10:00, 12:00, 08:00. If every program has ended, it stops after size-1
        // moves and the latest-starting program is first.
        for (int i = 0; i < program.size() - 1; i++)
        {
            // 第一项的结束时间不晚于当前时间
            if (program.get(0).end_time.compareTo(curData) <= 0)
            {
                // 删除第一个元素，并将其插入到末尾
                ProgramData d = program.get(0);
                program.remove(0);
                program.add(d);
            }
            else
            {
                break;
            }
        }
    }

    private void printMe()
    {
        LogUtils.DebugLog("printMe " + getClass().getName());
    }

}
