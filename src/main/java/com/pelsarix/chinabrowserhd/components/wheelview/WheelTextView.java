/*
 * A TextView subclass used as one row of the wheel, plus a helper that turns density-independent
 * pixels into whole screen pixels.
 */
package com.pelsarix.chinabrowserhd.components.wheelview;

import android.content.Context;
import android.widget.TextView;

/**
 * 滚轮的一行文字
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5 rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
