/*
 * A vertical picker built on TosGallery that paints a selector drawable over the middle row after
 * the children are drawn, so the highlight sits on top of the item text. The cycle setting is
 * written to the inherited field and only takes effect on the next layout pass, which the setter
 * requests.
 */
package com.pelsarix.chinabrowserhd.components.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 滚轮选择器：竖直滚动，停在中间的一项即为选中项
 */
public class WheelView extends TosGallery {

	private Drawable mSelectorDrawable;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.wheel_bg);
		mSelectorDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * 是否循环滚动（最后一项之后接第一项）
	 */
	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		// Cycling changes how items are laid out around the ends, so a fresh layout is needed for
		// the change to show.
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 中间选中框
		int itemHeight = getItemHeight();
		// Centres the band vertically: a 200 px tall wheel with 40 px items puts it from 80 to
		// 120.
		int top = (getHeight() - itemHeight) / 2;
		mSelectorDrawable.setBounds(0, top, getWidth(), top + itemHeight);
		mSelectorDrawable.draw(canvas);
	}
}
