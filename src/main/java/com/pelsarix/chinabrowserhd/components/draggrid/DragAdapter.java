/*
 * Supplies the cells of a draggable grid of app shortcuts from a list of AppEntity, whose last
 * position is always drawn as an add tile. In edit mode (mEdit) it shows delete buttons on
 * non-default entries and hides the cell at mHidePosition. The grid sets that position through
 * setHideItem while dragging and moves entries with reorderItems. Taps go to the activity's app
 * module or to ApplicationAddActivity.
 */
package com.pelsarix.chinabrowserhd.components.draggrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.ApplicationAddActivity;
import com.pelsarix.chinabrowserhd.BaseActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private MainActivity mActivity;
	public List<AppEntity> mEntities;
	private LayoutInflater mInflater;
	// -1 means no cell is hidden.
	public int mHidePosition = -1;
	public boolean mEdit = false;
	public boolean mLongClick = false;

	// Side length in pixels of each square cell; setItemWidth refreshes the grid to apply it.
	private int mItemWidth;

	public DragAdapter(Context context, List<AppEntity> entities) {
		mActivity = (MainActivity) context;
		this.mEntities = entities;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mEntities.size();
	}

	public Object getItem(int position) {
		return mEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setItemWidth(int itemWidth) {
		this.mItemWidth = itemWidth;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call, so each cell gets fresh listeners.
		convertView = mInflater.inflate(R.layout.app_site_gvitem, null);
		ImageView appSiteGvitemIcon = (ImageView) convertView
				.findViewById(R.id.app_site_gvitem_icon);
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.app_site_gvitem_title);
		DragItemDeleteView appSiteGvitemDelete = (DragItemDeleteView) convertView
				.findViewById(R.id.app_site_gvitem_delete);
		DragItemView appSiteGvitemLayout = (DragItemView) convertView
				.findViewById(R.id.app_site_gvitem_layout);

		AppEntity appEntity = mEntities.get(position);

		appSiteGvitemLayout.setLayoutParams(new AbsListView.LayoutParams(
				mItemWidth, mItemWidth));
		// The last position is drawn as the add tile whatever entity is there, and its title is
		// hidden.
		if (position == mEntities.size() - 1) {
			appSiteGvitemIcon.setImageResource(R.drawable.app_add_icon);
			titleTextView.setVisibility(View.INVISIBLE);
		} else {
			// An empty or whitespace-only icon string falls back to the default icon.
			if (appEntity.getIcon().trim().length() > 0) {
				ImageLoader
						.getInstance()
						.displayImage(
								appEntity.getIcon(),
								appSiteGvitemIcon,
								((AppContext) mActivity.getApplicationContext()).mImgOptionsApp);
			} else {
				appSiteGvitemIcon
						.setImageResource(R.drawable.app_icon_default);
			}
			titleTextView.setText(mEntities.get(position).getTitle());
			titleTextView.setVisibility(View.VISIBLE);
		}

		if (mEdit) {
			if (position == mHidePosition) {
				appSiteGvitemLayout.setVisibility(View.INVISIBLE);
			} else {
				// Positions below the size of the default list are built-in entries and show no
				// delete button.
				if (position <= mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getEntitiesDefault().size() - 1 ) {
					appSiteGvitemDelete.setVisibility(View.INVISIBLE);
				} else {
					if (position == mEntities.size() - 1) {
						// In edit mode the add tile is hidden entirely.
						appSiteGvitemLayout.setVisibility(View.INVISIBLE);
					} else {
						appSiteGvitemDelete.setVisibility(View.VISIBLE);
						appSiteGvitemLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			appSiteGvitemDelete.setVisibility(View.INVISIBLE);
			appSiteGvitemLayout.setVisibility(View.VISIBLE);
		}

		// 打开按钮
		appSiteGvitemLayout.setTag(position);
		// Each listener reads the position back from the tag, so it acts on the position this view
		// was bound to.
		appSiteGvitemLayout
				.setOnOpenListener(new com.pelsarix.chinabrowserhd.components.draggrid.DragItemView.OnOpenListener() {

					@Override
					public void onOpen(DragItemView button) {
						int position = Integer.valueOf(button.getTag()
								.toString());
						if (position == mEntities.size() - 1) {
							// The list counts the add tile, so at 31 or more entries a toast is
							// shown instead of the add screen.
							if (mEntities.size() >= 31) {
								ToastHelper
										.makeText(
												mActivity,
												R.string.str_appscreen_limit_num,
												ToastHelper.LENGTH_SHORT).show();
								return;
							} else {
								Intent intent = new Intent(mActivity,
										ApplicationAddActivity.class);
								mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_ADDAPP);
							}
						} else {
							Controller.getInstance().setOpenAppEntity(
									mEntities.get(position));
							mActivity.mHomePageModule.mHomePageMain.mAppModule
									.onOpen();
						}
					}
				});

		// 删除按钮
		appSiteGvitemDelete.setTag(position);
		appSiteGvitemDelete
				.setOnDeleteListener(new com.pelsarix.chinabrowserhd.components.draggrid.DragItemDeleteView.OnDeleteListener() {
					@Override
					public void onDelete(DragItemDeleteView button) {
						int position = Integer.valueOf(button.getTag()
								.toString());
						// Delete on the add tile is ignored; other entries are removed by id
						// through the app module.
						if (!(position == mEntities.size() - 1)) {
							mActivity.mHomePageModule.mHomePageMain.mAppModule
									.onDeleteAppItem(mEntities.get(position)
											.getId());
						}
					}
				});

		return convertView;
	}

	/** 移动 */
	public void reorderItems(int oldPosition, int newPosition) {
		// Moves one entry by swapping it step by step, shifting the items in between. For example,
		// old 1 and new 3 swap (1,2) then (2,3), so items 2 and 3 end at 1 and 2. Equal positions
		// change nothing. No refresh is sent here; the change shows on the next notifying call,
		// such as setHideItem.
		AppEntity temp = mEntities.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mEntities, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mEntities, i, i - 1);
			}
		}
		mEntities.set(newPosition, temp);
	}

	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
