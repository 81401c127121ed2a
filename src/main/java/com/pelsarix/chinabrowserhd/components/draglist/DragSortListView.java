/*
 * Lets the user reorder rows by dragging a handle. onInterceptTouchEvent hands a down press to
 * startDrag, which claims it only when it lands on a shown handle in a data row; it then copies
 * the row into a bitmap and hides the real row. While mDragging is set, onTouchEvent moves the
 * copy with the finger and tracks the target through positionAt, and dispatchDraw paints the copy
 * over the rows. On release stopDrag shows the row again and reports the move; on cancel it shows
 * the row without reporting.
 */
package com.pelsarix.chinabrowserhd.components.draglist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 拖动排序的ListView
 * 
 * A row is dragged by its handle (the view whose id the layout gives in drag_handle_id; only
 * while the handle is shown). The row follows the finger; on release the DropListener gets the
 * row's old and new position in the adapter.
 */
public class DragSortListView extends ListView {

	/**
	 * 放下时回调：from、to为Adapter中的位置
	 */
	public interface DropListener {
		/**
		 * Called only when the row ends somewhere other than where it started, so from never
		 * equals to.
		 */
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragHandleId;

	private boolean mDragging = false;
	private int mFromPos;
	/**
	 * mFromPos and mToPos are ListView positions, header rows included.
	 */
	private int mToPos;
	private View mHiddenRow;
	private Bitmap mFloatBitmap;
	private int mFloatTop;
	/**
	 * Distance from the row's top to the finger, so the row does not jump. Example: row top 120,
	 * press at y 150 gives 30; a move to y 300 puts the copy's top at 270.
	 */
	private int mTouchOffset;
	private Paint mFloatPaint = new Paint();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		// 0 when the attribute is missing, and startDrag then never starts a drag.
		mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		a.recycle();
		// 200 of 255 leaves the floating copy slightly see-through.
		mFloatPaint.setAlpha(200);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the down press sends the whole gesture to onTouchEvent, so the row under a
		// handle never sees the press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mFloatTop = y - mTouchOffset;
			mToPos = positionAt(y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mToPos = positionAt(y);
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
		// Returning true keeps the rest of the gesture coming here during a drag.
		return true;
	}

	/**
	 * 按下处是可见的拖动把手时开始拖动
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (mDragHandleId == 0 || position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		// pointToPosition gave a visible position, so subtracting the first visible position gives
		// the child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(mDragHandleId);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// The handle's drawing rect is in its own coordinates; shifting it into the list's
		// coordinates lets it be compared with the touch point.
		offsetDescendantRectToMyCoords(handle, rect);
		if (!rect.contains(x, y)) {
			return false;
		}
		mDragging = true;
		mFromPos = position;
		mToPos = position;
		mTouchOffset = y - row.getTop();
		mFloatTop = row.getTop();
		// A row of zero size gets no bitmap; the drag still runs, but dispatchDraw has nothing to
		// draw.
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(mFloatBitmap));
		}
		mHiddenRow = row;
		// INVISIBLE keeps the row's space, so the other rows do not shift during the drag.
		mHiddenRow.setVisibility(View.INVISIBLE);
		// Keeps parent containers from taking the move events away mid-drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	private void stopDrag(boolean drop) {
		mDragging = false;
		mHiddenRow.setVisibility(View.VISIBLE);
		mHiddenRow = null;
		mFloatBitmap = null;
		invalidate();
		if (drop && mDropListener != null && mFromPos != mToPos) {
			// Example: with one header view, a drag from position 3 to position 1 calls drop(2,
			// 0).
			mDropListener.drop(mFromPos - getHeaderViewsCount(), mToPos - getHeaderViewsCount());
		}
	}

	/** 手指所在的数据行位置，超出首末行时取首末行 */
	private int positionAt(int y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			View top = getChildAt(0);
			// Outside every row, a finger above the first child maps to the first visible
			// position, and any other point to the last visible one.
			position = top != null && y < top.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// Clamping keeps the target off header and footer rows. Example: 1 header, 10 data rows, 1
		// footer gives a range of 1 to 10.
		return Math.max(first, Math.min(last, position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mFloatBitmap != null) {
			canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
		}
	}
}
