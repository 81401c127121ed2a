/*
 * Keeps download records in a SQLite table through one helper shared by every instance. The
 * constructor creates that helper on first use only. insert adds a row, update and updateTaskState
 * rewrite fields of existing rows, query and queryList turn rows back into DownloadInfo objects,
 * and removeById deletes one row or all of them. Each method fetches the writable database itself,
 * so the only required order is constructing a DownloadDao first.
 */
package com.pelsarix.chinabrowserhd.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

	/**
	 * These state values are compared against the downloadstate column by queryList.
	 */
	public static final int DOWNLOAD_MARK_ING = 0;
	public static final int DOWNLOAD_MARK_PAUSE = 1;
	public static final int DOWNLOAD_MARK_ED = 2;
	/**
	 * Marker for queryList meaning no state filter; it is not a stored state.
	 */
	public static final int DOWNLOAD_MARK_ALL = -1;
	private static final String TAG = "DownloadDao";
	/**
	 * Static, so every DownloadDao shares one helper, built from the context passed to the first
	 * constructor call.
	 */
	private static DownloadDBOpenHelper dbHelper = null;

	public DownloadDao(Context context)
	{
		if (dbHelper == null)
			dbHelper = new DownloadDBOpenHelper(context);
	}

	public void insert(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The placeholder order must match the array order. The file size goes into the
		// downloadorigin column, and query reads it back from there.
		db.execSQL("insert into downlowinfo ( downloadtaskid,downloadpath,downloadlocalpath,downloadorigin,downloaddone,downloadstate,downloadtime,filename,finished,progress)values(?,?,?,?,?,?,?,?,?,?)", new Object[] {
				Integer.valueOf(info.getTaskid()), info.getPath(), 
				info.getLocalpath(), info.getFilesize(), 
				info.getFiledone(), Integer.valueOf(info.getTaskstate()), 
				info.getTasktime(), info.getFilename(), info.getFinished(), 
				Integer.valueOf(info.getProgress()) });
	}

	public void updateTaskState(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the state changes. Every row with this task id is updated, or none if the id is
		// absent.
		db.execSQL("UPDATE downlowinfo SET downloadstate =? WHERE downloadtaskid =? ", new Object[] {
				Integer.valueOf(info.getTaskstate()), Integer.valueOf(info.getTaskid()) });
	}

	public void update(DownloadInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches on both path and task id, so a row stored under another path stays untouched.
		// Size and local path are never rewritten here.
		db.execSQL("UPDATE downlowinfo SET downloaddone =?, downloadstate =?, downloadtime =?, filename =?, finished =?, progress =? WHERE downloadpath =? AND downloadtaskid =? ", new Object[] {
						            info.getFiledone(), 
									Integer.valueOf(info.getTaskstate()), 
									info.getTasktime(), 
									info.getFilename(), info.getFinished(), 
									Integer.valueOf(info.getProgress()), 
									info.getPath(), 
									Integer.valueOf(info.getTaskid()) });
	}

	public DownloadInfo query(int taskid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM downlowinfo WHERE downloadtaskid =? ", new String[] { 
				String.valueOf(taskid) });
		DownloadInfo info = null;
		// Only the first matching row is read. If no row has this task id, the method returns
		// null.
		if (cursor.moveToNext()) {
			info = new DownloadInfo();
			info.setTaskid(cursor.getInt(cursor.getColumnIndex("downloadtaskid")));
			info.setPath(cursor.getString(cursor.getColumnIndex("downloadpath")));
			info.setLocalpath(cursor.getString(cursor.getColumnIndex("downloadlocalpath")));
			info.setFilesize(cursor.getLong(cursor.getColumnIndex("downloadorigin")));
			info.setFiledone(cursor.getLong(cursor.getColumnIndex("downloaddone")));
			info.setTaskstate(cursor.getInt(cursor.getColumnIndex("downloadstate")));
			info.setTasktime(cursor.getString(cursor.getColumnIndex("downloadtime")));
			info.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
			info.setFinished(cursor.getString(cursor.getColumnIndex("finished")));
			info.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
		}
		cursor.close();
		
		return info;
	}

	public List<DownloadInfo> queryList(int state) 
	{
		List<DownloadInfo> pathList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// -1 returns every row. Any other value filters by equality, so a value that no row holds
		// gives an empty list.
		if (state == DOWNLOAD_MARK_ALL) {
			cursor = db.rawQuery("SELECT * FROM downlowinfo", null);
		} else {
			cursor = db.rawQuery("SELECT * FROM downlowinfo WHERE downloadstate =? ", new String[] { 
					String.valueOf(state) });
		}
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.setTaskid(cursor.getInt(cursor.getColumnIndex("downloadtaskid")));
			info.setPath(cursor.getString(cursor.getColumnIndex("downloadpath")));
			info.setLocalpath(cursor.getString(cursor.getColumnIndex("downloadlocalpath")));
			info.setFilesize(cursor.getLong(cursor.getColumnIndex("downloadorigin")));
			info.setFiledone(cursor.getLong(cursor.getColumnIndex("downloaddone")));
			info.setTaskstate(cursor.getInt(cursor.getColumnIndex("downloadstate")));
			info.setTasktime(cursor.getString(cursor.getColumnIndex("downloadtime")));
			info.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
			info.setFinished(cursor.getString(cursor.getColumnIndex("finished")));
			info.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
			// Set to 1 only when progress is exactly 100; for example, a progress of 99 gives 0.
			info.setIntervalIndex(info.getProgress() == 100 ? 1 : 0);

			pathList.add(info);
			// Logs each loaded file name at error level.
			Log.e("DownloadDao", "下载任务：" + info.getFilename());
		}
		cursor.close();
		
		return pathList;
	}

	public void removeById(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A negative id clears the whole table, so removeById(-1) drops every record. An id of 0
		// deletes only task 0.
		if (id >= 0) {
			db.execSQL("DELETE FROM downlowinfo WHERE downloadtaskid =? ", 
					new Object[] { Integer.valueOf(id) });
		} else {
			db.execSQL("DELETE FROM downlowinfo");
		}
	}
}
