package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.components.CustomSwitch;
import com.pelsarix.chinabrowserhd.components.CustomViewPager;
import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhd.components.draggrid.DragGridView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
		// Port 0 lets the server pick a free port; getBaseUrl reports it.
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		// Set before MainActivity is built, since its setup already makes requests.
		System.setProperty("app.server", mServer.getBaseUrl());
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Finger.idle(100);
	}

	@After
	public void tearDown() {
		// Cleared so later tests in this JVM are not pointed at a stopped server.
		System.clearProperty("app.server");
		mServer.stop();
	}

	/** An address typed in the search bar loads in the tab; the page start reaches the address bar. */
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
		// A different address from the one typed, so the assertions show the bar follows the page
		// and not the input.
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
		// The query is appended to the engine prefix as typed, space included.
		assertEquals(mMain.mEngineSelectorModule.mEngineStr + "two words", shadowOf(tab).getLastLoadedUrl());
		// so is one word without a dot, unless it names this machine
		mMain.findViewById(R.id.searchbar_webview_title_btn).performClick();
		input.setText("lighthouse");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(mMain.mEngineSelectorModule.mEngineStr + "lighthouse", shadowOf(tab).getLastLoadedUrl());
		mMain.findViewById(R.id.searchbar_webview_title_btn).performClick();
		input.setText("localhost:8080/a");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A host with a port counts as an address even without a dot.
		assertEquals("http://localhost:8080/a", shadowOf(tab).getLastLoadedUrl());
	}

	/** A page on a tablet with Wi-Fi only goes into the history when its title arrives. */
	@Test
	public void pageOnAWifiOnlyTabletGoesIntoTheHistory() {
		// No mobile network is reported, leaving Wi-Fi as the only connection.
		shadowOf((ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		CustomWebView tab = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();
		tab.loadUrl("http://www.example.com/a");
		shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Example");
		assertEquals(1, new BookmarkDao(mMain).getHistoryByInterval(0).size());
	}

	/** A server that lists a sixth engine: it is offered and searches with its own link. */
	@Test
	public void sixthEngineOfTheServerIsOfferedAndSearches() throws Exception {
		File data = mTmp.newFolder();
		// Works on a copy so editing the engine list leaves the shared stub data unchanged.
		for (File f : new File("stubs/server/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		Path cn = new File(data, "cn.news.example.json").toPath();
		// The replacement matches the fifth engine's exact text. If the file's wording changes,
		// nothing is replaced and the wait for six engines times out.
		Files.writeString(cn, Files.readString(cn).replace("\"引擎 E\", \"search_link\": \"\"}",
				"\"引擎 E\", \"search_link\": \"\"},\n\t{\"id\": 6, \"name\": \"引擎 F\", \"search_link\": \"http://search.example/?q=\"}"));
		mServer.stop();
		// The new server has a new port, so app.server is set again.
		mServer = new StubServer(0, data, mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		// A fresh activity loads the engine list from the new server; mMain still holds the old
		// list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView engines = (ListView) main.mEngineSelectorModule.getContentView().findViewById(R.id.dialog_engine_choice_listview);
		MainLooper.waitFor(() -> engines.getAdapter().getCount() == 6);
		// Position 5 is the sixth engine.
		engines.performItemClick(null, 5, 0);

		main.findViewById(R.id.searchbar_input_btn).performClick();
		EditText input = (EditText) main.findViewById(R.id.searchbar_edt_inpput);
		input.setText("lighthouse");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("http://search.example/?q=lighthouse", shadowOf(main.mHomePageModule.mHomePageWebView.getCurrentWebView()).getLastLoadedUrl());
	}

	/** The settings wheels and switches store the choice, and the open tab takes it. */
	@Test
	public void settingsChosenOnTheWheelsReachTheOpenTab() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CustomWebView tab = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();

		// browser identity: the wheel scrolled two rows up picks the third
		settings.findViewById(R.id.setlayout_browser_ua).performClick();
		// Dragging two rows up moves from the first entry to the third, index 2.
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

		// form saving "never save" is taken by the next tab made; links open in a new tab
		settings.findViewById(R.id.setlayout_saveform).performClick();
		// One row up picks the second entry.
		scrollWheel(1);
		finishDialog();
		assertEquals("从不保存", text(settings, R.id.setlayout_saveform_prompt));
		settings.findViewById(R.id.setlayout_link_openmethod).performClick();
		scrollWheel(2);
		finishDialog();
		assertEquals("新标签页", text(settings, R.id.setlayout_link_openmethod_tv));
		// a link followed in the page
		assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, link("http://www.example.com/next")));
		assertEquals(2, mMain.mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount());
		CustomWebView next = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();
		assertEquals("http://www.example.com/next", shadowOf(next).getLastLoadedUrl());
		// The new tab takes the stored form-saving and identity settings when it is created.
		assertFalse(next.getSettings().getSaveFormData());
		assertTrue(next.getSettings().getUserAgentString().contains("iPhone"));

		// a tap flips a switch once
		CustomSwitch intercept = (CustomSwitch) settings.findViewById(R.id.setlayout_intercept_switch);
		// Each performClick must toggle exactly once; the second click turns the switch back off.
		intercept.performClick();
		assertTrue(intercept.isChecked());
		assertTrue(((AppContext) settings.getApplication()).getSharedPreferences().getBoolean("browser_adintercept", false));
		intercept.performClick();
		assertFalse(intercept.isChecked());
	}

	/** A new tab from the tab manager; a row swiped away closes its tab, a short swipe does not. */
	@Test
	public void tabManagerMakesTabsAndASwipeClosesOne() {
		TabManagerActivity tabs = openTabManager();
		tabs.findViewById(R.id.tabmanager_bottombar_create_btn).performClick();
		assertTrue(tabs.isFinishing());
		assertEquals(2, mMain.mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount());

		tabs = openTabManager();
		ListView list = (ListView) tabs.findViewById(R.id.tabmanager_listview);
		assertEquals(2, list.getChildCount());
		// Swipes are scaled to the list width: a quarter width leaves the tab, three quarters
		// close it.
		int width = list.getWidth();
		// The vertical middle of the second row.
		int rowY = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
		Finger.drag(list, 20, rowY, 20 + width / 4, rowY);
		Finger.idle(1000);
		assertEquals(2, mMain.mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount());

		Finger.drag(list, 20, rowY, 20 + width * 3 / 4, rowY);
		Finger.idle(1000);
		assertEquals(1, mMain.mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount());
		assertEquals("1", text(tabs, R.id.tabmanager_bottombar_tabnumtv));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Closing an earlier tab leaves the later one current, and its page still reaches the bars. */
	@Test
	public void tabLeftAfterClosingAnEarlierOneReachesTheBars() {
		openTabManager().findViewById(R.id.tabmanager_bottombar_create_btn).performClick();
		ListView list = (ListView) openTabManager().findViewById(R.id.tabmanager_listview);
		// Removes the first tab, which leaves the second one current.
		list.getChildAt(0).findViewById(R.id.tabmanager_lvitem_remove).performClick();
		assertEquals(1, mMain.mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount());

		mMain.findViewById(R.id.searchbar_input_btn).performClick();
		EditText input = (EditText) mMain.findViewById(R.id.searchbar_edt_inpput);
		input.setText("www.example.com/a");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CustomWebView tab = mMain.mHomePageModule.mHomePageWebView.getCurrentWebView();
		// The remaining tab's page start must still update the title bar after the earlier tab
		// closed.
		shadowOf(tab).getWebViewClient().onPageStarted(tab, "http://www.example.com/a", null);
		assertEquals(mMain.getString(R.string.str_webview_loading),
				((TextView) mMain.findViewById(R.id.searchbar_webview_title_btn)).getText().toString());
	}

	/**
	 * The recommend grid, as tall as all its rows, opens the radio list, its pull header
	 * hidden; pulling the list down stops the station playing and reloads the list.
	 */
	@Test
	public void radioListPulledDownStopsPlaybackAndReloads() {
		final GridView sites = (GridView) mMain.findViewById(R.id.homecontain_rec_gridview_site);
		MainLooper.waitFor(() -> sites.getChildCount() == 4);
		// four sites in three columns: both rows shown inside the page's scroll view
		assertEquals(2 * sites.getChildAt(0).getHeight(), sites.getHeight() - sites.getPaddingTop() - sites.getPaddingBottom());
		// The third site opens the radio list as flipper child 2.
		tap(sites, sites.getChildAt(2));
		assertEquals(2, mMain.mHomePageModule.getHomepageViewFlipper().getDisplayedChild());

		final ListView radios = (ListView) mMain.findViewById(R.id.recommend_childcate_listview);
		// header, three stations, footer
		MainLooper.waitFor(() -> radios.getAdapter().getCount() == 5 && radios.getChildCount() == 5);
		// the pull header rests hidden
		assertEquals(0, radios.getChildAt(0).getHeight());
		// Child 0 is the header, so child 3 is the third station.
		View live = radios.getChildAt(3).findViewById(R.id.recommend_childcate_lvitem_play);
		assertEquals(View.VISIBLE, live.getVisibility());
		live.performClick();
		// Gives playback 1100 ms to start before the status is read.
		Finger.idle(1100);
		assertEquals(SpecialOperationUtil.STATUS.PLAYING, mMain.mSpecialOperationUtil.mPlayStatus);

		// Drags from near the top to near the bottom, which pulls the header down.
		Finger.drag(radios, 100, 50, 100, radios.getHeight() - 50);
		// the pull opens no station: the list stays
		assertEquals(2, mMain.mHomePageModule.getHomepageViewFlipper().getDisplayedChild());
		assertEquals(SpecialOperationUtil.STATUS.STOP, mMain.mSpecialOperationUtil.mPlayStatus);
		final TextView hint = (TextView) radios.findViewById(R.id.mlistview_header_hint_textview);
		// The loading hint shows right after the release, and the normal hint returns once the
		// reload ends.
		assertEquals(mMain.getString(R.string.mlistview_header_hint_loading), hint.getText().toString());
		MainLooper.waitFor(() -> hint.getText().toString().equals(mMain.getString(R.string.mlistview_header_hint_normal)));
		assertEquals(5, radios.getAdapter().getCount());
		Finger.idle(100);
		assertEquals(0, radios.getChildAt(0).getHeight());
	}

	/**
	 * An app added from the "+" cell, long-pressed and dragged to the next cell, keeps its
	 * new place; the home pager stands still while the icon is dragged. A user app's delete mark
	 * removes that app.
	 */
	@Test
	public void appDraggedOnTheAppScreenKeepsItsPlace() {
		final DragGridView grid = (DragGridView) mMain.findViewById(R.id.homecontain_main_app_gridview);
		// four apps from the server and the "+" cell
		MainLooper.waitFor(() -> grid.getAdapter().getCount() == 5 && grid.getChildCount() == 5);
		CustomViewPager pager = mMain.mHomePageModule.mHomePageMain.getViewPager();
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());

		// Child 4 is the "+" cell.
		tap(grid, grid.getChildAt(4));
		Intent add = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ApplicationAddActivity.class.getName(), add.getComponent().getClassName());
		// what the add screen stores
		AppScreenDao dao = new AppScreenDao(mMain);
		// The rows are added directly. A cancelled result still makes the grid reload from the
		// dao: 4 + 2 + "+" = 7.
		dao.addApp(app("A"));
		dao.addApp(app("B"));
		shadowOf(mMain).receiveResult(add, Activity.RESULT_CANCELED, null);
		Finger.idle(100);
		assertEquals(7, grid.getChildCount());

		// A is child 4, B child 5, and "+" child 6.
		View a = grid.getChildAt(4);
		View b = grid.getChildAt(5);
		long down = SystemClock.uptimeMillis();
		Finger.send(grid, down, MotionEvent.ACTION_DOWN, centerX(a), centerY(a));
		// A 600 ms hold is longer than the platform's default 500 ms long-press timeout.
		Finger.idle(600);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.editstatus_layout_app).getVisibility());
		// The move goes halfway first and then onto B, so the grid sees the finger cross between
		// cells.
		Finger.send(grid, down, MotionEvent.ACTION_MOVE, (centerX(a) + centerX(b)) / 2, centerY(a));
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_MOVE, centerX(b), centerY(b));
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_UP, centerX(b), centerY(b));
		Finger.idle(100);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());

		// The new order is saved only when editing is finished.
		mMain.findViewById(R.id.editstatus_finished_btn_app).performClick();
		List<AppEntity> saved = dao.getApps();
		// getApps holds only the added apps, now with B first.
		assertEquals("B", saved.get(0).getTitle());
		assertEquals("A", saved.get(1).getTitle());

		// A's delete mark removes A, not the server's app that shares its id (Help, id 1)
		a = grid.getChildAt(5);
		down = SystemClock.uptimeMillis();
		Finger.send(grid, down, MotionEvent.ACTION_DOWN, centerX(a), centerY(a));
		Finger.idle(600);
		// A long press and release, with no move, shows the delete marks.
		Finger.send(grid, down, MotionEvent.ACTION_UP, centerX(a), centerY(a));
		Finger.idle(100);
		View mark = grid.getChildAt(5).findViewById(R.id.app_site_gvitem_delete);
		// The mark's centre is relative to its cell, so the cell's left and top are added to get
		// grid coordinates.
		tap(grid, grid.getChildAt(5).getLeft() + centerX(mark), grid.getChildAt(5).getTop() + centerY(mark));
		assertEquals(6, grid.getChildCount());
		// The server app at child 0 is still there, though it shares A's id.
		assertEquals("帮助", ((TextView) grid.getChildAt(0).findViewById(R.id.app_site_gvitem_title)).getText().toString());
		mMain.findViewById(R.id.editstatus_finished_btn_app).performClick();
		saved = dao.getApps();
		assertEquals(1, saved.size());
		assertEquals("B", saved.get(0).getTitle());
		dao.close();
	}

	/**
	 * In edit mode a bookmark dragged by its handle to the third row is stored there; out of
	 * edit mode the rows show no handle and do not move.
	 */
	@Test
	public void bookmarkDraggedByItsHandleIsStoredInItsNewPlace() {
		BookmarkDao dao = new BookmarkDao(mMain);
		for (String title : new String[] { "a", "b", "c", "d" }) {
			BookmarkEntity bookmark = new BookmarkEntity();
			bookmark.setTitle(title);
			bookmark.setUrl("http://www.example.com/" + title);
			bookmark.setUrl_origin(bookmark.getUrl());
			dao.addBookmark(bookmark, false);
		}
		mMain.findViewById(R.id.mainpage_bottombarbtn_menu).performClick();
		Finger.idle(500);
		// Menu items are found by the tag on their icon, so their page and position do not matter.
		menuItem("fav-his");
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		FavAndHisActivity favorites = Robolectric.buildActivity(FavAndHisActivity.class, intent).setup().get();
		Finger.idle(100);
		ListView list = (ListView) favorites.findViewById(R.id.list_favorite_layout_listview);
		// Stored order starts as insertion order.
		assertEquals("abcd", titles(dao));

		// The drag handle sits at the right end of a row, 10 px in from the edge.
		int handleX = list.getWidth() - 10;
		Finger.drag(list, handleX, centerY(list.getChildAt(0)), handleX, centerY(list.getChildAt(2)));
		Finger.idle(100);
		// Out of edit mode, the same drag leaves the order unchanged.
		assertEquals("abcd", titles(dao));

		// Enters edit mode, which shows the handles.
		favorites.findViewById(R.id.third_topbar_right_btn).performClick();
		Finger.idle(100);
		Finger.drag(list, handleX, centerY(list.getChildAt(0)), handleX, centerY(list.getChildAt(2)));
		Finger.idle(100);
		// a moves from first to third.
		assertEquals("bcad", titles(dao));
	}

	/**
	 * The schedule's wheel and list (SpecialJobsTest saves and plays the mode): on a short screen,
	 * the hour wheel turned down from 00 comes round to 23; the channel is picked on its header,
	 * which stays on top as its programmes scroll under it.
	 */
	@Test
	@Config(qualifiers = "w320dp-h152dp")
	public void newModeWheelTurnsRoundAndTheChannelIsPickedOnItsPinnedHeader() {
		// host: the Controller singleton outlives the tests run before in this JVM; a programme
		// picked there would still be the selection (the add screen clears it when destroyed)
		Controller.getInstance().setSelectedProgram(null);
		// The programme data must be loaded before the add screen opens.
		MainLooper.waitFor(() -> Controller.getInstance().getProgramDatas().size() > 0);
		mMain.findViewById(R.id.special_add_btn).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		SpecialAddEditActivity add = Robolectric.buildActivity(SpecialAddEditActivity.class, intent).setup().get();
		Finger.idle(100);
		WheelView hours = (WheelView) add.findViewById(R.id.special_addmode_hour_wheelview);
		// the wheel opens on the hour of now; turned down a row at a time past 00 it comes to 23
		int row = WheelTextView.dipToPx(add, 40);
		// From hour h, h drags reach 00 and one more wraps to 23; opened at 09, that is 10 drags.
		for (int turns = hours.getSelectedItemPosition() + 1; turns > 0; turns--) {
			// A drag down by one row moves the selection one hour earlier.
			Finger.drag(hours, 100, hours.getHeight() / 2, 100, hours.getHeight() / 2 + row);
			Finger.idle(500);
		}
		assertEquals(23, hours.getSelectedItemPosition());

		add.findViewById(R.id.special_addmode_select_program).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		SpecialProgramsActivity programs = Robolectric.buildActivity(SpecialProgramsActivity.class, pick).setup().get();
		final ListView list = (ListView) programs.findViewById(R.id.special_select_fm_listview);
		// a channel and its programmes, more than the short screen shows
		MainLooper.waitFor(() -> list.getAdapter().getCount() >= 3 && list.getChildCount() > 0);
		View header = list.getChildAt(0);
		String channel = ((TextView) header.findViewById(R.id.special_program_lvitem_section_title_tv)).getText().toString();
		View choice = header.findViewById(R.id.special_program_lvitem_section_choice_iv);
		// The icon's centre is relative to its parent, so the parent's left is added.
		int choiceX = centerX(choice) + ((View) choice.getParent()).getLeft();
		int choiceY = header.getHeight() / 2;
		// Scrolls up by nearly the list height, so the header row leaves the top.
		Finger.drag(list, 100, list.getHeight() - 10, 100, 10);
		Finger.idle(500);
		// the header row itself has gone from under the finger; its copy drawn on top takes the tap
		assertTrue(list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getBottom() <= choiceY);
		tap(list, choiceX, choiceY);
		programs.findViewById(R.id.third_topbar_right_btn).performClick();
		assertTrue(programs.isFinishing());
		// The result code is handed to the add screen here; nothing else delivers it.
		shadowOf(add).receiveResult(pick, shadowOf(programs).getResultCode(), null);
		assertEquals(channel, ((TextView) add.findViewById(R.id.special_addmode_addprogram_tv)).getText().toString());

	}

	private static String titles(BookmarkDao dao) {
		StringBuilder titles = new StringBuilder();
		for (BookmarkEntity bookmark : dao.getBookmarks(0, 0)) {
			titles.append(bookmark.getTitle());
		}
		return titles.toString();
	}

	private static AppEntity app(String title) {
		AppEntity app = new AppEntity();
		app.setType(AppEntity.APPTYPE_WEB);
		app.setTitle(title);
		app.setIcon("");
		app.setLink("http://www.example.com/" + title);
		return app;
	}

	private static void swipeLeft(View pager) {
		// From four fifths of the width to one tenth at y 150, then 2000 ms for the pager to
		// settle.
		Finger.drag(pager, pager.getWidth() * 4 / 5, 150, pager.getWidth() / 10, 150);
		Finger.idle(2000);
	}

	private static int centerX(View v) {
		return (v.getLeft() + v.getRight()) / 2;
	}

	private static int centerY(View v) {
		return (v.getTop() + v.getBottom()) / 2;
	}

	/** A short press and release on a child of a list or grid. */
	private static void tap(ViewGroup parent, View child) {
		tap(parent, centerX(child), centerY(child));
	}

	private static void tap(ViewGroup parent, int x, int y) {
		long down = SystemClock.uptimeMillis();
		Finger.send(parent, down, MotionEvent.ACTION_DOWN, x, y);
		// 50 ms is far short of a long press.
		Finger.idle(50);
		Finger.send(parent, down, MotionEvent.ACTION_UP, x, y);
		// the list shows the pressed row for a while before it takes the click
		Finger.idle(300);
	}

	private TabManagerActivity openTabManager() {
		mMain.findViewById(R.id.mainpage_bottombarbtn_tabs).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(TabManagerActivity.class.getName(), intent.getComponent().getClassName());
		TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, intent).setup().get();
		Finger.idle(100);
		return tabs;
	}

	/** A link the user follows in a page, as the WebView hands it to its client. */
	private static WebResourceRequest link(final String url) {
		// A main-frame GET with a user gesture and no headers, as a tapped link arrives.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return Collections.emptyMap();
			}
		};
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
		// Fails when no icon carries the tag.
		throw new AssertionError("no menu item " + id);
	}

	private static void scrollWheel(int rows) {
		Finger.idle(100);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_wheelview);
		int row = WheelTextView.dipToPx(wheel.getContext(), 40);
		int middle = wheel.getHeight() / 2;
		// Dragging up by rows * row moves the selection down that many entries; at density 1, 2
		// rows are 80 px.
		Finger.drag(wheel, 100, middle, 100, middle - rows * row);
		// 1000 ms for the wheel to settle on a row.
		Finger.idle(1000);
	}

	private static void finishDialog() {
		Finger.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The finish button stores the wheel's choice.
		dialog.findViewById(R.id.dialog_topbar_finish).performClick();
		Finger.idle(100);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
