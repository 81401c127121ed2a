package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.CustomSwitch;
import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StubServer;

/** The browser jobs on MainActivity, driven as a user drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Finger.idle(100);
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		mServer.stop();
	}

	/** J01, J02: an address typed in the search bar loads in the tab; the page start reaches the address bar. */
	@Test
	public void typedAddressLoadsAndItsStartReachesTheBars() {
		mMain.findViewById(R.id.searchbar_input_btn).performClick();
		EditText input = (EditText) mMain.findViewById(R.id.searchbar_edt_inpput);
		input.setText("www.example.com/a");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Finger.idle(500);

		CustomWebView tab = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();
		assertEquals("http://www.example.com/a", shadowOf(tab).getLastLoadedUrl());
		assertEquals(1, mMain.mHomePageModule.getHomepageViewFlipper().getDisplayedChild());

		// the WebView reports the start of the page it loads
		WebViewClient client = shadowOf(tab).getWebViewClient();
		client.onPageStarted(tab, "http://www.example.com/b", null);
		assertTrue(tab.isLoading());
		assertEquals(mMain.getString(R.string.str_webview_loading),
				((TextView) mMain.findViewById(R.id.searchbar_webview_title_btn)).getText().toString());
		assertEquals("http://www.example.com/b", input.getText().toString());
		client.onPageFinished(tab, "http://www.example.com/b");
		assertFalse(tab.isLoading());

		// words that are no address are searched with the engine
		mMain.findViewById(R.id.searchbar_webview_title_btn).performClick();
		input.setText("two words");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(mMain.mEngineSelectorModule.mEngineStr + "two words", shadowOf(tab).getLastLoadedUrl());
	}

	/** J08: the settings wheels and switches store the choice, and the open tab takes it. */
	@Test
	public void settingsChosenOnTheWheelsReachTheOpenTab() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CustomWebView tab = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();

		// browser identity: the wheel scrolled two rows up picks the third
		settings.findViewById(R.id.setlayout_browser_ua).performClick();
		scrollWheel(2);
		finishDialog();
		assertEquals("iPhone", text(settings, R.id.setlayout_browser_ua_tv));
		assertTrue(tab.getSettings().getUserAgentString().contains("iPhone"));
		// opened again, the wheel stands on the stored choice
		settings.findViewById(R.id.setlayout_browser_ua).performClick();
		finishDialog();
		assertEquals("iPhone", text(settings, R.id.setlayout_browser_ua_tv));

		settings.findViewById(R.id.setlayout_fontsize).performClick();
		Finger.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fontsize_xx_rbtn).performClick();
		finishDialog();
		assertEquals(WebSettings.TextSize.LARGEST, tab.getSettings().getTextSize());

		// form saving: "never save" is taken by the next tab made
		settings.findViewById(R.id.setlayout_saveform).performClick();
		scrollWheel(1);
		finishDialog();
		assertEquals("Never save", text(settings, R.id.setlayout_saveform_prompt));
		mMain.mHomePageModule.mHomePageWebView.createWebView("http://www.example.com/");
		assertFalse(mMain.mHomePageModule.mHomePageWebView.getCurrentWebView().getSettings().getSaveFormData());

		// a tap flips a switch once
		CustomSwitch intercept = (CustomSwitch) settings.findViewById(R.id.setlayout_intercept_switch);
		intercept.performClick();
		assertTrue(intercept.isChecked());
		assertTrue(((AppContext) settings.getApplication()).getSharedPreferences().getBoolean("browser_adintercept", false));
		intercept.performClick();
		assertFalse(intercept.isChecked());

		// the menu's "no pictures"
		mMain.findViewById(R.id.mainpage_bottombarbtn_menu).performClick();
		Finger.idle(500);
		menuItem("nopicture");
		assertTrue(tab.getSettings().getBlockNetworkImage());
		assertFalse(tab.getSettings().getLoadsImagesAutomatically());
	}

	private void menuItem(String id) {
		ViewGroup pager = (ViewGroup) mMain.findViewById(R.id.mainlayout_menu_viewpager);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.mainlayout_menu_gridview);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (id.equals(grid.getChildAt(i).findViewById(R.id.mainlayout_menu_gvitem_icon).getTag())) {
					grid.performItemClick(grid.getChildAt(i), i, i);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	private static void scrollWheel(int rows) {
		Finger.idle(100);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_wheelview);
		int row = WheelTextView.dipToPx(wheel.getContext(), 40);
		int middle = wheel.getHeight() / 2;
		Finger.drag(wheel, 100, middle, 100, middle - rows * row);
		Finger.idle(1000);
	}

	private static void finishDialog() {
		Finger.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_topbar_finish).performClick();
		Finger.idle(100);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
