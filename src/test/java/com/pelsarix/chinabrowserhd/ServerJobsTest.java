package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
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

import java.io.File;
import java.util.List;

import server.StubServer;

/** The jobs that rest on the app's server, run against the stand-in server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private AppContext mApp;

	@Before
	public void setUp() throws Exception {
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		mApp = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		mServer.stop();
	}

	@Test
	public void splashShowsTheServersImage() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		final ImageView image = (ImageView) launcher.findViewById(R.id.launcher_layout_icon);
		// splash.png is plain 3366cc
		MainLooper.waitFor(() -> color(image.getDrawable()) == 0xff3366cc);
	}

	@Test
	public void syncedBookmarkComesBackWithGetbookmark() {
		ApiClient.requestUser(mApp, user("register", "reader@example.com", "secret1"), null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final BookmarkDao dao = new BookmarkDao(main);
		BookmarkEntity bookmark = new BookmarkEntity();
		bookmark.setTitle("Example");
		bookmark.setUrl("http://www.example.com/");
		bookmark.setUrl_origin("http://www.example.com/");
		dao.addBookmark(bookmark, false);

		SyncUtil.syncBookmark(false, true, false);
		MainLooper.waitFor(() -> dao.getWillAddBookmark().isEmpty());
		// the next run starts with no local bookmarks and fetches them from the server
		dao.clearBookmarkBySync();
		SyncUtil.syncBookmark(false, false, false);
		MainLooper.waitFor(() -> !dao.getBookmarks(-1, -1).isEmpty());

		List<BookmarkEntity> synced = dao.getBookmarks(-1, -1);
		assertEquals(1, synced.size());
		assertEquals("Example", synced.get(0).getTitle());
		assertEquals("http://www.example.com/", synced.get(0).getUrl());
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

	private static int color(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
