package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings and user screens flip a switch in its click listener (setChecked(!isChecked()));
 * the switch must not toggle as well, or a tap would change nothing.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // TEMP until AppContext lands
public class CustomSwitchTest {

	@Test
	public void aTapFlipsTheSwitchOnceThroughTheScreensListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CustomSwitch sw = new CustomSwitch(activity, null);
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
