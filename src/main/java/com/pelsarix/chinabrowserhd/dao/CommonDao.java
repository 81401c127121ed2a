/*
 * Keeps two local SQLite tables: one listing skins and which skin is in use, and one recording
 * which news ids the user has read in each language. initSkins resets the skin table from two
 * string-array resources and copies each listed asset file into the internal skin folder, marking
 * the first one as in use. The skin and news methods close the database before returning, so the
 * next call opens it again. Reads that find nothing give an empty entity, false, or a list holding
 * only a blank entity, never null.
 */
package com.pelsarix.chinabrowserhd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.entity.SkinEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

public class CommonDao extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "common.sqlite";
	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, which loses all skins and
	 * read records.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TB_SKIN = "tb_skin";
	private static final String TB_NEWS_STATUS = "tb_news_status";
	private static final String PKID = "pkid";
	private static final String NEWS_ID = "id";
	private static final String NEWS_STATUS = "read_catid";
	private static final String NEWS_LAN = "lan";
	private static final String SKIN_ID = "id";
	private static final String SKIN_FILENAME = "filename";
	private static final String SKIN_NAME = "name";
	private static final String SKIN_DEF = "def";
	private static final String SKIN_USED = "used";
	public static final int DEFAULT_SKIN_COUNT = 7;
	private static final String LAN = "lan";
	private static final String CREATE_TB_SKIN = "CREATE TABLE " + TB_SKIN + " ( id integer primary key autoincrement, "
			+ SKIN_NAME + " TEXT, " + SKIN_FILENAME + " TEXT, " + SKIN_DEF + " INTEGER DEFAULT 0, " + SKIN_USED
			+ " INTEGER DEFAULT 0);";
	/**
	 * pkid is the row key and the news id is a separate column, so the same news id can be stored
	 * under several languages.
	 */
	private static final String CREATE_TB_NEWS_STATUS = "CREATE TABLE " + TB_NEWS_STATUS + " ( " + PKID + " integer primary key autoincrement, " + NEWS_ID +" integer, "+ NEWS_STATUS  +" integer, "+ NEWS_LAN +" text   ) ";
	
	private Context mContext;
	private static final String TAG = "CommonDao";

	public CommonDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TB_SKIN);
		db.execSQL(CREATE_TB_NEWS_STATUS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TB_SKIN);
		db.execSQL("DROP TABLE IF EXISTS " + TB_NEWS_STATUS);
		onCreate(db);
	}

	/**
	 * 初始化皮肤相关缓存信息，并拷贝默认皮肤文件到存储文件夹
	 */
	public void initSkins() {
		Log.e(TAG, "初始化皮肤");
		// Removes every skin row, default and custom alike, before the defaults are inserted
		// again, so calling this twice does not leave duplicates.
		deleteSkin(-1);
		String savePath = FileUtil.getInternalSkinPath(mContext);
		String[] skinNames = mContext.getResources().getStringArray(R.array.array_skin_defaultname);
		String[] skinFiles = mContext.getResources().getStringArray(R.array.array_skin_defaultfilename);

		// Names and file names are paired by index. The file-name array needs at least as many
		// entries as the name array, otherwise the indexing throws.
		int length = skinNames.length;
		for (int i = 0; i < length; i++) {
			SkinEntity skin = new SkinEntity();
			skin.setName(skinNames[i]);
			skin.setFilename(skinFiles[i]);
			skin.setDef(1);
			// Only the first default starts as the used skin; with three names the rows get used
			// values 1, 0 and 0.
			skin.setUsed((i == 0 ? 1 : 0));
			addSkin(skin);
			// The file name is appended directly to the path returned for the skin folder. The
			// same name is stored in the row and used for the copied file.
			FileUtil.copyAssets2CustomPath(mContext, skinFiles[i], savePath + skinFiles[i]);
		}
	}

	/**
	 * When all is false, only rows whose def is 0 are returned, which leaves out the rows
	 * initSkins inserts with def 1. Each name gets one of two string resources as a prefix, chosen
	 * by def. A blank SkinEntity is always appended, so the list size is the matched row count
	 * plus one.
	 */
	public List<SkinEntity> getSkins(boolean all) {
		List<SkinEntity> skins = new ArrayList<SkinEntity>();
		String sqlStr = "SELECT * FROM " + TB_SKIN + (all ? "" : " WHERE " + SKIN_DEF + " = 0 ");
		Cursor cur = getReadableDatabase().rawQuery(sqlStr, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				if (cur.moveToFirst()) {
					for (; !cur.isAfterLast(); cur.moveToNext()) {
						SkinEntity skin = new SkinEntity();
						skin.setId(cur.getInt(cur.getColumnIndex(SKIN_ID)));
						skin.setDef(cur.getInt(cur.getColumnIndex(SKIN_DEF)));
						skin.setName((skin.getDef() == 0 ? mContext
								.getString(R.string.str_skin_defaultname_custom) : mContext
								.getString(R.string.str_skin_defaultname_classic))
								+ cur.getString(cur.getColumnIndex(SKIN_NAME)));
						skin.setFilename(cur.getString(cur.getColumnIndex(SKIN_FILENAME)));
						skin.setUsed(cur.getInt(cur.getColumnIndex(SKIN_USED)));
						skin.setUsed_n(skin.getUsed());
						skins.add(skin);
					}
				}
			}
		}
		cur.close();
		this.getReadableDatabase().close();
		skins.add(new SkinEntity());
		return skins;
	}

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long addSkin(SkinEntity value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SKIN_NAME, value.getName());
		initialValues.put(SKIN_FILENAME, value.getFilename());
		initialValues.put(SKIN_DEF, value.getDef());
		initialValues.put(SKIN_USED, value.getUsed());

		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert(TB_SKIN, null, initialValues);
		db.close();
		return id;
	}

	/**
	 * A negative id empties the whole table; otherwise only the row with that id is removed.
	 * Returns the number of rows deleted.
	 */
	public int deleteSkin(long id) {
		SQLiteDatabase db = getWritableDatabase();
		int rst = 0;
		if (id < 0)
			rst = db.delete(TB_SKIN, null, null);
		else
			rst = db.delete(TB_SKIN, SKIN_ID + " =? ", new String[] { String.valueOf(id) });
		db.close();
		return rst;
	}

	/**
	 * Copies the matching row into a single entity. If several rows have used set to 1, the last
	 * one read wins. If none does, the entity keeps the values of a newly constructed SkinEntity.
	 */
	public SkinEntity getUsedSkin() {
		SkinEntity usedSkin = new SkinEntity();
		Cursor cur = getReadableDatabase().rawQuery("SELECT * FROM " + TB_SKIN + " WHERE " + SKIN_USED + " = 1 ", null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				if (cur.moveToFirst()) {
					for (; !cur.isAfterLast(); cur.moveToNext()) {
						usedSkin.setId(cur.getInt(cur.getColumnIndex(SKIN_ID)));
						usedSkin.setName(cur.getString(cur.getColumnIndex(SKIN_NAME)));
						usedSkin.setFilename(cur.getString(cur.getColumnIndex(SKIN_FILENAME)));
						usedSkin.setDef(cur.getInt(cur.getColumnIndex(SKIN_DEF)));
						usedSkin.setUsed(cur.getInt(cur.getColumnIndex(SKIN_USED)));
						usedSkin.setUsed_n(cur.getInt(cur.getColumnIndex(SKIN_USED)));
					}
				}
			}
		}
		cur.close();
		getReadableDatabase().close();
		return usedSkin;
	}

	/**
	 * The flag is cleared on oldid before it is set on newid, so when both ids are equal that row
	 * still ends up marked used. An id with no row matches nothing and is left out.
	 */
	public void updateUsedSkin(long oldid, long newid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(SKIN_USED, 0);
		db.update(TB_SKIN, initialValues, SKIN_ID + " =? ", new String[] { String.valueOf(oldid) });

		initialValues = new ContentValues();
		initialValues.put(SKIN_USED, 1);
		db.update(TB_SKIN, initialValues, SKIN_ID + " =? ", new String[] { String.valueOf(newid) });
		db.close();
	}
	
	
	/**
	 * 保存阅读的新闻
	 */
	public void addNewsRead(int newsid, String lan){
		ContentValues initialValues = new ContentValues();
		initialValues.put(NEWS_ID, newsid);
		initialValues.put(NEWS_STATUS, 1);
		initialValues.put(NEWS_LAN, lan);
		// Inserts only when no row exists yet for this id and language, so repeated calls leave a
		// single row. isNewsRead closes the database, and getWritableDatabase then opens it again.
		if(!isNewsRead(newsid, lan)){
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TB_NEWS_STATUS, null, initialValues);
			db.close();
		}
	}
	
	/**
	 * 判断是否已经阅读
	 */
	public boolean isNewsRead(int newsid, String lan){
		boolean isRead = false;
		
		SQLiteDatabase db = this.getReadableDatabase();  
		 // The news id is written into the SQL as an integer while the language is bound as an
		 // argument. The result is true as soon as one row matches.
		 Cursor cursor = db.rawQuery("SELECT * FROM " + TB_NEWS_STATUS + " where " + NEWS_ID + " = " + newsid + " AND " +NEWS_LAN + " = ?" , new String[] { String.valueOf(lan) });
		 if(cursor.moveToFirst()){
			 isRead = true;
		 }
		 cursor.close();
		 db.close();
		
		return isRead;
	}
	
	

}
