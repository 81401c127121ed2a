package com.pelsarix.chinabrowserhd.components.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 长按拖动排序的GridView
 * 
 * Holding a cell still for 500 ms starts a drag: the OnCLongClickListener is told, the cell is
 * hidden (DragGridBaseAdapter.setHideItem) and a copy of it follows the finger. Each time the
 * finger reaches another cell the adapter moves the dragged item there (reorderItems). Lifting
 * the finger ends the drag.
 */
public class DragGridView extends GridView {

	/**
	 * 长按开始拖动时回调
	 */
	public interface OnCLongClickListener {
		void onCLongClick();
	}

	private static final long LONG_PRESS_DELAYED = 500;

	/** 正在拖动 */
	public boolean isDrag = false;
	/** 格子被按下且尚未长按（由格子自身维护，长按或翻页时清除） */
	public boolean mItemDown = false;

	private OnCLongClickListener mOnCLongClickListener;
	private int mTouchSlop;
	private int mDownX, mDownY;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private int mDragLeft, mDragTop;
	private int mOffsetX, mOffsetY;
	private Paint mDragPaint = new Paint();

	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(200);
	}

	public void setOnCLongClickListener(OnCLongClickListener listener) {
		mOnCLongClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragPosition = pointToPosition(x, y);
			if (mDragPosition != INVALID_POSITION) {
				postDelayed(mLongPressRunnable, LONG_PRESS_DELAYED);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrag) {
				onDragItem(x, y);
				return true;
			}
			if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			if (isDrag) {
				onStopDrag();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (cell == null) {
			return;
		}
		isDrag = true;
		// 格子松手时不再打开
		mItemDown = false;
		mOffsetX = mDownX - cell.getLeft();
		mOffsetY = mDownY - cell.getTop();
		mDragLeft = cell.getLeft();
		mDragTop = cell.getTop();
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(mDragBitmap));
		}
		// 格子和列表停止处理这次按下
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (mOnCLongClickListener != null) {
			mOnCLongClickListener.onCLongClick();
		}
		if (getAdapter() instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) getAdapter()).setHideItem(mDragPosition);
		}
		invalidate();
	}

	private void onDragItem(int x, int y) {
		mDragLeft = x - mOffsetX;
		mDragTop = y - mOffsetY;
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != mDragPosition && getAdapter() instanceof DragGridBaseAdapter) {
			DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
			adapter.reorderItems(mDragPosition, position);
			adapter.setHideItem(position);
			mDragPosition = position;
		}
		invalidate();
	}

	/**
	 * 结束拖动：被拖的格子重新显示
	 */
	public void onStopDrag() {
		removeCallbacks(mLongPressRunnable);
		isDrag = false;
		mDragBitmap = null;
		if (getAdapter() instanceof DragGridBaseAdapter) {
			((DragGridBaseAdapter) getAdapter()).setHideItem(INVALID_POSITION);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragLeft, mDragTop, mDragPaint);
		}
	}
}
