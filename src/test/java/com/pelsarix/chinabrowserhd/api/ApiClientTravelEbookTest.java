package com.pelsarix.chinabrowserhd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.LoopbackServer;
import com.pelsarix.chinabrowserhd.downloadebook.EbookEntity;
import com.pelsarix.chinabrowserhd.entity.TravelEntity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J22/J23 data: the travel grid and the ebook list come back from the server as entities with
 * the server's values.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTravelEbookTest {

	private LoopbackServer mServer;

	private AppContext serve(String reply) throws Exception {
		mServer = new LoopbackServer(reply.getBytes("UTF-8"));
		System.setProperty("app.server", mServer.host());
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void travelGridHasTheServersItemsAndNoZeroWidth() throws Exception {
		AppContext app = serve("{\"error\":0,\"data\":["
				+ "{\"id\":1,\"img\":\"http://127.0.0.1/t1.png\",\"name\":\"Mountain walk\",\"w\":100,\"h\":150,\"type\":1,"
				+ "\"link\":\"\",\"video\":\"http://127.0.0.1/v.mp4\",\"video_thumb\":\"http://127.0.0.1/th.png\"},"
				+ "{\"id\":2,\"name\":\"Old town\",\"w\":0,\"h\":60,\"type\":2,\"link\":\"http://www.example.com/t/2\"}]}");

		List<TravelEntity> grid = ApiClient.requestTravelImgs(app, true);

		assertEquals("device=android&m=index&a=travel", mServer.lastQuery);
		assertEquals(2, grid.size());
		TravelEntity walk = grid.get(0);
		assertEquals(1, walk.getId());
		assertEquals("Mountain walk", walk.getName());
		assertEquals("http://127.0.0.1/t1.png", walk.getImg());
		assertEquals(100, walk.getW());
		assertEquals(150, walk.getH());
		assertEquals(1, walk.getType());
		assertEquals("http://127.0.0.1/v.mp4", walk.getVideo());
		assertEquals("http://127.0.0.1/th.png", walk.getVideo_thumb());
		assertEquals("http://www.example.com/t/2", grid.get(1).getLink());
		assertTrue(grid.get(1).getW() > 0);
	}

	@Test
	public void ebookListHasTheServersBooks() throws Exception {
		AppContext app = serve("{\"error\":0,\"data\":[{\"name\":\"Sample book\",\"link\":\"http://127.0.0.1/book.pdf\","
				+ "\"img\":\"http://127.0.0.1/cover.png\",\"type\":1,\"contents\":\"One page\",\"descr\":\"A one-page PDF.\","
				+ "\"update_time\":1767225600}]}");

		List<EbookEntity> books = ApiClient.requestEbook(app, "%s/zhie/index.php?m=book", true);

		assertEquals("m=book", mServer.lastQuery);
		assertEquals(1, books.size());
		EbookEntity book = books.get(0);
		assertEquals("Sample book", book.getName());
		assertEquals("http://127.0.0.1/book.pdf", book.getLink());
		assertEquals("http://127.0.0.1/cover.png", book.getImg());
		assertEquals(1, book.getType());
		assertEquals("One page", book.getContents());
		assertEquals("A one-page PDF.", book.getDescr());
		assertEquals(1767225600L, book.getUpdate_time());
	}
}
