/*
 * Parses a program detail page. The top-level object fills program, the nested radio object fills
 * radio, and the dj and aod arrays fill the DJ list and the on-demand list in mData. At the end,
 * the joined DJ names, the program name and the DJ list are copied into mData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsPageData implements Serializable{
	private static final long serialVersionUID = 1L;
	public ProgramData program = new ProgramData();
	public RadioData radio = new RadioData();
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public AodListData mData = new AodListData(); 
	public String djName = "";
	
	
	public void parse(JSONObject jo) {
		if(null != jo){
			// program.parse also reads the radio object and the dj array into program's own
			// fields, so both are parsed twice from the same JSON.
			program.parse(jo);
			
			radio.parse(JsonUtils.getJSONObject(jo, "radio"));
			
			try{
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "dj");
				if(null != jsonArray && jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++){
						DjData item = new DjData();
						dj.add(item);
						
						item.parse((JSONObject)jsonArray.get(i));
						// Each name gets a leading space, so DJs "A" and "B" give " A B".
						djName += " "+ item.name;
					}
				}
				
				jsonArray = JsonUtils.getJSONArray(jo, "aod");
				if(null != jsonArray && jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++){
						AodData item = new AodData();
						mData.mList.add(item);
						
						item.parse((JSONObject)jsonArray.get(i));
					}
				}
				
				// Skipped when either array throws JSONException, leaving mData without the
				// program name, DJ names or DJ list; mData.dj then refers to the same list object
				// as dj.
				mData.programName = program.name;
				mData.djName = djName;
				mData.dj = dj;
				
			}catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe "+ getClass().getName());
		
	}
}
