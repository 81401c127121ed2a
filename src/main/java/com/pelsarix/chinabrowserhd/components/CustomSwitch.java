package com.pelsarix.chinabrowserhd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 开关控件
 * 
 * A click does not toggle it: the screens flip it themselves in their click listeners with
 * setChecked(!isChecked()).
 */
public class CustomSwitch extends ImageView {

	private boolean mChecked = false;

	public CustomSwitch(Context context) {
		this(context, null);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setImageResource(R.drawable.switch_button_off);
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		setImageResource(checked ? R.drawable.switch_button_on : R.drawable.switch_button_off);
	}
}
