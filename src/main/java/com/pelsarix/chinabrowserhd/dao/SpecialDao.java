/*
 * Stores personal "modes" (named schedules), the programs they can play and the timed links
 * between them in one SQLite file, with rows scoped to the user id and language that the
 * application context reports. Recommended modes and their programs arrive as a list and are
 * upserted through updateRecommendMode. That path goes through addMode, addProgram and
 * addModeProgram, each keyed by server id, and ends by making sure one mode is open. Reads of
 * links join each link to its program on demand and delete links whose program no longer exists.
 * Deletions are first copied into SyncRecordDeleteDao so a later sync can report them. The sync
 * helpers find rows not yet given a server id or changed since the last sync, replace local user
 * data with server data, and write the returned server ids back.
 */
package com.pelsarix.chinabrowserhd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each table keeps a local autoincrement pkid and a separate pkid_server, and every lookup here
 * chooses between the two, so callers must know which id they hold.
 */
public class SpecialDao extends SQLiteOpenHelper
{
	private static final String TAG = "SpecialDao";

	/**
	 * Kept for building SyncRecordDeleteDao instances and for turning repeat masks into display
	 * text through DateUtil.
	 */
	private Context mContext;
	/**
	 * Source of the uid and lan values that almost every query and write filters on, so switching
	 * user or language changes which rows are visible.
	 */
	private AppContext mAppContext;
	
	private static final String DATABASE_NAME = "special.sqlite";
	/**
	 * Raising this value makes onUpgrade drop and recreate all three tables, which discards every
	 * stored mode, program and link.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String TB_MODE = "tb_mode";
	private static final String TB_PROGRAM = "tb_program";
	private static final String TB_MODE_PROGRAM = "tb_mode_program";

	/**
	 * pkid is the local autoincrement key, while pkid_server defaults to -1 until a server id is
	 * stored; getWillAddMode and getWillAddProgram treat any value of 0 or below as "not yet on
	 * the server".
	 */
	private static final String PKID = "pkid";
	private static final String PKID_SERVER = "pkid_server";
	/**
	 * MID and PID point a link at its mode and program; they hold local pkids, but sync writes
	 * server ids into them, so the same column can carry either kind of id.
	 */
	private static final String MID = "mid";
	private static final String MID_SERVER = "mid_server";
	private static final String PID = "pid";
	private static final String PID_SERVER = "pid_server";
	private static final String NAME = "name";
	/**
	 * Parent reference for programs: getProgramByType treats 0 as a top-level section and matches
	 * children against the parent's pkid_server.
	 */
	private static final String P_PKID = "p_pkid";
	private static final String TYPE = "type";
	private static final String TIME = "time";
	private static final String TITLE = "title";
	private static final String FM = "fm";
	private static final String FMKEY = "fmkey";
	private static final String LINK = "link";
	private static final String RECOMMEND_CATID = "recommend_catid";
	private static final String UID = "uid";
	private static final String LAN = "lan";
	private static final String SYS_RECOMMEND = "sys_recommend";
	/**
	 * Bit mask tested with SQL "repeat & mask > 0", so two masks match when they share any bit;
	 * DateUtil.repeat2RepeatStr turns it into text.
	 */
	private static final String REPEAT = "repeat";
	private static final String REPEAT_STR = "repeat_str";
	private static final String OPEN = "open";
	/**
	 * A row counts as changed since the last sync when updatetime is greater than sync_updatetime.
	 */
	private static final String UPDATETIME = "updatetime";
	private static final String SYNC_UPDATETIME = "sync_updatetime";

	private static final String CREATE_TB_MODE = "CREATE TABLE " + TB_MODE
			+ " ( " + PKID + " integer primary key autoincrement, "
			+ PKID_SERVER + " integer default -1, " + NAME + " TEXT, "
			+ SYS_RECOMMEND + " integer, " + OPEN + " integer, " + UID + " integer, "
			+ LAN + " TEXT, " + UPDATETIME + " integer, "
			+ SYNC_UPDATETIME + " integer" + " );";

	private static final String CREATE_TB_PROGRAM = "CREATE TABLE "
			+ TB_PROGRAM + " ( " + PKID + " integer primary key autoincrement, "
			+ PKID_SERVER + " integer default -1, " + P_PKID + " integer, "+ TYPE + " integer, " 
			+ TIME + " integer, " + TITLE + " TEXT, " + FM + " TEXT, " + FMKEY+ " TEXT, " + RECOMMEND_CATID + " integer, "
			+ LINK + " TEXT, " + UID + " integer, " + LAN + " TEXT, " 
			+ UPDATETIME + " integer, " + SYNC_UPDATETIME + " integer" + " );";

	/**
	 * OPEN defaults to 1 here, so a link inserted without an explicit open value starts enabled.
	 */
	private static final String CREATE_TB_MODE_PROGRAM = "CREATE TABLE "
			+ TB_MODE_PROGRAM + " ( " + PKID + " integer primary key autoincrement, "
			+ PKID_SERVER + " integer default -1, " + MID + " integer, " + MID_SERVER + " integer, "
			+ PID + " integer, " + PID_SERVER + " integer, " + TIME + " integer, " + REPEAT + " integer, " + REPEAT_STR + " text, "
			+ OPEN + " INTEGER default 1, " + UID + " integer, " + LAN + " TEXT, "
			+ UPDATETIME + " integer, " + SYNC_UPDATETIME + " integer" + " );";
	
	/**
	 * The application context is cast to AppContext, so constructing this class under any other
	 * Application subclass throws ClassCastException.
	 */
	public SpecialDao(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mAppContext = (AppContext) mContext.getApplicationContext();
	}

	/**
	 * Runs only when the database file is first created; the three tables have no foreign keys, so
	 * links are kept consistent by the delete methods below.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TB_MODE);
		db.execSQL(CREATE_TB_PROGRAM);
		db.execSQL(CREATE_TB_MODE_PROGRAM);
	}

	/**
	 * Ignores oldVersion and newVersion: any version change drops all three tables and rebuilds
	 * them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TB_MODE);
		db.execSQL("DROP TABLE IF EXISTS " + TB_PROGRAM);
		db.execSQL("DROP TABLE IF EXISTS " + TB_MODE_PROGRAM);
		onCreate(db);
	}

// =========================================================================================

//     ==============================  tb_mode  ==============================   //

	/**
	 * 更新推荐模式
	 * @param entities
	 * @return
	 */
	public List<SpecialEntity> updateRecommendMode(List<SpecialEntity> entities)
	{
		// First pass: each stored recommended mode whose pkid_server is absent from the incoming
		// list is deleted together with its links. Example: stored server ids 5 and 7, incoming 7
		// and 9, so mode 5 is removed.
		List<SpecialEntity> entitiesRecMode = getModesByRecommend(1);
		for (SpecialEntity entityRecMode : entitiesRecMode)
		{
			boolean isrm = true;
			for (SpecialEntity entity : entities)
			{
				if (entityRecMode.getPkid_server() == entity.getPkid_server())
				{
					isrm = false;
					break;
				}
			}
			
			if (isrm)
			{
				deleteMode(entityRecMode.getPkid());
				deleteModeProgramByMid(entityRecMode.getPkid());
			}
		}

		// Second pass: addMode upserts each mode by pkid_server, and its programs and links
		// follow, so calling this twice with the same list updates rows rather than duplicating
		// them.
		for (SpecialEntity entityRecMode : entities)
		{
			int id = addMode(entityRecMode);
			
			// Reading the mode back by local pkid (pkid_server 0 forces the pkid branch) gives the
			// stored pkid and pkid_server that the links must point to.
			SpecialEntity returnEntity = getModeByPkid(id, 0);
			
			for (SpecialEntity entityProgram : entityRecMode.getEntitiesProgram())
			{
				// addProgram returns the local pkid of the inserted or updated program; the
				// read-back supplies its stored pkid_server for the link.
				int pid = addProgram(entityProgram);
				SpecialEntity program = getProgramByPkid(pid, 0);
				
				entityProgram.setMid(returnEntity.getPkid());
				entityProgram.setMid_server(returnEntity.getPkid_server());
				entityProgram.setPid(program.getPkid());
				entityProgram.setPid_server(program.getPkid_server());
				
				entityProgram.setUpdatetime(DateUtil.getNowTimestamp());
				// isRecommend 1 makes addModeProgram update an existing link with the same mid and
				// pid instead of inserting a duplicate; isSync false keeps the local ids just set.
				addModeProgram(entityProgram, 1, false);
			}
		}
		
		// Removals above may have deleted the open mode, so an open mode is restored if one is
		// missing.
		initModeOpen();
		
		// The caller's list is cleared and refilled in place with every stored mode, recommended
		// first, then user modes, and the same list object is returned.
		entities.clear();
		entities.addAll(this.getModeList());
		return entities;
	}
	
	/**
	 * If no mode of the current user and language is open, the recommended mode with the lowest
	 * pkid is opened. When no recommended mode exists, nothing is opened and all modes stay
	 * closed.
	 */
	public void initModeOpen()
	{
		boolean flag = false;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + OPEN + " = 1"
				+ " AND " + UID + " = " + mAppContext.getUid()
				+ " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			flag = true;
		}
		cursor.close();
		
		if (flag == false && getModesByRecommend(1).size() > 0)
		{
			selectedMode(getModesByRecommend(1).get(0).getPkid());
		}
	}
	
	/**
	 * 添加模式
	 * @param entity
	 * @return
	 */
	public int addMode(SpecialEntity entity)
	{
		// Returns the local pkid of the written row, the existing pkid when an update happens, or
		// -1 if the insert fails.
		int id = -1;
		
		ContentValues values = new ContentValues();
		
		values.put(NAME, entity.getName());
		values.put(SYS_RECOMMEND, entity.getSys_recommend());
		values.put(UID, mAppContext.getUid());
		values.put(LAN, mAppContext.getLan());
		values.put(PKID_SERVER, entity.getPkid_server());

		// Only user modes (sys_recommend 0) take timestamps from the entity; on update,
		// recommended modes keep their stored timestamps, and on insert they leave them null.
		if (entity.getSys_recommend() == 0)
		{
			values.put(UPDATETIME, entity.getUpdatetime());
			values.put(SYNC_UPDATETIME, entity.getSyncUpdatetime());
		}
		
		// Recommended modes are upserted by pkid_server. Every other mode is always inserted, so
		// adding the same user mode twice creates two rows.
		if (entity.getSys_recommend() == 1)
		{
			id = isRecommendModeExist(entity.getPkid_server());
			if (id > 0)
			{
				// The update's row count is discarded; id keeps the pkid found by
				// isRecommendModeExist.
				getWritableDatabase().update(TB_MODE, values, PKID_SERVER + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
					new String[] 
					{
						String.valueOf(entity.getPkid_server()), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
			}
			else
			{
				id = (int) getWritableDatabase().insert(TB_MODE, null, values);
			}
		}
		else
		{
			id = (int) getWritableDatabase().insert(TB_MODE, null, values);
		}
		
		return id;
	}
	
	/**
	 * 根据tb_mode Id 或 后台ID 获取模式信息
	 */
	public SpecialEntity getModeByPkid(int pkid, int pkid_server)
	{
		// pkid_server takes precedence when above 0; otherwise the local pkid is matched. Returns
		// null when nothing matches, and only id, name and timestamp fields are filled, not
		// sys_recommend or open.
		SpecialEntity entity = null;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + UID + " = " + mAppContext.getUid() + " AND " + LAN
				+ " = '" + mAppContext.getLan() + "'";
		
		if (pkid_server > 0)
		{
			sqlStr += " AND " + PKID_SERVER + " = " + pkid_server;
		}
		else
		{
			sqlStr += " AND " + PKID + " = " + pkid;
		}
		Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			entity = new SpecialEntity();
			entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
			entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
			entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
			
			entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));
			entity.setSyncUpdatetime(cursor.getInt(cursor.getColumnIndex(SYNC_UPDATETIME)));
		}
		cursor.close();

		return entity;
	}
	
	/**
	 * Recommended modes come first and user modes after, each group ordered by pkid.
	 */
	public List<SpecialEntity> getModeList()
	{
		List<SpecialEntity> entitiesCurr = new ArrayList<SpecialEntity>();

		entitiesCurr.addAll(getModesByRecommend(1));
		entitiesCurr.addAll(getModesByRecommend(0));

		return entitiesCurr;
	}
	
	/**
	 * An empty result makes moveToFirst return false and isAfterLast true, so the loop body never
	 * runs and an empty list is returned.
	 */
	public List<SpecialEntity> getModesByRecommend(int isRecommend)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();
		
		String sqlStr = "SELECT * FROM " + TB_MODE + " WHERE " + SYS_RECOMMEND + " = " + isRecommend
				+ " AND " + UID + " = " + mAppContext.getUid() + " AND "
				+ LAN + " = '" + mAppContext.getLan() + "' ORDER BY " + PKID;

		Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
				entity.setSys_recommend(cursor.getInt(cursor.getColumnIndex(SYS_RECOMMEND)));
				entity.setOpen(cursor.getInt(cursor.getColumnIndex(OPEN)));
				entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));
				entity.setSyncUpdatetime(cursor.getInt(cursor.getColumnIndex(SYNC_UPDATETIME)));
				
				entities.add(entity);
			}
		}
		cursor.close();
		
		return entities;
	}

	/**
	 * 判断名称是否存在
	 * @param modeName
	 * @return
	 */
	public boolean isModeNameExist(String modeName)
	{
		// The name is bound as a query argument; String.valueOf turns a null name into the text
		// "null". Any match yields true because autoincrement pkids start at 1.
		boolean flag = false;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + NAME + " = ?"
				+ " AND " + UID + " = " + mAppContext.getUid()
				+ " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, new String[] { String.valueOf(modeName) });
		if (cursor.moveToFirst())
		{
			if (cursor.getInt(cursor.getColumnIndex(PKID)) > 0)
			{
				flag = true;
			}
			else
			{
				flag = false;
			}
		}
		cursor.close();

		return flag;
	}
	
	/**
	 * Order matters: deletions are recorded first, while the row can still be read. The mode, then
	 * its links, are deleted, and an open mode is restored. getSyncRecordDeleteMode returns only
	 * user modes, so deleting a recommended mode records nothing. A pkid of 0 or below does
	 * nothing.
	 */
	public void deleteMode(int pkid)
	{
		if (pkid > 0)
		{
			SyncRecordDeleteDao dao = new SyncRecordDeleteDao(mContext);
			dao.addSpecialBatch(getSyncRecordDeleteMode(pkid));
			dao.close();

			getWritableDatabase().delete(TB_MODE,
					PKID + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
					new String[] 
					{
						String.valueOf(pkid), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
			
			deleteModeProgramByMid(pkid);
			
			initModeOpen();
		}
	}

	/**
	 * Returns the number of rows updated, 0 when the pkid is not found, not an id. The new
	 * updatetime lets getWillUpdateMode report an already synced mode.
	 */
	public int renameMode(SpecialEntity entity)
	{
		ContentValues values = new ContentValues();

		values.put(NAME, entity.getName());
		
		values.put(UPDATETIME, DateUtil.getNowTimestamp());
		
		int id = getWritableDatabase()
				.update(TB_MODE, values, PKID + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
						new String[] 
						{
							String.valueOf(entity.getPkid()), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
						});
		
		return id;
	}
	
	/**
	 * Returns the row count of the second update, so 0 means the pkid did not match and no mode is
	 * left open. Both updates stamp updatetime, so every mode of the user, not only the selected
	 * one, gets a new timestamp.
	 */
	public int selectedMode(int pkid)
	{
		ContentValues values = new ContentValues();
		values.put(OPEN, 0);
		values.put(UPDATETIME, DateUtil.getNowTimestamp());
		// Every mode of the current uid and lan has its open flag cleared. At most
		// one row is then open after the next update.
		getWritableDatabase().update(TB_MODE, values, UID + " =? " + " AND " + LAN + " =? ",
				new String[] { String.valueOf(mAppContext.getUid()), mAppContext.getLan() });
		
		ContentValues values1 = new ContentValues();
		values1.put(OPEN, 1);
		values1.put(UPDATETIME, DateUtil.getNowTimestamp());
		int id = getWritableDatabase().update(TB_MODE, values1, PKID + " =? " + " AND "
				+ UID + " =? " + " AND " + LAN + " =? ",
				new String[] 
				{
					String.valueOf(pkid), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
				});

		return id;
	}

	/**
	 * Matches any mode by pkid_server regardless of sys_recommend, and returns its local pkid or
	 * -1.
	 */
	public int isRecommendModeExist(int pkid_server)
	{
		int id = -1;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + PKID_SERVER + " = " + pkid_server
				+ " AND " + UID + " = " + mAppContext.getUid() + " AND " + LAN + " = '" + mAppContext.getLan() + "'";

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		cursor.close();

		return id;
	}
	
// =========================================================================================
	
	
//           ==============================  tb_program  ==============================   //

	public int addProgram(SpecialEntity entity)
	{
		// Upsert keyed by pkid_server within the current user and language; returns the existing
		// local pkid on update, otherwise the new row id, or -1 on insert failure.
		ContentValues values = new ContentValues();

		values.put(PKID_SERVER, entity.getPkid_server());
		values.put(P_PKID, entity.getP_pkid());
		values.put(TYPE, entity.getType());
		values.put(TITLE, entity.getTitle());
		values.put(LINK, entity.getLink());
		values.put(FM, entity.getFm());
		values.put(FMKEY, entity.getFmKey());
		values.put(TIME, entity.getTime());
		values.put(RECOMMEND_CATID, entity.getRecommend_catid());
		values.put(UID, mAppContext.getUid());
		values.put(LAN, mAppContext.getLan());

		values.put(UPDATETIME, entity.getUpdatetime());
		values.put(SYNC_UPDATETIME, entity.getSyncUpdatetime());

		int id = isProgramExist(entity.getPkid_server());
		if (id > 0)
		{
			getWritableDatabase().update(TB_PROGRAM, values, PKID_SERVER + " =? " + " AND " + UID + " =? "
					+ " AND " + LAN + " =? ",
					new String[] 
					{
						String.valueOf(entity.getPkid_server()), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
		}
		else
		{
			id = (int) getWritableDatabase().insert(TB_PROGRAM, null, values);
		}
		
		return id;
	}
	
	/**
	 * pkid_server wins when above 0, then pkid; when both are 0 or below, no id filter is added
	 * and the first program of the user and language, if any, is returned.
	 */
	public SpecialEntity getProgramByPkid(int pkid, int pkid_server)
	{
		SpecialEntity entity = null;

		String sqlStr = "SELECT * FROM " + TB_PROGRAM + " where " + UID + " = " + mAppContext.getUid() + " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		if (pkid_server > 0)
		{
			sqlStr += " AND " + PKID_SERVER + " = " + pkid_server;
		}
		else if (pkid > 0)
		{
			sqlStr += " AND " + PKID + " = " + pkid;
		}

		Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			entity = new SpecialEntity();
			entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
			entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
			entity.setP_pkid(cursor.getInt(cursor.getColumnIndex(P_PKID)));
			entity.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			entity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			entity.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
			entity.setFm(cursor.getString(cursor.getColumnIndex(FM)));
			entity.setFmKey(cursor.getString(cursor.getColumnIndex(FMKEY)));
			entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
			entity.setRecommend_catid(cursor.getInt(cursor.getColumnIndex(RECOMMEND_CATID)));
		}
		cursor.close();
		
		return entity;
	}
	
	/**
	 * Type 1 selects programs of exactly type 1 under parent p_pkid, and any other type selects
	 * all programs with type above 1. Rows come in pkid order, and sectionIndex is only used for
	 * type 1.
	 */
	public List<SpecialEntity> getProgramByType(int type, int p_pkid, int sectionIndex)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();
		
		String sqlStr = "";
		if (type == 1)
		{
			sqlStr = "SELECT * FROM " + TB_PROGRAM
					+ " WHERE " + TYPE + " = " + type
					+ " AND " + P_PKID + " = " + p_pkid
					+ " AND " + UID + " = " + mAppContext.getUid()
					+ " AND " + LAN + " = '" + mAppContext.getLan() + "'"
					+ " ORDER BY " + PKID;
		}
		else
		{
			sqlStr = "SELECT * FROM " + TB_PROGRAM
					+ " WHERE " + TYPE + " > 1"
					+ " AND " + P_PKID + " = " + p_pkid
					+ " AND " + UID + " = " + mAppContext.getUid()
					+ " AND " + LAN + " = '" + mAppContext.getLan() + "'"
					+ " ORDER BY " + PKID;
		}
		
		Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();

				// Each column read is wrapped on its own, so a failing read leaves just that field
				// at its default and the row is still added.
				try
				{
					entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setP_pkid(cursor.getInt(cursor.getColumnIndex(P_PKID)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setLink(cursor.getString(cursor.getColumnIndex(LINK)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setFm(cursor.getString(cursor.getColumnIndex(FM)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setFmKey(cursor.getString(cursor.getColumnIndex(FMKEY)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setRecommend_catid(cursor.getInt(cursor.getColumnIndex(RECOMMEND_CATID)));
				}
				catch (Exception e)
				{

				}
				
				try
				{
					entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
				}
				catch (Exception e)
				{

				}
				
				// For type 1, a row with p_pkid 0 is a section head: its children (p_pkid equal to
				// the head's pkid_server) are loaded recursively and share the head's index.
				// Example: starting at 0, head A and its children get 0, and head B gets 1.
				// sectionIndex is a local copy, so increments inside the recursion do not reach
				// the caller.
				if (type == 1)
				{
					if (entity.getP_pkid() == 0)
					{
						List<SpecialEntity> entitiesFMChild = new ArrayList<SpecialEntity>();
						entitiesFMChild.addAll(getProgramByType(type, entity.getPkid_server(), sectionIndex));
						entity.setEntitiesProgram(entitiesFMChild);
						
						entity.setSectionIndex(sectionIndex);
						sectionIndex ++;
					}
					else
					{
						entity.setSectionIndex(sectionIndex);
					}
				}
				
				entities.add(entity);
			}
		}
		
		cursor.close();
		
		return entities;
	}

	/**
	 * Returns the local pkid of the program with this server id for the current user and language,
	 * or -1 when none exists.
	 */
	public int isProgramExist(int pkid_server)
	{
		int id = -1;

		String sqlStr = "SELECT * FROM " + TB_PROGRAM + " where "
				+ PKID_SERVER + " = " + pkid_server + " AND " + UID + " = "
				+ mAppContext.getUid() + " AND " + LAN + " = '"
				+ mAppContext.getLan() + "'";

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		cursor.close();

		return id;
	}

	
// =========================================================================================
	
	
//             ==============================  tb_mode_program  ==============================   //

	public long addModeProgram(SpecialEntity entity, int isRecommend, boolean isSync)
	{
		// Values start from the entity's local mid and pid; the sync branch below then overwrites
		// both columns of each pair with the server ids.
		ContentValues values = new ContentValues();

		values.put(PKID_SERVER, entity.getPkid_server());
		values.put(TIME, entity.getTime());
		values.put(REPEAT, entity.getRepeat());
		values.put(OPEN, entity.getOpen());
		values.put(UID, mAppContext.getUid());
		values.put(LAN, mAppContext.getLan());

		values.put(UPDATETIME, entity.getUpdatetime());
		values.put(SYNC_UPDATETIME, entity.getSyncUpdatetime());
		
		values.put(PID, entity.getPid());
		values.put(PID_SERVER, entity.getPid_server());
		values.put(MID, entity.getMid());
		values.put(MID_SERVER, entity.getMid_server());

		// synced records reference modes and programs by their server ids
		if (isSync == true)
		{
			values.put(MID, entity.getMid_server());
			values.put(MID_SERVER, entity.getMid_server());
			values.put(PID, entity.getPid_server());
			values.put(PID_SERVER, entity.getPid_server());
		}

		long id = 0;

		// The recommended path upserts on the entity's local mid and pid. On update the return
		// value is the count of updated rows, not a pkid. On insert it is the new row id, or -1 on
		// failure, and the user path always inserts.
		if (isRecommend == 1)
		{
			int pkid = isModeProgramExist(entity.getMid(), entity.getPid());
			if (pkid > 0)
			{
				id = getWritableDatabase().update(TB_MODE_PROGRAM, values,
						PKID + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
						new String[] { String.valueOf(pkid), String.valueOf(mAppContext.getUid()), mAppContext.getLan() });
			}
			else
			{
				id = getWritableDatabase().insert(TB_MODE_PROGRAM, null, values);
			}
		}
		else
		{
			id = getWritableDatabase().insert(TB_MODE_PROGRAM, null, values);
		}
		
		return id;
	}
	
	/**
	 * Returns the number of rows updated, so 0 means nothing matched and -1 is never returned.
	 */
	public int updateModeProgram(SpecialEntity entity)
	{
		ContentValues values = new ContentValues();

		values.put(PKID_SERVER, entity.getPkid_server());
		values.put(MID, entity.getMid());
		values.put(PID, entity.getPid());
		values.put(TIME, entity.getTime());
		values.put(REPEAT, entity.getRepeat());
		values.put(OPEN, entity.getOpen());
		values.put(UID, mAppContext.getUid());
		values.put(LAN, mAppContext.getLan());

		values.put(UPDATETIME, entity.getUpdatetime());
		values.put(SYNC_UPDATETIME, entity.getSyncUpdatetime());
		
		// A positive server id replaces the local id in both columns of its pair; otherwise
		// MID_SERVER and PID_SERVER keep their stored values.
		if (entity.getMid_server() > 0)
		{
			values.put(MID, entity.getMid_server());
			values.put(MID_SERVER, entity.getMid_server());
		}

		if (entity.getPid_server() > 0)
		{
			values.put(PID, entity.getPid_server());
			values.put(PID_SERVER, entity.getPid_server());
		}
		
		int id = -1;
		
		// The row is found by pkid_server when positive, else by local pkid.
		if (entity.getPkid_server() > 0)
		{
			id = getWritableDatabase().update(TB_MODE_PROGRAM, values,
					PKID_SERVER + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
					new String[] 
					{
						String.valueOf(entity.getPkid_server()), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
		}
		else
		{
			id = getWritableDatabase().update(TB_MODE_PROGRAM, values,
					PKID + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
					new String[] 
					{
						String.valueOf(entity.getPkid()), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
		}
		
		return id;
	}

	/**
	 * With pkid above 0 only that link changes; otherwise every link of mode mid is switched.
	 * Returns the updated row count.
	 */
	public int openModeProgram(int pkid, int open, int mid)
	{
		ContentValues values = new ContentValues();
		values.put(OPEN, open);
		values.put(UPDATETIME, DateUtil.getNowTimestamp());

		int id = -1;
		
		if (pkid > 0)
		{
			id = getWritableDatabase().update(TB_MODE_PROGRAM, values,
					PKID + " =? " + " AND " + UID + " =? " + " AND "+ LAN + " =? ",
					new String[] 
					{
						String.valueOf(pkid), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
		}
		else
		{
			id = getWritableDatabase().update(TB_MODE_PROGRAM, values,
					MID + " =? " + " AND " + UID + " =? " + " AND "+ LAN + " =? ",
					new String[] 
					{
						String.valueOf(mid), String.valueOf(mAppContext.getUid()), mAppContext.getLan()
					});
		}
		
		return id;
	}

	/**
	 * mode_id_server wins when positive, then mode_id; when both are 0 or below, every link of the
	 * user and language is returned. Results are ordered by time.
	 */
	public List<SpecialEntity> getModeProgramByModeId(int mode_id, int mode_id_server)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();
		
		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM 
				+ " WHERE " + UID + " = " + mAppContext.getUid()
				+ " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		
		if (mode_id_server > 0)
		{
			sqlStr += " AND " + MID_SERVER + " = " + mode_id_server;
		}
		else if (mode_id > 0)
		{
			sqlStr += " AND " + MID + " = " + mode_id;
		}
		
		sqlStr += " ORDER BY " + TIME;

		Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
				entity.setRepeat(cursor.getInt(cursor.getColumnIndex(REPEAT)));
				entity.setRepeat_str(DateUtil.repeat2RepeatStr(mContext, entity.getRepeat()));
				entity.setOpen(cursor.getInt(cursor.getColumnIndex(OPEN)));
				entity.setMid(cursor.getInt(cursor.getColumnIndex(MID)));
				entity.setMid_server(cursor.getInt(cursor.getColumnIndex(MID_SERVER)));
				entity.setPid(cursor.getInt(cursor.getColumnIndex(PID)));
				entity.setPid_server(cursor.getInt(cursor.getColumnIndex(PID_SERVER)));
				
				entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));
				entity.setSyncUpdatetime(cursor.getInt(cursor.getColumnIndex(SYNC_UPDATETIME)));
				
				// Reading has a side effect: a link whose program cannot be found is deleted and
				// recorded for sync, and it is left out of the list.
				SpecialEntity entityProgram = getProgramByPkid(entity.getPid(), entity.getPid_server());
				if (entityProgram == null)
				{
					deleteModeProgramById(entity.getPkid());
				}
				else
				{
					entity.setType(entityProgram.getType());
					entity.setTitle(entityProgram.getTitle());
					entity.setLink(entityProgram.getLink());
					entity.setFm(entityProgram.getFm());
					entity.setFmKey(entityProgram.getFmKey());
					entity.setRecommend_catid(entityProgram.getRecommend_catid());
					
					entities.add(entity);
				}
			}
		}
		cursor.close();
		
		return entities;
	}
	
	/**
	 * Unlike getModeProgramByModeId, a missing program neither deletes the link nor drops it; the
	 * program fields just stay unset. Returns null when the pkid does not match, and pkid_server
	 * is not read.
	 */
	public SpecialEntity getModeProgramByPkid(int pkid)
	{
		SpecialEntity entity = null;

		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " where " + PKID + " = " + pkid
				+ " AND " + UID + " = " + mAppContext.getUid() + " AND "+ LAN + " = '" + mAppContext.getLan() + "'";

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			entity = new SpecialEntity();
			entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
			entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
			entity.setRepeat(cursor.getInt(cursor.getColumnIndex(REPEAT)));
			entity.setRepeat_str(DateUtil.repeat2RepeatStr(mContext, entity.getRepeat()));
			entity.setOpen(cursor.getInt(cursor.getColumnIndex(OPEN)));
			entity.setMid(cursor.getInt(cursor.getColumnIndex(MID)));
			entity.setMid_server(cursor.getInt(cursor.getColumnIndex(MID_SERVER)));
			entity.setPid(cursor.getInt(cursor.getColumnIndex(PID)));
			entity.setPid_server(cursor.getInt(cursor.getColumnIndex(PID_SERVER)));
			
			entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));
			entity.setSyncUpdatetime(cursor.getInt(cursor.getColumnIndex(SYNC_UPDATETIME)));
			
			SpecialEntity entityProgram = getProgramByPkid(entity.getPid(), entity.getPid_server());
			if (entityProgram != null)
			{
				entity.setType(entityProgram.getType());
				entity.setTitle(entityProgram.getTitle());
				entity.setLink(entityProgram.getLink());
				entity.setFm(entityProgram.getFm());
				entity.setFmKey(entityProgram.getFmKey());
				entity.setRecommend_catid(entityProgram.getRecommend_catid());
			}
		}
		cursor.close();

		return entity;
	}

	/**
	 * Records every link of the mode for sync before deleting them; a mid of 0 or below does
	 * nothing.
	 */
	public void deleteModeProgramByMid(int mid)
	{
		if (mid > 0)
		{
			SyncRecordDeleteDao dao = new SyncRecordDeleteDao(mContext);
			dao.addSpecialBatch(getSyncRecordDeleteProgram(0, mid));
			dao.close();

			getWritableDatabase().delete(TB_MODE_PROGRAM,
					MID + " =? " + " AND " + UID + " =? " + " AND "+ LAN + " =? ",
					new String[] { String.valueOf(mid), String.valueOf(mAppContext.getUid()), mAppContext.getLan() });
		}
	}
	
	/**
	 * Same order as deleteModeProgramByMid: record the single link for sync, then delete it.
	 */
	public void deleteModeProgramById(int pkid)
	{
		if (pkid > 0)
		{
			SyncRecordDeleteDao dao = new SyncRecordDeleteDao(mContext);
			dao.addSpecialBatch(getSyncRecordDeleteProgram(pkid, 0));
			dao.close();

			getWritableDatabase().delete(TB_MODE_PROGRAM,
					PKID + " =? " + " AND " + UID + " =? " + " AND "+ LAN + " =? ",
					new String[] { String.valueOf(pkid), String.valueOf(mAppContext.getUid()), mAppContext.getLan() });
		}
	}

	/**
	 * Matches on the stored MID and PID values exactly, so the caller must pass the same kind of
	 * id (local or server) that the row holds; returns its pkid or -1.
	 */
	public int isModeProgramExist(int mid, int pid)
	{
		int id = -1;

		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " where " + MID + " = " + mid
				+ " AND " + PID + " = " + pid + " AND " + UID + " = " + mAppContext.getUid()
				+ " AND "+ LAN + " = '" + mAppContext.getLan() + "'";

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		cursor.close();

		return id;
	}

	/**
	 * Finds a link of the same mode at the same time whose repeat mask shares a bit with the
	 * entity's. Example: entity repeat 3 against stored 2 gives 2 & 3 = 2, a match, while stored 4
	 * gives 0, no match. The mode is matched by mid_server when positive, else by mid.
	 */
	public int isModeProgramExistOnSameTime(SpecialEntity entity)
	{
		int id = -1;

		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " where " + TIME + " = " + entity.getTime() 
				+ " AND "
				+ REPEAT + "&" + entity.getRepeat() + ">0"
				+ " AND "
				+ UID + " = " + mAppContext.getUid()
				+ " AND "+ LAN + " = '" + mAppContext.getLan() + "'";
		
		if (entity.getMid_server() > 0)
		{
			sqlStr += " AND " + MID_SERVER + " = " + entity.getMid_server();
		}
		else
		{
			sqlStr += " AND " + MID + " = " + entity.getMid();
		}

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		cursor.close();

		return id;
	}
	
	/**
	 * Uses the first open mode for the user and language, then returns its open links whose repeat
	 * overlaps the given mask and whose program is of type TYPE_FM, ordered by time. With no open
	 * mode the list is empty, and links with a missing program are deleted on the way.
	 */
	public List<SpecialEntity> getOpenFM(int repeat)
	{
		Log.e("个性化", "重复模式："+ repeat);
		
		int mid = -1;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + OPEN + " = 1"
				+ " AND " + UID + " = " + mAppContext.getUid()
				+ " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			mid = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();
		
		if (mid > 0)
		{
			sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM 
					+ " WHERE " + MID + " = " + mid
					+ " AND " + OPEN + " =1 "
					+ " AND "
					+ REPEAT + "&" + repeat + ">0"
					+ " AND " + UID + " = " + mAppContext.getUid()
					+ " AND " + LAN + " = '" + mAppContext.getLan() + "'"
					+ " ORDER BY " + TIME;

			cursor = getReadableDatabase().rawQuery(sqlStr, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					SpecialEntity entity = new SpecialEntity();
					entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
					entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
					entity.setRepeat(cursor.getInt(cursor.getColumnIndex(REPEAT)));
					entity.setRepeat_str(DateUtil.repeat2RepeatStr(mContext, entity.getRepeat()));
					entity.setOpen(cursor.getInt(cursor.getColumnIndex(OPEN)));
					entity.setMid(cursor.getInt(cursor.getColumnIndex(MID)));
					entity.setMid_server(cursor.getInt(cursor.getColumnIndex(MID_SERVER)));
					entity.setPid(cursor.getInt(cursor.getColumnIndex(PID)));
					entity.setPid_server(cursor.getInt(cursor.getColumnIndex(PID_SERVER)));
					
					SpecialEntity entityProgram = getProgramByPkid(entity.getPid(), entity.getPid_server());
					if (entityProgram == null)
					{
						deleteModeProgramById(entity.getPkid());
					}
					else
					{
						if (entityProgram.getType() == SpecialEntity.TYPE_FM)
						{
							entity.setType(entityProgram.getType());
							entity.setTitle(entityProgram.getTitle());
							entity.setLink(entityProgram.getLink());
							entity.setFm(entityProgram.getFm());
							entity.setFmKey(entityProgram.getFmKey());
							entity.setRecommend_catid(entityProgram.getRecommend_catid());
							
							entities.add(entity);
						}
					}
				}
			}
		}
		
		cursor.close();
		
		return entities;
	}
	
	/**
	 * Returns null when no mode is open, when no open link of that mode has exactly this time and
	 * an overlapping repeat mask, or when the query fails; only the first match is used.
	 */
	public SpecialEntity getModeProgramByTime(int time, int repeat)
	{
		int mid = -1;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + OPEN + " = 1 AND " + UID + " = " + mAppContext.getUid()
				+ " AND " + LAN + " = '" + mAppContext.getLan() + "'";
		
		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			mid = cursor.getInt(cursor.getColumnIndex(PKID));
		}
		cursor.close();

		SpecialEntity entity = null;
		
		if (mid <= 0)
		{
			return null;
		}
		else
		{
			try
			{
				sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " WHERE " + MID + " = " + mid 
						+ " AND " + OPEN + " = 1 "
						+ " AND " + TIME + " = " + time
						+ " AND "
						+ REPEAT + "&" + repeat + ">0"
						+ " AND " + UID + " = " + mAppContext.getUid() + " AND " + LAN + " = '" + mAppContext.getLan() + "'";

				Cursor cursor1 = this.getReadableDatabase().rawQuery(sqlStr, null);
				if (cursor1.moveToFirst())
				{
					entity = new SpecialEntity();
					entity.setPkid(cursor1.getInt(cursor1.getColumnIndex(PKID)));
					entity.setTime(cursor1.getInt(cursor1.getColumnIndex(TIME)));
					entity.setRepeat(cursor1.getInt(cursor1.getColumnIndex(REPEAT)));
					entity.setRepeat_str(DateUtil.repeat2RepeatStr(mContext, entity.getRepeat()));
					entity.setOpen(cursor1.getInt(cursor1.getColumnIndex(OPEN)));
					entity.setMid(cursor1.getInt(cursor1.getColumnIndex(MID)));
					entity.setMid_server(cursor1.getInt(cursor1.getColumnIndex(MID_SERVER)));
					entity.setPid(cursor1.getInt(cursor1.getColumnIndex(PID)));
					entity.setPid_server(cursor1.getInt(cursor1.getColumnIndex(PID_SERVER)));
					
					entity.setUpdatetime(cursor1.getInt(cursor1.getColumnIndex(UPDATETIME)));
					entity.setSyncUpdatetime(cursor1.getInt(cursor1.getColumnIndex(SYNC_UPDATETIME)));

					SpecialEntity entityProgram = getProgramByPkid(entity.getPid(), entity.getPid_server());
					if (entityProgram != null)
					{
						entity.setType(entityProgram.getType());
						entity.setTitle(entityProgram.getTitle());
						entity.setLink(entityProgram.getLink());
						entity.setFm(entityProgram.getFm());
						entity.setFmKey(entityProgram.getFmKey());
						entity.setRecommend_catid(entityProgram.getRecommend_catid());
					}
					else
					{
						// The link points at a missing program, so it is deleted and recorded for
						// sync, and the caller gets null.
						deleteModeProgramById(entity.getPkid());
						entity = null;
					}
				}
				cursor1.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "查询订阅异常", e);
				entity = null;
			}

			return entity;
		}
	}
	
	
	
// =========================================================================================

	
	
	/**
	 * 获取待同步删除的模式数据
	 * @param mid
	 * @return
	 */
	public List<SpecialEntity> getSyncRecordDeleteMode(int mid)
	{
		// Only user modes (sys_recommend 0) are returned, each tagged as mode data; a mid of 0 or
		// below returns every user mode of the current user and language.
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();

		String sqlStr = "SELECT * FROM " + TB_MODE + " WHERE " + UID + " = "
				+ mAppContext.getUid() + " AND " + LAN + " = '"+ mAppContext.getLan() + "'"
				+ " AND " + SYS_RECOMMEND + " = 0";

		if (mid > 0)
		{
			sqlStr += " AND " + PKID + " = " + mid;
		}

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setUid(cursor.getInt(cursor.getColumnIndex(UID)));
				entity.setDataType(SyncRecordDeleteDao.DATATYPE_MODE);
				
				entities.add(entity);
			}
		}

		cursor.close();

		return entities;
	}

	/**
	 * Both filters can be combined; with both 0 or below every link of the user and language is
	 * returned, each tagged as program data.
	 */
	public List<SpecialEntity> getSyncRecordDeleteProgram(int pkid, int mid)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();

		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " WHERE " + UID + " = "
				+ mAppContext.getUid() + " AND " + LAN + " = '"+ mAppContext.getLan() + "'";

		if (pkid > 0)
		{
			sqlStr += " AND " + PKID + " = " + pkid;
		}

		if (mid > 0)
		{
			sqlStr += " AND " + MID + " = " + mid;
		}

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setUid(cursor.getInt(cursor.getColumnIndex(UID)));
				entity.setDataType(SyncRecordDeleteDao.DATATYPE_PROGRAM);
				
				entities.add(entity);
			}
		}

		cursor.close();

		return entities;
	}

	
	/**
	 * User modes that have never received a server id; pkid_server starts at -1.
	 */
	public List<SpecialEntity> getWillAddMode()
	{
		return getWillSyncMode(" AND pkid_server <= 0");
	}

	/**
	 * User modes already on the server whose updatetime has moved past sync_updatetime.
	 */
	public List<SpecialEntity> getWillUpdateMode()
	{
		return getWillSyncMode(" AND pkid_server > 0 AND updatetime > sync_updatetime");
	}

	/**
	 * strRead is appended to the SQL as given, so it must start with " AND ". Recommended modes
	 * are always excluded.
	 */
	public List<SpecialEntity> getWillSyncMode(String strRead)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();

		String sqlStr = "SELECT * FROM " + TB_MODE + " WHERE " + UID + " = "
				+ mAppContext.getUid() + " AND "
				+ LAN + " = '"+ mAppContext.getLan() + "' " 
				+ " AND " + SYS_RECOMMEND + " = 0" 
				+ strRead;

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
				entity.setSys_recommend(cursor.getInt(cursor.getColumnIndex(SYS_RECOMMEND)));
				entity.setUid(cursor.getInt(cursor.getColumnIndex(UID)));
				entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));
				
				entities.add(entity);
			}
		}

		cursor.close();

		return entities;
	}

	public List<SpecialEntity> getWillAddProgram()
	{
		return getWillSyncProgram(" AND pkid_server <= 0");
	}

	public List<SpecialEntity> getWillUpdateProgram()
	{
		return getWillSyncProgram(" AND pkid_server > 0 AND updatetime > sync_updatetime");
	}

	/**
	 * strRead is appended as given and must start with " AND "; unlike getWillSyncMode there is no
	 * sys_recommend filter on this table, so filtering happens per row below.
	 */
	public List<SpecialEntity> getWillSyncProgram(String strRead)
	{
		List<SpecialEntity> entities = new ArrayList<SpecialEntity>();

		String sqlStr = "SELECT * FROM " + TB_MODE_PROGRAM + " WHERE " + UID + " = "
				+ mAppContext.getUid() + " AND "
				+ LAN + " = '"+ mAppContext.getLan() + "' " 
				+ strRead;

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				SpecialEntity entity = new SpecialEntity();
				entity.setPkid(cursor.getInt(cursor.getColumnIndex(PKID)));
				entity.setPkid_server(cursor.getInt(cursor.getColumnIndex(PKID_SERVER)));
				entity.setMid(cursor.getInt(cursor.getColumnIndex(MID)));
				entity.setMid_server(cursor.getInt(cursor.getColumnIndex(MID_SERVER)));
				entity.setPid(cursor.getInt(cursor.getColumnIndex(PID)));
				entity.setPid_server(cursor.getInt(cursor.getColumnIndex(PID_SERVER)));
				entity.setTime(cursor.getInt(cursor.getColumnIndex(TIME)));
				entity.setRepeat(cursor.getInt(cursor.getColumnIndex(REPEAT)));
				entity.setOpen(cursor.getInt(cursor.getColumnIndex(OPEN)));
				entity.setUid(cursor.getInt(cursor.getColumnIndex(UID)));
				// getRecommendMode returns 1 when no mode has this mid_server, so links whose
				// mid_server matches no local mode are skipped as well.
				entity.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UPDATETIME)));

				// only programs of user-defined modes are synced
				if (getRecommendMode(entity.getMid_server()) == 0)
				{
					Log.e(TAG, "addModeProgram~~" + entity.getPkid_server() + " pid:" + entity.getPid() + " pid_server:" + entity.getPid_server()
							+ " mid:" + entity.getMid() + " mid_server:" + entity.getMid_server());
					
					
					entities.add(entity);
				}
			}
		}

		cursor.close();

		return entities;
	}
	
	
	/**
	 * 同步：清空本地数据
	 */
	public void clearModeBySync()
	{
		// Deletes only user modes of the current user and language; recommended modes, links and
		// deletion records are left untouched.
		getWritableDatabase().delete(TB_MODE,
				UID + " =? " + " AND " + LAN + " =? " + " AND " + SYS_RECOMMEND + " =? ",
				new String[] { String.valueOf(mAppContext.getUid()), mAppContext.getLan(), "0" });
	}

	/**
	 * 同步：更新本地数据
	 */
	public void syncUpdateMode(List<SpecialEntity> entities)
	{
		// Replaces all local user modes with the given list; each entity is inserted through
		// addMode, which keeps its timestamps for user modes.
		clearModeBySync();

		for (SpecialEntity entity : entities)
		{
			addMode(entity);
		}
	}

	/**
	 * 同步：更新本地数据后台ID
	 */
	public void syncModeSetSyncId(List<SpecialEntity> entities, List<Integer> syncids)
	{
		// entities and syncids are parallel lists: syncids.get(i) is the server id of
		// entities.get(i), and a shorter syncids list throws IndexOutOfBoundsException. These
		// updates match on MID or PKID alone, without uid or lan.
		if (entities != null && entities.size() > 0)
		{
			for (int i = 0; i < entities.size(); i++)
			{
				ContentValues values = new ContentValues();

				// Links that referenced the mode's local pkid now carry the server id in both MID
				// and MID_SERVER, matching what sync inserts write.
				values.put(MID, syncids.get(i));
				values.put(MID_SERVER, syncids.get(i));

				getWritableDatabase().update(TB_MODE_PROGRAM, values, MID + " =? ", new String[] { String.valueOf(entities.get(i).getPkid()) });
				
				Log.e(TAG, "设置预约的后台模式ID，mid: " + entities.get(i).getPkid() + " mid_server:" + String.valueOf(syncids.get(i)));
				
				values = new ContentValues();
				values.put(PKID_SERVER, syncids.get(i));
				// Example: syncUpdatetime 1000 gives updatetime 11000 and sync_updatetime 1000, so
				// the row satisfies the updatetime > sync_updatetime test used by
				// getWillUpdateMode.
				values.put(UPDATETIME, entities.get(i).getSyncUpdatetime() + 10000);
				values.put(SYNC_UPDATETIME, entities.get(i).getSyncUpdatetime());

				getWritableDatabase().update(TB_MODE, values, PKID + " =? ", new String[] { String.valueOf(entities.get(i).getPkid()) });
			}
		}
	}

	/**
	 * 同步：清空本地数据-节目
	 */
	public void clearModeProgramBySync(int mid_server)
	{
		// Deletes links by server mode id without recording them in SyncRecordDeleteDao.
		getWritableDatabase().delete(TB_MODE_PROGRAM,
				MID_SERVER + " =? " + " AND " + UID + " =? " + " AND " + LAN + " =? ",
				new String[] { String.valueOf(mid_server), String.valueOf(mAppContext.getUid()), mAppContext.getLan() });
	}

	/**
	 * 同步：更新本地数据-节目
	 */
	public void syncUpdateModeProgram(int mid_server, List<SpecialEntity> entities)
	{
		// Replaces all links of one server mode: isRecommend 0 forces plain inserts and isSync
		// true stores server ids in MID and PID.
		clearModeProgramBySync(mid_server);
		for (SpecialEntity entity : entities)
		{
			addModeProgram(entity, 0, true);
		}
	}

	/**
	 * 同步：更新本地数据后台ID-节目
	 */
	public void syncModeProgramSetSyncId(List<SpecialEntity> entities, List<Integer> syncids)
	{
		// Same parallel-list rule as syncModeSetSyncId: each link gets its server id and the same
		// +10000 updatetime offset, matched by PKID alone.
		if (entities != null && entities.size() > 0)
		{
			for (int i = 0; i < entities.size(); i++)
			{
				ContentValues values = new ContentValues();
				values.put(PKID_SERVER, syncids.get(i));
				values.put(UPDATETIME, entities.get(i).getSyncUpdatetime() + 10000);
				values.put(SYNC_UPDATETIME, entities.get(i).getSyncUpdatetime());
				Log.e(TAG, "更新后台id： pkid_server");
				getWritableDatabase().update(TB_MODE_PROGRAM, values, PKID + " =? ", new String[] { String.valueOf(entities.get(i).getPkid()) });
			}
		}
	}

	/**
	 * Returns the sys_recommend value of the mode with this server id, or 1 when no such mode
	 * exists for the current user and language.
	 */
	public int getRecommendMode(int pkid_server)
	{
		int type = 1;

		String sqlStr = "SELECT * FROM " + TB_MODE + " where " + PKID_SERVER + " = " + pkid_server
				+ " AND " + UID + " = " + mAppContext.getUid() + " AND "+ LAN + " = '" + mAppContext.getLan() + "'";

		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, null);
		if (cursor.moveToFirst())
		{
			type = cursor.getInt(cursor.getColumnIndex(SYS_RECOMMEND));
		}
		cursor.close();

		return type;
	}
}
