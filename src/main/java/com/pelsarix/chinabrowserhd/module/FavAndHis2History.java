/*
 * Shows the browsing history as a ListView whose rows are either date-interval section headers or
 * history items, with each section collapsible by tapping its header. reloadList fills mEntities
 * from BookmarkDao.getHistorys and attaches a fresh MAdapter. getView and the header click handler
 * share four expand flags, keyed by getHisIntervalId values 0 to 3. A toggle flips one flag and
 * redraws, so items of a collapsed section stay in the list but are hidden. A long press stores
 * the row's entity in mEntityOpt and asks the activity for its edit dialog. deleteAndReload and
 * add2Favorite act on an entity passed in, and getEntityOpt exposes the long-pressed one.
 */
package com.pelsarix.chinabrowserhd.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.FavAndHisActivity;
import com.pelsarix.chinabrowserhd.FavoriteCreateActivity;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FavAndHis2History {

	private FavAndHisActivity mActivity;
	private View mView;
	private ListView mListView;
	private LayoutInflater mInflater;
	
	private BookmarkDao mBookmarkDao;
	
	/**
	 * Backing list for the adapter, read by position; reloadList refills this same object rather
	 * than replacing it.
	 */
	private List<BookmarkEntity> mEntities = new ArrayList<BookmarkEntity>();
	private MAdapter mAdapter;
	
	//每条历史记录日期间隔是否展开
	private boolean mExpandLately = true, mExpandToday = false, mExpandYesterday = false, mExpandAGO = false;
	
	//当前操作中的记录信息
	private BookmarkEntity mEntityOpt = new BookmarkEntity();
	
	/**
	 * Returns the entity from the most recent long press, or the empty entity created with this
	 * object if no row has been long-pressed yet.
	 */
	public BookmarkEntity getEntityOpt() {
		return mEntityOpt;
	}
	
	/**
	 * The passed view must contain list_history_listview; reloadList runs here, so history is
	 * queried as soon as this object is built.
	 */
	public FavAndHis2History(FavAndHisActivity activity, View view) {
		mActivity = activity;
		mView = view;
		mInflater = LayoutInflater.from(mActivity);
		
		mBookmarkDao = new BookmarkDao(mActivity);
		mListView = (ListView)mView.findViewById(R.id.list_history_listview);
		
		reloadList();
	}
	
	//刷新列表
	public void reloadList() {
		// Clearing and refilling in place keeps the list object that MAdapter reads through
		// mEntities.
		mEntities.clear();
		mEntities.addAll(mBookmarkDao.getHistorys());
		
		// A new adapter is made on each reload, while the expand flags are fields, so collapsed or
		// expanded sections keep their state across reloads.
		mAdapter = new MAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	//删除历史记录
	public void deleteAndReload(BookmarkEntity entity, boolean clear) {
		// With clear false only the given record is deleted by bid; with clear true the entity
		// argument is never read.
		if (!clear) {
			mBookmarkDao.deleteHistory(entity.getBid());
			// Drops the matching entry from the in-memory list so the view updates without
			// querying the database again.
			for (int i=0;i<mEntities.size();i++) {
				if (entity.getBid() == mEntities.get(i).getBid()) {
					mEntities.remove(i);
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// Empties all history in storage, then rebuilds the list from whatever getHistorys
			// still returns.
			mBookmarkDao.clearHistory();
			reloadList();
		}
	}
	
	//添加到收藏夹
	public void add2Favorite(BookmarkEntity entity) {
		// Opens the favorite editor prefilled with this entry's title and url, with pid, syncpid
		// and bid all 0; the result comes back to the activity with request code 0.
		Intent intent = new Intent(mActivity, FavoriteCreateActivity.class);
		intent.putExtra("pid", 0);
		intent.putExtra("syncpid", 0);
		intent.putExtra("bid", 0);
		intent.putExtra("title", entity.getTitle());
		intent.putExtra("url", entity.getUrl());
		intent.putExtra("createBookmark", true);
		intent.putExtra("view_index", FavoriteCreateActivity.INDEX_CREATE_ITEM);
		mActivity.startActivityForResult(intent, 0);
	}
	
	/**
	 * Renders mEntities one row per entry; every row inflates the same layout and hides either its
	 * section part or its item part.
	 */
	private class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first time a row view is created its children are looked up once and cached in
			// the tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favandhis_layout_lvitem, null);
				holder = new ViewHolder();
				holder.layoutSection = (RelativeLayout)convertView.findViewById(R.id.list_lvitem_section);
				holder.sectionTitle = (TextView)convertView.findViewById(R.id.list_lvitem_section_title);
				holder.sectionArrow = (ImageView)convertView.findViewById(R.id.list_lvitem_section_arrow);
				holder.layoutItem = (RelativeLayout)convertView.findViewById(R.id.list_lvitem_item);
				holder.title = (TextView)convertView.findViewById(R.id.list_lvitem_item_title);
				holder.url = (TextView)convertView.findViewById(R.id.list_lvitem_item_link);
				holder.favicon = (ImageView)convertView.findViewById(R.id.list_lvitem_item_favicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			BookmarkEntity entity = mEntities.get(position);
			// Section rows show only their header; the arrow is arrow_top when that section is
			// expanded. For example, interval id 1 with mExpandToday false gets arrow_bottom.
			if (entity.isHisInterval()) {//日期间隔显示控制
				holder.layoutSection.setVisibility(View.VISIBLE);
				holder.layoutItem.setVisibility(View.GONE);
				holder.sectionTitle.setText(entity.getTitle());
				if ((entity.getHisIntervalId()==0 && mExpandLately) || 
						(entity.getHisIntervalId()==1 && mExpandToday) || 
						(entity.getHisIntervalId()==2 && mExpandYesterday) || 
						(entity.getHisIntervalId()==3 && mExpandAGO)) {
					holder.sectionArrow.setImageResource(R.drawable.arrow_top);
				} else {
					holder.sectionArrow.setImageResource(R.drawable.arrow_bottom);
				}
			} else {//浏览记录信息显示
				holder.layoutSection.setVisibility(View.GONE);
				// An item is visible only while its section flag is true; otherwise both parts are
				// GONE, so the row still counts in getCount but takes no height.
				if ((entity.getHisIntervalId()==0 && mExpandLately) || 
						(entity.getHisIntervalId()==1 && mExpandToday) || 
						(entity.getHisIntervalId()==2 && mExpandYesterday) || 
						(entity.getHisIntervalId()==3 && mExpandAGO)) {
					holder.layoutItem.setVisibility(View.VISIBLE);
				} else {
					holder.layoutItem.setVisibility(View.GONE);
				}
				holder.title.setText(entity.getTitle());
				holder.url.setText(entity.getUrl());
				// The favicon loads through the shared ImageLoader using display options held by
				// AppContext.
				ImageLoader.getInstance().displayImage(entity.getFavicon(), 
						    holder.favicon, 
						    ((AppContext)mActivity.getApplicationContext()).mImgOptionsWeb);
			}
			
			//长按菜单
			holder.layoutItem.setTag(entity);
			// Listeners are set again on every getView because views are recycled; each handler
			// reads the entity from the view's tag, so it always acts on the row's current entity.
			holder.layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					BookmarkEntity entity = (BookmarkEntity)v.getTag();
					mEntityOpt = entity;
					// The entity is stored before the dialog opens so the dialog's actions can
					// read it through getEntityOpt.
					mActivity.showCommonDialog(FavAndHisActivity.DIALOGINDEX_HISEDT);
					return true;
				}
			});
			
			//点击打开链接
			holder.layoutItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BookmarkEntity entity = (BookmarkEntity)v.getTag();
					// Opens the item's url in the activity, passing false as the second argument.
					mActivity.openUrl(entity.getUrl(), false);
				}
			});
			
			//收缩或展开点击
			holder.layoutSection.setTag(entity);
			holder.layoutSection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BookmarkEntity entity = (BookmarkEntity)v.getTag();
					// Flips the flag for the tapped section; any id other than 0, 1 or 2 flips
					// mExpandAGO. Only the Lately section starts expanded, so the first tap on id
					// 0 collapses it.
					if (entity.getHisIntervalId() == 0) {
						mExpandLately = !mExpandLately ? true : false;  
					} else if (entity.getHisIntervalId() == 1) {
						mExpandToday = !mExpandToday ? true : false;
					} else if (entity.getHisIntervalId() == 2) {
						mExpandYesterday = !mExpandYesterday ? true : false;
					} else {
						mExpandAGO = !mExpandAGO ? true : false;
					}
					
					// Redrawing every row applies the new flag to the header arrow and to all
					// items of that section.
					mAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the child views of one row so getView does not search for them each time it is
		 * called.
		 */
		private class ViewHolder {
			RelativeLayout layoutSection;
			TextView sectionTitle;
			ImageView sectionArrow;
			
			RelativeLayout layoutItem;
			TextView title;
			TextView url;
			ImageView favicon;
		}
		
	}
}
