/*
 * Lists every bookmark folder that BookmarkDao returns and hands the chosen one back to the
 * caller. The incoming pid and syncpid decide which row shows the check image. Tapping a row
 * returns that folder's bid as "pid" and its sync id as "syncpid" with RESULT_OK, and the back
 * button returns RESULT_CANCELED. The adapter and the click listener both read
 * mSelectFolderEntities by row position.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FavoriteSelectFolderActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mSelectFolderLV;
	private SelectFolderAdapter mSelectFolderAdapter;

	/**
	 * Filled once in buildComponents. Row positions index straight into this list, so the list
	 * order is the display order.
	 */
	private List<BookmarkEntity> mSelectFolderEntities = new ArrayList<BookmarkEntity>();

	private BookmarkDao mBookmarkDao;
	private int mPid;
	private int mSyncPid ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favandhis_create_selectfolder);
		
		mBookmarkDao = new BookmarkDao(this);
		
		mPid = getIntent().getIntExtra("pid", 0);
		mSyncPid = getIntent().getIntExtra("syncpid", 0);
		
		buildComponents();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}

	}

	private void buildComponents() {
		((ImageView) findViewById(R.id.second_topbar_btnleft))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.second_topbar_titlecenter))
				.setText(getString(R.string.str_favhis_selectfolder_title));

		mSelectFolderEntities.addAll(mBookmarkDao.getBookmarkFolders());
		
		mSelectFolderLV = (ListView) findViewById(R.id.favandhis_create_selectfolder_listview);
		mSelectFolderAdapter = new SelectFolderAdapter();
		mSelectFolderLV.setAdapter(mSelectFolderAdapter);
		mSelectFolderLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				Intent data = new Intent();
				// The folder's local bid and sync id go back under the same keys that
				// FavoriteCreateActivity reads.
				data.putExtra("pid", mSelectFolderEntities.get(postion).getBid());
				data.putExtra("syncpid", mSelectFolderEntities.get(postion).getSyncid());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class SelectFolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSelectFolderEntities.size();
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
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated and its children are cached in a ViewHolder tag only when
			// there is no convertView to reuse; a recycled row gets its holder back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.favandhis_create_selectfolder_lvitem, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.favandhis_create_selectfolder_lvitem_title);
				holder.select = (ImageView) convertView
						.findViewById(R.id.favandhis_create_selectfolder_lvitem_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BookmarkEntity currFolder = mSelectFolderEntities.get(postion);
			holder.title.setText(currFolder.getTitle());
			// When a synced parent id is known (above 0), rows are matched by sync id, otherwise
			// by local bid. For example, with mSyncPid 0 and mPid 5, only the folder with bid 5
			// shows the check. Both VISIBLE and GONE are set because recycled rows keep their old
			// state.
			if (mSyncPid > 0) {
				if (currFolder.getSyncid() == mSyncPid) {
					holder.select.setVisibility(View.VISIBLE);
				} else {
					holder.select.setVisibility(View.GONE);
				}
			} else {
				if (currFolder.getBid() == mPid) {
					holder.select.setVisibility(View.VISIBLE);
				} else {
					holder.select.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			ImageView select;
		}
	}
}
