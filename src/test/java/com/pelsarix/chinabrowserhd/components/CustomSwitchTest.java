package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings and user screens flip a switch in its click listener (setChecked(!isChecked()));
 * the switch must not toggle as well, or a tap would change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSwitchTest {

	@Test
	public void aTapFlipsTheSwitchOnceThroughTheScreensListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.setting_layout);
		final CustomSwitch sw = (CustomSwitch) activity.findViewById(R.id.setlayout_push_switch);
		sw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sw.setChecked(!sw.isChecked());
			}
		});
		sw.performClick();
		assertTrue(sw.isChecked());
		sw.performClick();
		assertFalse(sw.isChecked());
	}
}
