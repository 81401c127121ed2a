/*
 * Stand-in for the finddreams banner ViewFlow (outside view code, not the original): a small
 * working replacement that shows its adapter's views one at a time, moves by a horizontal swipe
 * and by its timer, and tells its CircleFlowIndicator. The side buffer is the number of real
 * views behind a looping adapter; the indicator shows position % side buffer.
 */
package com.finddreams.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mSideBuffer;
	private int mPosition;
	private View mView;
	private CircleFlowIndicator mIndicator;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	private final Runnable mAutoFlowRunnable = new Runnable() {
		public void run() {
			if (mAdapter != null && mPosition + 1 < mAdapter.getCount()) {
				setSelection(mPosition + 1);
			}
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mPosition = 0;
		showCurrent();
	}

	@Override
	public View getSelectedView() {
		return mView;
	}

	@Override
	public void setSelection(int position) {
		mPosition = position;
		showCurrent();
	}

	/** The number of real views the indicator shows; 0 means the adapter's count. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			mIndicator.onSwitched();
		}
	}

	int getViewsCount() {
		if (mSideBuffer > 0) {
			return mSideBuffer;
		}
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	int getCurrentIndex() {
		int count = getViewsCount();
		return count > 0 ? mPosition % count : 0;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	/** Milliseconds between two timer moves. */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		removeCallbacks(mAutoFlowRunnable);
		postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	/**
	 * The new view replaces the old at once, with no scroll between them; the ViewFlow library
	 * scrolls from one view to the next instead.
	 */
	private void showCurrent() {
		View old = mView;
		mView = null;
		if (old != null) {
			removeViewInLayout(old);
		}
		if (mAdapter != null && mPosition >= 0 && mPosition < mAdapter.getCount()) {
			mView = mAdapter.getView(mPosition, old, this);
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(mView, 0, lp, true);
		}
		if (mIndicator != null) {
			mIndicator.onSwitched();
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (mView != null) {
			measureChild(mView, widthMeasureSpec, heightMeasureSpec);
			width = mView.getMeasuredWidth();
			height = mView.getMeasuredHeight();
		}
		width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
		height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mView != null) {
			mView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mView != null) {
			mView.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				removeCallbacks(mAutoFlowRunnable);
				break;
			case MotionEvent.ACTION_MOVE :
				float dx = Math.abs(ev.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				resumeAutoFlow();
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mDownX = ev.getX();
				mDownY = ev.getY();
				removeCallbacks(mAutoFlowRunnable);
				return true;
			case MotionEvent.ACTION_MOVE :
				if (mView != null) {
					mView.setTranslationX(dx);
				}
				return true;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				mDragging = false;
				if (mView != null) {
					mView.setTranslationX(0);
				}
				// A swipe over a third of the width moves one view, if there is one on that side.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f && mAdapter != null) {
					int next = dx < 0 ? mPosition + 1 : mPosition - 1;
					if (next >= 0 && next < mAdapter.getCount()) {
						setSelection(next);
					}
				}
				resumeAutoFlow();
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void resumeAutoFlow() {
		if (mAutoFlow) {
			removeCallbacks(mAutoFlowRunnable);
			postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}
}
