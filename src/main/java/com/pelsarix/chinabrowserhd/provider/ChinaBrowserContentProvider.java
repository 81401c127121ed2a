/*
 * Stores bookmarks and browsing history in one SQLite database and serves both through a content
 * provider with two URIs. A URI matcher maps each URI to its table name, and getType returns that
 * name. Insert, query, update and delete all pick their table this way and reject any other URI
 * with IllegalArgumentException. Writes notify observers of the changed URI, and query cursors
 * watch that URI, so readers refresh after changes.
 */
package com.pelsarix.chinabrowserhd.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ChinaBrowserContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.pelsarix.chinabrowserhd.providers.chinabrowsercontentprovider";

	private static final String TABLE_BOOKMARK = "tb_bookmark";
	private static final String TABLE_HISTORY = "tb_history";
	
	/**
	 * Each content URI ends in the table name itself, so the path segment is also the SQL table
	 * name.
	 */
	public static final Uri URI_BOOKMARK = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_BOOKMARK);
	public static final Uri URI_HISTORY = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_HISTORY);

	private static final int MATCHER_BOOKMARK = 1;
	private static final int MATCHER_HISTORY = 2;
    private static final String DATABASE_NAME = "bookmark.sqlite";
    private static final int DATABASE_VERSION = 1;

	public static final String BOOKMARK_BID = "bid";// 书签ID
	public static final String BOOKMARK_PID = "pid";
	public static final String BOOKMARK_SORT = "sort";
	public static final String BOOKMARK_ISFOLDER = "isfolder";
	public static final String BOOKMARK_TITLE = "title";
	public static final String BOOKMARK_URL = "url";
	public static final String BOOKMARK_DATE = "lasttime";
	public static final String BOOKMARK_VISITS = "visits";

	public static final String BOOKMARK_CREATE = "createtime";
	public static final String BOOKMARK_FAVICON = "favicon";// ico
	public static final String BOOKMARK_LAN = "lan";

	public static final String BOOKMARK_UPDATETIME = "update_time";
	public static final String BOOKMARK_SYNC_UPDATETIME = "sync_update_time";

	public static final String BOOKMARK_URL_ORIGIN = "url_origin";

	// 同步
	public static final String BOOKMARK_SYNCPID = "syncpid";
	public static final String BOOKMARK_SYNCID = "syncid";
	public static final String BOOKMARK_UID = "uid";

	/**
	 * The column list is appended right after a table name, hence the leading " ( ", and both
	 * tables get the same schema. The sync columns default to -1 when an insert leaves them out.
	 * AUTOINCREMENT on bid means ids of deleted rows are never reused.
	 */
	private static final String CREATE_TABLE = " ( " 
		+ BOOKMARK_BID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ BOOKMARK_PID + " INTEGER, " 
		+ BOOKMARK_SORT + " INTEGER, "
		+ BOOKMARK_ISFOLDER + " INTEGER, " 
		+ BOOKMARK_TITLE + " TEXT, " 
		+ BOOKMARK_URL + " TEXT, " 
		+ BOOKMARK_URL_ORIGIN + " TEXT, " 
		+ BOOKMARK_CREATE + " INTEGER, " 
		+ BOOKMARK_DATE + " INTEGER, "
		+ BOOKMARK_VISITS + " INTEGER, " 
		+ BOOKMARK_FAVICON + " TEXT, " 
		+ BOOKMARK_SYNCPID + " INTEGER DEFAULT -1, " 
		+ BOOKMARK_SYNCID + " INTEGER DEFAULT -1, " 
		+ BOOKMARK_UID + " INTEGER DEFAULT -1, "
		+ BOOKMARK_LAN + " TEXT, " 
		+ BOOKMARK_UPDATETIME + " INTEGER, " 
		+ BOOKMARK_SYNC_UPDATETIME + " INTEGER " + "); ";

	/**
	 * Only the bare table paths are registered, so a URI with a row id appended, like the one
	 * insert returns, matches neither and getType rejects it.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private Context mContext = null;
	private MYSQLiteOpenHelper mSqlHelper = null;
	private SQLiteDatabase mSqlDB = null;

	static {
		mUriMatcher.addURI(AUTHORITY, TABLE_BOOKMARK, MATCHER_BOOKMARK);
		mUriMatcher.addURI(AUTHORITY, TABLE_HISTORY, MATCHER_HISTORY);
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case MATCHER_BOOKMARK:
			return TABLE_BOOKMARK;
		case MATCHER_HISTORY:
			return TABLE_HISTORY;
		}
		throw new IllegalArgumentException("Unknow URI " + uri);
	}

	private static class MYSQLiteOpenHelper extends SQLiteOpenHelper {
		public MYSQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			final String CREATE_TABLE_BOOKMARK = "CREATE TABLE "
					+ TABLE_BOOKMARK + CREATE_TABLE;
			final String CREATE_TABLE_HISTORY = "CREATE TABLE "
					+ TABLE_HISTORY + CREATE_TABLE;
			db.execSQL(CREATE_TABLE_BOOKMARK);
			db.execSQL(CREATE_TABLE_HISTORY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drops both tables, discarding every stored bookmark and history row, then rebuilds
			// the schema.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		mSqlHelper = new MYSQLiteOpenHelper(mContext);
		mSqlDB = mSqlHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getType(uri);

		long rowId = mSqlDB.insert(table, null, values);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			mContext.getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String table = getType(uri);

		qb.setTables(table);

		Cursor c = qb.query(mSqlDB, projectionIn, selection, selectionArgs,
				null, null, sortOrder);

		// The cursor observes this URI and its descendants, so row-URI notifications from insert
		// also reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs){
		String table = getType(uri);
		// A null selection updates every row, and observers are notified only when at least one
		// row changed.
		int count = mSqlDB.update(table, values, selection, selectionArgs);
		if(count > 0)
			mContext.getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getType(uri);
		// As in update, a null selection deletes all rows, and the notification is sent only if
		// some row was removed.
		int count = mSqlDB.delete(table, selection, selectionArgs);
		if (count > 0) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
