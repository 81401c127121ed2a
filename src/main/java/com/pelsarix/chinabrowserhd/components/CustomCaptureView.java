package com.pelsarix.chinabrowserhd.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 截图裁切框
 * 
 * Lies over the picture (same size as it) and shows a crop rectangle: dragging inside moves it,
 * dragging a corner resizes it. The rectangle is in this view's coordinates, which are those of
 * the picture once CaptureActivity has scaled it to the view.
 */
public class CustomCaptureView extends View {

	private static final int MOVE_NONE = 0;
	private static final int MOVE_ALL = 1;
	private static final int MOVE_LEFT_TOP = 2;
	private static final int MOVE_RIGHT_TOP = 3;
	private static final int MOVE_LEFT_BOTTOM = 4;
	private static final int MOVE_RIGHT_BOTTOM = 5;

	private Rect mCaptureRect = new Rect();
	private Bitmap mDragIcon;
	private Paint mMaskPaint = new Paint();
	private Paint mLinePaint = new Paint();
	private int mMinSize;
	private int mMode = MOVE_NONE;
	private int mLastX, mLastY;

	public CustomCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragIcon = BitmapFactory.decodeResource(getResources(), R.drawable.capture_drag_icon);
		mMaskPaint.setColor(0x99000000);
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
		mMinSize = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public Rect getCaptureRect() {
		return new Rect(mCaptureRect);
	}

	/**
	 * 裁切框扩大到整个视图
	 */
	public void fullCrop() {
		mCaptureRect.set(0, 0, getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 初始裁切框居中，占视图的一半
		mCaptureRect.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		Rect r = mCaptureRect;
		canvas.drawRect(0, 0, w, r.top, mMaskPaint);
		canvas.drawRect(0, r.bottom, w, h, mMaskPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mMaskPaint);
		canvas.drawRect(r.right, r.top, w, r.bottom, mMaskPaint);
		canvas.drawRect(r, mLinePaint);
		if (mDragIcon != null) {
			int half = mDragIcon.getWidth() / 2;
			canvas.drawBitmap(mDragIcon, r.left - half, r.top - half, null);
			canvas.drawBitmap(mDragIcon, r.right - half, r.top - half, null);
			canvas.drawBitmap(mDragIcon, r.left - half, r.bottom - half, null);
			canvas.drawBitmap(mDragIcon, r.right - half, r.bottom - half, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMode = touchMode(x, y);
			mLastX = x;
			mLastY = y;
			return mMode != MOVE_NONE;
		case MotionEvent.ACTION_MOVE:
			onDragged(x - mLastX, y - mLastY);
			mLastX = x;
			mLastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MOVE_NONE;
			break;
		}
		return true;
	}

	private int touchMode(int x, int y) {
		Rect r = mCaptureRect;
		int touch = Math.max(mMinSize / 2, mDragIcon == null ? 0 : mDragIcon.getWidth());
		boolean left = Math.abs(x - r.left) < touch;
		boolean right = Math.abs(x - r.right) < touch;
		boolean top = Math.abs(y - r.top) < touch;
		boolean bottom = Math.abs(y - r.bottom) < touch;
		if (left && top) {
			return MOVE_LEFT_TOP;
		} else if (right && top) {
			return MOVE_RIGHT_TOP;
		} else if (left && bottom) {
			return MOVE_LEFT_BOTTOM;
		} else if (right && bottom) {
			return MOVE_RIGHT_BOTTOM;
		} else if (r.contains(x, y)) {
			return MOVE_ALL;
		}
		return MOVE_NONE;
	}

	private void onDragged(int dx, int dy) {
		Rect r = mCaptureRect;
		int w = getWidth();
		int h = getHeight();
		switch (mMode) {
		case MOVE_ALL:
			dx = Math.max(-r.left, Math.min(dx, w - r.right));
			dy = Math.max(-r.top, Math.min(dy, h - r.bottom));
			r.offset(dx, dy);
			break;
		case MOVE_LEFT_TOP:
			r.left = Math.max(0, Math.min(r.left + dx, r.right - mMinSize));
			r.top = Math.max(0, Math.min(r.top + dy, r.bottom - mMinSize));
			break;
		case MOVE_RIGHT_TOP:
			r.right = Math.min(w, Math.max(r.right + dx, r.left + mMinSize));
			r.top = Math.max(0, Math.min(r.top + dy, r.bottom - mMinSize));
			break;
		case MOVE_LEFT_BOTTOM:
			r.left = Math.max(0, Math.min(r.left + dx, r.right - mMinSize));
			r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + mMinSize));
			break;
		case MOVE_RIGHT_BOTTOM:
			r.right = Math.min(w, Math.max(r.right + dx, r.left + mMinSize));
			r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + mMinSize));
			break;
		}
	}
}
