/*
 * Turns each cell's delete icon into a tap button that calls its OnDeleteListener. Unless the grid
 * is dragging, it consumes every touch itself. A press dims the icon and records where and when,
 * and a move past 20 pixels cancels the tap. A release restores the icon and fires the delete if
 * it comes within 500 ms.
 */
package com.pelsarix.chinabrowserhd.components.draggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class DragItemDeleteView extends ImageView {

	private MainActivity mActivity;
	private boolean mMoved;
	private long mDuring;
	private int moveX, moveY;

	public DragItemDeleteView(Context context) {
		this(context, null);
	}

	public DragItemDeleteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragItemDeleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = ((MainActivity) context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the grid is dragging, normal dispatch runs and no delete fires.
		if (mActivity.mHomePageModule.mHomePageMain.mAppModule.getDragGridView().isDrag) {
			return super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				mDuring = System.currentTimeMillis();
				mMoved = false;
				((ImageView) findViewById(R.id.app_site_gvitem_delete))
						.setAlpha(180);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX1 = (int) ev.getX();
				int moveY1 = (int) ev.getY();
				if (Math.abs(moveX1 - moveX) > 20
						|| Math.abs(moveY1 - moveY) > 20) {
					mMoved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				long now = System.currentTimeMillis();
				// A negative gap, which currentTimeMillis can give if the clock is changed, is not
				// counted as a tap.
				if (!mMoved && ((now - mDuring >= 0) && (now - mDuring < 500))) {
					onDelete();
				}
				mMoved = false;
				((ImageView) findViewById(R.id.app_site_gvitem_delete))
						.setAlpha(255);
				break;
			default:
				break;
			}
			return true;
		}
	}

	private OnDeleteListener mOnDeleteListener;

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.mOnDeleteListener = onDeleteListener;
	}

	public void onDelete() {
		if (mOnDeleteListener != null) {
			mOnDeleteListener.onDelete(this);
		}
	}

	public interface OnDeleteListener {
		void onDelete(DragItemDeleteView button);
	}

}
