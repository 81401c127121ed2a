/*
 * Defines the SQLite database for ebook download tasks: its file name and version, the single
 * ebookdownload table, its column names and the SQL statements that EbookDownloadDao runs. Android
 * calls onCreate once, when the database file is first created, and it builds the table from
 * CREATETABLE. A row is identified by the pair of task id and ebook link. The statements that
 * delete, select or change state by task id alone therefore match every row that shares that id,
 * while UPDATE needs both values to match.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建管理类，管理数据库的创建，版本升级。
 * 
 * @ClassName: EbookDBOpenHelper
 * 
 * 
 */
public class EbookDBOpenHelper extends SQLiteOpenHelper
{
	public static final String DBNAME = "downloadEbook.sqlite";

	/**
	 * Raising this value calls onUpgrade, which does nothing, so an existing table keeps its old
	 * schema and changes to CREATETABLE reach only newly created databases.
	 */
	public static final int DBVERSION = 1;

	/** 清空下载表 **/
	public static final String CLEARTABLE = "DELETE FROM ebookdownload";

	public static final String TABLENAME = "ebookdownload";

	public static final String DELETEBYID = "DELETE FROM ebookdownload WHERE taskid =? ";

	public static final String SELECT = "SELECT * FROM ebookdownload WHERE taskid =? ";

	public static final String QUERY = "SELECT * FROM ebookdownload";

	public static final String QUERYBYSTATE = "SELECT * FROM ebookdownload WHERE statue =? ";

	/**
	 * The state column is spelled statue, and it holds the state codes defined in
	 * EbookDownloadDao.
	 */
	public static final String UPDATESTATE = "UPDATE ebookdownload SET statue =? WHERE taskid =? ";

	/**
	 * Matches on both ebooklink and taskid; if no row has that pair, nothing changes and no row is
	 * added.
	 */
	public static final String UPDATE = "UPDATE ebookdownload SET donesize =?, statue =?, downloadtime =?, filename =?, finished =?, progress =? WHERE ebooklink =? AND taskid =? ";

	/**
	 * Sixteen placeholders, bound in this column order by EbookDownloadDao.insert; any reordering
	 * here must be mirrored there.
	 */
	public static final String INSERT = "insert into ebookdownload ( ebookname,"
			+ "ebooklink," + "ebookimage," + "ebooktype," + "ebookcontent," + "ebookdescr,"
			+ "ebookupdatetime," + "taskid," + "filename," + "localpath," + "totalsize,"
			+ "donesize," + "statue," + "downloadtime," + "finished," + "progress)values(" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static final String EBOOKNAME = "ebookname";

	public static final String EBOOKLINK = "ebooklink";

	public static final String EBOOKIMAGE = "ebookimage";

	public static final String EBOOKTYPE = "ebooktype";
	
	public static final String EBOOKCONTENT = "ebookcontent";
	
	public static final String EBOOKDESCR = "ebookdescr";
	
	public static final String EBOOKUPDATETIME = "ebookupdatetime";

	public static final String TASKID = "taskid";

	public static final String FILENAME = "filename";

	public static final String LOCALPATH = "localpath";

	public static final String TOTALSIZE = "totalsize";

	public static final String DONESIZE = "donesize";

	/** 任务的下载状态 ***/
	public static final String STATUE = "statue";

	/*** 任务的下载时间 ***/
	public static final String TIME = "downloadtime";

	/** 标示任务下载是否完成 ***/
	public static final String FINISHED = "finished";

	/** 百分比 **/
	public static final String PROGRESS = "progress";
	

	/**
	 * Composite primary key: inserting a second row with the same taskid and ebooklink fails the
	 * constraint.
	 */
	private static final String CREATETABLE = "CREATE TABLE " + TABLENAME
			+ " ( "
			+ EBOOKNAME 		+ " text, " 
			+ EBOOKLINK 		+ " text, " 
			+ EBOOKIMAGE 		+ " text, " 
			+ EBOOKTYPE 		+ " integer, "
			+ EBOOKCONTENT 	    + " text, " 
			+ EBOOKDESCR 	    + " text, " 
			+ EBOOKUPDATETIME 	+ " long, " 
			+ TASKID 			+ " integer, "
			+ FILENAME 			+ " text, " 
			+ LOCALPATH 		+ " text, "
			+ TOTALSIZE 		+ " integer, " 
			+ DONESIZE 			+ " integer, " 
			+ STATUE 			+ " integer, "
			+ TIME 				+ " text, " 
			+ FINISHED 			+ " text, "
			+ PROGRESS 			+ " double, "
			+ "primary key(" 	+ TASKID + " , " + EBOOKLINK + "))";

	/**
	 * Uses the fixed name downloadEbook.sqlite and version 1 with the default cursor factory.
	 */
	public EbookDBOpenHelper(Context context)
	{
		super(context, DBNAME, null, DBVERSION);
	}

	public EbookDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/***
	 * - 数据库首次创建时创建下载表。
	 ****/
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATETABLE);
	}

	/*****
	 * 暂无升级处理。
	 ***/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
