/*
 * A vertical wheel. Every adapter item becomes a child, rebuilt on setAdapter and on each data
 * change. One pixel scroll value, mOffset, places them all: item i is centered when mOffset is i
 * times the item height. layoutItems positions the children around the vertical middle and fades
 * every child but the centered one. A drag changes mOffset directly, and on release a Scroller
 * flings or eases to a multiple of the item height. mScrollRunnable applies the Scroller's value
 * and reposts itself each frame, then selects the centered item when the scroll ends. With
 * mScrollCycle set, offsets wrap over the items so the wheel loops; otherwise they are clamped
 * between the first and last item.
 */
package com.pelsarix.chinabrowserhd.components.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * 竖直的画廊：每个Adapter项一个子视图（子视图序号即位置，标签为位置字符串），拖动或抛动后停在离中线最近的一项并选中它
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	/**
	 * 子视图的布局参数
	 */
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Milliseconds between scroll frames in mScrollRunnable.
	 */
	private static final int FRAME_DELAY = 16;

	/**
	 * When true, moving past the last item comes round to the first.
	 */
	protected boolean mScrollCycle = false;
	private SpinnerAdapter mAdapter;
	/**
	 * Alpha for every item except the centered one; 1.0 leaves all opaque.
	 */
	private float mUnselectedAlpha = 1.0f;
	/** 中线处的滚动位置（像素），第i项位于i * itemHeight */
	private int mOffset = 0;
	/** 尚未测量时选中的位置，布局时再换算成滚动位置 */
	private int mPendingPosition = INVALID_POSITION;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private boolean mBeingDragged = false;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change in the adapter's data rebuilds every child.
			resetChildren();
		}
	};

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// While the Scroller runs, each frame copies its y into mOffset, re-lays out and posts
			// the next frame.
			if (mScroller.computeScrollOffset()) {
				mOffset = mScroller.getCurrY();
				layoutItems();
				postDelayed(this, FRAME_DELAY);
			} else {
				// The last frame settles exactly on the final offset and only then reports the
				// centered item.
				mOffset = mScroller.getFinalY();
				layoutItems();
				selectionChanged(positionAtCenter());
			}
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering stops the old adapter's changes from rebuilding this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Resetting scroll and selection before rebuilding makes resetChildren select item 0 when
		// there are items.
		mOffset = 0;
		mPendingPosition = INVALID_POSITION;
		mSelectedPosition = INVALID_POSITION;
		resetChildren();
	}

	/**
	 * 选中某项；animate为true时滚动过去，否则直接跳到该项
	 */
	public void setSelection(int position, boolean animate) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		// Cancels a running scroll so it cannot overwrite the new offset.
		stopScroll();
		int target = position * getItemHeight();
		// With nothing measured yet the offset cannot be computed, so onLayout applies the
		// position later.
		if (getItemHeight() == 0) {
			mPendingPosition = position;
		} else if (animate) {
			int dy = target - mOffset;
			if (mScrollCycle) {
				// 循环滚轮走较近的方向
				int total = mAdapter.getCount() * getItemHeight();
				// Example: 10 items of 40 px, total 400; going from item 9 (offset 360) to item 0
				// gives dy -360, wrapped to +40, one step instead of nine.
				dy = wrap(dy, total);
			}
			mScroller.startScroll(0, mOffset, 0, dy);
			post(mScrollRunnable);
		} else {
			mOffset = target;
			layoutItems();
		}
		// Reported right away, before any animation ends; the end of the scroll reports only if a
		// different item is centered.
		selectionChanged(position);
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		layoutItems();
	}

	protected int getItemHeight() {
		// All items are taken to have the first child's height.
		return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
	}

	private void resetChildren() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			// 子视图的标签即其序号
			child.setTag(String.valueOf(i));
			android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// Adding in layout skips a layout request per child; the single requestLayout below
			// covers them all.
			addViewInLayout(child, i, params, true);
		}
		// A selection beyond the new item count is dropped.
		if (mSelectedPosition >= count) {
			mSelectedPosition = INVALID_POSITION;
		}
		requestLayout();
		invalidate();
		// A non-empty wheel with nothing selected selects its first item.
		if (count > 0 && mSelectedPosition == INVALID_POSITION) {
			selectionChanged(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int height = child.getLayoutParams().height;
			// A negative layout height, as with MATCH_PARENT or WRAP_CONTENT, is measured
			// unspecified, giving the item's natural height.
			int childHeightSpec = height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 未给定高度时显示5项
			height = Math.min(height > 0 ? height : Integer.MAX_VALUE, getItemHeight() * 5);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPendingPosition != INVALID_POSITION) {
			mOffset = mPendingPosition * getItemHeight();
			mPendingPosition = INVALID_POSITION;
		}
		layoutItems();
	}

	/**
	 * 按当前滚动位置摆放所有子视图，中间一项不透明，其余用mUnselectedAlpha
	 */
	private void layoutItems() {
		int itemHeight = getItemHeight();
		int count = getChildCount();
		int center = positionAtCenter();
		// Top of the centered slot. Example: 200 px view, 40 px items gives 80.
		int top = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Example: mOffset 50, item height 40: item 1 gets dy -10 and a top of 70 in a 200 px
			// view.
			int dy = i * itemHeight - mOffset;
			if (mScrollCycle) {
				dy = wrap(dy, count * itemHeight);
			}
			int childTop = top + dy;
			child.layout(getPaddingLeft(), childTop, getPaddingLeft() + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			// Uses the item nearest the center during a drag, not only the selected one.
			child.setAlpha(i == center ? 1.0f : mUnselectedAlpha);
		}
		invalidate();
	}

	/** 把距离折算到(-total/2, total/2]内 */
	private int wrap(int dy, int total) {
		if (total <= 0) {
			return dy;
		}
		// Example: total 400; dy -360 becomes 40, and dy 360 becomes -40.
		dy = ((dy % total) + total) % total;
		return dy > total / 2 ? dy - total : dy;
	}

	private int positionAtCenter() {
		int itemHeight = getItemHeight();
		int count = getChildCount();
		if (itemHeight <= 0 || count == 0) {
			return mSelectedPosition;
		}
		// Rounding picks the nearest item: 50/40 = 1.25 gives 1, 60/40 = 1.5 gives 2.
		int position = Math.round((float) mOffset / itemHeight);
		if (mScrollCycle) {
			return ((position % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, position));
	}

	private void stopScroll() {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// A press while the wheel still moves is taken at once, so it stops the wheel instead
			// of reaching a child.
			mBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the slop leaves taps to the children; beyond it the wheel takes the
			// gesture.
			if (Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mLastY = y;
			// Keeps parent scrolling containers from taking the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up gives a positive dy, raising the offset so later items come
			// toward the center.
			int dy = (int) (mLastY - y);
			if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				mOffset = clampOffset(mOffset + dy);
				// mLastY stays at the press point until dragging starts, so the first drag step
				// includes the slop distance.
				mLastY = y;
				layoutItems();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			// A cancel gets zero velocity, so it only eases to the nearest item.
			int velocity = ev.getAction() == MotionEvent.ACTION_UP ? (int) mVelocityTracker.getYVelocity() : 0;
			int itemHeight = getItemHeight();
			if (Math.abs(velocity) > mMinFlingVelocity) {
				// Without cycling the fling is bounded by the first and last item offsets.
				int max = mScrollCycle ? Integer.MAX_VALUE : (getChildCount() - 1) * itemHeight;
				int min = mScrollCycle ? Integer.MIN_VALUE : 0;
				// The velocity is negated because a downward finger movement lowers the offset.
				mScroller.fling(0, mOffset, 0, -velocity, 0, 0, min, max);
				// 停在离中线最近的一项
				mScroller.setFinalY(clampOffset(Math.round((float) mScroller.getFinalY() / itemHeight) * itemHeight));
			} else {
				// Example: release at offset 50 with 40 px items eases by -10 to item 1.
				mScroller.startScroll(0, mOffset, 0, clampOffset(Math.round((float) mOffset / itemHeight) * itemHeight) - mOffset);
			}
			post(mScrollRunnable);
			mBeingDragged = false;
			// The tracker is recycled after each gesture and a new one obtained at the next touch.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private int clampOffset(int offset) {
		if (mScrollCycle) {
			return offset;
		}
		// Example: 5 items of 40 px limit the offset to 0..160.
		return Math.max(0, Math.min(offset, (getChildCount() - 1) * getItemHeight()));
	}
}
