/*
 * Parses a DJ detail page whose top-level object holds both the DJ's own fields and a program
 * array, then hands the same object to the on-demand list. The DJ is parsed first, so its object
 * and name can be passed to aodListData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DjDetailsPageData implements Serializable{
	private static final long serialVersionUID = 1L;
	public DjData dj = new DjData();
	public ArrayList<ProgramData> program = new ArrayList<ProgramData>();
	public AodListData aodListData = new AodListData();
	
	public void parse(JSONObject jo) {
		if(null != jo){
			dj.parse(jo);
			// Set before aodListData.parse runs, while djName is copied only after it.
			aodListData.djData = dj;
			
			try{
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
				if(null != jsonArray && jsonArray.length() > 0){
					for(int i=0; i<jsonArray.length(); i++){
						ProgramData item = new ProgramData();
						// Each item is added before it is parsed, so the list follows the order of
						// the JSON array.
						program.add(item);
						item.parse((JSONObject)jsonArray.get(i));
					}
				}
				
				// Reached only if the program loop threw no JSONException; otherwise the on-demand
				// list and its djName stay unparsed.
				aodListData.parse(jo);
				aodListData.djName = dj.name;
				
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
