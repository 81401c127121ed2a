/*
 * Checks settings-screen jobs in Robolectric against a stub HTTP server started for each test from
 * data under stubs/server/data, with its base URL passed through the app.server system property.
 * The default-browser test controls which package answers a plain http VIEW intent through the
 * shadow package manager, then follows the set, already-default and clear screens as that answer
 * changes. The about test opens each about-page row and fetches its URL from the stub server. The
 * push test checks the language tag and that the settings switch restarts push. tearDown clears
 * the property, stops the server and resets the controller's default-browser flag.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.components.CustomSwitch;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;
import server.StubServer;

/** The settings screen's jobs: default browser, about/help/feedback pages, push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	/**
	 * Gives each test's server its own writable folder, removed after the test.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private String mHost;
	private AppContext mApp;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the stub server take any free port, and getBaseUrl reports the one it got.
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		mHost = mServer.getBaseUrl();
		// Set before any activity is built; the about test checks that page URLs begin with this
		// host.
		System.setProperty("app.server", mHost);
		mApp = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		mServer.stop();
		// Resets the singleton flag so one test's default-browser flow does not carry into the
		// next.
		Controller.getInstance().setTurnToBrowserDefaultActivity(false);
	}

	@Test
	public void defaultBrowserIsSetThroughTheSystemChooserAndClearedInAppDetails() {
		// Kept as a controller so the activity can be paused and resumed when the user "comes
		// back".
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// no default yet: the system's chooser answers http links
		Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		// The system package "android" answering http links means no browser is the default, so
		// the chooser would appear.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(http, resolver("android"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CustomSwitch) settings.findViewById(R.id.setlayout_defaultbrowser_switch)).isChecked());
		settings.findViewById(R.id.setlayout_defaultbrowser).performClick();
		Intent set = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(BrowserDefaultSetActivity.class.getName(), set.getComponent().getClassName());
		BrowserDefaultSetActivity setScreen = Robolectric.buildActivity(BrowserDefaultSetActivity.class, set).setup().get();
		// The set button sends a bare http VIEW intent, which is how the user reaches the system
		// chooser.
		setScreen.findViewById(R.id.browser_default_set_btn).performClick();
		Intent link = shadowOf(setScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http", link.getData().getScheme());

		// the user picks this browser and comes back: MainActivity reopens the settings, which
		// show the "already default" screen
		shadowOf(mApp.getPackageManager()).removeResolveInfosForIntent(http, "android");
		main.pause().resume();
		Intent reopen = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), reopen.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingActivity.class, reopen).setup().get();
		assertTrue(((CustomSwitch) settings.findViewById(R.id.setlayout_defaultbrowser_switch)).isChecked());
		// Settings that show the switch on open the already-default screen for a result straight
		// away.
		Intent already = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(BrowserDefaultAlreadyActivity.class.getName(), already.getComponent().getClassName());
		ActivityController<BrowserDefaultAlreadyActivity> alreadyController = Robolectric.buildActivity(BrowserDefaultAlreadyActivity.class, already)
				.setup();
		BrowserDefaultAlreadyActivity alreadyScreen = alreadyController.get();
		assertFalse(alreadyScreen.isFinishing());
		// The flag is false by the time the already screen is built.
		assertFalse(Controller.getInstance().isTurnToBrowserDefaultActivity());
		alreadyScreen.findViewById(R.id.browser_default_clear_btn).performClick();
		Intent details = shadowOf(alreadyScreen).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		// Clearing a default opens the system app-details screen for this app's own package.
		assertEquals("package:" + mApp.getPackageName(), details.getData().toString());
		// the user clears it there and comes back: the settings open the set screen again
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(http, resolver("android"));
		// The system resolver is back, so resuming the already screen finishes it.
		alreadyController.pause().resume();
		assertTrue(alreadyScreen.isFinishing());
		// The already screen's result is handed to settings by hand, which then starts the set
		// screen again.
		shadowOf(settings).receiveResult(already, shadowOf(alreadyScreen).getResultCode(), shadowOf(alreadyScreen).getResultIntent());
		assertEquals(BrowserDefaultSetActivity.class.getName(),
				shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Removed so the system resolver does not compete with the other browser added next.
		shadowOf(mApp.getPackageManager()).removeResolveInfosForIntent(http, "android");

		// another browser is the default: the row offers to clear it in that browser's details
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(http, resolver("org.example.browser"));
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setlayout_defaultbrowser).performClick();
		Intent clear = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(BrowserDefaultClearActivity.class.getName(), clear.getComponent().getClassName());
		BrowserDefaultClearActivity clearScreen = Robolectric.buildActivity(BrowserDefaultClearActivity.class, clear).setup().get();
		clearScreen.findViewById(R.id.browser_default_clear_btn).performClick();
		// The clear screen sends its details request for that browser's package, not this app's.
		assertEquals("package:org.example.browser", shadowOf(clearScreen).getNextStartedActivityForResult().intent.getData().toString());
	}

	@Test
	public void aboutRowsOpenTheServersPages() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setlayout_about).performClick();
		Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		// rows, paths and titles are parallel arrays: index i pairs a row with its expected URL
		// path and title.
		int[] rows = { R.id.aboutlayout_feedback, R.id.aboutlayout_helpcenter, R.id.aboutlayout_introduction };
		String[] paths = { "/zhie/index.php/Suggest/index?device=android", "/zhie/index.php/article/index/id/4?device=android",
				"/zhie/index.php/article/index/id/3?device=android" };
		// Titles come from the resource array in the same order as rows.
		String[] titles = about.getResources().getStringArray(R.array.array_otherlayout_titles);
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent open = shadowOf(about).getNextStartedActivity();
			OtherActivity page = Robolectric.buildActivity(OtherActivity.class, open).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.second_topbar_titlecenter)).getText().toString());
			String url = shadowOf((WebView) page.findViewById(R.id.other_layout_webview)).getLastLoadedUrl();
			// zh_CN, the default language, reaches the server under its host's name
			assertEquals(mHost + "/cn.news.example" + paths[i], url);
			// Fetching the page from the stub server checks that the path really serves HTML, not
			// just that it was built.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
			}
		}
	}

	@Test
	public void pushIsTaggedWithTheLanguageAndFollowsTheSettingsSwitch() throws Exception {
		// Push is resumed first, so the stopped state checked below comes from MainActivity's
		// startup.
		JPushInterface.resumePush(mApp);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs tasks posted during startup before push state is read.
		shadowOf(Looper.getMainLooper()).idle();
		// app_pushmsg is not set yet: push is stopped
		assertTrue(JPushInterface.isPushStopped(mApp));
		// the tag MainActivity sets: each tag pairs with its language
		assertEquals("zh-Hans", LanguageUtil.getJPushTag(LanguageUtil.getRequestLan(mApp)));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CustomSwitch push = (CustomSwitch) settings.findViewById(R.id.setlayout_push_switch);
		assertFalse(push.isChecked());
		// One click on the row turns the switch on, stores app_pushmsg as true and restarts push.
		settings.findViewById(R.id.setlayout_push).performClick();
		assertTrue(push.isChecked());
		assertTrue(mApp.getSharedPreferences().getBoolean("app_pushmsg", false));
		assertFalse(JPushInterface.isPushStopped(mApp));
	}

	/**
	 * Builds a resolver answer for the given package; only the package name varies between calls.
	 */
	private static ResolveInfo resolver(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = "ResolverActivity";
		return info;
	}
}
