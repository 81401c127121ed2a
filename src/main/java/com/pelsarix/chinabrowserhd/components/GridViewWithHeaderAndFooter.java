package com.pelsarix.chinabrowserhd.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows that span all columns (the ebook page puts its banner above the
 * grid this way).
 * 
 * Each header takes a whole row: its first cell holds the header stretched to the grid's width,
 * the other cells of that row are empty. Add headers before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private List<View> mHeaderViews = new ArrayList<View>();
	/** Set from the layout's numColumns while GridView's constructor runs, so no initialiser here. */
	private int mNumColumns;
	private HeaderAdapter mHeaderAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaderViews.add(container);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns;
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderAdapter != null) {
			mHeaderAdapter.release();
		}
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	/**
	 * 头部容器：宽度取整个GridView的宽度
	 */
	private class FullWidthLayout extends FrameLayout {

		public FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The empty cells of the row took the old height (a banner grows when its picture
			// arrives): the rows are made again, or the items below would overlap the header.
			if (h != oldh && mHeaderAdapter != null) {
				post(new Runnable() {
					public void run() {
						mHeaderAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private class HeaderAdapter extends BaseAdapter {

		private ListAdapter mAdapter;
		private DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		public HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int columns() {
			return Math.max(1, mNumColumns);
		}

		private int headerCells() {
			return mHeaderViews.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			return mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				final View header = mHeaderViews.get(position / columns());
				if (position % columns() == 0) {
					return header;
				}
				// The other cells of a header row take the header's height and stay empty.
				View empty = new View(parent.getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
					}
				};
				empty.setVisibility(View.INVISIBLE);
				return empty;
			}
			return mAdapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
