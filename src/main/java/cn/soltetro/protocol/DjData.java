/*
 * Reads a DJ's JSON object into the base fields plus sex, rank, comment count and the two weibo
 * ids, fixes the type to DJ info and logs the result.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class DjData extends GeneralBaseData{
	
	private static final long serialVersionUID = 1L;
	public String sex = "";
	public String rank = "";
	public String sina_weibo_id = "";  //新浪微博id，用户分享内容
	public String tencent_weibo_id = "";  //腾讯微博id，用户分享内容
	public String comment_count = "";  //总评论数
	
	@Override
	public void parse(JSONObject jo) {
		if(null != jo){
			super.parse(jo);
			
			// Assigned after super.parse, so the fixed DJ type replaces whatever getType read from
			// the JSON.
			type = GeneralBaseData.TYPE_DJ_INFO;
		
			sex = JsonUtils.getString(jo, "sex");
			rank = JsonUtils.getString(jo, "rank");
			comment_count = JsonUtils.getString(jo, "comment_count");
			// An empty comment count becomes "0", so the field is never empty once a non-null
			// object was parsed.
			if(TextUtils.isEmpty(comment_count)){
				comment_count = "0";
			}
			sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
			tencent_weibo_id = JsonUtils.getString(jo, "tencent_weibo_id");
			
		}
		
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
		
		LogUtils.DebugLog("printMe sex: " + sex);
		LogUtils.DebugLog("printMe rank: " + rank);
		LogUtils.DebugLog("printMe sina_weibo_id: " + sina_weibo_id);
		LogUtils.DebugLog("printMe tencent_weibo_id: " + tencent_weibo_id);
	}

	@Override
	public String getKey() {
		// DJs have no key; callers always get null.
		return null;
	}
}
