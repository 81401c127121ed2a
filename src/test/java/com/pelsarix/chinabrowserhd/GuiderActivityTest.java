/*
 * Checks the first-run guide under Robolectric. A first LauncherActivity start asks for
 * GuiderActivity, and closing the guide stores the version code in the application's shared
 * preferences. A second launcher start then opens nothing. The preferences carry state from one
 * launch to the next, so the steps must run in this order.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuiderActivityTest {

	/** The guide shows on the first run, stores the version when it closes, and not again. */
	@Test
	public void guideShowsOnFirstRunOnly() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(GuiderActivity.class.getName(), guide.getComponent().getClassName());

		ActivityController<GuiderActivity> guider = Robolectric.buildActivity(GuiderActivity.class, guide).setup();
		guider.get().findViewById(com.pelsarix.chinabrowserhdforchongqing.R.id.guider_point2).performClick();
		assertEquals(0, app.getSharedPreferences().getInt("app_versioncode", 0));
		guider.pause().stop().destroy();
		// The stored value goes from 0 to 1 only across pause, stop and destroy, so it is written
		// while the guide is torn down, not by the click on the second point.
		assertEquals(1, app.getSharedPreferences().getInt("app_versioncode", 0));
		first.get().finish();

		Robolectric.buildActivity(LauncherActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
