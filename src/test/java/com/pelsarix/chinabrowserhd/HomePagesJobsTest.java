/*
 * Drives MainActivity's home page tabs under Robolectric against a local StubServer that serves
 * the files in stubs/server/data. The tests cover the recommend page's banner, text ads and site
 * grid, the travel grid and its video list, the video player, and the ebook grid's download and
 * PDF opening. setUp publishes the server's base URL through the app.server system property and
 * tearDown clears it. Each test then polls the main looper with waitFor until server-fed adapters
 * fill before it clicks anything. Page loads are read from the shadow of the home page's current
 * WebView, and launched screens are read from the shadows' started-activity queue.
 */
package com.pelsarix.chinabrowserhd;

import static com.pelsarix.chinabrowserhd.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;
import android.widget.WrapperListAdapter;

import com.finddreams.bannerview.ViewFlow;
import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadDao;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadItem;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import org.ebookdroid.pdfdroid.PdfViewerActivity;

import server.StubServer;

/** The home pages' jobs (recommend page, travel videos, ebooks) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesJobsTest {
	/**
	 * A fresh directory for each test, passed to the server as its third argument and removed
	 * after the test.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	/**
	 * Base URL plus the host segment for the default language; every expected server link in the
	 * assertions is built from it.
	 */
	private String mHost;

	@Before
	public void setUp() throws Exception {
		// The server is built with port 0 and started before its base URL is read, so the address
		// published below is read from the server after it starts.
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		// Set before any activity is built in a test and cleared in tearDown, so one test's server
		// address does not carry into the next.
		System.setProperty("app.server", mServer.getBaseUrl());
		// zh_CN, the default language, reaches the server under its host's name
		mHost = mServer.getBaseUrl() + "/cn.news.example";
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		// Stopped after the property is cleared, so nothing is left pointing at a server that has
		// gone.
		mServer.stop();
	}

	@Test
	public void recommendPageOpensTheServersBannerTextAdsAndSites() {
		// setup runs create, start and resume, so the home page modules exist before the pager is
		// searched.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainLooper.page returns the pager page holding the site grid id; the banner and the text
		// ads are then looked up inside that same page.
		View page = MainLooper.page(main.mHomePageModule.mHomePageMain.getViewPager(), R.id.homecontain_rec_gridview_site);
		final GridView sites = (GridView) page.findViewById(R.id.homecontain_rec_gridview_site);
		final ViewFlow banner = (ViewFlow) page.findViewById(R.id.viewflow);
		final ViewFlipper textAds = (ViewFlipper) page.findViewById(R.id.homepage_notice_vf);
		// All three widgets fill from the server after setup, so the test waits for four sites, a
		// selected banner view and at least one text ad before any click.
		waitFor(() -> sites.getCount() == 4 && banner.getSelectedView() != null && textAds.getChildCount() > 0);

		// Clicking the selected banner loads its article in the home WebView with device=android
		// appended to the query.
		banner.getSelectedView().performClick();
		assertEquals(mHost + "/zhie/index.php/article/index/id/3?device=android", loaded(main));
		// the text ads take turns: the one shown opens its own link
		TextView textAd = (TextView) textAds.getChildAt(textAds.getChildCount() - 1).findViewById(R.id.notice_tv);
		// The flipper's last child is taken as the ad on show; its text decides which of the two
		// expected article links the click must load.
		String shown = textAd.getText().toString();
		textAd.performClick();
		assertEquals(mHost + ("阅读用户指南".equals(shown) ? "/zhie/index.php/article/index/id/4?device=android"
				: "/zhie/index.php/Suggest/index?device=android"), loaded(main));
		// A null view at position 3 picks the fourth site; its page loads asynchronously, hence
		// waitFor instead of a direct assert.
		sites.performItemClick(null, 3, 0);
		waitFor(() -> "http://www.example.com/".equals(loaded(main)));

		// The hide button removes the text-ad strip entirely, so the check is for GONE rather than
		// INVISIBLE.
		page.findViewById(R.id.homecontain_rec_viewpager_hide_iv).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.homecontain_rec_textad_layout).getVisibility());
	}

	/** A travel tile opens its videos; a tile that links to a page, in either grid, opens it in the browser. */
	@Test
	public void travelPageOpensTheVideosOfATile() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// adapter() strips any wrapper so the count below is only the server's tiles, expected to
		// be three.
		final Adapter tiles = adapter(main.findViewById(R.id.homecontain_travel_gridview));
		waitFor(() -> tiles.getCount() == 3);
		// The tile at position 1 links to a page: the page loads in the home WebView and
		// MainActivity keeps running.
		tiles.getView(1, null, null).findViewById(R.id.travel_watergridview_item_img).performClick();
		assertFalse(main.isFinishing());
		assertEquals("http://www.example.com/travel/2", loaded(main));
		// The tile at position 0 has videos, so it starts TravelVideoActivity instead of loading a
		// page.
		tiles.getView(0, null, null).findViewById(R.id.travel_watergridview_item_img).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TravelVideoActivity.class.getName(), open.getComponent().getClassName());

		// The captured intent is replayed into a new activity, whose title bar must show that
		// tile's name.
		TravelVideoActivity travel = Robolectric.buildActivity(TravelVideoActivity.class, open).setup().get();
		assertEquals("山间徒步", ((TextView) travel.findViewById(R.id.second_topbar_titlecenter)).getText().toString().trim());
		final Adapter videos = adapter(travel.findViewById(R.id.grid_view));
		waitFor(() -> videos.getCount() == 3);
		// The video at position 1 starts VideoPlayerActivity, passing its name and online link as
		// extras.
		videos.getView(1, null, null).findViewById(R.id.travel_watergridview_item_img).performClick();
		Intent play = shadowOf(travel).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("山间徒步（下）", play.getStringExtra("name"));
		assertEquals(mHost + "/files/radio.mp3", play.getStringExtra("online_link"));
		// The video at position 2 links to a page, so the travel activity finishes and the page
		// loads in MainActivity's WebView.
		videos.getView(2, null, null).findViewById(R.id.travel_watergridview_item_img).performClick();
		assertTrue(travel.isFinishing());
		assertEquals("http://www.example.com/travel/13", loaded(main));
	}

	@Test
	public void videoPlayerPlaysTheLinkOrTheLocalFile() {
		// With an empty local_path the player takes online_link as the video URI and starts
		// playing at once.
		Intent travel = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("name", "River boats").putExtra("online_link", mHost + "/files/radio.mp3").putExtra("local_path", "");
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, travel).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
		assertEquals(mHost + "/files/radio.mp3", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		TextView name = (TextView) player.findViewById(R.id.videoview_name);
		// Until the video is prepared, the name label shows the loading string, a colon and the
		// name.
		assertEquals(player.getString(R.string.str_webview_loading) + ": River boats", name.getText().toString());
		// Firing the stored prepared listener by hand triggers the player's ready handling, which
		// hides the label.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, name.getVisibility());
		player.findViewById(R.id.videoview_btnleft).performClick();
		assertTrue(player.isFinishing());

		// an ebook video that has been downloaded plays from its file
		Intent ebook = new Intent(travel).putExtra("local_path", "/sdcard/ChinaBrowser/Ebook/River boats.mp4");
		// The copied intent keeps online_link, but a non-empty local_path wins, so a file path is
		// set instead of a URI.
		player = Robolectric.buildActivity(VideoPlayerActivity.class, ebook).setup().get();
		assertEquals("/sdcard/ChinaBrowser/Ebook/River boats.mp4",
				shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath());
	}

	@Test
	@Config(shadows = ShadowPdfRenderer.class)
	public void italianEbookPageDownloadsABookAndOpensItInThePdfViewer() {
		((AppContext) RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putString("lan_conf", "it").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView books = (GridView) main.findViewById(R.id.homepage_ebook_gridview);
		final ViewFlow banners = (ViewFlow) main.findViewById(R.id.viewflow);
		// More than numColumns+1 children means the header row plus at least two books: with 3
		// columns, at least 5 children, the books at indexes 3 and 4.
		waitFor(() -> !Controller.getInstance().getEbookDownloadItems().isEmpty() && books.getChildCount() > books.getNumColumns() + 1
				&& banners.getSelectedView() != null);
		// the banner header takes the first row, across the grid; the books stand side by side below it
		Finger.idle(500);
		// The header fills the first numColumns positions, so child numColumns is the first book.
		View banner = books.getChildAt(0);
		View shelf = books.getChildAt(books.getNumColumns());
		// The banner's width equals the grid's width inside its padding, so it spans the whole
		// row.
		assertEquals(books.getWidth() - books.getPaddingLeft() - books.getPaddingRight(), banner.getWidth());
		assertTrue(shelf.getTop() >= banner.getBottom());
		// The second book shares the first book's top, so the two stand in one row.
		assertEquals(shelf.getTop(), books.getChildAt(books.getNumColumns() + 1).getTop());
		// getView at position numColumns builds the first book's cell fresh from the adapter
		// instead of reusing an on-screen child.
		View book = books.getAdapter().getView(books.getNumColumns(), null, books);
		assertEquals("Libro di esempio", ((TextView) book.findViewById(R.id.ebook_item_name)).getText().toString());
		// The first click starts downloading the first item in the controller's list, and the test
		// waits until its task state is FINISH.
		book.findViewById(R.id.ebook_item_click).performClick();
		final EbookDownloadItem item = Controller.getInstance().getEbookDownloadItems().get(0);
		waitFor(() -> item.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_FINISH);

		// A click on a finished book opens it, starting PdfViewerActivity.
		books.getAdapter().getView(books.getNumColumns(), null, books).findViewById(R.id.ebook_item_click).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), open.getComponent().getClassName());
		PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, open).setup().get();
		// With the shadow installed, pdfView is read as a TextView holding the book's file name.
		assertEquals("Libro di esempio.pdf", ((TextView) viewer.findViewById(R.id.pdfView)).getText().toString());
	}

	/** A book deleted while its download is paused downloads again and opens. */
	@Test
	public void ebookDeletedWhilePausedDownloadsAgainAndOpens() {
		((AppContext) RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putString("lan_conf", "it").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView books = (GridView) main.findViewById(R.id.homepage_ebook_gridview);
		// One book past the header row is enough here.
		waitFor(() -> !Controller.getInstance().getEbookDownloadItems().isEmpty() && books.getChildCount() > books.getNumColumns());
		final EbookDownloadItem item = Controller.getInstance().getEbookDownloadItems().get(0);
		// the download starts; the long press that opens edit mode pauses it
		View book = books.getAdapter().getView(books.getNumColumns(), null, books);
		book.findViewById(R.id.ebook_item_click).performClick();
		book.findViewById(R.id.ebook_item_click).performLongClick();
		// Waiting for a non-zero done size makes sure the delete hits a partly downloaded book.
		waitFor(() -> item.mEbookEntity.getDonesize() > 0);
		// In edit mode the status icon deletes the book, and the state returns to
		// EBOOK_DOWNLOAD_NO.
		books.getAdapter().getView(books.getNumColumns(), null, books).findViewById(R.id.ebook_item_statue).performClick();
		assertEquals(EbookDownloadDao.EBOOK_DOWNLOAD_NO, item.mEbookEntity.getTaskstate());

		// After the delete, a click starts the download again and the test waits for FINISH; the
		// next click then opens the viewer.
		books.getAdapter().getView(books.getNumColumns(), null, books).findViewById(R.id.ebook_item_click).performClick();
		waitFor(() -> item.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_FINISH);
		books.getAdapter().getView(books.getNumColumns(), null, books).findViewById(R.id.ebook_item_click).performClick();
		assertEquals(PdfViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Unwraps a WrapperListAdapter, such as a header wrapper, so positions and counts cover only
	 * the app's own items.
	 */
	private static Adapter adapter(View list) {
		Adapter adapter = ((AdapterView<?>) list).getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String loaded(MainActivity main) {
		// Reads the last URL handed to the home page's current WebView, as recorded by its
		// Robolectric shadow.
		WebView web = main.mHomePageModule.mHomePageWebView.getCurrentWebView();
		return shadowOf(web).getLastLoadedUrl();
	}
}
