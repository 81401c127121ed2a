/*
 * Shows the stored bookmarks as two drag-sortable lists in a ViewFlipper: a root list of top-level
 * entries and a child list for one opened folder. The constructor finds the views, attaches the
 * drop listeners and loads whichever list is showing. Opening a folder sets mPid and mSyncPid,
 * which reloadListItem passes to the DAO query. Edit mode, toggled by setEditStatus, shows delete
 * and drag handles, switches the bottom bar, and makes taps open FavoriteCreateActivity for
 * editing. Drops and deletions are written through BookmarkDao, and favorite sync runs afterwards
 * when it is enabled.
 */
package com.pelsarix.chinabrowserhd.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.FavAndHisActivity;
import com.pelsarix.chinabrowserhd.FavoriteCreateActivity;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.draglist.DragSortListView;
import com.pelsarix.chinabrowserhd.components.draglist.DragSortListView.DropListener;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FavAndHis2Favorite implements OnClickListener {

	private static final String TAG = "ListFavoriteModule";

	/**
	 * ViewFlipper index of the favorite list. 0 : the root section list ;
	 * 1 : the item list of an opened folder
	 */
	public static final int INDEX_SECTION = 0;
	public static final int INDEX_ITEM = 1;

	/**
	 * Its displayed child (INDEX_SECTION or INDEX_ITEM) decides which list reloadList, deleteItem
	 * and setEditStatus act on.
	 */
	public ViewFlipper mFavListViewFlipper;

	private DragSortListView mListViewRoot;
	private DragSortListView mListViewChild;
	private MAdapter mAdapterRoot;
	private MAdapter mAdapterChild;

	private ViewFlipper mFavOptViewFlipper;
	private Button mBtnNewFolder;
	private Button mBtnNewNormal;
	private View mViewNewLine;

	/**
	 * These lists back the adapters. They are cleared and refilled in place, never replaced,
	 * because each MAdapter keeps the reference it was given.
	 */
	private List<BookmarkEntity> mEntitiesRoot = new ArrayList<BookmarkEntity>();
	private List<BookmarkEntity> mEntitiesChild = new ArrayList<BookmarkEntity>();
	/**
	 * mPid and mSyncPid identify the open folder. 0 means the root, and both are reset to 0 when
	 * the user returns from a folder.
	 */
	private int mPid = 0;
	private int mSyncPid = 0;
	/**
	 * Sent as the "sort" extra when creating an entry. Each assignment in this class sets it to
	 * 10000.
	 */
	private int mSort = 10000;

	private boolean mEdit = false;
	/**
	 * Set by a long press or a folder delete tap; the activity reads it through getEntityOpt when
	 * handling its dialogs.
	 */
	private BookmarkEntity mEntityOpt = new BookmarkEntity();

	private FavAndHisActivity mActivity;
	private View mView;
	private LayoutInflater mInflater;
	private BookmarkDao mBookmarkDao;

	public FavAndHis2Favorite(FavAndHisActivity activity, View view) {
		mActivity = activity;
		mView = view;
		mInflater = LayoutInflater.from(mActivity);
		mBookmarkDao = new BookmarkDao(mActivity);
		init();
	}

	/**
	 * 设置当前显示的id
	 */
	public void setPid(int pid) {
		mPid = pid;
	}

	/**
	 * 设置当前显示的同步id
	 */
	public void setSyncPid(int syncPid) {
		mSyncPid = syncPid;
	}

	@Override
	public void onClick(View v) {
		// Both create buttons pass the current folder's ids. They use request code 1 for a folder
		// and 0 for a bookmark, the same codes editItem uses.
		Intent favintent;
		switch (v.getId()) {
		case R.id.favorite_create_folder_btn:
			favintent = new Intent(mActivity, FavoriteCreateActivity.class);
			favintent.putExtra("view_index", FavoriteCreateActivity.INDEX_CREATE_FOLDER);
			favintent.putExtra("pid", mPid);
			favintent.putExtra("syncpid", mSyncPid);
			favintent.putExtra("sort", mSort);
			favintent.putExtra("title", "");
			favintent.putExtra("url", "");
			mActivity.startActivityForResult(favintent, 1);
			break;
		case R.id.favorite_create_normal_btn:
			favintent = new Intent(mActivity, FavoriteCreateActivity.class);
			favintent.putExtra("view_index", FavoriteCreateActivity.INDEX_CREATE_ITEM);
			favintent.putExtra("pid", mPid);
			favintent.putExtra("syncpid", mSyncPid);
			favintent.putExtra("sort", mSort);
			favintent.putExtra("title", "");
			favintent.putExtra("url", "");
			favintent.putExtra("createBookmark", true);
			mActivity.startActivityForResult(favintent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取操作的书签
	 */
	public BookmarkEntity getEntityOpt() {
		return mEntityOpt;
	}

	/**
	 * 获取是否在编辑状态
	 */
	public boolean isEdit() {
		return mEdit;
	}

	private void init() {

		// The flipper and both list views must be found before onDropSortIng and reloadList run.
		// reloadList reads the flipper's displayed child to choose which list to load.
		mFavListViewFlipper = (ViewFlipper) mView.findViewById(R.id.list_favorite_layout_viewflipper);

		mListViewRoot = (DragSortListView) mView.findViewById(R.id.list_favorite_layout_listview);
		mAdapterRoot = new MAdapter(mEntitiesRoot);
		mListViewRoot.setAdapter(mAdapterRoot);
		ImageView imgViewRoot = (ImageView) mView.findViewById(R.id.list_favorite_layout_listview_empty);
		// This image shows in place of the list while its backing list is empty.
		mListViewRoot.setEmptyView(imgViewRoot);

		mListViewChild = (DragSortListView) mView.findViewById(R.id.list_favorite_layout_listview1);
		mAdapterChild = new MAdapter(mEntitiesChild);
		mListViewChild.setAdapter(mAdapterChild);
		ImageView imgViewChild = (ImageView) mView.findViewById(R.id.list_favorite_layout_listview_empty1);
		mListViewChild.setEmptyView(imgViewChild);

		mFavOptViewFlipper = (ViewFlipper) mView.findViewById(R.id.list_favorite_bottom_opt_viewflipper);
		mBtnNewFolder = (Button) mView.findViewById(R.id.favorite_create_folder_btn);
		mBtnNewNormal = (Button) mView.findViewById(R.id.favorite_create_normal_btn);
		mViewNewLine = mView.findViewById(R.id.favorite_create_folder_line);
		mBtnNewFolder.setOnClickListener(this);
		mBtnNewNormal.setOnClickListener(this);

		onDropSortIng();
		reloadList();
	}

	/**
	 * One adapter class serves both lists. Each row layout holds both a folder part and an item
	 * part, and only one is made visible. getItem returns null and getItemId returns 0, so
	 * listeners recover the entity from view tags instead.
	 */
	private class MAdapter extends BaseAdapter {

		private List<BookmarkEntity> mEntities;

		public MAdapter(List<BookmarkEntity> entities) {
			mEntities = entities;
		}

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {

			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.favandhis_layout_lvitem, null);

				holder.layoutFolder = (RelativeLayout) view.findViewById(R.id.list_lvitem_folder);
				holder.folderTitle = (TextView) view.findViewById(R.id.list_lvitem_folder_title);
				holder.folderDelete = (ImageView) view.findViewById(R.id.list_lvitem_folder_delete);
				holder.folderArrow = (ImageView) view.findViewById(R.id.list_lvitem_folder_arrow);

				holder.layoutItem = (RelativeLayout) view.findViewById(R.id.list_lvitem_item);
				holder.itemTitle = (TextView) view.findViewById(R.id.list_lvitem_item_title);
				holder.itemUrl = (TextView) view.findViewById(R.id.list_lvitem_item_link);
				holder.itemFavicon = (ImageView) view.findViewById(R.id.list_lvitem_item_favicon);
				holder.itemDelete = (ImageView) view.findViewById(R.id.list_lvitem_item_delete);

				holder.layoutDrag = (ImageView) view.findViewById(R.id.list_lvitem_drag_iv);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Rows are recycled, so both branches set every visibility explicitly. Otherwise a row
			// could keep the state of the entry it showed before.
			BookmarkEntity entity = mEntities.get(index);

			if (1 == entity.getIsfolder()) {
				holder.layoutFolder.setVisibility(View.VISIBLE);
				holder.layoutItem.setVisibility(View.GONE);

				holder.folderTitle.setText(entity.getTitle());
				// In edit mode, only folders with a bid above 0 get a delete button and drag
				// handle.
				if (mEdit && entity.getBid() > 0) {
					holder.folderDelete.setVisibility(View.VISIBLE);
					holder.layoutDrag.setVisibility(View.VISIBLE);
				} else {
					holder.folderDelete.setVisibility(View.GONE);
					holder.layoutDrag.setVisibility(View.GONE);
				}
				if (mEdit) {
					holder.folderArrow.setVisibility(View.GONE);
				} else {
					holder.folderArrow.setVisibility(View.VISIBLE);
				}

			} else {
				holder.layoutFolder.setVisibility(View.GONE);
				holder.layoutItem.setVisibility(View.VISIBLE);
				holder.itemTitle.setText(entity.getTitle());
				holder.itemUrl.setText(entity.getUrl().trim());
				ImageLoader.getInstance().displayImage(entity.getFavicon(), holder.itemFavicon,
						((AppContext) mActivity.getApplicationContext()).mImgOptionsWeb);
				if (mEdit) {
					holder.itemDelete.setVisibility(View.VISIBLE);
					holder.layoutDrag.setVisibility(View.VISIBLE);
				} else {
					holder.itemDelete.setVisibility(View.GONE);
					holder.layoutDrag.setVisibility(View.GONE);
				}
			}

			// Tags are set again on every bind, so a recycled row acts on its current entity. The
			// click listener receives layoutFolder and finds the title view inside it to read the
			// tag.
			holder.folderTitle.setTag(entity);
			holder.layoutFolder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BookmarkEntity entity1 = (BookmarkEntity) ((TextView) arg0
							.findViewById(R.id.list_lvitem_folder_title)).getTag();
					if (mEdit) {
						editItem(entity1, true);
					} else {
						// Tapping any folder while the item list is showing returns to the root.
						// The prepended back row relies on this. Otherwise the tapped folder's ids
						// become current and its contents are loaded.
						if (mFavListViewFlipper.getDisplayedChild() == INDEX_ITEM) {
							mFavListViewFlipper.setDisplayedChild(INDEX_SECTION);
							mPid = 0;
							mSyncPid = 0;
							mSort = 10000;
						} else {
							mFavListViewFlipper.setDisplayedChild(INDEX_ITEM);
							mPid = entity1.getBid();
							mSyncPid = entity1.getSyncid();
							mSort = 10000;
							reloadListItem();
						}
					}
				}
			});

			holder.itemFavicon.setTag(entity);
			holder.layoutItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BookmarkEntity entity1 = (BookmarkEntity) ((ImageView) arg0
							.findViewById(R.id.list_lvitem_item_favicon)).getTag();
					// Child 1 of the bottom flipper is the edit bar, set by setEditStatus, so item
					// taps edit rather than open the URL while editing.
					if (mFavOptViewFlipper.getDisplayedChild() == 1) {
						editItem(entity1, false);
					} else {
						mActivity.openUrl(entity1.getUrl(), false);
					}
				}
			});
			holder.layoutItem.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// Long presses are ignored in edit mode. Otherwise the entity is remembered
					// for the activity's bookmark dialog.
					if (mFavOptViewFlipper.getDisplayedChild() != 1) {
						BookmarkEntity entity1 = (BookmarkEntity) ((ImageView) arg0
								.findViewById(R.id.list_lvitem_item_favicon)).getTag();
						mEntityOpt = entity1;
						mActivity.showCommonDialog(FavAndHisActivity.DIALOGINDEX_FAVEDT);
					}
					return true;
				}
			});
			holder.layoutFolder.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					BookmarkEntity entity1 = (BookmarkEntity) ((TextView) arg0
							.findViewById(R.id.list_lvitem_folder_title)).getTag();
					if (mFavOptViewFlipper.getDisplayedChild() != 1) {
						// Folder rows inside the item list, including the back row, get no folder
						// dialog.
						if (mFavListViewFlipper.getDisplayedChild() == INDEX_ITEM
								&& entity1.getIsfolder() == 1) {
						} else {
							mEntityOpt = entity1;
							mActivity.showCommonDialog(FavAndHisActivity.DIALOGINDEX_FOLDEREDT);
						}
					}
					return true;
				}
			});

			holder.folderDelete.setTag(entity);
			holder.folderDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BookmarkEntity entity2 = (BookmarkEntity) v.getTag();
					mEntityOpt = entity2;
					deleteFolder(entity2);
				}
			});

			holder.itemDelete.setTag(entity);
			holder.itemDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BookmarkEntity entity3 = (BookmarkEntity) v.getTag();
					deleteItem(entity3);
				}
			});

			return view;
		}

		private class ViewHolder {
			// folder
			RelativeLayout layoutFolder;
			TextView folderTitle;
			ImageView folderDelete;
			ImageView folderArrow;

			// item
			RelativeLayout layoutItem;
			TextView itemTitle;
			TextView itemUrl;
			ImageView itemFavicon;
			ImageView itemDelete;

			ImageView layoutDrag;
		}
	}

	/**
	 * Each drop moves the entity inside the backing list, then saves the order of the whole list.
	 * Example: moving from 0 to 2 in [A, B, C] gives [B, C, A].
	 */
	private void onDropSortIng() {
		mListViewRoot.setDropListener(new DropListener() {
			@Override
			public void drop(int from, int to) {
				BookmarkEntity entity = mEntitiesRoot.get(from);
				mEntitiesRoot.remove(entity);
				mEntitiesRoot.add(to, entity);
				mAdapterRoot.notifyDataSetChanged();
				// 更新数据库
				mBookmarkDao.resetBookmarkSort(mEntitiesRoot);
			}
		});

		// While editing, the back row has been removed from the child list, so the list passed to
		// resetBookmarkSort holds only entries returned by the DAO.
		mListViewChild.setDropListener(new DropListener() {
			@Override
			public void drop(int from, int to) {
				BookmarkEntity entity = mEntitiesChild.get(from);
				mEntitiesChild.remove(entity);
				mEntitiesChild.add(to, entity);
				mAdapterChild.notifyDataSetChanged();
				// 更新数据库
				mBookmarkDao.resetBookmarkSort(mEntitiesChild);
			}
		});
	}

	/**
	 * Reloads only the list the flipper is currently showing.
	 */
	public void reloadList() {
		if (mFavListViewFlipper.getDisplayedChild() == INDEX_SECTION) {
			reloadListSection();
		} else {
			reloadListItem();
		}
	}

	public void reloadListSection() {
		// Ids 0, 0 select the top-level entries.
		List<BookmarkEntity> list = mBookmarkDao.getBookmarks(0, 0);
		mEntitiesRoot.clear();
		mEntitiesRoot.addAll(list);
		mAdapterRoot.notifyDataSetChanged();
	}

	/**
	 * Queries the open folder's contents. When not editing, it prepends a folder entry titled with
	 * the root name that is never saved. Tapping it returns to the root, as the folder click
	 * handler shows.
	 */
	public void reloadListItem() {
		mEntitiesChild.clear();
		List<BookmarkEntity> list = mBookmarkDao.getBookmarks(mPid, mSyncPid);
		mEntitiesChild.addAll(list);
		if (!mEdit) {
			BookmarkEntity entity = new BookmarkEntity();
			entity.setTitle(mActivity.getString(R.string.str_favhis_fav_rootname));
			entity.setIsfolder(1);
			mEntitiesChild.add(0, entity);
		}
		mAdapterChild.notifyDataSetChanged();
	}

	/**
	 * Nothing happens when the state is unchanged. This guard matters because the back row is
	 * added and removed at position 0, so a repeated call would drop a real entry or add a second
	 * back row.
	 */
	public void setEditStatus(boolean edit) {
		if (mEdit != edit) {
			mEdit = edit;
			mFavOptViewFlipper.setDisplayedChild(mEdit ? 1 : 0);
			mActivity.mBtnOpt.setText(mActivity.getString(mEdit ? R.string.str_favhis_finish
					: R.string.str_favhis_edit));
			if (mFavListViewFlipper.getDisplayedChild() == INDEX_SECTION) {
				mAdapterRoot.notifyDataSetChanged();
			} else {
				if (mEdit) {
					// This assumes the back row is at index 0, where reloadListItem and the branch
					// below put it.
					mEntitiesChild.remove(0);
				} else {
					BookmarkEntity entity = new BookmarkEntity();
					entity.setTitle(mActivity.getString(R.string.str_favhis_fav_rootname));
					entity.setIsfolder(1);
					mEntitiesChild.add(0, entity);
				}
				mAdapterChild.notifyDataSetChanged();
			}

			if (mEdit) {
				// The new-folder button appears only at the root (mPid 0), so folders cannot be
				// created inside a folder from here.
				if (mPid == 0) {
					mBtnNewFolder.setVisibility(View.VISIBLE);
					mViewNewLine.setVisibility(View.VISIBLE);
				} else {
					mBtnNewFolder.setVisibility(View.GONE);
					mViewNewLine.setVisibility(View.GONE);
				}
			} else {
				// Finishing an edit session triggers a bookmark sync when favorite sync is on.
				if (SyncUtil.isSyncFavorite(mActivity, false)) {
					SyncUtil.syncBookmark(true, true, true);
				}
			}
		}
	}

	/**
	 * Deletes the entry through the DAO and removes it from the visible list without reloading. It
	 * also clears the favorite state for its URL on the main activity, then syncs if enabled.
	 */
	public void deleteItem(BookmarkEntity entity) {
		mBookmarkDao.deleteBookmark(entity);

		if (mFavListViewFlipper.getDisplayedChild() == INDEX_SECTION) {
			mEntitiesRoot.remove(entity);
			mAdapterRoot.notifyDataSetChanged();
		} else {
			mEntitiesChild.remove(entity);
			mAdapterChild.notifyDataSetChanged();
		}

		// 更新MainActivity界面上的Favorite状态
		Controller.getInstance().getMainActivity().mTopBottomModule.setFavoriteStatus(
				entity.getUrl(), false);
		// 同步数据
		if (SyncUtil.isSyncFavorite(mActivity, false)) {
			SyncUtil.syncBookmark(true, false, false);
		}
	}

	public void deleteFolder(BookmarkEntity entity) {
		// The visible list is then reloaded from the DAO instead of removing a single row.
		mBookmarkDao.deleteFolder(entity);
		reloadList();
		// 同步数据
		if (SyncUtil.isSyncFavorite(mActivity, false)) {
			SyncUtil.syncBookmark(true, false, false);
		}
	}

	/**
	 * Unlike the create buttons, this passes the entity's own sort and bid with createBookmark
	 * false. The request code is 1 for folders and 0 for bookmarks.
	 */
	public void editItem(BookmarkEntity entity, boolean isfolder) {
		Intent intent = new Intent(mActivity, FavoriteCreateActivity.class);
		intent.putExtra("pid", mPid);
		intent.putExtra("syncpid", mSyncPid);
		intent.putExtra("sort", entity.getSort());
		intent.putExtra("bid", entity.getBid());
		intent.putExtra("title", entity.getTitle());
		intent.putExtra("url", entity.getUrl());
		intent.putExtra("createBookmark", false);
		intent.putExtra("view_index", isfolder ? FavoriteCreateActivity.INDEX_CREATE_FOLDER : FavoriteCreateActivity.INDEX_CREATE_ITEM);
		mActivity.startActivityForResult(intent, isfolder ? 1 : 0);
	}
}
