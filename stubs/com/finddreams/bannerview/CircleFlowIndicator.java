/*
 * Stand-in for the finddreams banner CircleFlowIndicator (outside view code, not the original):
 * a small working replacement that draws one dot per view of its ViewFlow, the current one
 * marked in the active colour and radius. Its look comes from the CircleFlowIndicator_* attrs
 * in R.
 */
package com.finddreams.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelsarix.chinabrowserhdforchongqing.R;

public class CircleFlowIndicator extends View {
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mActiveRadius;
	private final float mSeparation;
	private ViewFlow mViewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mActivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mInactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		// Distance between the centres of two dots.
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * mRadius);
		a.recycle();
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		onSwitched();
	}

	/** Called by the ViewFlow whenever its view or count changes. */
	void onSwitched() {
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float big = Math.max(mRadius, mActiveRadius);
		int width = (int) Math.ceil(count > 0 ? (count - 1) * mSeparation + 2 * big : 0) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * big) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float big = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + big;
		float cy = getPaddingTop() + big;
		int current = mViewFlow.getCurrentIndex();
		for (int i = 0; i < count; i++) {
			if (i != current) {
				canvas.drawCircle(left + i * mSeparation, cy, mRadius, mInactivePaint);
			}
		}
		canvas.drawCircle(left + current * mSeparation, cy, mActiveRadius, mActivePaint);
	}
}
