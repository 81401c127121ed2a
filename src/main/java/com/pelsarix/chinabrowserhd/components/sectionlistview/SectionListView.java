/*
 * Draws a floating copy of the current section's header at the top of the list. A scroll listener
 * set through super runs updatePinned on each scroll. updatePinned walks back from the first
 * visible row to the nearest pinned-type position and gets a new view for it from the adapter. It
 * measures and lays out that view by hand, then computes a negative offset once the next header
 * row comes within the copy's height. dispatchDraw paints the copy over the rows at that offset.
 * dispatchTouchEvent keeps presses inside the copy from the list and, on release, clicks the
 * clickable view under the finger, found by findClickable. While such a press lasts,
 * mTouchingPinned stops the copy from being rebuilt for the same section.
 */
package com.pelsarix.chinabrowserhd.components.sectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题固定在顶部的ListView
 * 
 * Rows whose view type the adapter calls pinned are section headers. The section that the first
 * visible row belongs to keeps a copy of its header drawn at the top of the list, pushed up by
 * the next header as it arrives. The copy takes taps like the header itself.
 */
public class SectionListView extends ListView {

	/**
	 * Adapter告知哪种视图类型是分组标题
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * viewType is the value the adapter returns from getItemViewType.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	/**
	 * Zero or negative: how far the copy is pushed up by the next header.
	 */
	private int mPinnedOffset = 0;
	private boolean mTouchingPinned = false;
	/**
	 * Position of the header the current copy was built from.
	 */
	private int mPinnedSection = -1;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updatePinned(firstVisibleItem, visibleItemCount);
			}
		});
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// The cast holds because updatePinned checks the adapter type before calling this.
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0) {
			mPinnedView = null;
			return;
		}
		// 第一个可见行所属的分组标题
		int section = firstVisibleItem;
		// Example: headers at 0 and 5 with row 3 first visible give section 0; with no header at
		// or before the first row the loop ends at -1.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		View first = getChildAt(0);
		// If the first visible row is the header itself and its top is not cut off by padding, the
		// real header is enough.
		if (section < 0 || (section == firstVisibleItem && first.getTop() >= getPaddingTop())) {
			// 标题本身完整可见时不需要固定副本
			mPinnedView = null;
			return;
		}
		// 每次重建副本，分组标题的内容（如展开状态）变化后也能跟上
		if (!mTouchingPinned || mPinnedView == null || section != mPinnedSection) {
			mPinnedSection = section;
			// A null convertView makes the adapter build a new view that is never attached to the
			// window.
			mPinnedView = adapter.getView(section, null, this);
			// The width is the list's inner width. The height is exact for a fixed positive layout
			// height and otherwise the content's own height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			android.view.ViewGroup.LayoutParams params = mPinnedView.getLayoutParams();
			int heightSpec = params != null && params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedView.measure(widthSpec, heightSpec);
			// Laid out at 0,0; dispatchDraw places it on screen by translating the canvas.
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
		}
		// 下一个标题到达时把固定副本顶上去
		mPinnedOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				int top = getChildAt(i).getTop();
				// Example: copy height 40, no padding, next header's top at 25 gives -15, so the
				// copy ends where that header begins; a top of 40 or more gives 0.
				mPinnedOffset = Math.min(0, top - mPinnedView.getHeight() - getPaddingTop());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Hit test against the copy as drawn: padding plus offset plus height.
			mTouchingPinned = mPinnedView != null && ev.getY() < getPaddingTop() + mPinnedOffset + mPinnedView.getHeight();
		}
		if (!mTouchingPinned) {
			return super.dispatchTouchEvent(ev);
		}
		// 点击固定副本：交给副本中该处可点击的视图（副本不在窗口中，不能自己处理触摸）
		if (ev.getAction() == MotionEvent.ACTION_UP && mPinnedView != null) {
			// Touch coordinates are moved into the copy's own space by removing padding and
			// offset.
			View target = findClickable(mPinnedView, (int) ev.getX() - getPaddingLeft(), (int) ev.getY() - getPaddingTop() - mPinnedOffset);
			if (target != null) {
				target.performClick();
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mTouchingPinned = false;
		}
		// Consuming every event of the press keeps the rows under the copy from being pressed or
		// scrolled.
		return true;
	}

	private View findClickable(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are checked last-drawn first, so the one on top wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom()) {
					View target = findClickable(child, x - child.getLeft(), y - child.getTop());
					if (target != null) {
						return target;
					}
				}
			}
		}
		// A view with no clickable child under the point is returned itself if clickable,
		// otherwise null.
		return view.isClickable() ? view : null;
	}
}
