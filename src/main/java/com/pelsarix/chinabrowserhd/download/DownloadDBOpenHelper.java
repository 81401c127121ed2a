/*
 * Defines the schema and the SQL strings for the download task table, and creates that table the
 * first time the database file is opened; the statements are public constants meant to be run by
 * callers with bound arguments.
 */
package com.pelsarix.chinabrowserhd.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * it is used to create a database for downloading.
 */
public class DownloadDBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * onUpgrade is empty, so raising this version would leave the existing table and its rows
	 * unchanged.
	 */
	public static final int 	DBVERSION = 1;
	public static final String 	DBNAME 			= "download.db";
	
	public static final String 	TABLENAME 		= "downlowinfo";//下载表
	//ID
	public static final String 	TASKID 			= "downloadtaskid";
	//网络地址
	public static final String 	PATH 			= "downloadpath";
	//存储地址
	public static final String 	LOCALPATH 		= "downloadlocalpath";
	//下载来源  1 - 默认；2 - PD渠道
	public static final String 	ORIGIN 			= "downloadorigin";
	//是否完成下载
	public static final String 	DONE 			= "downloaddone";
	//下载状态 0 - 无状态；1 - 开始下载；2-暂停下载；3 - 下载信息发生改变 ；4 - 正在下载，显示进度； 5-下载发生错误； 6-下载完成
	public static final String 	STATE 			= "downloadstate";
	//下载时间
	public static final String 	TIME 			= "downloadtime";
	
	public static final String 	FILENAME 				= "filename";
	
	public static final String 	FINISHED 				= "finished";
	
	public static final String 	PROGRESS 				= "progress";
	
	//判断该下载任务是否在下载列表
	public static final String 	SELECT 				= "SELECT * FROM downlowinfo WHERE downloadtaskid =? ";
	
	/**
	 * Rows match on both path and task id, like the composite primary key; arguments bind in
	 * placeholder order, six column values, then the path, then the id.
	 */
	public static final String 	UPDATE 				= "UPDATE downlowinfo SET downloaddone =?, downloadstate =?, downloadtime =?, filename =?, finished =?, progress =? WHERE downloadpath =? AND downloadtaskid =? ";
	
	public static final String 	DELETEBYID 			= "DELETE FROM downlowinfo WHERE downloadtaskid =? ";
	
	/**
	 * Changes only the state column and leaves done, time, file name and progress as they were.
	 */
	public static final String 	UPDATESTATE 			= "UPDATE downlowinfo SET downloadstate =? WHERE downloadtaskid =? ";
	
	public static final String 	CLEARTABLE 			= "DELETE FROM downlowinfo";
	
	public static final String 	QUERY 			= "SELECT * FROM downlowinfo";
	
	public static final String 	QUERYBYSTATE 				= "SELECT * FROM downlowinfo WHERE downloadstate =? ";

	/*
	 * 创建下载表时需要使用到的SQL语句
	 */
	private static final String CREATETABLE = "CREATE TABLE downlowinfo ( downloadtaskid integer, downloadpath text, downloadlocalpath text, downloadorigin integer, downloaddone integer, downloadstate integer, downloadtime text, filename varchar(50), finished varchar(50), progress integer, primary key(downloadtaskid , downloadpath))";
	/*
	 * 向下载表中插入时需要使用到的SQL语句
	 */
	public static final String INSERT = "insert into downlowinfo ( downloadtaskid,downloadpath,downloadlocalpath,downloadorigin,downloaddone,downloadstate,downloadtime,filename,finished,progress)values(?,?,?,?,?,?,?,?,?,?)";
	
	
	
	/**
	 * Allows a different file name, cursor factory or version; the one-argument constructor uses
	 * download.db at version 1.
	 */
	public DownloadDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DownloadDBOpenHelper(Context context) {
		super(context, DBNAME, null , DBVERSION);
	}
	/*
	 * 表创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			
		// Runs only when the database has no schema yet; the primary key is task id plus path, so
		// one task id can appear with several paths.
		db.execSQL(CREATETABLE);

	}
	/*
	 * 表升级
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}
}
