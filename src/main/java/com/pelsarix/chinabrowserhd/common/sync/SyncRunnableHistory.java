/*
 * Pushes local browsing-history changes to the server or pulls history from it, for one action per
 * instance. The constructor builds the request URL and starts a background thread at once. run()
 * gathers the action's local rows and posts them with the user's uid and token, then hands the raw
 * response to mHandler. On the thread that built the object, mHandler applies a successful result
 * to the local tables and clears the action's flag in SyncController. Actions are matched without
 * regard to case; any other action posts only uid and token and changes nothing afterward.
 */
package com.pelsarix.chinabrowserhd.common.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.dao.SyncRecordDeleteDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步历史
 */
@SuppressLint("HandlerLeak")
public class SyncRunnableHistory implements Runnable {
	
	private final String TAG = "SyncRunnableHistory";
	private String mRequestApi;
	private AppContext mAppContext;
	private Activity mActivity;
	private BookmarkDao mBookmarkDao;
	private SyncRecordDeleteDao mBookmarkHelperDao;
	/**
	 * The action name is both the a= value of the request URL and the key that run() and mHandler
	 * switch on.
	 */
	private String mAction;		//操作
	
	/**
	 * Must be called on a thread with a Looper: mHandler is created by field initialization before
	 * this body runs, and the no-argument Handler binds to the constructing thread. The thread is
	 * started last, after every field is set.
	 */
	public SyncRunnableHistory (Activity context, String action) {
		this.mActivity =context;
		this.mAppContext = (AppContext) mActivity.getApplicationContext();
		this.mBookmarkDao = new BookmarkDao(mActivity); 
		this.mBookmarkHelperDao = new SyncRecordDeleteDao(mActivity);
		this.mAction = action;
		// For the action gethistory this yields <host>/zhie/index.php?m=member&a=gethistory, where
		// LanguageUtil supplies the host.
		this.mRequestApi = String.format("%s/zhie/index.php?m=member&a=%s", LanguageUtil.getRequestHost(mAppContext), mAction);
		new Thread(this).start();
	}

	@Override
	public void run() {
		NetAccessUtil accessUtil = new NetAccessUtil(mActivity);
		
		Map<String, String> params = new HashMap<String, String>();
    	params.put("uid", String.valueOf(mAppContext.getUid()));
    	params.put("token", mAppContext.getToken());
    	// addhistory and updatehistory differ only in the DAO query and the boolean passed to
    	// SyncUtil. gethistory sends no rows, only a page size of HISTORY_LIMIT.
    	if (mAction.equalsIgnoreCase("delhistory")) {
    		params.put("history", SyncUtil.getParamDeleteHistory(mBookmarkHelperDao.getBookmarkByDataType(SyncRecordDeleteDao.DATATYPE_HISTORY)));
    	} else if (mAction.equalsIgnoreCase("addhistory")) {
    		params.put("history", SyncUtil.getParamUpdateHistory(mBookmarkDao.getWillAddHistory(), true));
    	} else if (mAction.equalsIgnoreCase("updatehistory")) {
    		params.put("history", SyncUtil.getParamUpdateHistory(mBookmarkDao.getWillUpdateHistory(), false));
    	} else if (mAction.equalsIgnoreCase("gethistory")) {
    		params.put("pagesize", String.valueOf(SyncConstant.HISTORY_LIMIT));
    	}
	    // This is a blocking network call on the background thread, and whatever it returns is
	    // forwarded unchanged as msg.obj.
	    String responseStr = accessUtil.doHttpPost(mRequestApi, params);
		
    	// Sending through mHandler moves the response back to the constructing thread, so the DAO
    	// writes in handleMessage do not run on the network thread.
    	Message message = mHandler.obtainMessage();
    	message.obj = responseStr;
    	mHandler.sendMessage(message);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
    		try {
    			// If the response is null, is not JSON or lacks an integer error field, the code
    			// throws here and the catch below swallows it, so no local data changes.
    			JSONObject jsonObject = new JSONObject(msg.obj.toString());
    			int result = jsonObject.getInt("error");
    			
    			// Local tables are touched only when error equals 1001, and even then the add and
    			// update actions change nothing locally.
    			if (result == 1001) {
    				if (mAction.equalsIgnoreCase("delhistory")) {
    					mBookmarkHelperDao.deleteBookmarkByDataType(SyncRecordDeleteDao.DATATYPE_HISTORY);
    				} else if (mAction.equalsIgnoreCase("addhistory")) {
    				} else if (mAction.equalsIgnoreCase("updatehistory")) {
    				} else if (mAction.equalsIgnoreCase("gethistory")) {
    					parseHandlerByGet(msg.obj.toString());
    				}
    			}
    			
    		} catch (Exception e) {
    			
    		}
    		
    		// This block sits outside the try, so the action's SyncController flag is cleared
    		// after every response, failed ones included.
    		if (mAction.equalsIgnoreCase("delhistory")) {
    			SyncController.getInstance().setDeleteHistory(false);
    		} else if (mAction.equalsIgnoreCase("addhistory")) {
    			SyncController.getInstance().setAddHistory(false);
    		} else if (mAction.equalsIgnoreCase("updatehistory")){
    			SyncController.getInstance().setUpdateHistory(false);
    		} else if (mAction.equalsIgnoreCase("gethistory")) {
    			SyncController.getInstance().setGetHistory(false);
    		}
    	}
	};
	
	/**
	 * 解析web返回的json
	 * @param result
	 */
	private void parseHandlerByGet(String result) {
		try{
			// Each element of the data array becomes one BookmarkEntity. link fills both url and
			// url_origin, and update_time fills both update times.
			JSONObject datajson = new JSONObject(result);
			List<BookmarkEntity> updateList = new ArrayList<BookmarkEntity>();
			JSONArray jsonArray = datajson.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				BookmarkEntity historyEntity = new BookmarkEntity();
				historyEntity.setSyncid(jsonObject.getInt("pkid"));
				historyEntity.setTitle(jsonObject.getString("title"));
				historyEntity.setUrl(jsonObject.getString("link"));
				historyEntity.setUrl_origin(jsonObject.getString("link"));
				historyEntity.setFavicon(jsonObject.getString("icon"));
				historyEntity.setDate(jsonObject.getLong("time"));
				historyEntity.setUpdatetime(jsonObject.getInt("update_time"));
				historyEntity.setSyncUpdatetime(jsonObject.getInt("update_time"));
				updateList.add(historyEntity);
			}
			// The whole list goes to the DAO in one call. A malformed element throws before this
			// line, so nothing from that response is stored.
			mBookmarkDao.syncHistoryUpdateAllData(updateList);
		}catch(JSONException e){    
		}
		
		// The helper DAO is closed only on the gethistory path, after parsing, whether the parse
		// succeeded or not.
		if(mBookmarkHelperDao != null) {
			mBookmarkHelperDao.close();
		}
		
	}
	
}
