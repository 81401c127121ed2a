/*
 * Stores the app screen's shortcut entries in a local SQLite table, keeping a separate set for
 * each user id and language taken from the application context. Every read and lookup filters by
 * the current uid and language, so changing either shows a different set. addApp and updateApp
 * work out the order column from the current row count by calling getApps, so each write also runs
 * a full read. isAppAdded builds on isExistApp, which matches entries of type app by package and
 * all other entries by link.
 */
package com.pelsarix.chinabrowserhd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class AppScreenDao extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
     * entry.
     */
    private static final String DATABASE_NAME = "appscreen.sqlite";
    private static final int DATABASE_VERSION = 1;
    private static final String TB_APPSCREEN = "tb_appscreen";
    private static final String APP_ID = "id";
    private static final String APP_APPCATID = "appcatid";
    private static final String APP_TITLE = "title";
    private static final String APP_PACKAGE = "package";
    private static final String APP_TYPE = "type";
    private static final String APP_ICON = "icon";
    private static final String APP_FAVICON = "favicon";
    private static final String APP_LINK = "link";
    private static final String APP_URL_SCHEMES = "url_schemes";
    private static final String APP_APPDOWNLOAD = "app_download";
    private static final String APP_APPORDER = "app_order";
    private static final String APP_LAN = "app_lan";
    private static final String APP_UID = "app_uid";
    private AppContext mAppContext;
    /**
     * A row inserted without app_order gets 200, and getApps sorts ascending on that column.
     */
    private static final String CREATE_TB_APPSCREEN = "CREATE TABLE " + TB_APPSCREEN + " ( id integer primary key autoincrement, "
            + APP_APPCATID + " integer, " + APP_TYPE + " TEXT, " + APP_TITLE + " TEXT, " + APP_ICON
            + " TEXT, " + APP_FAVICON + " BLOB DEFAULT NULL, " + APP_LINK
            + " TEXT, " + APP_URL_SCHEMES + " TEXT, " + APP_PACKAGE + " TEXT, " + APP_APPDOWNLOAD + " TEXT, "
            + APP_APPORDER + " INTEGER DEFAULT 200, " + APP_UID + " integer, " + APP_LAN + " TEXT);";

    public AppScreenDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The cast throws ClassCastException unless the application context is an AppContext. The
        // uid and language are read from it on every call rather than cached here.
        mAppContext = (AppContext) context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TB_APPSCREEN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TB_APPSCREEN);
        onCreate(db);
    }

    /**
     * Inserts one row and returns its new id, or -1 if the insert fails. The order value is the
     * number of entries the current user and language already have. For example, with three
     * entries ordered 0, 1 and 2, the new one gets 3 and sorts last.
     */
    public long addApp(AppEntity app) {
        ContentValues values = new ContentValues();
        values.put(APP_APPCATID, app.getCatid());
        values.put(APP_TYPE, app.getType());
        values.put(APP_TITLE, app.getTitle());
        values.put(APP_ICON, app.getIcon());
        values.put(APP_LINK, app.getLink());
        values.put(APP_URL_SCHEMES, app.getUrl_schemes());
        values.put(APP_PACKAGE, app.getPackage_m());
        values.put(APP_APPDOWNLOAD, app.getApp_download());
        values.put(APP_APPORDER, getApps().size());
        // The uid and language are not part of the entity; they are taken from the application
        // context at insert time, which ties the row to the current user and language.
        values.put(APP_UID, mAppContext.getUid());
        values.put(APP_LAN, mAppContext.getLan());
        return getWritableDatabase().insert(TB_APPSCREEN, null, values);
    }

    /**
     * A negative id deletes every row of the current uid and language. Any other id deletes the
     * row with that id whatever its user. Returns the number of rows deleted.
     */
    public int deleteApp(long id) {
        if (id < 0) {
            return getWritableDatabase().delete(TB_APPSCREEN, APP_UID + " =? AND " + APP_LAN + " =? ", new String[]{String.valueOf(mAppContext.getUid()), mAppContext.getLan()});
        }
        return getWritableDatabase().delete(TB_APPSCREEN, APP_ID + " =? ", new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites the row whose id equals app.getId() and leaves its uid and language as they were.
     * The order becomes the count plus one; with four entries it is set to 5.
     */
    public void updateApp(AppEntity app) {
        ContentValues values = new ContentValues();
        values.put(APP_APPCATID, app.getCatid());
        values.put(APP_TYPE, app.getType());
        values.put(APP_TITLE, app.getTitle());
        values.put(APP_ICON, app.getIcon());
        values.put(APP_LINK, app.getLink());
        values.put(APP_URL_SCHEMES, app.getUrl_schemes());
        values.put(APP_PACKAGE, app.getPackage_m());
        values.put(APP_APPDOWNLOAD, app.getApp_download());
        values.put(APP_APPORDER, getApps().size() + 1);
        getWritableDatabase().update(TB_APPSCREEN, values, APP_ID + " =? ", new String[]{String.valueOf(app.getId())});
    }

    /**
     * Returns the current user's entries for the current language in ascending order, or an empty
     * list when none match. The uid is written into the SQL text, while the language is bound as
     * an argument.
     */
    public List<AppEntity> getApps() {
        List<AppEntity> apps = new ArrayList<>();
        String sqlStr = "SELECT * FROM " + TB_APPSCREEN + " WHERE " + APP_UID + " = " + mAppContext.getUid() + " AND " + APP_LAN + " = ? ORDER BY " + APP_APPORDER;
        Cursor cur = getReadableDatabase().rawQuery(sqlStr, new String[]{String.valueOf(mAppContext.getLan())});
        if (cur != null) {
            if (cur.moveToFirst()) {
                if (cur.moveToFirst()) {
                    for (; !cur.isAfterLast(); cur.moveToNext()) {
                        AppEntity app = new AppEntity();
                        app.setId(cur.getInt(cur.getColumnIndex(APP_ID)));
                        app.setCatid(cur.getInt(cur.getColumnIndex(APP_APPCATID)));
                        app.setType(cur.getString(cur.getColumnIndex(APP_TYPE)));
                        app.setTitle(cur.getString(cur.getColumnIndex(APP_TITLE)));
                        app.setIcon(cur.getString(cur.getColumnIndex(APP_ICON)));
                        app.setLink(cur.getString(cur.getColumnIndex(APP_LINK)));
                        app.setUrl_schemes(cur.getString(cur.getColumnIndex(APP_URL_SCHEMES)));
                        app.setPackage_m(cur.getString(cur.getColumnIndex(APP_PACKAGE)));
                        app.setApp_download(cur.getString(cur.getColumnIndex(APP_APPDOWNLOAD)));
                        app.setApp_order(cur.getInt(cur.getColumnIndex(APP_APPORDER)));
                        apps.add(app);
                    }
                }
            }
        }
        cur.close();
        return apps;
    }

    /**
     * Returns true only when isExistApp finds a row; its miss value of -1, and an id of 0, both
     * give false.
     */
    public boolean isAppAdded(String type, String link, String package_m) {
        boolean rst = false;
        if (isExistApp(type, link, package_m) > 0)
            rst = true;
        return rst;
    }

    /**
     * Returns the id of the first matching row, or -1 if none matches. The type must not be null,
     * because equalsIgnoreCase is called on it. For type "app" the link argument is ignored; for
     * any other type package_m is ignored.
     */
    public int isExistApp(String type, String link, String package_m) {
        int id = -1;
        boolean isApp = type.equalsIgnoreCase("app");
        StringBuilder querySqlStr = new StringBuilder();
        querySqlStr.append("SELECT * FROM ").append(TB_APPSCREEN).append(" WHERE " + APP_TYPE + " = ? AND ");
        querySqlStr.append(isApp ? APP_PACKAGE : APP_LINK).append(" = ? AND ");
        querySqlStr.append(APP_UID).append(" = ").append(mAppContext.getUid()).append(" AND ").append(APP_LAN).append(" = ?");
        // apps are matched by package name, everything else by link
        String[] args = new String[]{type, String.valueOf(isApp ? package_m : link), String.valueOf(mAppContext.getLan())};
        Cursor c = getReadableDatabase().rawQuery(querySqlStr.toString(), args);
        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex(APP_ID));
        }
        c.close();
        return id;
    }
}
