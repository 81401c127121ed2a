/*
 * Holds the shared keys, sync-method codes and server action names for bookmark, history, mode and
 * program sync. The ACT_ strings are placed verbatim as the a= parameter of the member API URL,
 * and SyncController keeps one busy flag per action.
 */
package com.pelsarix.chinabrowserhd.common.sync;

public class SyncConstant {

    public static final String SYNC_LATELY_TIME = "sync_lately_time";
    public static final String SYNC_CONTENT_FAVORITE = "sync_content_favorite";
    public static final String SYNC_CONTENT_HISTORY = "sync_content_history";
    public static final String SYNC_CONTENT_SPECIAL = "sync_content_special";
    public static final String SYNC_METHOD = "sync_method";

    public static final int SYNC_WIFI = 0;
    public static final int SYNC_AUTO = 1;
    public static final int SYNC_MANUAL = 2;

    public static final boolean DEBUG = false;

    public static final int HISTORY_LIMIT = 20;

    // 获取历史记录。
    public static final String ACT_GETHISTORY = "gethistory";
    // 删除历史记录。
    public static final String ACT_DELETEHISTORY = "delhistory";
    // 更新历史记录。
    public static final String ACT_UPDATEHISTORY = "updatehistory";
    // 添加历史记录
    public static final String ACT_ADDHISTORY = "addhistory";

    /**
     * SyncRunnableBookmark matches its action against these names case-insensitively, but it sends
     * the string exactly as given.
     */
    public static final String ACT_GETBOOKMARK = "getbookmark";
    public static final String ACT_DELETEBOOKMARK = "delbookmark";
    public static final String ACT_UPDATEBOOKMARK = "updatebookmark";
    public static final String ACT_ADDBOOKMARK = "addbookmark";

    /**
     * Unlike the lowercase history and bookmark names, these are camelCase. They are sent
     * verbatim, so the spelling is part of the request.
     */
    public static final String ACT_UPDATEMODE = "updateMode";
    public static final String ACT_ADDMODE = "addMode";
    public static final String ACT_DELMODE = "delMode";
    public static final String ACT_GETMODE = "getMode";

    public static final String ACT_GETPROGRAM = "getProgram";
    public static final String ACT_DELPROGRAM = "delProgram";
    public static final String ACT_UPDATEPROGRAM = "updateProgram";
    public static final String ACT_ADDPROGRAM = "addProgram";
}
