/*
 * Syncs browsing history, bookmarks, "special" modes and their programs with a server, and builds
 * the JSON request bodies for those operations. Each sync entry point marks its pending steps as
 * flags in the shared SyncController singleton. It then starts background threads that each spin
 * until the flags of earlier steps clear, then post a numbered message to a static Handler. The
 * handler turns messages 0 to 3 into delete, add, update and get runnables, in that order, and
 * message 4 into completion. The isSync checks use preferences and network state to decide whether
 * checkSyncData starts each kind, and mode sync, once finished, chains a program sync.
 */
package com.pelsarix.chinabrowserhd.common.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {

    private static final String TAG = "SyncUtil";

    // History sync
    private static Handler mHandlerHistory = new Handler() {

        // Messages 0 to 3 map to delhistory, addhistory, updatehistory and gethistory, each
        // building a SyncRunnableHistory for the main activity with that name. The Handler uses
        // the no-argument constructor, so messages are handled on the looper of the thread where
        // SyncUtil is first initialized, not on the threads that send them.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                new SyncRunnableHistory(Controller.getInstance().getMainActivity(), "delhistory");
                break;
            case 1:
                new SyncRunnableHistory(Controller.getInstance().getMainActivity(), "addhistory");
                break;
            case 2:
                new SyncRunnableHistory(Controller.getInstance().getMainActivity(), "updatehistory");
                break;
            case 3:
                new SyncRunnableHistory(Controller.getInstance().getMainActivity(), "gethistory");
                break;
            // Posted by the last waiter in syncHistory once isAllCompleteSync is true. History and
            // bookmark sync each start such a waiter, so when both run at once, listeners are
            // notified once by each.
            case 4:
                SyncUtil.onSyncCompleted();
                break;
            }
        };

    };

    // Bookmark sync
    private static Handler mHandlerBookmark = new Handler() {

        // Same dispatch as the history handler, for delbookmark, addbookmark, updatebookmark and
        // getbookmark built as SyncRunnableBookmark.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                new SyncRunnableBookmark(Controller.getInstance().getMainActivity(), "delbookmark");
                break;
            case 1:
                new SyncRunnableBookmark(Controller.getInstance().getMainActivity(), "addbookmark");
                break;
            case 2:
                new SyncRunnableBookmark(Controller.getInstance().getMainActivity(), "updatebookmark");
                break;
            case 3:
                new SyncRunnableBookmark(Controller.getInstance().getMainActivity(), "getbookmark");
                break;
            case 4:
                SyncUtil.onSyncCompleted();
                break;
            }
        };

    };

    // Special mode sync; on completion starts the program sync
    private static Handler mHandlerSpecialMode = new Handler() {

        // Dispatches delMode, addMode, updateMode and getMode to SyncRunnableSpecialMode, in the
        // order enforced by the waiters in syncSpecialMode.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                new SyncRunnableSpecialMode(Controller.getInstance().getMainActivity(), "delMode");
                break;
            case 1:
                new SyncRunnableSpecialMode(Controller.getInstance().getMainActivity(), "addMode");
                break;
            case 2:
                new SyncRunnableSpecialMode(Controller.getInstance().getMainActivity(), "updateMode");
                break;
            case 3:
                new SyncRunnableSpecialMode(Controller.getInstance().getMainActivity(), "getMode");
                break;
            // Mode sync does not notify completion itself; it chains a program sync with delete,
            // add and update all requested, so programs are synced only after their modes.
            case 4:
                syncSpecialProgram(true, true, true);
                break;
            }
        };

    };

    // Special program sync
    private static Handler mHandlerSpecialProgram = new Handler() {

        // Dispatches program operations to SyncRunnableSpecialProgram; message 4 ends the chain
        // begun by syncSpecialMode.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                new SyncRunnableSpecialProgram(Controller.getInstance().getMainActivity(), "delProgram");
                break;
            case 1:
                new SyncRunnableSpecialProgram(Controller.getInstance().getMainActivity(), "addProgram");
                break;
            case 2:
                new SyncRunnableSpecialProgram(Controller.getInstance().getMainActivity(), "updateProgram");
                break;
            case 3:
                new SyncRunnableSpecialProgram(Controller.getInstance().getMainActivity(), "getProgram");
                break;
            case 4:
                SyncUtil.onSyncCompleted();
                // The main activity may no longer exist when sync finishes, so the mode list is
                // reloaded only if it is still there.
                if (Controller.getInstance().getMainActivity() != null) {
                    Controller.getInstance().getMainActivity().mHomePageModule.mHomePageMain.mSpecialModule.reloadModeList();
                }
                break;
            }
        };

    };

    /**
     * Reads the "sync_content_favorite" preference, which checkSyncData uses to gate bookmark
     * sync.
     */
    public static boolean isSyncFavorite(Context context, boolean isManualSync) {
        return isSync(context, "sync_content_favorite", isManualSync);
    }

    public static boolean isSyncHistory(Context context, boolean isManualSync) {
        return isSync(context, "sync_content_history", isManualSync);
    }

    public static boolean isSyncSpecial(Context context, boolean isManualSync) {
        return isSync(context, "sync_content_special", isManualSync);
    }

    /**
     * Needs both an allowance and the per-content preference equal to exactly 1; a missing key
     * reads as 0 and disables that content. isSyncLimit is always evaluated, but a manual request
     * overrides its result, so network type and running syncs are ignored then. Example: manual
     * true with value 1 gives true; manual true with value 0 gives false.
     */
    public static boolean isSync(Context context, String key, boolean isManualSync) {
        if ((isSyncLimit(context) || isManualSync)
                && ((AppContext) context.getApplicationContext()).getSharedPreferences().getInt(key, 0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * The "sync_method" preference (default 0) picks the rule. SyncConstant.SYNC_WIFI allows only
     * network state codes 2 or 3 from NetAccessUtil, and SYNC_AUTO allows any code except 4.
     * Example: SYNC_AUTO with code 2 passes, but SYNC_WIFI with code 1 fails. Any other method
     * value never allows automatic sync.
     */
    public static boolean isSyncLimit(Context context) {
        boolean isSync = false;
        int network = NetAccessUtil.checkNetworkState(context);
        int syncType = ((AppContext) context.getApplicationContext()).getSharedPreferences().getInt("sync_method", 0);
		if (syncType == SyncConstant.SYNC_WIFI && (network == 2 || network == 3)) {
			isSync = true;
		} else if (syncType == SyncConstant.SYNC_AUTO && network != 4) {
			isSync = true;
		}
		// Even when the network qualifies, automatic sync is allowed only while SyncController
		// reports all sync complete, so checkSyncData does not start a run over one still pending.
		if (isSync && SyncController.getInstance().isAllCompleteSync()) {
			return true;
		}
		return false;
    }

    /**
     * history delete param
     */
    public static String getParamDeleteHistory(List<BookmarkEntity> alist) {
        // Builds one object per entry holding only its server id as pkid; an empty list yields
        // "[]".
        JSONArray jsonArray = new JSONArray();
        for (BookmarkEntity bookmarkEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkid", bookmarkEntity.getSyncid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * history update or add param
     */
    public static String getParamUpdateHistory(List<BookmarkEntity> alist, boolean isAdd) {
        // Each entry becomes one object, and pkid is written only when isAdd is false. Example:
        // isAdd true with two entries gives two objects with title, link, icon, time, user_id and
        // update_time, but no pkid.
        JSONArray jsonArray = new JSONArray();
        for (BookmarkEntity bookmarkEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!isAdd) {
                    jsonObject.put("pkid", bookmarkEntity.getSyncid());
                }
                jsonObject.put("title", bookmarkEntity.getTitle());
                jsonObject.put("link", bookmarkEntity.getUrl());
                jsonObject.put("icon", bookmarkEntity.getFavicon());
                // time carries the entity's own date, while update_time is read from DateUtil for
                // each entry as this method runs.
                jsonObject.put("time", bookmarkEntity.getDate());
                jsonObject.put("user_id", bookmarkEntity.getSyncuid());
                jsonObject.put("update_time", DateUtil.getNowTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /***
     * favorite update or add param
     * 
     * @param isAdd
     *            true:add false:update
     */
    public static String getParamUpdateBookmark(List<BookmarkEntity> alist, boolean isAdd) {
        // Same shape as the history builder, plus folder structure: parent_pkid from getPid,
        // is_folder and sort_index. can_edit is always 1 whatever the entity holds, and pkid
        // appears only for updates.
        JSONArray jsonArray = new JSONArray();
        for (BookmarkEntity bookmarkEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!isAdd) {
                    jsonObject.put("pkid", bookmarkEntity.getSyncid());
                }
                jsonObject.put("user_id", bookmarkEntity.getSyncuid());
                jsonObject.put("parent_pkid", bookmarkEntity.getPid());
                jsonObject.put("title", bookmarkEntity.getTitle());
                jsonObject.put("link", bookmarkEntity.getUrl());
                jsonObject.put("icon", bookmarkEntity.getFavicon());
                jsonObject.put("is_folder", bookmarkEntity.getIsfolder());
                jsonObject.put("can_edit", 1);
                jsonObject.put("sort_index", bookmarkEntity.getSort());
                jsonObject.put("update_time", DateUtil.getNowTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /***
     * mode delete param
     */
    public static String getParamDeleteMode(List<SpecialEntity> alist) {
        // Identifies modes to delete by server id, one pkid object per entity.
        JSONArray jsonArray = new JSONArray();
        for (SpecialEntity specialEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkid", specialEntity.getPkid_server());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * mode ids param for program requests
     */
    public static String getModeProgram(List<SpecialEntity> alist) {
        // Lists modes by server id under the key mode_pkid rather than pkid.
        JSONArray jsonArray = new JSONArray();
        for (SpecialEntity specialEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mode_pkid", specialEntity.getPkid_server());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /***
     * special mode add or update param
     * 
     * @param isAdd
     *            true:add false:update
     */
    public static String getSpecialMode(List<SpecialEntity> alist, boolean isAdd) {
        // Mode objects carry name, sys_recommend, the entity's uid as user_id and the current
        // update_time; pkid is included only when isAdd is false.
        JSONArray jsonArray = new JSONArray();
        for (SpecialEntity specialEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!isAdd) {
                    jsonObject.put("pkid", specialEntity.getPkid_server());
                }
                jsonObject.put("name", specialEntity.getName());
                jsonObject.put("sys_recommend", specialEntity.getSys_recommend());
                jsonObject.put("user_id", specialEntity.getUid());
                jsonObject.put("update_time", DateUtil.getNowTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /***
     * special add program param
     */
    public static String getSpecialAddProgram(List<SpecialEntity> alist) {
        // A new program entry names its mode via getMid_server and the program via getPid_server.
        // It also carries time, repeat and is_on, the last taken from getOpen.
        JSONArray jsonArray = new JSONArray();
        for (SpecialEntity specialEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mode_pkid", specialEntity.getMid_server());
                jsonObject.put("program_pkid", specialEntity.getPid_server());
                jsonObject.put("time", specialEntity.getTime());
                jsonObject.put("repeat", specialEntity.getRepeat());
                jsonObject.put("is_on", specialEntity.getOpen());
                jsonObject.put("update_time", DateUtil.getNowTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /***
     * special update program param
     */
    public static String getSpecialUpdateProgram(List<SpecialEntity> alist) {
        // Unlike the add builder, this one identifies the existing entry by its own pkid from
        // getPkid_server and sends no mode_pkid.
        JSONArray jsonArray = new JSONArray();
        for (SpecialEntity specialEntity : alist) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkid", specialEntity.getPkid_server());
                jsonObject.put("program_pkid", specialEntity.getPid_server());
                jsonObject.put("time", specialEntity.getTime());
                jsonObject.put("repeat", specialEntity.getRepeat());
                jsonObject.put("is_on", specialEntity.getOpen());
                jsonObject.put("update_time", DateUtil.getNowTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * check is it need to sync data
     */
    public static void checkSyncData(Context context, boolean isManualSync) {
        // history sync
        if (isSyncHistory(context, isManualSync)) {
            // Each content type is checked and started on its own, so any combination of the three
            // may run in one pass, each with delete, add and update requested.
            syncHistory(true, true, true);
        }

        // favorite sync
        if (isSyncFavorite(context, isManualSync)) {
            syncBookmark(true, true, true);
        }

        // special sync
        if (isSyncSpecial(context, isManualSync)) {
            // Only mode sync is started here; program sync follows from the mode handler once mode
            // sync ends.
            syncSpecialMode(true, true, true);
        }
    }

    /**
     * history sync
     */
    public static void syncHistory(boolean isDelete, boolean isAdd, boolean isUpdate) {
        // is syncing
        onSyncStarted();

        // All flags are set before any thread starts, so a waiter that runs at once already sees
        // the steps it must wait for. Setting them inside the threads would let a later step post
        // its message first.
        if (isDelete) {
            SyncController.getInstance().setDeleteHistory(true);
        }
        if (isAdd) {
            SyncController.getInstance().setAddHistory(true);
        }
        if (isUpdate) {
            SyncController.getInstance().setUpdateHistory(true);
        }
        // The get step is requested on every call whatever the arguments, so each run ends with
        // gethistory.
        SyncController.getInstance().setGetHistory(true);

        if (isDelete) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Delete waits for nothing, so its message is posted at once.
                    mHandlerHistory.sendEmptyMessage(0);
                }
            }).start();
        }
        if (isAdd) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Spins without sleeping until SyncController stops reporting a pending
                    // delete; this class never clears that flag. Example: syncHistory(false, true,
                    // false) with no delete pending posts message 1 immediately.
                    while (SyncController.getInstance().isDeleteHistory()) {
                    }
                    mHandlerHistory.sendEmptyMessage(1);
                }
            }).start();
        }
        if (isUpdate) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Update waits for both delete and add to clear, giving the order delete, add,
                    // update.
                    while (SyncController.getInstance().isDeleteHistory() || SyncController.getInstance().isAddHistory()) {
                    }
                    mHandlerHistory.sendEmptyMessage(2);
                }
            }).start();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Get waits for all three write steps, so it runs last among the four operations.
                while (SyncController.getInstance().isDeleteHistory() || SyncController.getInstance().isAddHistory()
                        || SyncController.getInstance().isUpdateHistory()) {
                }
                mHandlerHistory.sendEmptyMessage(3);
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Completion waits on SyncController.isAllCompleteSync rather than on the history
                // flags alone.
                while (!SyncController.getInstance().isAllCompleteSync()) {
                }
                mHandlerHistory.sendEmptyMessage(4);
            }
        }).start();
    }

    /**
     * bookmark sync
     */
    public static void syncBookmark(boolean isDelete, boolean isAdd, boolean isUpdate) {
        // Follows the same flag-then-wait sequence as syncHistory, using the bookmark flags and
        // handler.
        onSyncStarted();

        if (isDelete) {
            SyncController.getInstance().setDeleteBookmark(true);
        }
        if (isAdd) {
            SyncController.getInstance().setAddBookmark(true);
        }
        if (isUpdate) {
            SyncController.getInstance().setUpdateBookmark(true);
        }
        // As with history, getbookmark is requested on every call.
        SyncController.getInstance().setGetBookmark(true);

        if (isDelete) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mHandlerBookmark.sendEmptyMessage(0);
                }
            }).start();
        }
        if (isAdd) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Add starts only once no bookmark delete is pending.
                    while (SyncController.getInstance().isDeleteBookmark()) {
                    }
                    mHandlerBookmark.sendEmptyMessage(1);
                }
            }).start();
        }
        if (isUpdate) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Update waits for both a pending bookmark delete and add to clear.
                    while (SyncController.getInstance().isDeleteBookmark() || SyncController.getInstance().isAddBookmark()) {
                    }
                    mHandlerBookmark.sendEmptyMessage(2);
                }
            }).start();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Get runs after all requested write steps for bookmarks.
                while (SyncController.getInstance().isDeleteBookmark() || SyncController.getInstance().isAddBookmark()
                        || SyncController.getInstance().isUpdateBookmark()) {
                }
                mHandlerBookmark.sendEmptyMessage(3);
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Like history, completion waits for isAllCompleteSync, then notifies listeners
                // through message 4.
                while (!SyncController.getInstance().isAllCompleteSync()) {
                }
                mHandlerBookmark.sendEmptyMessage(4);
            }
        }).start();
    }

    /***
     * special mode sync
     */
    public static void syncSpecialMode(boolean isDelete, boolean isAdd, boolean isUpdate) {
        // Sets the mode flags before any waiter thread starts, as in syncHistory.
        onSyncStarted();

        if (isDelete) {
            SyncController.getInstance().setDeleteMode(true);
        }
        if (isAdd) {
            SyncController.getInstance().setAddMode(true);
        }
        if (isUpdate) {
            SyncController.getInstance().setUpdateMode(true);
        }
        SyncController.getInstance().setGetMode(true);
        // The extra syncMode flag covers the whole mode run. The completion waiter watches it
        // rather than isAllCompleteSync, so the chained program sync starts once this flag is
        // cleared.
        SyncController.getInstance().setSyncMode(true);

        if (isDelete) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mHandlerSpecialMode.sendEmptyMessage(0);
                }
            }).start();
        }
        if (isAdd) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Add waits only for a pending mode delete.
                    while (SyncController.getInstance().isDeleteMode()) {
                    }
                    mHandlerSpecialMode.sendEmptyMessage(1);
                }
            }).start();
        }
        if (isUpdate) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Update waits for both mode delete and add.
                    while (SyncController.getInstance().isDeleteMode() || SyncController.getInstance().isAddMode()) {
                    }
                    mHandlerSpecialMode.sendEmptyMessage(2);
                }
            }).start();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Get waits for delete, add and update of modes.
                while (SyncController.getInstance().isDeleteMode() || SyncController.getInstance().isAddMode() || SyncController.getInstance().isUpdateMode()) {
                }
                mHandlerSpecialMode.sendEmptyMessage(3);
            }
        }).start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Posts message 4, which starts program sync, once isSyncMode turns false.
                while (SyncController.getInstance().isSyncMode()) {
                }
                mHandlerSpecialMode.sendEmptyMessage(4);
            }
        }).start();
    }

    /***
     * mode program sync
     */
    public static void syncSpecialProgram(boolean isDelete, boolean isAdd, boolean isUpdate) {
        // Runs the same ordered steps for programs; when started from the mode handler, all three
        // write steps are requested.
        onSyncStarted();

        if (isDelete) {
            SyncController.getInstance().setDeleteProgram(true);
        }
        if (isAdd) {
            SyncController.getInstance().setAddProgram(true);
        }
        if (isUpdate) {
            SyncController.getInstance().setUpdateProgram(true);
        }
        // No run-wide flag like syncMode is set here, so completion relies on isAllCompleteSync.
        SyncController.getInstance().setGetProgram(true);
        if (isDelete) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mHandlerSpecialProgram.sendEmptyMessage(0);
                }
            }).start();
        }
        if (isAdd) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Add waits until no program delete is pending.
                    while (SyncController.getInstance().isDeleteProgram()) {
                    }
                    mHandlerSpecialProgram.sendEmptyMessage(1);
                }
            }).start();
        }
        if (isUpdate) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Update waits for both program delete and add.
                    while (SyncController.getInstance().isDeleteProgram() || SyncController.getInstance().isAddProgram()) {
                    }
                    mHandlerSpecialProgram.sendEmptyMessage(2);
                }
            }).start();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Get runs after the requested program write steps.
                while (SyncController.getInstance().isDeleteProgram() || SyncController.getInstance().isAddProgram() || SyncController.getInstance().isUpdateProgram()) {
                }
                mHandlerSpecialProgram.sendEmptyMessage(3);
            }
        }).start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Message 4 both notifies listeners and reloads the home page mode list.
                while (!SyncController.getInstance().isAllCompleteSync()) {
                }
                mHandlerSpecialProgram.sendEmptyMessage(4);
            }
        }).start();
    }

    /**
     * Tells each of the three activities known to Controller that is present to show syncing; each
     * is null-checked because any may be absent. It is called at the start of every sync entry
     * point, including the chained program sync.
     */
    private static void onSyncStarted() {
        if (Controller.getInstance().getUserControllerActivity() != null) {
            Controller.getInstance().getUserControllerActivity().onSetSyncStatus(true);
        }
        if (Controller.getInstance().getFavAndHisActivity() != null) {
            Controller.getInstance().getFavAndHisActivity().onSetSyncStatus(true);
        }
        if (Controller.getInstance().getSpecialScanActivity() != null) {
            Controller.getInstance().getSpecialScanActivity().onSetSyncStatus(true);
        }
    }

    /**
     * Counterpart of onSyncStarted, run from message 4 of the history, bookmark and program
     * handlers; absent activities are skipped.
     */
    private static void onSyncCompleted() {
        if (Controller.getInstance().getUserControllerActivity() != null) {
            Controller.getInstance().getUserControllerActivity().onCompleteSyncAll();
        }
        if (Controller.getInstance().getFavAndHisActivity() != null) {
            Controller.getInstance().getFavAndHisActivity().onCompleteSyncAll();
        }
        if (Controller.getInstance().getSpecialScanActivity() != null) {
            Controller.getInstance().getSpecialScanActivity().onCompleteSyncAll();
        }
    }
}
