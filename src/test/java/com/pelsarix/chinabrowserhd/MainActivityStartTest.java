/*
 * Checks the app's cold start under Robolectric. The package's launch intent resolves to
 * MainActivity, and building it registers it with the Controller singleton and starts
 * LauncherActivity over it. It also lays out the home page with its modules, the first flipper
 * child and a five-page pager. A configuration change to landscape must then keep the same
 * activity instance running.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	/** The launcher intent brings up MainActivity with its modules and the splash over it; rotating keeps it. */
	@Test
	public void launcherIntentBuildsTheHomePageAndRotationKeepsIt() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager's launcher entry, so this asserts that
		// MainActivity is the entry point.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = controller.get();
		assertSame(main, Controller.getInstance().getMainActivity());
		// The splash is LauncherActivity, started from MainActivity during setup rather than being
		// the launcher itself.
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(main.mTopBottomModule);
		assertNotNull(main.mMenuModule);
		assertNotNull(main.mSearchInputStatusModule);
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.homecontain_viewFlipper)).getDisplayedChild());
		assertEquals(5, ((ViewPager) main.findViewById(R.id.homepage_viewpager)).getAdapter().getCount());

		// The leading plus adds land to the current qualifiers. configurationChange then delivers
		// it, and assertSame shows the activity handled the change without being recreated.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(main, controller.get());
		assertFalse(main.isFinishing());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
	}
}
