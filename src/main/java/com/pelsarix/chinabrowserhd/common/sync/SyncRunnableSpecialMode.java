/*
 * Synchronises the user's special modes with the server, one action per instance. The constructor
 * builds the URL and starts a background thread. run() posts the pending modes or deletion records
 * together with uid and token. mHandler, on the constructing thread, applies a successful response
 * and clears the action's SyncController flags. Add and update responses supply server pkids that
 * are written back onto the pending local rows. getMode passes the server's mode list to
 * SpecialDao for update or insert, then closes both DAOs.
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
 * 同步模式
 */
@SuppressLint("HandlerLeak")
public class SyncRunnableSpecialMode implements Runnable {
	
	private final String TAG = "SyncRunnableSpecialMode";
	private String mRequestApi;
	private AppContext mAppContext;
	private Activity mActivity;
	private SpecialDao mSpecialDao;	//专属版访问dao
	private SyncRecordDeleteDao mSyncHelperDao;		//同步辅助表操作dao
	private String mAction;		//操作
	
	/**
	 * Must be called on a thread with a Looper, because mHandler is initialized before this body
	 * runs and binds to the current thread. The background thread starts only after all fields are
	 * set.
	 */
	public SyncRunnableSpecialMode (Activity context, String action) {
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
    	// Actions are compared without regard to case, so addmode and addMode are treated alike.
    	// getMode sends only a fixed page size of 10000.
    	if (mAction.equalsIgnoreCase("delMode")) {
    		params.put("mode", SyncUtil.getParamDeleteMode(mSyncHelperDao.getSpecialByDataType(SyncRecordDeleteDao.DATATYPE_MODE)));
    	} else if (mAction.equalsIgnoreCase("addMode")) {
    		params.put("mode", SyncUtil.getSpecialMode(mSpecialDao.getWillAddMode(), true));
    	} else if (mAction.equalsIgnoreCase("updateMode")) {
    		params.put("mode", SyncUtil.getSpecialMode(mSpecialDao.getWillUpdateMode(), false));
    	} else if (mAction.equalsIgnoreCase("getMode")) {
    		params.put("pagesize", "10000");
    	}
	    // This is a blocking network call on the background thread, and its result is passed on
	    // unchanged as msg.obj.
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
    			// Any parse failure here, including a null msg.obj, is caught below, and no local
    			// data changes.
    			int result = jsonObject.getInt("error");
    			
    			// Only error 1001 changes local data. For addMode and updateMode, the pending rows
    			// are queried again at this point, after the request, to pair them with the
    			// returned pkids.
    			if (result == 1001) {
    				if (mAction.equalsIgnoreCase("delMode")) {
    					mSyncHelperDao.deleteSpecialByDataType(SyncRecordDeleteDao.DATATYPE_MODE);
    				} else if (mAction.equalsIgnoreCase("addMode")) {
    					parseHandlerByUpdate(mSpecialDao.getWillAddMode(), msg.obj.toString());
    				} else if (mAction.equalsIgnoreCase("updateMode")) {
    					parseHandlerByUpdate(mSpecialDao.getWillUpdateMode(), msg.obj.toString());
    				} else if (mAction.equalsIgnoreCase("getMode")) {
    					parseHandlerByGet(msg.obj.toString());
    				}
    			}
    			
    		} catch (Exception e) {
    			
    		}
    		
    		// This block sits outside the try, so the flag for the action is cleared whether or
    		// not the response was usable.
    		if (mAction.equalsIgnoreCase("delMode")) {
    			SyncController.getInstance().setDeleteMode(false);
    		} else if (mAction.equalsIgnoreCase("addMode")) {
    			SyncController.getInstance().setAddMode(false);
    		} else if (mAction.equalsIgnoreCase("updateMode")){
    			SyncController.getInstance().setUpdateMode(false);
    		} else if (mAction.equalsIgnoreCase("getMode")) {
    			SyncController.getInstance().setGetMode(false);
    			// Only the getMode path also clears the overall mode-sync flag.
    			SyncController.getInstance().setSyncMode(false);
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
			// Collects each element's pkid in array order; for example, data [{pkid:12},{pkid:15}]
			// gives [12, 15]. These go to syncModeSetSyncId together with inList, and SpecialDao
			// decides how the two lists are matched.
			JSONObject object = new JSONObject(result);
			JSONArray array = object.getJSONArray("data");
			List<Integer> pkids = new ArrayList<Integer>();
			for (int i = 0; i < array.length(); ++i) {
				JSONObject jsonObject = array.getJSONObject(i);
				// A missing or non-integer pkid throws and ends the method before any id is
				// written back.
				pkids.add(jsonObject.getInt("pkid"));
			}
			mSpecialDao.syncModeSetSyncId(inList, pkids);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 解析web返回的json
	 * @param result
	 */
	private void parseHandlerByGet(String result) {
		try{
			JSONObject datajson = new JSONObject(result);
			JSONArray jsonArray = datajson.getJSONArray("data");
			List<SpecialEntity> updateList = new ArrayList<SpecialEntity>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				SpecialEntity entity = new SpecialEntity();
				// The server pkid goes into pkid_server, user_id into uid, and update_time into
				// both the local and the sync update time.
				entity.setPkid_server(jsonObject.getInt("pkid"));
				entity.setName(jsonObject.getString("name"));
				entity.setSys_recommend(jsonObject.getInt("sys_recommend"));
				entity.setUid(jsonObject.getInt("user_id"));
				entity.setUpdatetime(jsonObject.getInt("update_time"));
				entity.setSyncUpdatetime(jsonObject.getInt("update_time"));
				updateList.add(entity);
			}
			// The entire list goes to the DAO in one call, so one malformed element keeps the
			// whole response from being stored.
			mSpecialDao.syncUpdateMode(updateList);		//更新或者插入
			
		}catch(JSONException e){    
		}
		
		// Both DAOs are closed only after getMode parsing. The other actions leave them open in
		// this code.
		if(mSpecialDao != null) {
			mSpecialDao.close();
		}
		if(mSyncHelperDao != null) {
			mSyncHelperDao.close();
		}
	}
	
}
