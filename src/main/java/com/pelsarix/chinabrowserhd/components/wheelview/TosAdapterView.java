/*
 * Base for adapter-backed containers that hold one selected position. Subclasses provide
 * getAdapter and call selectionChanged whenever their selection moves. selectionChanged drops
 * repeats, stores the position, then tells the listener that nothing is selected or which item is
 * selected. It passes the child at index position as that item's view, which matches only when
 * child order follows adapter order.
 */
package com.pelsarix.chinabrowserhd.components.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由Adapter提供子视图的容器，记录选中项并通知OnItemSelectedListener
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * 选中项监听
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	/**
	 * Also the starting value of mSelectedPosition.
	 */
	public static final int INVALID_POSITION = -1;

	protected int mSelectedPosition = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * 选中项改变：记录并通知监听器
	 */
	protected void selectionChanged(int position) {
		// A repeat of the current position sends no callback, so a selection is reported once.
		if (position == mSelectedPosition) {
			return;
		}
		// Stored before the listener check, so the position is kept even with no listener.
		mSelectedPosition = position;
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (position == INVALID_POSITION) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, getChildAt(position), position, getAdapter().getItemId(position));
		}
	}
}
