package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhd.components.pushlistview.MListView;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.entity.UserEntity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.Json;
import server.StubServer;

/** The jobs that rest on the app's server, run against the stand-in server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private File mState;
	private AppContext mApp;

	@Before
	public void setUp() throws Exception {
		// the app's one toast as a fresh process has it
		ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
		mState = mTmp.newFolder();
		// Each test gets its own empty state folder, and synced() reads the server's state.json
		// from it, so one test's stored users never reach another.
		mServer = new StubServer(0, new File("stubs/server/data"), mState);
		mServer.start();
		// The app sends its requests to this server only while the property is set. tearDown
		// clears it so no later test reaches a stopped server.
		System.setProperty("app.server", mServer.getBaseUrl());
		mApp = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		mServer.stop();
	}

	/**
	 * The splash, started by the launcher intent, shows the server's image and closes 3 s
	 * after it has loaded; on the next start the entry comes from the cache and the splash waits
	 * for its picture.
	 */
	@Test
	public void splashShowsTheServersImageAndCloses() {
		// Two passes. The first start loads the splash entry from the server, and the second takes
		// it from the cache.
		for (int start = 0; start < 2; start++) {
			Robolectric.buildActivity(MainActivity.class, mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).setup();
			Intent splash = shadowOf(mApp).getNextStartedActivity();
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, splash).setup().get();
			final ImageView image = (ImageView) launcher.findViewById(R.id.launcher_layout_icon);
			// splash.png is plain 3366cc
			MainLooper.waitFor(() -> color(image.getDrawable()) == 0xff3366cc);
			// The splash stays 3 s after its image has loaded. Advancing the clock by that much
			// lets it finish without a real wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			MainLooper.waitFor(launcher::isFinishing);
			// Drop this pass's started activities so that the next pass's getNextStartedActivity
			// returns its own splash intent.
			shadowOf(mApp).clearNextStartedActivities();
		}
	}

	/**
	 * The News tile opens its category 30 news at a time; pulled up at its end, the list adds
	 * the news after the last one shown. With no network a pull says so.
	 */
	@Test
	public void newsListLoadsTheNewsAfterItsLastOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView sites = (GridView) main.findViewById(R.id.homecontain_rec_gridview_site);
		// The home grid holds 4 tiles once the server has answered. Position 0 is the News tile.
		MainLooper.waitFor(() -> sites.getCount() == 4);
		sites.performItemClick(null, 0, 0);
		Finger.idle(100);
		final MListView news = (MListView) main.findViewById(R.id.homecontain_news_listview);
		// the list's own header, the category's header, 30 news and the footer
		MainLooper.waitFor(() -> news.getCount() == 33);

		// Take the network away before the pull, so the pull shows the no-network toast.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		news.setSelection(news.getCount() - 1);
		Finger.idle(100);
		// Drag from 50 px above the bottom to 50 px from the top. With the list scrolled to its
		// end, this is the pull-up that loads more.
		Finger.drag(news, 100, news.getHeight() - 50, 100, 50);
		assertEquals(main.getString(R.string.str_toast_netword_disvalid), ShareScanTest.toastText());
		// the request still goes out; a short page ends the list
		final View more = news.mFooterView.findViewById(R.id.mlistview_footer_content);
		MainLooper.waitFor(() -> more.getVisibility() == View.GONE);
		// Positions were: 0 list header, 1 category header, 2–31 the 30 news, 32 footer. The short
		// page adds one news at 32 and pushes the footer to 33, so the count goes from 33 to 34.
		assertEquals(34, news.getCount());
		View last = news.getAdapter().getView(32, null, news);
		assertEquals("城中短讯，第 74 条", ((TextView) last.findViewById(R.id.recommend_news_lvitem_title)).getText().toString());

		// Remove the first toast's view. Otherwise toastText() would still find it, and the next
		// assertion would pass even if the pull showed no toast.
		ToastHelper.getInstance(mApp).removeView();
		news.setSelection(0);
		Finger.idle(100);
		// Drag from the top downward with the list at position 0. This is the pull-down, which
		// must also report the missing network.
		Finger.drag(news, 100, 50, 100, news.getHeight() - 50);
		assertEquals(main.getString(R.string.str_toast_netword_disvalid), ShareScanTest.toastText());
	}

	/**
	 * Sync in the personal centre sends the bookmarks and history to the server and ends
	 * with the time of the sync; a later sync with no local bookmarks fetches them back.
	 */
	@Test
	public void syncedBookmarkComesBackWithGetbookmark() {
		// Registers the user before MainActivity starts, so the personal centre opens for a
		// signed-in user.
		ApiClient.requestUser(mApp, user("register", "reader@example.com", "secret1"), null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final BookmarkDao dao = new BookmarkDao(main);
		BookmarkEntity bookmark = new BookmarkEntity();
		bookmark.setTitle("Example");
		bookmark.setUrl("http://www.example.com/");
		bookmark.setUrl_origin("http://www.example.com/");
		dao.addBookmark(bookmark, false);
		BookmarkEntity page = new BookmarkEntity();
		page.setTitle("Example Org");
		page.setUrl("http://www.example.org/");
		dao.addHistory(page, false);

		MenuJobsTest.menu(main, "account");
		final UserControllerActivity profile = Robolectric.buildActivity(UserControllerActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// the user waits for the screen's settings to be stored before the next tap
		answered(profile);
		profile.findViewById(R.id.user_sync_favorite).performClick();
		answered(profile);
		profile.findViewById(R.id.user_sync_history).performClick();
		answered(profile);
		profile.findViewById(R.id.user_sync_btn).performClick();
		// sync_lately_time stays 0 until a sync has ended, so a nonzero value marks the end of the
		// sync.
		MainLooper.waitFor(() -> mApp.getSharedPreferences().getLong("sync_lately_time", 0) > 0);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.user_sync_btn).getVisibility());
		assertTrue(synced("bookmark").toString().contains("link=http://www.example.com/"));
		assertTrue(synced("history").toString().contains("link=http://www.example.org/"));

		// the next run starts with no local bookmarks and fetches them from the server
		dao.clearBookmarkBySync();
		SyncUtil.syncBookmark(false, false, false);
		MainLooper.waitFor(() -> !dao.getBookmarks(-1, -1).isEmpty());

		List<BookmarkEntity> synced = dao.getBookmarks(-1, -1);
		assertEquals(1, synced.size());
		assertEquals("Example", synced.get(0).getTitle());
		assertEquals("http://www.example.com/", synced.get(0).getUrl());
	}

	/** Waits until the personal centre's settings request has been answered and its answer handled. */
	private static void answered(UserControllerActivity profile) {
		// The field is read on each call, after the tap, so the wait is on the thread that tap
		// started.
		final Thread request = ReflectionHelpers.getField(profile, "mThreadSyncSet");
		MainLooper.waitFor(() -> !request.isAlive());
		// The answer is handled on the main looper, so it needs one more idle after the thread has
		// ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the stand-in server keeps for the one user under this key. */
	@SuppressWarnings("unchecked")
	private Object synced(String key) {
		try {
			Map<String, Object> state = (Map<String, Object>) Json.parse(new String(
					Files.readAllBytes(new File(mState, "state.json").toPath()), StandardCharsets.UTF_8));
			// Only one user registers in these tests, so it is the first entry under "users".
			return ((List<Map<String, Object>>) state.get("users")).get(0).get(key);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static UserEntity user(String action, String username, String passwd) {
		UserEntity user = new UserEntity();
		user.setReqType(action);
		user.setUsername(username);
		user.setPasswd(passwd);
		user.setNickname("Reader");
		user.setDevice("android");
		return user;
	}

	/**
	 * Anything that is not a bitmap gives 0. That never matches 0xff3366cc, so the wait keeps
	 * polling until the server's image is shown. Only the centre pixel is read.
	 */
	private static int color(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
