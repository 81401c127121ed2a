/*
 * Runs one bookmark sync action against the server on a background thread and applies the result
 * to the local bookmark tables on the handler's thread. The constructor builds the handler and the
 * request URL and then starts a thread on itself, so creating the object is what sends the
 * request. run() posts uid, token and an action-specific payload, then passes the raw response
 * string to mHandler. The handler parses the response, changes BookmarkDao or SyncRecordDeleteDao
 * data when the error field is 1001, and in every case clears the matching SyncController flag.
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

@SuppressLint("HandlerLeak")
public class SyncRunnableBookmark implements Runnable {

    private AppContext mAppContext;
    private Activity mActivity;

    private Handler mHandler;
    private BookmarkDao mBookmarkDao;
    private SyncRecordDeleteDao mBookmarkHelperDao;
    private String mAction;
    private String mRequestApi;

    private final String TAG = "SyncRunnableBookmark";

    public SyncRunnableBookmark(Activity activity, String action) {
        // new Handler() binds to the constructing thread's Looper, so the object must be created
        // on a thread that has one. All DAO writes in handleMessage run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If msg.obj is null or is not JSON, the exception is swallowed, and the flag is
                // still cleared below.
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    int err = object.getInt("error");
                    // Only an error value of 1001 changes local data; any other value leaves it
                    // untouched.
                    if (err == 1001) {
                        // 需要其他操作。
                        if (mAction.equalsIgnoreCase(SyncConstant.ACT_DELETEBOOKMARK)) {
                            // run() builds the delete payload from these records, so removing them
                            // keeps the next delete request from sending them again.
                            mBookmarkHelperDao.deleteBookmarkByDataType(SyncRecordDeleteDao.DATATYPE_BOOKMARK);
                        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_ADDBOOKMARK)) {
                            // The pending list is read again here rather than reused from run().
                            parseHandlerByUpdate(mBookmarkDao.getWillAddBookmark(), msg.obj.toString());
                        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_UPDATEBOOKMARK)) {
                            parseHandlerByUpdate(mBookmarkDao.getWillUpdateBookmark(), msg.obj.toString());
                        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_GETBOOKMARK)) {
                            parseHandlerByGet(msg.obj.toString());
                        }
                    }
                } catch (Exception e) {
                }
                // Clearing happens after the parse, whether it succeeded or failed, so
                // isAllCompleteSync can become true. Because it comes after the DAO writes, a
                // poller that sees the flag cleared also sees the updated data.
                if (mAction.equalsIgnoreCase(SyncConstant.ACT_DELETEBOOKMARK)) {
                    SyncController.getInstance().setDeleteBookmark(false);
                } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_ADDBOOKMARK)) {
                    SyncController.getInstance().setAddBookmark(false);
                } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_UPDATEBOOKMARK)) {
                    SyncController.getInstance().setUpdateBookmark(false);
                } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_GETBOOKMARK)) {
                    SyncController.getInstance().setGetBookmark(false);
                }
            }
        };
        mActivity = activity;
        mAppContext = (AppContext) mActivity.getApplicationContext();
        mBookmarkDao = new BookmarkDao(mActivity);
        mBookmarkHelperDao = new SyncRecordDeleteDao(mActivity);
        mAction = action;
        String host = LanguageUtil.getRequestHost(mAppContext);
        // Example: for action "getbookmark" the request goes to host +
        // "/zhie/index.php?m=member&a=getbookmark", with the action's case kept exactly as passed.
        mRequestApi = String.format("%s/zhie/index.php?m=member&a=%s", host, mAction);
        // All fields are assigned before start(), and Thread.start makes them visible to run() on
        // the new thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        NetAccessUtil netAccessUtil = new NetAccessUtil(mActivity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(mAppContext.getUid()));
        params.put("token", mAppContext.getToken());
        // Delete sends the pending delete records, add and update send pending bookmarks with a
        // true or false flag, and get sends only a page size of 10000. Any other action sends just
        // uid and token.
        if (mAction.equalsIgnoreCase(SyncConstant.ACT_DELETEBOOKMARK)) {
            params.put("bookmark", SyncUtil.getParamDeleteHistory(mBookmarkHelperDao.getBookmarkByDataType(SyncRecordDeleteDao.DATATYPE_BOOKMARK)));
        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_ADDBOOKMARK)) {
            params.put("bookmark", SyncUtil.getParamUpdateBookmark(mBookmarkDao.getWillAddBookmark(), true));
        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_UPDATEBOOKMARK)) {
            params.put("bookmark", SyncUtil.getParamUpdateBookmark(mBookmarkDao.getWillUpdateBookmark(), false));
        } else if (mAction.equalsIgnoreCase(SyncConstant.ACT_GETBOOKMARK)) {
            params.put("pagesize", "10000");
        }

        String res = netAccessUtil.doHttpPost(mRequestApi, params);

        // sendMessage hands the response to the handler's thread, so no DAO work in the handler
        // runs on this worker thread.
        Message msg = mHandler.obtainMessage();
        msg.obj = res;
        mHandler.sendMessage(msg);
    }

    /**
     * Collects each data element's pkid in order; for example, [{pkid:5},{pkid:9}] gives [5, 9]. A
     * JSON error on any element drops all collected ids, so syncBookmarkSetSyncId is never called
     * with a partial list.
     */
    private void parseHandlerByUpdate(List<BookmarkEntity> historyDatas, String outputJSON) {
        try {
            JSONObject object = new JSONObject(outputJSON);
            JSONArray array = object.getJSONArray("data");
            List<Integer> syncids = new ArrayList<Integer>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonChildObject = array.getJSONObject(i);
                int syncid = jsonChildObject.getInt("pkid");
                syncids.add(syncid);
            }
            mBookmarkDao.syncBookmarkSetSyncId(historyDatas, syncids);
        } catch (JSONException e) {
        }
    }

    private void parseHandlerByGet(String outputJSON) {
        try {
            JSONObject object = new JSONObject(outputJSON);
            List<BookmarkEntity> historyDatas = new ArrayList<BookmarkEntity>();
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonChildObject = array.getJSONObject(i);
                BookmarkEntity bookmarkEntity = new BookmarkEntity();
                // parent_pkid fills both syncpid and pid, link fills both url and url_origin, and
                // update_time fills both timestamps. A missing or mistyped field in any row aborts
                // the whole batch before anything is written.
                bookmarkEntity.setSyncid(jsonChildObject.getInt("pkid"));
                bookmarkEntity.setSyncpid(jsonChildObject.getInt("parent_pkid"));
                bookmarkEntity.setPid(jsonChildObject.getInt("parent_pkid"));
                bookmarkEntity.setSort(jsonChildObject.getInt("sort_index"));
                bookmarkEntity.setTitle(jsonChildObject.getString("title"));
                bookmarkEntity.setUrl(jsonChildObject.getString("link"));
                bookmarkEntity.setUrl_origin(jsonChildObject.getString("link"));
                bookmarkEntity.setFavicon(jsonChildObject.getString("icon"));
                bookmarkEntity.setIsfolder(jsonChildObject.getInt("is_folder"));
                bookmarkEntity.setUpdatetime(jsonChildObject.getInt("update_time"));
                bookmarkEntity.setSyncUpdatetime(jsonChildObject.getInt("update_time"));
                historyDatas.add(bookmarkEntity);
            }
            mBookmarkDao.syncBookmarkUpdateAllData(historyDatas);
        } catch (JSONException e) {
        }
        // This DAO is closed only on the get path, and it is closed even when parsing failed.
        if (mBookmarkHelperDao != null)
            mBookmarkHelperDao.close();
    }
}
