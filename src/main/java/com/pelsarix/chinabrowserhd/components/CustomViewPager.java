package com.pelsarix.chinabrowserhd.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose paging by touch can be turned off (while an icon is dragged on a page), and
 * whose page-change animation can be slowed down.
 */
public class CustomViewPager extends ViewPager {

	private boolean mScroll = true;
	private double mScrollFactor = 1;

	public CustomViewPager(Context context) {
		super(context);
		setScroller();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	public void setScroll(boolean scroll) {
		mScroll = scroll;
	}

	/**
	 * 设置翻页动画时长的倍数，如1.5为原时长的1.5倍
	 */
	public void setScrollDurationFactor(double factor) {
		mScrollFactor = factor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScroll && super.onTouchEvent(ev);
	}

	/**
	 * ViewPager keeps its Scroller in a private field; it is replaced by one that stretches
	 * every duration by the factor.
	 */
	private void setScroller() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller.set(this, new DurationScroller(getContext(), (Interpolator) interpolator.get(null)));
		} catch (Exception e) {
		}
	}

	private class DurationScroller extends Scroller {

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}
