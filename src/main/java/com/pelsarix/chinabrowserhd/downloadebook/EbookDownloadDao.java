/*
 * Reads and writes ebook download tasks in the ebookdownload table, mapping EbookEntity fields to
 * columns. All instances share one static EbookDBOpenHelper built from the first Context passed
 * in; later Contexts are ignored. Each method asks the helper for a writable database and runs one
 * statement from EbookDBOpenHelper. For reads, it copies each cursor row into a new EbookEntity.
 * The class also defines the integer task-state codes stored in the statue column.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 基本实现对数据库的访问，所有实例共用一个静态的EbookDBOpenHelper对象
 * 
 */
public class EbookDownloadDao
{
	private static EbookDBOpenHelper dbHelper;

	public EbookDownloadDao(Context context)
	{
		if (dbHelper == null)
		{
			dbHelper = new EbookDBOpenHelper(context);
		}
	}
	/**
	 * 增加一条任务信息
	 * 
	 * @param info
	 */
	public void insert(EbookEntity info)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Values must follow the column order of EbookDBOpenHelper.INSERT. A row with an existing
		// taskid and link makes execSQL throw an SQLException.
		db.execSQL(EbookDBOpenHelper.INSERT, new Object[]
		{ info.getName(),
		  info.getLink(),
		  info.getImg(), 
		  info.getType(),
		  info.getContents(), 
		  info.getDescr(),
		  info.getUpdate_time(), 
		  info.getTaskid(), 
		  info.getFilename(),
		  info.getLocalpath(), 
		  info.getTotalsize(), 
		  info.getDonesize(),
		  info.getTaskstate(), 
		  info.getTasktime(), 
		  info.getFinished(),
		  info.getProgress() });
	}

	/**
	 * 更新下载状态
	 * 
	 * @param info
	 */
	public void updateTaskState(EbookEntity info)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches on taskid only, so every row with that id gets the new state regardless of its
		// link.
		db.execSQL(EbookDBOpenHelper.UPDATESTATE, new Object[]
		{ info.getTaskstate(), 
		  info.getTaskid() });
	}

	/**
	 * 更新下载大小、状态、时间、文件名、完成标记和进度
	 * 
	 * @param info
	 */
	public void update(EbookEntity info)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The last two values fill the WHERE clause, link then taskid; with no matching pair,
		// nothing is written.
		db.execSQL(EbookDBOpenHelper.UPDATE, new Object[]
		{ info.getDonesize(), 
		  info.getTaskstate(),
		  info.getTasktime(), 
		  info.getFilename(), 
		  info.getFinished(), 
		  info.getProgress(), 
		  info.getLink(), 
		  info.getTaskid() });
	}

	/***
	 * 通过下载任务的ID获取任务信息
	 * 
	 * @param taskid
	 * @return
	 */
	public EbookEntity query(int taskid)
	{
		EbookEntity info = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(EbookDBOpenHelper.SELECT, new String[]
		{ String.valueOf(taskid) });
		// Returns null when no row has this taskid. When several rows share it with different
		// links, only the first row the cursor returns is used.
		if (cursor.moveToNext())
		{
			info = new EbookEntity();

			info.setName(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKNAME)));
			info.setLink(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKLINK)));
			info.setImg(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKIMAGE)));
			
			info.setType(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKTYPE)));
			info.setContents(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKCONTENT)));
			info.setDescr(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKDESCR)));
			
			info.setUpdate_time(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKUPDATETIME)));
			
			info.setTaskid(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.TASKID)));
			info.setFilename(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.FILENAME)));
			info.setLocalpath(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.LOCALPATH)));
			info.setTotalsize(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.TOTALSIZE)));
			info.setDonesize(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.DONESIZE)));
			info.setTaskstate(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.STATUE)));
			info.setTasktime(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.TIME)));
			info.setFinished(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.FINISHED)));
			info.setProgress(cursor.getDouble(cursor.getColumnIndex(EbookDBOpenHelper.PROGRESS)));
		}
		cursor.close();
		return(info);
	}

	/**
	 * State codes stored in statue: -1 not downloaded, 0 downloading, 1 paused, 2 finished.
	 */
	public static final int EBOOK_DOWNLOAD_NO = -1;
	public static final int EBOOK_DOWNLOAD_PAUSE = 1;
	public static final int EBOOK_DOWNLOAD_ING = 0;
	public static final int EBOOK_DOWNLOAD_FINISH = 2;
	
	/****
	 * 获取某种状态的所有任务的信息
	 * 
	 * @param taskstate
	 *            任务状态的标识：-1获取全部任务；其他值获取该状态的任务
	 * @return
	 */
	public List<EbookEntity> queryList(int taskstate)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<EbookEntity> ebookEntityList = new ArrayList<EbookEntity>();
		Cursor cursor = null;
		
		// -1 means all tasks. It equals EBOOK_DOWNLOAD_NO, so passing that code returns every
		// task, not only those not yet downloaded.
		if (taskstate == -1){
			cursor = db.rawQuery(EbookDBOpenHelper.QUERY, null);
		}else {
			cursor = db.rawQuery(EbookDBOpenHelper.QUERYBYSTATE, new String[]
			{ String.valueOf(taskstate) });
		}
		// An empty result yields an empty list, never null.
		while (cursor.moveToNext())
		{
			EbookEntity info = new EbookEntity();
			info.setName(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKNAME)));
			info.setLink(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKLINK)));
			info.setImg(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKIMAGE)));
			
			info.setType(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKTYPE)));
			info.setContents(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKCONTENT)));
			info.setDescr(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKDESCR)));
			
			info.setUpdate_time(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.EBOOKUPDATETIME)));
			
			info.setTaskid(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.TASKID)));
			info.setFilename(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.FILENAME)));
			info.setLocalpath(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.LOCALPATH)));
			info.setTotalsize(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.TOTALSIZE)));
			info.setDonesize(cursor.getLong(cursor.getColumnIndex(EbookDBOpenHelper.DONESIZE)));
			info.setTaskstate(cursor.getInt(cursor.getColumnIndex(EbookDBOpenHelper.STATUE)));
			info.setTasktime(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.TIME)));
			info.setFinished(cursor.getString(cursor.getColumnIndex(EbookDBOpenHelper.FINISHED)));
			info.setProgress(cursor.getDouble(cursor.getColumnIndex(EbookDBOpenHelper.PROGRESS)));

			ebookEntityList.add(info);// 保存到List集合中
		}
		cursor.close();
		return ebookEntityList;
	}

	/**
	 * 通过任务ID删除一项任务，ID小于0时清空全部任务
	 * 
	 * @param id
	 */
	public void removeById(int id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A non-negative id deletes every row with that taskid; any negative id empties the table.
		// Ids in the range getTaskId produces, 1 to 9999999, take the first branch.
		if(id >= 0)
			db.execSQL(EbookDBOpenHelper.DELETEBYID, new Object[]
		{ id });
		else
			db.execSQL(EbookDBOpenHelper.CLEARTABLE, new Object[]
			{ });
	}
}
