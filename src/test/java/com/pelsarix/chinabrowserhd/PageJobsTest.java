/*
 * Drives the browser's main activity under Robolectric through jobs on a loaded page: the
 * long-press dialog for links and images, downloads started by the page through the create and
 * manager screens, the clear-records screen, and the shortcut bar above the keyboard. setUp builds
 * one MainActivity, loads a localhost page into the home page module's web view and clears the
 * started-activity queue, so each test reads only the intents it causes itself. Network traffic
 * goes to servers bound on the loopback address; tearDown stops the one held in mServer, if any.
 * The helpers stand in for what Robolectric lacks (a long press reaching the web view's listener,
 * a keyboard shrinking the window) and find download rows by file name and state.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.download.DownloadDao;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.module.child.HomePageWebView;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs on an open page: long-press a link or image, downloads, clear records, the keyboard shortcut bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageJobsTest {
	private MainActivity mMain;
	private HomePageWebView mWebs;
	/**
	 * Set only by tests that need a server and left null otherwise, so tearDown knows whether
	 * anything must be stopped.
	 */
	private LoopbackServer mServer;

	@Before
	public void setUp() {
		// host: a device with its SD card in, and the app's one toast as a fresh process has it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
		// MainActivity is never destroyed here: its onDestroy ends the process
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tests reach every web view through this module, asking it again for the current view
		// after tabs are added.
		mWebs = mMain.mHomePageModule.mHomePageWebView;
		// Runs tasks posted during activity setup before a page is loaded, so they cannot act on
		// the page afterwards.
		idle();
		mWebs.turnToWebSite("http://localhost/page.html", false);
		// Drops intents queued during startup, so a later getNextStartedActivity returns only what
		// the test triggered.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		// A test that stopped its server itself sets the field to null, which keeps a server from
		// being stopped twice.
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void longPressOnALinkOffersItsActions() {
		// A link hit shows the copy and open rows but keeps the save row gone; the image test
		// shows it visible.
		longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://localhost/next.html");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("http://localhost/next.html", ((TextView) dialog.findViewById(R.id.dialog_webview_operation_url)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_webview_operation_save).getVisibility());
		dialog.findViewById(R.id.dialog_webview_operation_copy).performClick();
		ClipboardManager clip = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://localhost/next.html", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The link is long-pressed again before each action, and the clicks still go through the
		// dialog reference taken on the first press.
		longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://localhost/next.html");
		dialog.findViewById(R.id.dialog_webview_operation_backopen).performClick();
		// Opening in the background adds a second web view to the flipper while position 0 stays
		// current.
		assertEquals(2, mWebs.getViewFlipperWebView().getChildCount());
		assertEquals(0, mWebs.getCurrentPostion());
		longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://localhost/next.html");
		dialog.findViewById(R.id.dialog_webview_operation_newopen).performClick();
		// Opening in a new window adds a third view and switches to it, so position 2 is current
		// and has loaded the link.
		assertEquals(3, mWebs.getViewFlipperWebView().getChildCount());
		assertEquals(2, mWebs.getCurrentPostion());
		assertEquals("http://localhost/next.html", shadowOf(mWebs.getCurrentWebView()).getLastLoadedUrl());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void longPressOnAnImageSavesIt() throws Exception {
		// A real PNG from the app's assets gives the save path non-empty image bytes to write.
		byte[] png = Files.readAllBytes(new File("src/main/assets/skin1.png").toPath());
		mServer = new LoopbackServer(png);
		String image = mServer.host() + "/img/photo.png";
		longPress(WebView.HitTestResult.IMAGE_TYPE, image);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_webview_operation_save).getVisibility());
		dialog.findViewById(R.id.dialog_webview_operation_save).performClick();
		// The test blocks until a toast naming an IMG_ file appears, which marks the save as
		// finished.
		MainLooper.waitFor(() -> ShareScanTest.toastText() != null && ShareScanTest.toastText().contains("IMG_"));
		String dir = FileUtil.getSDCardPath(FileUtil.DIR_DOWNLOAD);
		// Filters the download directory to saved images only; exactly one non-empty IMG_*.png
		// must exist.
		File[] saved = new File(dir).listFiles((d, name) -> name.startsWith("IMG_") && name.endsWith(".png"));
		assertTrue(saved.length == 1 && saved[0].length() > 0);
		// dir is joined to the file name with no separator added, so the path from getSDCardPath
		// already ends with one.
		assertEquals("图片已保存：" + dir + saved[0].getName(), ShareScanTest.toastText());

		// a picture that can't be fetched
		mServer.stop();
		// Cleared so tearDown does not stop the same server a second time.
		mServer = null;
		longPress(WebView.HitTestResult.IMAGE_TYPE, image);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_operation_save).performClick();
		// With nothing listening, the save ends in the failure toast instead of an IMG_ one.
		MainLooper.waitFor(() -> mMain.getString(R.string.toast_download_pic_failure).equals(ShareScanTest.toastText()));
	}

	@Test
	public void pageDownloadIsNamedFetchedAndListed() throws Exception {
		byte[] body = "report body".getBytes("UTF-8");
		mServer = new LoopbackServer(body);
		String url = mServer.host() + "/files/report.txt";
		// the page starts a download
		shadowOf(mWebs.getCurrentWebView()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", body.length);
		// The listener starts the create screen rather than fetching at once; the test builds that
		// screen from the queued intent.
		Intent create = shadowOf(mMain).getNextStartedActivity();
		DownloadCreateActivity dialog = Robolectric.buildActivity(DownloadCreateActivity.class, create).setup().get();
		EditText name = (EditText) dialog.findViewById(R.id.download_create_filename_edt);
		// With an empty content disposition the offered name is the URL's last segment:
		// /files/report.txt gives report.txt.
		assertEquals("report.txt", name.getText().toString());
		dialog.findViewById(R.id.download_create_yes_btn).performClick();
		// Confirming closes the create screen; the transfer itself is checked later through the
		// manager's list.
		assertTrue(dialog.isFinishing());

		// Settings' Downloads row opens the manager
		MenuJobsTest.menu(mMain, "setting");
		// Settings is started for a result, so its intent comes from the for-result queue.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
		// Emptied again so the next intent read from settings is the one its Downloads row starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		settings.findViewById(R.id.setlayout_download).performClick();
		Intent manage = shadowOf(settings).getNextStartedActivity();
		assertEquals(DownloadManagerActivity.class.getName(), manage.getComponent().getClassName());
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, manage).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.download_listview);
		// Polls until the row for report.txt reports finished, since the transfer runs while the
		// test waits.
		MainLooper.waitFor(() -> finishedRow(list, "report.txt") >= 0);
		File file = new File(FileUtil.getSDCardPath(FileUtil.DIR_DOWNLOAD), "report.txt");
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// its button opens the file
		int row = finishedRow(list, "report.txt");
		// The row view is built straight from the adapter, with no layout pass needed, and its
		// action button is clicked.
		list.getAdapter().getView(row, null, list).findViewById(R.id.item_opt_btn).performClick();
		Intent open = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The VIEW intent points at the saved file's absolute path.
		assertEquals(file.getAbsolutePath(), open.getData().getPath());
	}

	@Test
	public void downloadCutOffByTheNetworkIsLeftPausedAndResumes() throws Exception {
		final byte[] body = "report body".getBytes("UTF-8");
		// True while the server truncates replies; set false before the resume so the second
		// request gets the whole body.
		final AtomicBoolean cut = new AtomicBoolean(true);
		// a server that sends every body whole, or while cut only its first bytes before closing
		final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = socket.accept()) {
					// Reads one buffer of the request and ignores it; every reply is the same
					// whatever path or headers were sent.
					s.getInputStream().read(new byte[8192]);
					// Content-Length always announces the full 11 bytes, so a cut reply closes
					// before the length is reached.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
					// While cut, 3 of the 11 bytes are written, then the socket closes.
					s.getOutputStream().write(body, 0, cut.get() ? 3 : body.length);
				} catch (IOException e) {
					// Closing the server socket at the end of the test makes accept throw, which
					// ends this thread.
					return;
				}
			}
		}).start();
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/files/cut.txt";
		shadowOf(mWebs.getCurrentWebView()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", body.length);
		Robolectric.buildActivity(DownloadCreateActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get()
				.findViewById(R.id.download_create_yes_btn).performClick();
		// Built with no intent; the list still shows the stored download.
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.download_listview);
		// the failed download is shown and stored as paused
		MainLooper.waitFor(() -> row(list, "cut.txt") >= 0 && mMain.getString(R.string.str_download_task_paused)
				.equals(((DownloadItem) list.getAdapter().getItem(row(list, "cut.txt"))).mDownloadInfo.getSpeed()));
		DownloadItem item = (DownloadItem) list.getAdapter().getItem(row(list, "cut.txt"));
		// The stored task state must also read as paused, not only the list row.
		assertEquals(DownloadDao.DOWNLOAD_MARK_PAUSE, new DownloadDao(mMain).query(item.mDownloadInfo.getTaskid()).getTaskstate());
		// its button resumes it once the network is back
		cut.set(false);
		// The row's button restarts the task, and the server now answers in full.
		list.getAdapter().getView(row(list, "cut.txt"), null, list).findViewById(R.id.item_opt_btn).performClick();
		MainLooper.waitFor(() -> finishedRow(list, "cut.txt") >= 0);
		// Closed only after the finished row appears, so the resumed request could still connect.
		socket.close();
		assertArrayEquals(body, Files.readAllBytes(new File(FileUtil.getSDCardPath(FileUtil.DIR_DOWNLOAD), "cut.txt").toPath()));
	}

	@Test
	public void clearRecordsClearsHistoryCacheAndCookies() {
		// History and a cookie are seeded first so the clear has something to remove.
		BookmarkDao dao = new BookmarkDao(mMain);
		BookmarkEntity page = new BookmarkEntity();
		page.setTitle("Example");
		page.setUrl("http://www.example.com/");
		dao.addHistory(page, false);
		CookieManager.getInstance().setCookie("http://www.example.com/", "a=1");

		MenuJobsTest.menu(mMain, "setting");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
		settings.findViewById(R.id.setlayout_clearrecord).performClick();
		ClearRecordActivity clear = Robolectric.buildActivity(ClearRecordActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// Each click sets one preference; all three must read true before confirming.
		clear.findViewById(R.id.clear_record_scanhistory).performClick();
		clear.findViewById(R.id.clear_record_pagecache).performClick();
		clear.findViewById(R.id.clear_record_cookies).performClick();
		SharedPreferences spf = ((AppContext) mMain.getApplication()).getSharedPreferences();
		assertTrue(spf.getBoolean("clear_scanhistory", false) && spf.getBoolean("clear_pagecache", false)
				&& spf.getBoolean("clear_cookies", false));
		// The top-bar button asks for confirmation, and the dialog's reset button confirms it.
		clear.findViewById(R.id.second_topbar_btnright1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_reset_btn).performClick();
		// The latest dialog after confirming is the progress one; the clear is complete once it
		// closes.
		final Dialog progress = ShadowDialog.getLatestDialog();
		MainLooper.waitFor(() -> !progress.isShowing());
		assertNull(dao.getHistoryEntity(page.getUrl()));
		assertTrue(shadowOf(mWebs.getCurrentWebView()).wasClearCacheCalled());
		assertNull(CookieManager.getInstance().getCookie("http://www.example.com/"));
	}

	@Test
	public void keyboardBarShowsWithTheKeyboardAndEditsTheAddress() {
		// Tapping the title bar puts focus on the address field before the keyboard opens.
		mMain.findViewById(R.id.searchbar_webview_title_btn).performClick();
		keyboard(true);
		View bar = mMain.findViewById(R.id.keyboard_topbar_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText address = mMain.mSearchInputStatusModule.mSearchKeyEdt;
		address.setText("");
		bar.findViewById(R.id.keyboard_topbar_www).performClick();
		address.append("example");
		bar.findViewById(R.id.keyboard_topbar_com).performClick();
		assertEquals("www.example.com", address.getText().toString());
		bar.findViewById(R.id.keyboard_topbar_left).performClick();
		bar.findViewById(R.id.keyboard_topbar_left).performClick();
		bar.findViewById(R.id.keyboard_topbar_right).performClick();
		// ".com" leaves the cursor at 15; two lefts give 13 and one right gives 14.
		assertEquals(14, address.getSelectionStart());
		keyboard(false);
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * host: Robolectric has no soft keyboard, and its window's visible frame is the display; so
	 * the display loses its lower half while the keyboard is "open", and the layout pass follows.
	 */
	private void keyboard(boolean up) {
		// The decor view's current height is taken as the full height, so passing false restores
		// it.
		int full = mMain.getWindow().getDecorView().getHeight();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(up ? full / 2 : full);
		// Runs the main view's global-layout listeners now, as a real layout pass would after the
		// display resized.
		mMain.mMainView.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	private void longPress(int type, String extra) {
		CustomWebView web = mWebs.getCurrentWebView();
		// The hit-test result is set before the listener runs, since that result is what decides
		// link or image.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		// host: Robolectric's WebView has no engine to hand the long press on, so the test
		// delivers it to the listener as the WebView would
		assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
		// Lets the dialog opened by the listener show before the caller looks for it.
		idle();
	}

	/** The row of the download with this name in the manager's list, or -1. */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((DownloadItem) list.getAdapter().getItem(i)).mDownloadInfo.getFilename())) {
				return i;
			}
		}
		return -1;
	}

	/** The row of a finished download with this name in the manager's list, or -1. */
	private static int finishedRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DownloadItem item = (DownloadItem) list.getAdapter().getItem(i);
			// A row counts only when the name matches, the interval index is 1 and the speed field
			// holds the finished string.
			if (name.equals(item.mDownloadInfo.getFilename()) && item.mDownloadInfo.getIntervalIndex() == 1
					&& list.getContext().getString(R.string.str_download_task_finished).equals(item.mDownloadInfo.getSpeed())) {
				return i;
			}
		}
		return -1;
	}

	private static void idle() {
		// Runs every task due now on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
