/*
 * Keeps a local SQLite table of records that each pair a local id, a server id, a data type and a
 * user id, so that deletions made offline can be replayed later. Callers add bookmark or special
 * entities one at a time or in batches, read them back by data type, and delete them by data type
 * once they have been handled. Every add and delete opens the writable database and closes it
 * again. Reads match only the data type, while deletes also require the uid from the application
 * context to match.
 */
package com.pelsarix.chinabrowserhd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 该类为离线操作数据删除表操作
 */
public class SyncRecordDeleteDao extends SQLiteOpenHelper{
	
	/*
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "optRecord.sqlite";
	/*
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	
	//表名
	private static final String TB_COMMON = "tb_common";
	
	//字段
	private static final String OPT_ID = "id";
	/**
	 * Column names shared by the create statement, the inserts and the cursor lookups; renaming
	 * one here changes all of them together, but an existing database keeps its old columns unless
	 * the version is raised.
	 */
	private static final String OPT_PKID = "pkid";
	private static final String OPT_PKID_SERVER = "server_pkid";
	private static final String OPT_DATATYPE = "opt_datatype";
	private static final String OPT_UID = "uid";
	
	//数据类型
	public static final int DATATYPE_HISTORY = 1;      //历史纪录类型
	/**
	 * Values meant for opt_datatype; the get and delete methods filter on whatever int they are
	 * given, so an unknown value simply matches no rows.
	 */
	public static final int DATATYPE_BOOKMARK = 2;	   //书签类型
	public static final int DATATYPE_MODE      = 3;	   //模式类型
	public static final int DATATYPE_PROGRAM = 4;		//频道类型
	
	
	
	/**
	 * Supplies the current uid used by the delete methods; the constructor casts the application
	 * context, so construction throws ClassCastException unless the application is an AppContext.
	 */
	private AppContext mAppContext;                 //全局上下文对象
	
	//创建数据表
	private static final String CREATE_TB_OPT = "CREATE TABLE " + TB_COMMON +
			" ( " +
			OPT_ID + " integer primary key autoincrement, " +
			OPT_PKID + " INTEGER, " +
			OPT_PKID_SERVER + " INTEGER, " +
			OPT_DATATYPE + " INTEGER, " +
			OPT_UID + " INTEGER" +
			");";
	
	/*
	 * 构造函数，创建对应上下文的数据库
	 */
	public SyncRecordDeleteDao(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mAppContext = (AppContext) context.getApplicationContext();
	}
	
	/*
	 * 如果创建不成功，程序运行会抛出异常
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		db.execSQL(CREATE_TB_OPT);
		
	}
	
	/*
	 * 数据库版本升级点  (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change drops the table with all pending records and recreates it empty, so
		// raising DATABASE_VERSION discards deletions not yet replayed.
		db.execSQL("DROP TABLE IF EXISTS " + TB_COMMON);
		
		onCreate(db);
	}
	
	
	/*
	 * 写入离线操作的 书签数据
	 */
	public void addBookmarkBatch( List<BookmarkEntity> list )
	{
		
		// Each entity is inserted separately, so every element opens and closes the database once,
		// and an exception part way through leaves the earlier rows stored.
		for( BookmarkEntity entity : list)
		{
			
			addBookmarkOne( entity );
			
		}
		
	}
	
	public void addBookmarkOne( BookmarkEntity entity)
	{
		
		ContentValues values = new ContentValues();
		//设置值
		values.put(OPT_PKID, entity.getBid() );
		values.put(OPT_PKID_SERVER, entity.getSyncid() );
		// The data type comes from the entity itself, so the later type-based reads and deletes
		// find this row only under the type the entity carried here.
		values.put(OPT_DATATYPE, entity.getDataType() );
		values.put(OPT_UID, entity.getSyncuid() );
		
		//执行数据插入
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The row id returned by insert is discarded; SQLiteDatabase.insert reports failure as -1
		// rather than throwing.
		db.insert(TB_COMMON, null, values);

		 
		db.close();
		
	}
	
	/*
	 * 按照数据类型读取数据
	 */
	public List<BookmarkEntity> getBookmarkByDataType( int datatype )
	{
		List<BookmarkEntity> list = new ArrayList<BookmarkEntity>();
		
		// datatype is an int, so concatenating it yields a plain number literal; there is no uid
		// condition, so rows of every user with that type are returned.
		String sqlStr = "SELECT * FROM " + TB_COMMON + " WHERE " + OPT_DATATYPE + " = " + datatype;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, null);
		
		if( cursor != null)
		{
			//记录移动到开始
			cursor.moveToFirst();
			//记录移动到开始
			cursor.moveToFirst();
			//遍历读取数据
			while( !cursor.isAfterLast() )
			{
				BookmarkEntity entity = new BookmarkEntity();
				// Only the two ids and the uid are copied back; the data type of each returned
				// entity stays as a new BookmarkEntity has it.
				entity.setBid( cursor.getInt(cursor.getColumnIndex( OPT_PKID )) );
				entity.setSyncid( cursor.getInt( cursor.getColumnIndex( OPT_PKID_SERVER )) );
				entity.setSyncuid(cursor.getInt( cursor.getColumnIndex( OPT_UID ) ) );
				
				list.add(entity);
				//记录移动到下一个
				cursor.moveToNext();
				
			}
			
		}
		cursor.close();

		return list;
	}
	
	/*
	 * 根据数据类型删除数据
	 */
	public int deleteBookmarkByDataType(int datatype )
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Both conditions must match: with datatype 2 and current uid 7 the arguments are "2" and
		// "7", and type 2 rows stored under another uid remain. Returns the number of rows
		// removed, 0 when none match.
		int result = db.delete(TB_COMMON, OPT_DATATYPE + " =? AND " + OPT_UID + " =? ", new String[]{String.valueOf(datatype), String.valueOf( mAppContext.getUid())});
		
		db.close();
		
		return result;
	}
	
	/*
	 * 增加专有数据
	 */
	public void addSpecialBatch(List<SpecialEntity> list )
	{
		
		for( SpecialEntity entity : list)
		{
			
			addSpecialOne( entity );
			
		}
		
	}
	
	public void addSpecialOne( SpecialEntity entity )
	{
		
		ContentValues values = new ContentValues();
		//设置值
		values.put(OPT_PKID, entity.getPkid() );
		// Same layout as the bookmark insert, mapping pkid, pkid_server, data type and uid one to
		// one onto the columns.
		values.put(OPT_PKID_SERVER, entity.getPkid_server() );
		values.put(OPT_DATATYPE, entity.getDataType() );
		values.put(OPT_UID, entity.getUid() );
		
		//执行数据插入
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.insert(TB_COMMON, null, values);

		db.close();
		
	}
	
	
	/*
	 * 按照数据类型读取数据
	 */
	public List<SpecialEntity> getSpecialByDataType( int datatype )
	{
		List<SpecialEntity> list = new ArrayList<SpecialEntity>();
		
		String sqlStr = "SELECT * FROM " + TB_COMMON + " WHERE " + OPT_DATATYPE + " = " + datatype;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, null);
		
		if( cursor != null)
		{
			//记录移动到开始
			cursor.moveToFirst();
			//记录移动到开始
			cursor.moveToFirst();
			//遍历读取数据
			while( !cursor.isAfterLast() )
			{
				SpecialEntity entity = new SpecialEntity();
				// As in the bookmark read, the data type is not copied back into the entity.
				entity.setPkid( cursor.getInt(cursor.getColumnIndex( OPT_PKID )) );
				entity.setPkid_server( cursor.getInt( cursor.getColumnIndex( OPT_PKID_SERVER )) );
				entity.setUid(cursor.getInt( cursor.getColumnIndex( OPT_UID ) ) );
				
				list.add(entity);
				//记录移动到下一个
				cursor.moveToNext();
				
			}
			
		}
		cursor.close();

		return list;
	}
	
	/*
	 * 根据数据类型删除数据
	 */
	public int deleteSpecialByDataType(int datatype )
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Same uid-restricted delete as deleteBookmarkByDataType; both act on the one table, so
		// either method removes bookmark and special rows alike when the type matches.
		int result = db.delete(TB_COMMON, OPT_DATATYPE + " =? AND " + OPT_UID + " =? ", new String[]{String.valueOf(datatype), String.valueOf( mAppContext.getUid())});
		
		db.close();
		
		return result;
	}
}
