/*
 * Synchronises the programs that belong to special modes, one action per instance. The constructor
 * builds the URL and starts a background thread. run() posts pending program changes or deletion
 * records with uid and token. mHandler, on the constructing thread, applies a successful response
 * and clears the action's SyncController flag. Add and update responses supply server pkids for
 * the pending programs. getProgram requests the programs of every mode returned by
 * getModesByRecommend(0) and stores them mode by mode, keyed by each mode's server pkid.
 */
package com.pelsarix.chinabrowserhd.common.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhd.dao.SyncRecordDeleteDao;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步模式条目
 */
@SuppressLint("HandlerLeak")
public class SyncRunnableSpecialProgram implements Runnable {
	
	private final String TAG = "SyncRunnableSpecialProgram";
	private String mRequestApi;
	private AppContext mAppContext;
	private Activity mActivity;
	private SpecialDao mSpecialDao;	//专属版访问dao
	private SyncRecordDeleteDao mSyncHelperDao;		//同步辅助表操作dao
	private String mAction;		//操作
	
	/**
	 * Must be called on a thread with a Looper, because the field-initialized mHandler binds to
	 * the constructing thread. The background thread starts as the last step.
	 */
	public SyncRunnableSpecialProgram (Activity context, String action) {
		this.mActivity =context;
		this.mAppContext = (AppContext) mActivity.getApplicationContext();
		this.mSpecialDao = new SpecialDao(mActivity);
		this.mSyncHelperDao = new SyncRecordDeleteDao(mActivity);
		this.mAction = action;
		this.mRequestApi = String.format("%s/zhie/index.php?m=member&a=%s", LanguageUtil.getRequestHost(mAppContext), mAction);
		new Thread(this).start();
	}

	@Override
	public void run() {
		NetAccessUtil accessUtil = new NetAccessUtil(mActivity);
		
		Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", String.valueOf(mAppContext.getUid()));
    	params.put("token", mAppContext.getToken());
    	// delProgram sends its deletions under the key delmode. It uses the same SyncUtil helper
    	// as mode deletions, but fed with DATATYPE_PROGRAM records.
    	if (mAction.equalsIgnoreCase("delProgram")) {
    		params.put("delmode", SyncUtil.getParamDeleteMode(mSyncHelperDao.getSpecialByDataType(SyncRecordDeleteDao.DATATYPE_PROGRAM)));
    	} else if (mAction.equalsIgnoreCase("addProgram")) {
    		params.put("mode_program", SyncUtil.getSpecialAddProgram(mSpecialDao.getWillAddProgram()));
    	} else if (mAction.equalsIgnoreCase("updateProgram")) {
    		params.put("mode_program", SyncUtil.getSpecialUpdateProgram(mSpecialDao.getWillUpdateProgram()));
    	} else if (mAction.equalsIgnoreCase("getProgram")) {
    		params.put("pagesize", "10000");
    		// The mode list is read here on the network thread and read again in the handler. If
    		// the second read holds a mode whose pkid the response lacks, parsing stops at that
    		// mode.
    		params.put("mode_pkid", SyncUtil.getModeProgram(mSpecialDao.getModesByRecommend(0)));
    	}
	    // This is a blocking network call, and its result is forwarded unchanged as msg.obj.
	    String responseStr = accessUtil.doHttpPost(mRequestApi, params);
		
    	Message message = mHandler.obtainMessage();
    	message.obj = responseStr;
    	mHandler.sendMessage(message);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
    		try {
    			JSONObject jsonObject = new JSONObject(msg.obj.toString());
    			int result = jsonObject.getInt("error");
    			
    			// Local data changes only when error equals 1001. For delProgram, the helper rows
    			// of type DATATYPE_PROGRAM are removed through deleteBookmarkByDataType.
    			if (result == 1001) {
    				if (mAction.equalsIgnoreCase("delProgram")) {
    					mSyncHelperDao.deleteBookmarkByDataType(SyncRecordDeleteDao.DATATYPE_PROGRAM);
    				} else if (mAction.equalsIgnoreCase("addProgram")) {
    					parseHandlerByUpdate(mSpecialDao.getWillAddProgram(), msg.obj.toString());
    				} else if (mAction.equalsIgnoreCase("updateProgram")) {
    					parseHandlerByUpdate(mSpecialDao.getWillUpdateProgram(), msg.obj.toString());
    				} else if (mAction.equalsIgnoreCase("getProgram")) {
    					parseHandlerByGet(mSpecialDao.getModesByRecommend(0), msg.obj.toString());
    				}
    			}
    			
    		} catch (Exception e) {
    			
    		}
    		
    		// This block sits outside the try, so the action's flag is cleared even when parsing
    		// failed or error was not 1001.
    		if (mAction.equalsIgnoreCase("delProgram")) {
    			SyncController.getInstance().setDeleteProgram(false);
    		} else if (mAction.equalsIgnoreCase("addProgram")) {
    			SyncController.getInstance().setAddProgram(false);
    		} else if (mAction.equalsIgnoreCase("updateProgram")) {
    			SyncController.getInstance().setUpdateProgram(false);
    		} else if (mAction.equalsIgnoreCase("getProgram")) {
    			SyncController.getInstance().setGetProgram(false);
    		}
    		
    	}
	};
	
	/**
	 * 为更新或者插入做返回操作
	 * @param inList
	 * @param result
	 */
	private void parseHandlerByUpdate(List<SpecialEntity> inList, String result) {
		try {
			// Gathers each data element's pkid in array order; for example, [{pkid:3},{pkid:8}]
			// gives [3, 8]. These are passed with the re-queried pending programs to
			// syncModeProgramSetSyncId.
			JSONObject object = new JSONObject(result);
			JSONArray array = object.getJSONArray("data");
			List<Integer> pkids = new ArrayList<Integer>();
			for (int i = 0; i < array.length(); ++i) {
				JSONObject jsonObject = array.getJSONObject(i);
				pkids.add(jsonObject.getInt("pkid"));
			}
			mSpecialDao.syncModeProgramSetSyncId(inList, pkids);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 解析web返回的json
	 * @param result
	 */
	private void parseHandlerByGet(List<SpecialEntity> inList, String result) {
		try{
			JSONObject datajson = new JSONObject(result);
			// Here data is an object, not an array. Each key is a mode's server pkid as a string,
			// and its value is that mode's program list; for modes 5 and 9 it looks like
			// {"5":[...],"9":[...]}.
			JSONObject jsonObject = datajson.getJSONObject("data");
			
			for (SpecialEntity groupEntity : inList) {
				// If a mode has no key in data, a JSONException ends the whole loop. Modes handled
				// earlier keep their saved programs, and later modes are skipped.
				JSONArray jsonArray = jsonObject.getJSONArray(String.valueOf(groupEntity.getPkid_server()));
				List<SpecialEntity> updateList = new ArrayList<SpecialEntity>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject object = jsonArray.getJSONObject(i);
					
					SpecialEntity entity = new SpecialEntity();
					entity.setPkid_server(object.getInt("pkid"));
					// mode_pkid and program_pkid each fill both the local and the server id field,
					// and update_time fills both update times.
					entity.setMid(object.getInt("mode_pkid"));
					entity.setMid_server(object.getInt("mode_pkid"));
					entity.setPid(object.getInt("program_pkid"));
					entity.setPid_server(object.getInt("program_pkid"));
					entity.setTime(object.getInt("time"));
					entity.setRepeat(object.getInt("repeat"));
					entity.setOpen(object.getInt("is_on"));
					entity.setUpdatetime(object.getInt("update_time"));
					entity.setSyncUpdatetime(object.getInt("update_time"));
					updateList.add(entity);
				}
				// Each mode's programs go to the DAO in one call scoped by that mode's server
				// pkid, even when the server's array for it is empty.
				mSpecialDao.syncUpdateModeProgram(groupEntity.getPkid_server(), updateList);		//更新或者插入
			}
			
		}catch(JSONException e){    
		}
		
		// Both DAOs are closed only on the getProgram path, after the loop ends or aborts.
		if(mSpecialDao != null) {
			mSpecialDao.close();
		}
		if(mSyncHelperDao != null) {
			mSyncHelperDao.close();
		}
	}
	
}
