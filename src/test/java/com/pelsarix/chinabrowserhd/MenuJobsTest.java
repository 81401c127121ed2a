/*
 * Drives MainActivity through its bottom-bar menu under Robolectric and checks what each job
 * leaves behind, in the saved preferences, the window, the views and the files. Each test builds
 * one MainActivity in setUp and then follows the same order: menu() taps the item, start() takes
 * the intent MainActivity started for a result and builds that screen from it, the test acts on
 * the screen, and returnTo() hands the screen's result back. The main looper is paused, so helpers
 * call idle() after each step before anything is asserted. Two shadows, registered in @Config,
 * record find-on-page calls in static fields and give camera output files a file Uri. The language
 * test also runs a StubServer and blocks the app's System.exit through withoutExit.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.entity.SkinEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Jobs reached from MainActivity's menu: find, table type, full screen/no-picture/seamless, brightness, skin, language, screenshot, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { MenuJobsTest.ShadowFindingWebView.class, MenuJobsTest.ShadowScanningMediaStore.class })
public class MenuJobsTest {
	// Gives the language test an empty folder for the StubServer's state; JUnit deletes it after
	// each test.
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	// The only MainActivity each test builds; menu(String), start and returnTo all act on it.
	private MainActivity mMain;
	// The app's shared preferences, read by the assertions to see what each screen saved.
	private SharedPreferences mSpf;
	// Set only by the language test, so it stays null in every other test and tearDown checks for
	// that.
	private StubServer mServer;

	@Before
	public void setUp() {
		// host: a device with its SD card in, and the app's one toast as a fresh process has it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nulling the static makes the helper build its toast again for this test's application
		// instead of keeping one from an earlier test.
		ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
		// MainActivity is never destroyed here: its onDestroy ends the process
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test application is the app's own AppContext, so the cast holds and the preferences
		// are the ones the screens write to.
		mSpf = ((AppContext) RuntimeEnvironment.getApplication()).getSharedPreferences();
		// Runs the work that creation posted to the main looper, so each test starts with the home
		// page settled.
		idle();
	}

	@After
	public void tearDown() {
		// The language test points the app at its StubServer through this property; clearing it
		// keeps later tests off a stopped server.
		System.clearProperty("app.server");
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void findOnPageSearchesTheOpenPage() {
		// Find on page needs a WebView in front to search, so a page is opened before the menu
		// item is tapped.
		mMain.mHomePageModule.mHomePageWebView.turnToWebSite("http://localhost/page.html", false);
		menu("find");
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.find_on_page).getVisibility());
		((EditText) mMain.findViewById(R.id.find_on_page_input_edt)).setText("word");
		// Typing alone reaches WebView.findAll, as the shadow's record shows; no search button is
		// pressed.
		assertEquals("word", ShadowFindingWebView.sFind);
		mMain.findViewById(R.id.find_on_page_down_iv).performClick();
		// findAll reset the counter to 0, so a single tap on the down arrow makes it exactly 1.
		assertEquals(1, ShadowFindingWebView.sNext);
		mMain.findViewById(R.id.find_on_page_cancel_btn).performClick();
		// idle() runs only tasks that are due now, so the clock is moved on 300 ms to let work the
		// cancel posts with a delay run before the bar's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, mMain.findViewById(R.id.find_on_page).getVisibility());
		// clearMatches is the only shadow call that sets sFind back to null, so this proves cancel
		// cleared the highlights.
		assertNull(ShadowFindingWebView.sFind);
	}

	@Test
	public void tableTypeSetsTheHomeGridColumns() {
		menu("tableType");
		// Besides building the screen, start asserts that the menu started TableTypeActivity with
		// the table-type request code.
		TableTypeActivity table = start(TableTypeActivity.class, BaseActivity.REQUESTCODE_TABLETYPE);
		// the screen's own top bar, with no system title bar above it
		assertNull(table.getActionBar());
		ListView list = (ListView) table.findViewById(R.id.tabletype_listview);
		// The row at position 2 is the one the assertions below expect to be saved as 4 columns.
		list.performItemClick(null, 2, 0);
		table.findViewById(R.id.second_topbar_btnright1).performClick();
		// The column count reaches the home grid only once MainActivity gets the result, so the
		// grid is checked after this.
		returnTo(table, BaseActivity.REQUESTCODE_TABLETYPE);
		// The default of 3 only matters if the key was never written, and then the test fails.
		assertEquals(4, mSpf.getInt("app_tabletype", 3));
		assertEquals(4, ((GridView) mMain.findViewById(R.id.homecontain_main_app_gridview)).getNumColumns());
	}

	@Test
	public void fullScreenNoPictureAndSeamlessToggleFromTheMenu() {
		mMain.mHomePageModule.mHomePageWebView.turnToWebSite("http://localhost/page.html", false);
		menu("fullscreen");
		assertTrue(mSpf.getBoolean("app_fullscreen", false));
		assertTrue((mMain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Full screen hides the top bar; the show-bar button below is what brings it back.
		assertFalse(mMain.mTopBottomModule.mTopbarShow.isShown());
		mMain.findViewById(R.id.opration_btn_showbar).performClick();
		assertTrue(mMain.mTopBottomModule.mTopbarShow.isShown());
		menu("nopicture");
		assertTrue(mSpf.getBoolean("browser_nopic", false));
		// No-picture mode reaches the WebView in front as blocked network images, not only as a
		// saved flag.
		assertTrue(mMain.mHomePageModule.mHomePageWebView.getCurrentWebView().getSettings().getBlockNetworkImage());
		menu("seamless");
		assertTrue(mSpf.getBoolean("browser_seamless", false));
		// Seamless mode is also kept in a field of AppContext, where other code can read it
		// without the preferences.
		assertTrue(((AppContext) mMain.getApplication()).mSeamless);
	}

	@Test
	public void brightnessIsSavedAndAppliedToTheNextScreen() {
		menu("brightness");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.dialogview_brightness_seekbar);
		// The listener is taken from the shadow so the drag can be replayed by hand; setProgress
		// alone would not call the start and stop tracking callbacks.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// dragged to the end of the bar: full brightness, here and on the next screen
		drag.onStartTrackingTouch(bar);
		bar.setProgress(bar.getMax());
		drag.onStopTrackingTouch(bar);
		// The bar's maximum is saved as 255, and 255 of 255 is the 1f full brightness the window
		// gets below.
		assertEquals(255, mSpf.getInt("app_brightness", -1));
		assertEquals(1f, mMain.getWindow().getAttributes().screenBrightness, 0.001f);
		// A freshly built screen picks up the saved brightness while it is created, with no menu
		// step of its own.
		Activity next = Robolectric.buildActivity(TableTypeActivity.class).setup().get();
		assertEquals(1f, next.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void chosenSkinBecomesMainBackground() throws Exception {
		// The centre pixel of the current background is kept so the change of skin can be told
		// apart from it at the end.
		int before = centre((ImageView) mMain.findViewById(R.id.layout_skin_img));
		// a custom skin, as the skin screen stores one made from a photo
		SkinEntity own = new SkinEntity();
		own.setName("1");
		own.setFilename("_skin_1");
		new CommonDao(mMain).addSkin(own);
		// The picture goes into the internal skin folder under the file name the stored entity
		// records; Files.copy throws if that file is already there.
		Files.copy(new File("src/main/assets/skin2.png").toPath(), new File(FileUtil.getInternalSkinPath(mMain), "_skin_1").toPath());
		menu("skin");
		SkinActivity skins = start(SkinActivity.class, BaseActivity.REQUESTCODE_SKIN);
		GridView grid = (GridView) skins.findViewById(R.id.skin_gridview);
		// the first custom skin can be deleted: a long press shows its delete mark
		int custom = grid.getCount() - 2;
		// performLongClick returns true only when a long-click listener handled the press.
		assertTrue(skinTile(grid, custom).findViewById(R.id.skin_gvitem_img).performLongClick());
		View delete = skinTile(grid, custom).findViewById(R.id.skin_gvitem_delete_img);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(custom + 1, grid.getCount());
		// no custom skin is stored (the list always ends with a blank entry)
		assertEquals(1, new CommonDao(mMain).getSkins(false).size());
		skins.findViewById(R.id.second_topbar_btnright1).performClick();
		idle();
		// The tile at position 1 is the built-in skin the assertion below expects to find saved as
		// skin1.png.
		skinTile(grid, 1).findViewById(R.id.skin_gvitem_img).performClick();
		idle();
		// This second press on the right button confirms the choice and finishes the screen.
		skins.findViewById(R.id.second_topbar_btnright1).performClick();
		returnTo(skins, BaseActivity.REQUESTCODE_SKIN);
		assertEquals("skin1.png", new CommonDao(mMain).getUsedSkin().getFilename());
		assertNotEquals(before, centre((ImageView) mMain.findViewById(R.id.layout_skin_img)));

		// a photo from the camera, cropped, is added as the first custom skin
		menu("skin");
		skins = start(SkinActivity.class, BaseActivity.REQUESTCODE_SKIN);
		grid = (GridView) skins.findViewById(R.id.skin_gridview);
		// The last child is the blank entry, which opens a dialog; its second button starts the
		// camera for a result.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.skin_gvitem_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_btn2).performClick();
		// The camera intent carries the file Uri that ShadowScanningMediaStore returned, so
		// getPath gives a real file path.
		ShadowActivity.IntentForResult camera = shadowOf(skins).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 300 by 400 picture of one colour is written where a camera would have saved its photo.
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff228844);
		FileUtil.bitmap2File(photo.getPath(), picture);
		// The result comes back with no data intent, so the app has to read the photo from the
		// file it asked for.
		shadowOf(skins).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		skins.findViewById(R.id.croplayout_yes_btn).performClick();
		idle();
		skins.findViewById(R.id.second_topbar_btnright1).performClick();
		returnTo(skins, BaseActivity.REQUESTCODE_SKIN);
		// its name has the custom prefix once, as the next visit shows it
		menu("skin");
		skins = start(SkinActivity.class, BaseActivity.REQUESTCODE_SKIN);
		grid = (GridView) skins.findViewById(R.id.skin_gridview);
		TextView name = (TextView) skinTile(grid, grid.getCount() - 2).findViewById(R.id.skin_gvitem_name);
		// The expected name is the custom prefix followed by the number 1, with the prefix
		// appearing only once.
		assertEquals(skins.getString(R.string.str_skin_defaultname_custom) + "1", name.getText().toString());
	}

	@Test
	public void newCustomSkinTakesAFreeNumberAndKeepsTheOthers() throws Exception {
		// custom skins 1 and 3, as after skin 2 was deleted
		byte[] own = Files.readAllBytes(new File("src/main/assets/skin2.png").toPath());
		for (String number : new String[] { "1", "3" }) {
			SkinEntity skin = new SkinEntity();
			skin.setName(number);
			skin.setFilename("_skin_" + number);
			new CommonDao(mMain).addSkin(skin);
			Files.write(new File(FileUtil.getInternalSkinPath(mMain), "_skin_" + number).toPath(), own);
		}
		menu("skin");
		// start also asserts that the skin screen was asked for with request code 7.
		SkinActivity skins = start(SkinActivity.class, 7);
		GridView grid = (GridView) skins.findViewById(R.id.skin_gridview);
		// The last tile is the blank entry that adds a new skin.
		skinTile(grid, grid.getCount() - 1).findViewById(R.id.skin_gvitem_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_btn2).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(skins).getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		FileUtil.bitmap2File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture);
		shadowOf(skins).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		skins.findViewById(R.id.croplayout_yes_btn).performClick();
		// the photo becomes skin 2; skins 1 and 3 keep their pictures
		assertTrue(new File(FileUtil.getInternalSkinPath(mMain), "_skin_2").exists());
		for (String number : new String[] { "1", "3" }) {
			// Comparing the bytes shows the new picture did not overwrite skin 1 or skin 3.
			assertArrayEquals(own, Files.readAllBytes(new File(FileUtil.getInternalSkinPath(mMain), "_skin_" + number).toPath()));
		}
	}

	@Test
	public void languageSwitchLogsOutAndRestartsInTheChosenLanguage() throws Exception {
		// The server answers from the files in stubs/server/data and keeps what it stores in the
		// temporary folder.
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		// commit writes synchronously, so the current language and the signed-in user id 7 are in
		// place before the menu is opened.
		mSpf.edit().putString("lan_conf", "zh_CN").putInt("user_id", 7).commit();
		menu("language");
		LanguageActivity lan = start(LanguageActivity.class, BaseActivity.REQUESTCODE_LANGUAGE);
		ListView list = (ListView) lan.findViewById(R.id.language_listview);
		// Position 5 is the row the assertions expect to be saved as "it".
		list.performItemClick(null, 5, 0);
		lan.findViewById(R.id.second_topbar_btnright1).performClick();
		// a signed-in user is asked first; cancel changes nothing
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_setting_cancel_btn).performClick();
		assertEquals("zh_CN", mSpf.getString("lan_conf", ""));
		assertEquals(7, mSpf.getInt("user_id", 0));
		lan.findViewById(R.id.second_topbar_btnright1).performClick();
		// Confirming the reset kills the process and calls System.exit; withoutExit turns that
		// exit into an exception, so the test can go on.
		withoutExit(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_reset_btn).performClick());
		assertEquals("it", mSpf.getString("lan_conf", ""));
		assertEquals(0, mSpf.getInt("user_id", 7));
		// ShadowProcess records the kill of the app's own pid rather than ending the JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// the restarted program speaks Italian and shows the Italian lists, the ebook page's among them
		MainActivity italian = restarted(lan);
		assertEquals("Cerca o digita un indirizzo web", SpecialJobsTest.text(italian.findViewById(R.id.searchbar_input_btn)));
		// The recommended sites and the ebook items come from the server on background threads, so
		// the test runs the looper until the Italian ones have arrived.
		MainLooper.waitFor(() -> "Notizie".equals(firstSite(italian)) && Controller.getInstance().getEbookDownloadItems()
				.stream().anyMatch(book -> "Libro di esempio".equals(book.mEbookEntity.getName())));
		// the layouts' words follow it too, as the exit prompt shows
		assertEquals("Esci", exitButton(italian));

		// and back to Simplified Chinese, with no one signed in now
		menu(italian, "language");
		// The language screen is built from the intent the Italian MainActivity started, so its
		// extras arrive as the app sent them.
		LanguageActivity back = Robolectric.buildActivity(LanguageActivity.class,
				shadowOf(italian).getNextStartedActivityForResult().intent).setup().get();
		((ListView) back.findViewById(R.id.language_listview)).performItemClick(null, 1, 0);
		// With user_id now 0 no prompt appears, and the confirm button itself leads to the exit.
		withoutExit(() -> back.findViewById(R.id.second_topbar_btnright1).performClick());
		assertEquals("zh_CN", mSpf.getString("lan_conf", ""));
		MainActivity chinese = restarted(back);
		assertEquals("搜索或输入网址", SpecialJobsTest.text(chinese.findViewById(R.id.searchbar_input_btn)));
		MainLooper.waitFor(() -> "新闻".equals(firstSite(chinese)));
		assertEquals("退出", exitButton(chinese));
	}

	/** The confirm button of the exit prompt that the menu's exit opens. */
	private static String exitButton(MainActivity main) {
		// The exit item starts ExitActivity for a result; its intent is taken here and the screen
		// is built from it.
		menu(main, "shutdown");
		Intent exit = shadowOf(main).getNextStartedActivityForResult().intent;
		return SpecialJobsTest.text(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().findViewById(R.id.dialog_exit_yes_btn));
	}

	/** MainActivity as the language screen restarts it. */
	private static MainActivity restarted(LanguageActivity lan) {
		// The restart intent is the language screen's last started activity; it must name
		// MainActivity and carry FLAG_ACTIVITY_CLEAR_TOP.
		Intent restart = shadowOf(lan).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
	}

	/** The first tile of the home page's recommended sites, or null while there is none. */
	private static String firstSite(MainActivity main) {
		GridView sites = (GridView) main.findViewById(R.id.homecontain_rec_gridview_site);
		// Returning null while the adapter is empty keeps waitFor polling; getView with a null
		// convertView builds a fresh tile to read the title from.
		return sites.getAdapter().getCount() == 0 ? null
				: SpecialJobsTest.text(sites.getAdapter().getView(0, null, sites).findViewById(R.id.recommend_gvitem_title));
	}

	@Test
	public void screenshotIsCroppedDrawnOnAndSaved() {
		menu("screenshot");
		CaptureActivity capture = start(CaptureActivity.class, BaseActivity.REQUESTCODE_SCREENSHOT);
		// The full-crop button captures the whole screen, and the capture screen finishes when it
		// is done, which waitFor polls for.
		capture.findViewById(R.id.capture_btn_fullcrop).performClick();
		MainLooper.waitFor(capture::isFinishing);
		Intent next = shadowOf(capture).getNextStartedActivity();
		ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class, next).setup().get();
		shot.findViewById(R.id.graffiti_btn_pen).performClick();
		// Save opens ShareMethodActivity for a result; that screen's result is handed back to the
		// screenshot screen by hand.
		shot.findViewById(R.id.graffiti_btn_save).performClick();
		ShadowActivity.IntentForResult share = shadowOf(shot).getNextStartedActivityForResult();
		ShareMethodActivity method = Robolectric.buildActivity(ShareMethodActivity.class, share.intent).setup().get();
		method.findViewById(R.id.sharemethod_layout_savepicture_btn).performClick();
		shadowOf(shot).receiveResult(share.intent, shadowOf(method).getResultCode(), shadowOf(method).getResultIntent());
		assertTrue(shot.isFinishing());
		// Listing the screenshot folder on the SD card path shows that a non-empty picture file
		// was written.
		File[] saved = new File(FileUtil.getSDCardPath(FileUtil.DIR_SCREENSHOT)).listFiles();
		assertTrue(saved.length > 0 && saved[0].length() > 0);
	}

	@Test
	public void backOnTheHomePageAsksBeforeExiting() {
		// A full press of the back key, down then up, is sent while the home page is in front.
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// start asserts that ExitActivity was started with request code 16.
		start(ExitActivity.class, 16);
		// the browser stays open until the prompt is answered
		assertFalse(mMain.isFinishing());
	}

	@Test
	public void exitScreenSavesItsChoicesAndClearsHistory() {
		BookmarkDao dao = new BookmarkDao(mMain);
		BookmarkEntity page = new BookmarkEntity();
		page.setTitle("Example");
		page.setUrl("http://www.example.com/");
		dao.addHistory(page, false);
		assertNotNull(dao.getHistoryEntity(page.getUrl()));
		menu("shutdown");
		ExitActivity exit = start(ExitActivity.class, BaseActivity.REQUESTCODE_EXIT);
		// Tapping these two labels turns on clearing history and not asking again, which the
		// preference checks below confirm.
		exit.findViewById(R.id.dialog_exit_clearhistory_tv).performClick();
		exit.findViewById(R.id.dialog_exit_noprompt_tv).performClick();
		exit.findViewById(R.id.dialog_exit_yes_btn).performClick();
		assertTrue(exit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
		assertTrue(mSpf.getBoolean("exit_clear", false));
		assertTrue(mSpf.getBoolean("exit_noprompt", false));
		// The history entry is gone once ExitActivity finishes, before MainActivity sees any
		// result.
		assertNull(dao.getHistoryEntity(page.getUrl()));
		// MainActivity's answer to RESULT_OK (cancel notifications, System.exit) is not run here
		assertNotNull(Controller.getInstance().getNotificationManager());
		// next time it exits without asking
		menu("shutdown");
		// With exit_noprompt saved, the exit screen finishes during its own creation with
		// RESULT_OK.
		exit = start(ExitActivity.class, BaseActivity.REQUESTCODE_EXIT);
		assertTrue(exit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
	}

	// Shorthand for the shared menu helper, acting on this test's MainActivity.
	private void menu(String id) {
		menu(mMain, id);
	}

	/** host: Robolectric's WebView has no page to search; this records what find on page asks of it. */
	@Implements(WebView.class)
	public static class ShadowFindingWebView extends ShadowWebView {
		/**
		 * The fields are static so the test can read them without the shadow instance; they carry
		 * over between tests until findAll or clearMatches sets them.
		 */
		static String sFind;
		static int sNext;

		@Implementation
		protected int findAll(String find) {
			sFind = find;
			sNext = 0;
			// Returning 0 reports no matches; only the recorded calls matter to the test.
			return 0;
		}

		@Implementation
		protected void findNext(boolean forward) {
			sNext++;
		}

		@Implementation
		protected void clearMatches() {
			sFind = null;
		}
	}

	/**
	 * host: Robolectric has no media provider to scan the file a camera intent is to write, so
	 * the file keeps its own Uri.
	 */
	@Implements(MediaStore.class)
	public static class ShadowScanningMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Uri.fromFile gives a file Uri whose path is the file's own path, which the skin
			// tests write the photo to.
			return Uri.fromFile(file);
		}
	}

	/** Opens the menu with its button, turns to the item's page and taps the item. */
	static void menu(MainActivity main, String id) {
		main.findViewById(R.id.mainpage_bottombarbtn_menu).performClick();
		idle();
		int page = 0;
		// The menu page is the index of the first SYSMENU_IDS row that holds the id; an id found
		// on no page runs past the end and throws ArrayIndexOutOfBoundsException.
		while (!java.util.Arrays.asList(Constant.SYSMENU_IDS[page]).contains(id)) {
			page++;
		}
		// Turning the page with no smooth scroll lets the following idle lay it out at once.
		main.mMenuModule.mVPMenu.setCurrentItem(page, false);
		idle();
		// Every child the pager holds is searched, and a tile matches when its icon's tag equals
		// the id.
		for (int c = 0; c < main.mMenuModule.mVPMenu.getChildCount(); c++) {
			GridView grid = (GridView) main.mMenuModule.mVPMenu.getChildAt(c).findViewById(R.id.mainlayout_menu_gridview);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View item = grid.getAdapter().getView(i, null, grid);
				if (id.equals(item.findViewById(R.id.mainlayout_menu_gvitem_icon).getTag())) {
					// A disabled item fails the test here instead of being clicked without effect.
					assertTrue(id + " is enabled", grid.getAdapter().isEnabled(i));
					grid.performItemClick(item, i, 0);
					idle();
					return;
				}
			}
		}
		// Reached only when the page was found but no laid-out grid holds a tile with the id.
		throw new AssertionError("no menu item " + id);
	}

	/** Starts the screen MainActivity asked for with this request code. */
	private <T extends Activity> T start(Class<T> cls, int requestCode) {
		// Each call takes the next recorded request off MainActivity's shadow, so start must be
		// called in the order the screens were started.
		ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Hands the finished screen's result back to MainActivity. */
	private void returnTo(Activity screen, int requestCode) {
		// Only a finished screen has a final result code and intent to hand back.
		assertTrue(screen.isFinishing());
		ShadowActivity s = shadowOf(screen);
		// A new intent naming the screen's class is used to find the request that this result
		// answers.
		shadowOf(mMain).receiveResult(new Intent(mMain, screen.getClass()), s.getResultCode(), s.getResultIntent());
		idle();
	}

	/**
	 * host: the test JVM has to outlive the app's own process restart, so System.exit is refused
	 * (it throws) while the action runs.
	 */
	private static void withoutExit(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// All other permission checks are allowed, including the one that puts the old manager
			// back in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, not a SecurityException, so an action that never
			// exits still fails the test.
			fail("the app did not exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** The grid's tile at this position, scrolled into view. */
	private static View skinTile(GridView grid, int position) {
		// setSelection scrolls the tile into view, and idle lays it out so it exists as a child.
		grid.setSelection(position);
		idle();
		// Children are counted from the first visible position, so position 9 with position 6
		// first visible is child 3.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static int centre(ImageView view) {
		// The cast holds only while the view shows a BitmapDrawable; any other drawable makes it
		// throw.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static void idle() {
		// Runs only the tasks that are due now; delayed work needs idleFor, as the find test uses.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
