/*
 * Stores and reads the browser's bookmarks and history through the app's content provider, with
 * most queries and deletes limited to the current uid and lan read from AppContext at call time.
 * Bookmarks sit in folders linked by pid or syncpid, and their sort values are renumbered 1..n
 * after local adds and deletes. Before any local delete, the affected rows are read and handed to
 * SyncRecordDeleteDao, so the rows must still exist when they are read. For cloud sync, the
 * getWill* methods list rows to upload, syncBookmarkSetSyncId writes the server ids back, and the
 * syncXxxUpdateAllData methods replace or merge local data with server lists. History is keyed by
 * url, so adding a url that is already stored updates that row and raises its visit count.
 */
package com.pelsarix.chinabrowserhd.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.provider.ChinaBrowserContentProvider;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器相关数据操作<br>
 * 收藏，历史操作<br>
 */
public class BookmarkDao {

	private Context mContext;
	private ContentResolver mContentResolver;
	/**
	 * The cast needs the application object to be an AppContext. getUid and getLan are read again
	 * on every call, so a change of user or language takes effect on the next query without
	 * building a new dao.
	 */
	private AppContext mAppContext;
	
	/**
	 * Projection used by the list queries. Besides bookmark fields, it also covers history columns
	 * (lasttime, visits) and sync columns, so the same array serves both URI_BOOKMARK and
	 * URI_HISTORY.
	 */
	private static String[] mSelColumns = new String[] {
			"pid", "bid", "sort", "isfolder", "title", "url", "url_origin",
			"createtime", "lasttime", "visits", "favicon", "syncpid", "syncid",
			"uid", "lan", "update_time", "sync_update_time" };

	public BookmarkDao(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mAppContext = (AppContext) mContext.getApplicationContext();
	}

	/**
	 * 将字符串转为SQL字符串字面量，null 仍按 'null' 处理
	 */
	private static String quote(String value) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
		// url such as it's becomes 'it''s'. A null becomes the literal text 'null', so it only
		// matches rows whose url is that four-letter string.
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * 收藏夹插入收藏项
	 * 
	 * @param entity
	 * @param isSync
	 */
	public void addBookmark(BookmarkEntity entity, boolean isSync) {

		ContentValues cv = new ContentValues();
		cv.put("title", entity.getTitle());
		cv.put("url", entity.getUrl());
		cv.put("url_origin", entity.getUrl_origin());
		cv.put("isfolder", entity.getIsfolder());
		cv.put("createtime", DateUtil.getNowTimestamp());
		cv.put("favicon", StringUtil.getFaviconUrl(entity.getUrl()));
		cv.put("uid", mAppContext.getUid());
		cv.put("lan", mAppContext.getLan());
		cv.put("syncid", entity.getSyncid());
		cv.put("update_time", entity.getUpdatetime());
		cv.put("sync_update_time", entity.getSyncUpdatetime());
		// 非同步插入时先放到最后，随后重置排序
		cv.put("sort", isSync ? entity.getSort() : 10000);
		cv.put("pid", entity.getPid());
		cv.put("syncpid", entity.getSyncpid());
		// Sync inserts place the row under its server parent by writing syncpid into pid as well,
		// overriding the pid put two lines above.
		if (isSync) {
			cv.put("pid", entity.getSyncpid());
			cv.put("syncpid", entity.getSyncpid());
		}
		
		mContentResolver.insert(ChinaBrowserContentProvider.URI_BOOKMARK, cv);

		// The renumbering reads siblings with the same pid/syncpid rules as getBookmarks. It runs
		// after the insert so the new row is part of the list.
		if (!isSync) {
			resetBookmarkSort(getBookmarks(entity.getPid(), entity.getSyncpid()));
		}

	}

	/**
	 * 更新收藏项
	 * 
	 * @param entity
	 * @return
	 */
	public int updateBookmark(BookmarkEntity entity) {
		int bid = 0;
		// A bid of 0 or less, or a null entity, writes nothing and returns 0, so callers can tell
		// that no update happened.
		if (entity != null && entity.getBid() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("pid", entity.getPid());
			cv.put("title", entity.getTitle());
			cv.put("url", entity.getUrl());
			cv.put("url_origin", entity.getUrl_origin());
			cv.put("sort", entity.getSort());
			cv.put("favicon", StringUtil.getFaviconUrl(entity.getUrl()));
			cv.put("syncid", entity.getSyncid());
			cv.put("uid", mAppContext.getUid());
			cv.put("lan", mAppContext.getLan());
			cv.put("update_time", entity.getUpdatetime());
			cv.put("sync_update_time", entity.getSyncUpdatetime());
			
			// A positive syncpid wins over pid, so the row is moved under the server-side parent.
			// With syncpid 0 or less, the pid set above is kept.
			if(entity.getSyncpid() > 0){
				cv.put("syncpid", entity.getSyncpid());
				cv.put("pid", entity.getSyncpid());
			}

			// Matches on bid only, without the uid/lan filter used elsewhere. Every listed column
			// is overwritten, including uid and lan, which are set to the current values.
			mContentResolver.update(ChinaBrowserContentProvider.URI_BOOKMARK, cv,
					"bid = " + entity.getBid(), null);

			bid = entity.getBid();
		}

		return bid;
	}

	public void deleteFolder(BookmarkEntity entity) {
		// 向同步删除表添加删除项
		SyncRecordDeleteDao srDeleteDao = new SyncRecordDeleteDao(mContext);
		// Records deletion entries for the folder's children (rows whose pid is the folder's bid)
		// while they still exist. getSyncRecordDeleteBookmark drops a filter whose argument is 0,
		// so a folder bid of 0 would record every bookmark of this uid and lan.
		srDeleteDao.addBookmarkBatch(getSyncRecordDeleteBookmark(0,
				entity.getBid(), null));
		
		// Deletes only direct children. Rows nested deeper keep their pid, which points at a
		// folder that no longer exists.
		String where = "pid = " + entity.getBid() + " AND uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		mContentResolver.delete(ChinaBrowserContentProvider.URI_BOOKMARK, where,
				null);
		
		// The folder row itself is removed through deleteBookmark, which also records it for sync
		// and renumbers the folder's former siblings.
		deleteBookmark(entity);
		
	}

	public void deleteBookmark(BookmarkEntity entity) {
		// 向同步删除表添加删除项
		SyncRecordDeleteDao srDeleteDao = new SyncRecordDeleteDao(mContext);
		// The rows must be read before the delete below, because the query that builds the
		// deletion records would find nothing afterward.
		srDeleteDao.addBookmarkBatch(getSyncRecordDeleteBookmark(
				entity.getBid(), 0, null));
				
		String where = "bid = " + entity.getBid()+ " AND uid = "+ mAppContext.getUid()+ " AND lan = '"+mAppContext.getLan()+"'";
		mContentResolver.delete(ChinaBrowserContentProvider.URI_BOOKMARK, where,
				null);
		
		// Closes the gap left in the sibling sort sequence. For example, siblings 1,2,3,4 with 2
		// deleted become 1,2,3.
		resetBookmarkSort(getBookmarks(entity.getPid(), entity.getSyncpid()));
	}
	
	public void deleteBookmark(String url) {
		
		if(url != null){
			
			// 向同步删除表添加删除项
			SyncRecordDeleteDao srDeleteDao = new SyncRecordDeleteDao(mContext);
			// With bid and pid both 0, only the uid/lan and url filters apply, so every bookmark
			// with this url in any folder is recorded and then deleted. No sort renumbering
			// follows.
			srDeleteDao.addBookmarkBatch(getSyncRecordDeleteBookmark(0, 0, url));
			
			String where = "url = " + quote(url) + " AND uid = "+ mAppContext.getUid()+ " AND lan = '"+mAppContext.getLan()+"'";
			mContentResolver.delete(ChinaBrowserContentProvider.URI_BOOKMARK, where, null);
			
		}
		
	}

	/**
	 * 查询收藏列表
	 * 
	 * @param pid
	 * @param syncpid
	 * @return
	 */
	public List<BookmarkEntity> getBookmarks(int pid, int syncpid) {
		String where = "uid = " + mAppContext.getUid() + " AND lan = '" + mAppContext.getLan() + "'";
		
		// syncpid takes priority when positive. Otherwise a pid of 0 or more filters by pid (0
		// gives the root). A negative pid with syncpid 0 or less applies no parent filter and
		// returns every bookmark of this uid and lan.
		if (syncpid > 0) {
			where += " AND " + "syncpid" + " = " + syncpid;
		}else if (pid >= 0) {
			where += " AND " + "pid" + " = " + pid;
		}
		String sortOrder = "sort";

		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, mSelColumns, where,
				null, sortOrder);
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();
		if (c != null) {
			c.moveToFirst();
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setPid(c.getInt(c.getColumnIndex("pid")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
				String url = c.getString(c.getColumnIndex("url"));
				if (url.length() <= 0) {
					url = "http://";
				}
				bookmarkEntity.setUrl(url);
				bookmarkEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				bookmarkEntity.setIsfolder(c.getInt(c.getColumnIndex("isfolder")));
				bookmarkEntity.setSort(c.getInt(c.getColumnIndex("sort")));
				bookmarkEntity
						.setUpdatetime(c.getInt(c.getColumnIndex("update_time")));
				
				bookmarkEntity.setUrl_origin(c.getString(c
						.getColumnIndex("url_origin")));
				bookmarkEntity.setSyncUpdatetime(c.getInt(c
						.getColumnIndex("sync_update_time")));
				entities.add(bookmarkEntity);
				c.moveToNext();
			}

		}
		c.close();
		return entities;
	}

	/**
	 * 查询收藏夹列表
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getBookmarkFolders() {
		String where = "isfolder = 1 AND uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		String sortOrder = "sort";
		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, mSelColumns, where,
				null, sortOrder);
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();

		// add the root folder
		BookmarkEntity bookmarkEntityHome = new BookmarkEntity();
		bookmarkEntityHome.setBid(0);
		bookmarkEntityHome.setTitle(mContext
				.getString(R.string.str_favhis_selectfolder_root));
		entities.add(bookmarkEntityHome);

		if (c != null) {
			c.moveToFirst();
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setPid(c.getInt(c.getColumnIndex("pid")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
				String url = c.getString(c.getColumnIndex("url"));
				if (url.length() <= 0) {
					url = "http://";
				}
				bookmarkEntity.setUrl(url);
				bookmarkEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				bookmarkEntity.setIsfolder(c.getInt(c.getColumnIndex("isfolder")));
				bookmarkEntity.setSort(c.getInt(c.getColumnIndex("sort")));
				bookmarkEntity
						.setUpdatetime(c.getInt(c.getColumnIndex("update_time")));
				
				// url_origin and sync_update_time are not filled here, unlike getBookmarks, so
				// these entities are for display and selection rather than for writing back with
				// updateBookmark.
				entities.add(bookmarkEntity);
				c.moveToNext();
			}
		}
		c.close();
		return entities;
	}

	/**
	 * 获得单个收藏项entity
	 * 
	 * @param bid
	 * @return
	 */
	public BookmarkEntity getBookmarkEntity(int bid) {
		String where = "bid = " + bid+ " AND uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		// A null projection returns all columns. Only the first matching row is read, and null is
		// returned when no row matches the bid in this uid and lan.
		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, null, where, null,
				null);
		BookmarkEntity bookmarkEntity = null;
		if (c != null && c.moveToFirst()) {
			bookmarkEntity = new BookmarkEntity();
			bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
			bookmarkEntity.setPid(c.getInt(c.getColumnIndex("pid")));
			bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
			bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
			String url = c.getString(c.getColumnIndex("url"));
			if (url.length() <= 0) {
				url = "http://";
			}
			bookmarkEntity.setUrl(url);
			bookmarkEntity.setFavicon(c.getString(c.getColumnIndex("favicon")));
			bookmarkEntity.setIsfolder(c.getInt(c.getColumnIndex("isfolder")));
			bookmarkEntity.setSort(c.getInt(c.getColumnIndex("sort")));
			bookmarkEntity.setUpdatetime(c.getInt(c
					.getColumnIndex("update_time")));
		}

		c.close();

		return bookmarkEntity;
	}

	/**
	 * 重置已有收藏排序<br>
	 * 
	 * @param entities
	 */
	public void resetBookmarkSort(List<BookmarkEntity> entities) {
		BookmarkEntity entity;
		// Counts from 1 so positions are 1..n in list order. Each row also gets a fresh
		// update_time, which makes it match getWillUpdateBookmark once it has a syncid and its
		// update_time exceeds sync_update_time. Each call of updateBookmark is a separate provider
		// update.
		for (int i = 1, len = entities.size(); i <= len; i++) {
			entity = entities.get(i - 1);
			entity.setSort(i);
			entity.setUpdatetime(DateUtil.getNowTimestamp());
			updateBookmark(entity);
		}
	}

	/**
	 * 判断收藏项是否已存在<br>
	 * 
	 * @param url
	 * @param pid
	 * @return
	 */
	public int isBookmarkExist(String url, int pid) {
		int isExist = 0;
		String where = "url = " + quote(url) + " AND uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		// A negative pid searches every folder. Otherwise only the given folder is checked.
		if (pid >= 0) {
			where += " AND " + "pid" + " = " + pid;
		}
		String[] columns = new String[] { "bid" };
		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, columns, where, null,
				null);
		if (c != null && c.moveToFirst()) {
			// Returns the bid of the first matching row, or 0 when none exists. The result works
			// both as a flag and as an id.
			isExist = c.getInt(c.getColumnIndex("bid"));
		}
		c.close();

		return isExist;
	}

	/**
	 * 获取已被删除的收藏项List<br>
	 * 以用来在同步删除表中创建相应删除项<br>
	 * 
	 * @param bid
	 * @param pid
	 * @param url
	 * @return
	 */
	public List<BookmarkEntity> getSyncRecordDeleteBookmark(int bid, int pid,
			String url) {
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();

		String where = "uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		// Any argument that is 0 or less, or null, adds no condition, so the call (0,0,null)
		// matches all bookmarks of the current uid and lan.
		if (bid > 0) {
			where += " AND " + "bid" + " = " + bid;
		}
		if (pid > 0) {
			where += " AND " + "pid" + " = " + pid;
		}
		if (url != null){
			where += " AND " + "url" + " = " + quote(url);
		}

		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, null, where, null,
				null);
		if (c != null) {
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setPid(c.getInt(c.getColumnIndex("pid")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
				String urlTemp = c.getString(c.getColumnIndex("url"));
				if (urlTemp.length() <= 0) {
					urlTemp = "http://";
				}
				bookmarkEntity.setUrl(urlTemp);
				bookmarkEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				bookmarkEntity.setIsfolder(c.getInt(c.getColumnIndex("isfolder")));
				bookmarkEntity.setSort(c.getInt(c.getColumnIndex("sort")));
				bookmarkEntity
						.setUpdatetime(c.getInt(c.getColumnIndex("update_time")));
				// The row's uid column is copied into syncuid, and the data type is set, so
				// SyncRecordDeleteDao can tell bookmark deletions from history deletions in one
				// table.
				bookmarkEntity.setSyncuid(c.getInt(c.getColumnIndex("uid")));
				// 同步删除记录类型：收藏
				bookmarkEntity
						.setDataType(SyncRecordDeleteDao.DATATYPE_BOOKMARK);

				entities.add(bookmarkEntity);
				c.moveToNext();
			}
		}
		c.close();
		return entities;
	}

	/**
	 * 获取待添加至云端的收藏项List
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillAddBookmark() {
		// syncid 0 or less means the row has never been stored on the server.
		return getWillSyncBookmark(" AND syncid <= 0");
	}

	/**
	 * 获取待更新至云端的收藏项List
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillUpdateBookmark() {
		// Rows already on the server that were changed locally after their last sync, judged by
		// update_time being greater than sync_update_time.
		return getWillSyncBookmark(" AND syncid > 0 AND update_time > sync_update_time");
	}

	/**
	 * 获取待同步至云端的收藏Entities集合
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillSyncBookmark(String limit) {
		// limit is appended as raw SQL after the lan clause, so it must start with " AND" to keep
		// the where clause valid.
		String where = "uid = "+ mAppContext.getUid() + " AND lan ='" + mAppContext.getLan()+"' " + limit;

		Cursor c = mContentResolver.query(
				ChinaBrowserContentProvider.URI_BOOKMARK, mSelColumns, where,
				null, null);

		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();
		if (c != null) {
			c.moveToFirst();
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setSort(c.getInt(c.getColumnIndex("sort")));
				bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
				bookmarkEntity.setUrl(c.getString(c.getColumnIndex("url")));
				bookmarkEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				bookmarkEntity.setIsfolder(c.getInt(c.getColumnIndex("isfolder")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setSyncuid(c.getInt(c.getColumnIndex("uid")));
				bookmarkEntity
						.setUpdatetime(c.getInt(c.getColumnIndex("update_time")));
				bookmarkEntity.setSyncUpdatetime(c.getInt(c
						.getColumnIndex("sync_update_time")));
				int syncpid = c.getInt(c.getColumnIndex("syncpid"));
				// pid is filled from syncpid, so the entities sent to the server carry the
				// server-side parent id, not the local one.
				bookmarkEntity.setPid(syncpid);

				entities.add(bookmarkEntity);

				c.moveToNext();
			}
		}
		c.close();
		return entities;
	}

	/**
	 * 清理所有收藏夹项<br>
	 */
	public void clearBookmarkBySync() {
		String where = "uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		// Deletes every bookmark of this uid and lan without writing deletion records. This is
		// only suited to the full replace below, where the server list is the source of truth.
		mContentResolver.delete(ChinaBrowserContentProvider.URI_BOOKMARK,
				where, null);
	}

	/**
	 * 全量同步收藏<br>
	 * 1.清空本地所有同步收藏项<br>
	 * 2.批量插入服务器端收藏项列表<br>
	 * 
	 * @param entities
	 */
	public void syncBookmarkUpdateAllData(List<BookmarkEntity> entities) {
		// 清空本地所有同步收藏项
		clearBookmarkBySync();
		// 批量插入服务器端收藏项
		for (BookmarkEntity entity : entities) {
			// isSync true keeps the server's sort and puts syncpid into pid. No renumbering runs,
			// so the order is exactly what the server list supplies.
			addBookmark(entity, true);
		}
	}

	/**
	 * 更新<b>客户端</b>收藏表中记录sync_update_time和sync_id<br>
	 * 
	 * 在向服务器端云存储创建或更新收藏项后触发此方法<br>
	 * entitiesUpdate为已添加或更新收藏项的List<br>
	 * syncIds为服务器返回已添加或更新收藏项所对应SyncId值List；<br>
	 * 已添加或更新收藏项的List与syncIds list在排序上是一致的
	 * 
	 * @param entitiesUpdate
	 * @param syncIds
	 */
	public void syncBookmarkSetSyncId(List<BookmarkEntity> entitiesUpdate,
			List<Integer> syncIds) {
		if (entitiesUpdate != null && entitiesUpdate.size() > 0) {
			// syncIds is read with the same index as entitiesUpdate and must have at least as many
			// elements. Element i of each list refers to the same row.
			for (int i = 0; i < entitiesUpdate.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("syncid", syncIds.get(i)); // 同步syncid
				// 取得此action之后updateTime，并更新至syncUpdateTime
				cv.put("sync_update_time", entitiesUpdate.get(i)
						.getSyncUpdatetime());
				// update_time is set to the entity's sync update time plus 10000. For example,
				// 5000 becomes 15000, while sync_update_time becomes 5000.
				cv.put("update_time",
						entitiesUpdate.get(i).getSyncUpdatetime() + 10000);

				mContentResolver.update(
						ChinaBrowserContentProvider.URI_BOOKMARK, cv,
						"bid = " + entitiesUpdate.get(i).getBid(), null);
			}
		}
	}

	// ------------------------History Operation Methods Start
	// ---------------------
	/**
	 * 添加历史项目<br>
	 * 
	 * 若访问地址已存在 则更新【同步uid，同步id，更改时间【修改项】，访问次数】
	 * 
	 * @param entity
	 */
	public void addHistory(BookmarkEntity entity, boolean bySync) {
		// The lookup uses an exact url match within this uid and lan, so urls that differ only in
		// case are treated as separate history rows.
		BookmarkEntity he = getHistoryEntity(entity.getUrl());
		// 访问地址已存在
		if (he != null) {
			entity.setBid(he.getBid());
			// For example, a stored row with 3 visits is written back with 4. The caller's title,
			// date and times replace the stored ones through updateHistory.
			entity.setVisits(he.getVisits() + 1);
			// A local visit keeps the stored server link (syncid and syncuid) so the row is not
			// uploaded again as new. During sync, the incoming entity's own syncid is written
			// instead.
			if (!bySync) {
				entity.setSyncid(he.getSyncid());
				entity.setSyncuid(he.getSyncuid());
			}
			updateHistory(entity);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("title", entity.getTitle());
			cv.put("url", entity.getUrl());
			cv.put("url_origin", entity.getUrl_origin());
			cv.put("createtime", DateUtil.getNowTimestamp());
			cv.put("visits", 1);
			cv.put("favicon", StringUtil.getFaviconUrl(entity.getUrl()));
			// lasttime comes from the entity's date, so the time-interval filters in
			// getHistoryByInterval use the caller's timestamp, not the insert time.
			cv.put("lasttime", entity.getDate());
			cv.put("update_time", entity.getUpdatetime());
			cv.put("sync_update_time", entity.getSyncUpdatetime());
			cv.put("syncid", entity.getSyncid());
			cv.put("uid", mAppContext.getUid());
			cv.put("lan", mAppContext.getLan());

			mContentResolver.insert(ChinaBrowserContentProvider.URI_HISTORY, cv);
		}
	}

	/**
	 * 删除单个或所有历史项
	 * 
	 * @param bid
	 *            被删除历史项id，若bid <= 0，则删除所有历史项
	 * @return
	 */
	public int deleteHistory(int bid) {
		String where = "uid = "+ mAppContext.getUid() + " AND lan ='" + mAppContext.getLan()+"'";
		// bid 0 or less leaves only the uid/lan filter, so the delete covers the whole history.
		if (bid > 0) {
			where += " AND " + "bid" + " = " + bid;
		}

		// 向同步删除表添加删除项
		SyncRecordDeleteDao srDeleteDao = new SyncRecordDeleteDao(mContext);
		// The deletion records are built from the same filter and before the delete, so they list
		// exactly the rows about to be removed.
		srDeleteDao.addBookmarkBatch(getSyncRecordDeleteHistorys(bid));

		return mContentResolver.delete(ChinaBrowserContentProvider.URI_HISTORY,
				where, null);
	}

	public void clearHistory() {
		deleteHistory(-1);
	}

	/**
	 * 更新历史项
	 * 
	 * @param entity
	 * @return
	 */
	public int updateHistory(BookmarkEntity entity) {
		int bid = -1;
		// bid 0 is accepted here, unlike updateBookmark, which needs bid greater than 0. A null
		// entity or negative bid returns -1 with no write.
		if (entity != null && entity.getBid() >= 0) {
			ContentValues cv = new ContentValues();
			cv.put("title", entity.getTitle());
			cv.put("url", entity.getUrl());
			cv.put("url_origin", entity.getUrl_origin());
			cv.put("visits", entity.getVisits());
			cv.put("favicon", StringUtil.getFaviconUrl(entity.getUrl()));
			cv.put("lasttime", entity.getDate());
			cv.put("update_time", entity.getUpdatetime());
			cv.put("sync_update_time", entity.getSyncUpdatetime());
			cv.put("syncid", entity.getSyncid());
			cv.put("uid", mAppContext.getUid());
			cv.put("lan", mAppContext.getLan());

			mContentResolver.update(ChinaBrowserContentProvider.URI_HISTORY, cv,
					"bid = " + entity.getBid(), null);

			bid = entity.getBid();
		}

		return bid;
	}

	/**
	 * 获得所有历史按不同时间区间标记集合
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getHistorys() {
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();
		String[] interval = mContext.getResources().getStringArray(
				R.array.arrays_favhis_his_titles);

		// Builds one flat list: a header entity for each title in the resource array, then that
		// interval's rows. Header index i is also passed as the interval mark, so the array order
		// must match the marks 0..3.
		for (int i = 0; i < interval.length; i++) {
			// interval header
			BookmarkEntity entityChild = new BookmarkEntity();
			entityChild.setHisIntervalId(i);
			entityChild.setHisInterval(true);
			entityChild.setTitle(interval[i]);
			entities.add(entityChild);

			// interval history childs
			entities.addAll(getHistoryByInterval(i));

		}

		return entities;
	}

	/**
	 * 获得相应时间间隔历史记录
	 * 
	 * @param intervalMark
	 *            //时间标记：0（最常访问，最多20条），1（今天），2（昨天），3（更早）
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public List<BookmarkEntity> getHistoryByInterval(int intervalMark) {
		long yesterday = DateUtil
				.getIntervalTimestamp(-1);
		long today = DateUtil
				.getIntervalTimestamp(0);

		String where = "uid = "+ mAppContext.getUid() + " AND lan ='" + mAppContext.getLan()+"'";

		// Mark 1 keeps rows at or after today, mark 2 keeps rows from yesterday up to but not
		// including today, and mark 3 keeps rows before yesterday. Any other mark, including 0,
		// adds no time filter and covers all history.
		switch (intervalMark) {
		case 1:
			where += " AND lasttime >= " + today;
			break;
		case 2:
			where += " AND lasttime >= " + yesterday + " AND "
					+ "lasttime" + " < " + today;
			break;
		case 3:
			where += " AND lasttime < " + yesterday;
			break;
		}

		String sortOrder = "lasttime DESC";

		Cursor c = mContentResolver.query(ChinaBrowserContentProvider.URI_HISTORY,
				mSelColumns, where, null, sortOrder);
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();

		if (c != null) {
			c.moveToFirst();
			c.moveToFirst();
			BookmarkEntity historyEntity = null;
			// Counts rows already added, starting at 1. After the 20th add, i becomes 21 and mark
			// 0 stops. So mark 0 returns at most the 20 rows with the latest lasttime, while other
			// marks are not limited.
			int i = 1;
			while (!c.isAfterLast()) {
				historyEntity = new BookmarkEntity();
				historyEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				historyEntity.setTitle(c.getString(c.getColumnIndex("title")));
				historyEntity.setUrl(c.getString(c.getColumnIndex("url")));
				historyEntity.setUrl_origin(c.getString(c
						.getColumnIndex("url_origin")));
				historyEntity.setCreate(c.getInt(c.getColumnIndex("createtime")));
				historyEntity.setDate(c.getInt(c.getColumnIndex("lasttime")));
				historyEntity.setVisits(c.getInt(c.getColumnIndex("visits")));
				historyEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				historyEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				historyEntity.setHisIntervalId(intervalMark);

				entities.add(historyEntity);
				i++;
				if ((intervalMark == 0 && i > 20)) {// 最常访问，最多20条
					break;
				}
				c.moveToNext();
			}

		}

		c.close();
		return entities;
	}

	/**
	 * 获得单个历史项entity
	 * 
	 * @param url
	 * @return
	 */
	public BookmarkEntity getHistoryEntity(String url) {
		// Returns only bid, visits, favicon, syncid and uid (as syncuid), which is what addHistory
		// needs to merge a repeat visit. null means the url is not stored for this uid and lan.
		String where = "url = " + quote(url) + " AND uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		Cursor c = mContentResolver.query(ChinaBrowserContentProvider.URI_HISTORY,
				null, where, null, null);
		BookmarkEntity he = null;
		if (c != null && c.moveToFirst()) {
			he = new BookmarkEntity();
			he.setBid(c.getInt(c.getColumnIndex("bid")));
			he.setVisits(c.getInt(c.getColumnIndex("visits")));
			he.setFavicon(c.getString(c.getColumnIndex("favicon")));
			he.setSyncid(c.getInt(c.getColumnIndex("syncid")));
			he.setSyncuid(c.getInt(c.getColumnIndex("uid")));
		}

		c.close();
		return he;
	}

	/**
	 * 获取已被删除的历史项List<br>
	 * 以用来在同步删除表中创建相应删除项<br>
	 * 
	 * @param bid
	 * @return
	 */
	public List<BookmarkEntity> getSyncRecordDeleteHistorys(int bid) {
		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();
		String where = "uid = "+ mAppContext.getUid() + " AND lan = '"+mAppContext.getLan()+"'";
		// bid 0 or less collects every history row of this uid and lan, matching the delete-all
		// case in deleteHistory.
		if (bid > 0) {
			where += " AND " + "bid" + " = " + bid;
		}

		Cursor c = mContentResolver.query(ChinaBrowserContentProvider.URI_HISTORY,
				null, where, null, null);
		if (c != null) {
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setSyncuid(c.getInt(c.getColumnIndex("uid")));
				// 同步删除记录类型：历史
				bookmarkEntity
						.setDataType(SyncRecordDeleteDao.DATATYPE_HISTORY);

				entities.add(bookmarkEntity);
				c.moveToNext();
			}
		}

		c.close();
		return entities;
	}

	/**
	 * 获取待添加至云端的历史项List
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillAddHistory() {
		// Unlike bookmarks, only syncid exactly 0 counts as new here, so rows with a negative
		// syncid are not selected.
		return getWillSyncHistory(" AND syncid = 0");
	}

	/**
	 * 获取待更新至云端的历史项List
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillUpdateHistory() {
		return getWillSyncHistory(" AND syncid > 0 AND update_time > sync_update_time");
	}

	/**
	 * 获取待同步至云端的历史Entities集合
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getWillSyncHistory(String limit) {
		String where = "uid = "+ mAppContext.getUid() + " AND lan ='" + mAppContext.getLan()+"' " + limit;

		Cursor c = mContentResolver.query(ChinaBrowserContentProvider.URI_HISTORY,
				mSelColumns, where, null, null);

		List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>();
		if (c != null) {
			c.moveToFirst();
			c.moveToFirst();
			BookmarkEntity bookmarkEntity = null;
			while (!c.isAfterLast()) {
				bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setBid(c.getInt(c.getColumnIndex("bid")));
				bookmarkEntity.setTitle(c.getString(c.getColumnIndex("title")));
				bookmarkEntity.setUrl(c.getString(c.getColumnIndex("url")));
				bookmarkEntity.setFavicon(c.getString(c
						.getColumnIndex("favicon")));
				bookmarkEntity.setDate(c.getInt(c.getColumnIndex("lasttime")));
				bookmarkEntity.setSyncid(c.getInt(c.getColumnIndex("syncid")));
				bookmarkEntity.setSyncuid(c.getInt(c.getColumnIndex("uid")));
				bookmarkEntity
						.setUpdatetime(c.getInt(c.getColumnIndex("update_time")));
				bookmarkEntity.setSyncUpdatetime(c.getInt(c
						.getColumnIndex("sync_update_time")));

				entities.add(bookmarkEntity);

				c.moveToNext();
			}
		}
		c.close();
		return entities;
	}

	/**
	 * 全量同步历史<br>
	 * 合并过滤相同访问地址历史项<br>
	 * 
	 * @param entitiesSync
	 *            云端历史项
	 */
	public void syncHistoryUpdateAllData(List<BookmarkEntity> entitiesSync) {
		// 客户端本地历史项
		List<BookmarkEntity> entitiesOften = getHistoryByInterval(0);

		boolean notExits = true;
		boolean exits = false;

		// 两个集合比较，
		// 将entitiesSync中的地址在entitiesLocal中不存在的项添加到entitiesLocal中
		for (BookmarkEntity entitySync : entitiesSync) {
			notExits = true;
			for (BookmarkEntity entityOften : entitiesOften) {
				// Urls are compared ignoring case. addHistory then looks up the url exactly, so a
				// case-only match can still insert a separate row.
				if (entityOften.getUrl().equalsIgnoreCase(entitySync.getUrl())) {
					notExits = false;
					break;
				}
			}
			if (notExits) {
				// bySync true makes addHistory keep the server entity's syncid. If the url already
				// exists outside the 20 local rows, that row is updated and its visits increase.
				addHistory(entitySync, true);
			}
		}
		// 反向再比较一次,去掉entitiesLocal表中在entitiesSync中不存在项
		for (BookmarkEntity entityOften : entitiesOften) {
			exits = false;
			BookmarkEntity entityTemp = null;
			for (BookmarkEntity entitySync : entitiesSync) {
				if (entityOften.getUrl().equalsIgnoreCase(entitySync.getUrl())) {
					entityTemp = entitySync;
					exits = true;
					break;
				}
			}
			if (exits) {
				addHistory(entityTemp, true);
			} else {
				deleteSyncHistoryData(entityOften.getUrl());
			}
		}
	}

	/**
	 * 删除同步动作删除历史项
	 * 
	 * @param url
	 *            删除项的url
	 * @return
	 */
	public int deleteSyncHistoryData(String url) {
		// Removes every history row with this url for the current uid and lan, without writing
		// deletion records, because the removal comes from the server state. Returns the number of
		// rows deleted.
		String where = "uid = "+ mAppContext.getUid() + " AND lan ='" + mAppContext.getLan()+"' AND url =" + quote(url);

		int rows = mContentResolver.delete(ChinaBrowserContentProvider.URI_HISTORY,
				where, null);

		return rows;
	}

}
