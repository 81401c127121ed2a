package com.pelsarix.chinabrowserhd.downloadebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelsarix.chinabrowserhd.LoopbackServer;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.download.DownloadUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J23: a book registered as EbookModule registers it and tapped once (resume from "not
 * downloaded") is saved into the Ebook folder, and its EbookDownloadDao row ends finished.
 */
@RunWith(RobolectricTestRunner.class)
public class EbookDownloadItemTest {

	@Test
	public void tappedBookDownloadsAndItsRowEndsFinished() throws Exception {
		byte[] body = new byte[30000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		LoopbackServer server = new LoopbackServer(body);
		final boolean[] finished = new boolean[1];
		EbookDownloadEventController.getInstance().addDownloadListener(new IEbookDownloadEventListener() {
			@Override
			public void onDownloadEvent(String event, Object entity) {
				if (EbookDownloadItem._FINISHED.equals(event)) {
					finished[0] = true;
				}
			}
		});
		try {
			Application app = RuntimeEnvironment.getApplication();
			// as EbookModule.reloadListCache registers a new book of the server's list
			List<EbookEntity> list = EbookEntity.parseEbook("{\"error\":0,\"data\":[{\"name\":\"Guide\",\"link\":\""
					+ server.host() + "/books/guide.pdf\",\"type\":1}]}", null, false);
			EbookEntity entity = list.get(0);
			entity.setFilename("Guide.pdf");
			entity.setLocalpath(FileUtil.getSDCardPath("/Ebook/") + "Guide.pdf");
			entity.setTaskid(DownloadUtil.getTaskId());
			entity.setTaskstate(-1);
			EbookDownloadDao dao = new EbookDownloadDao(app);
			dao.insert(entity);
			EbookDownloadItem item = new EbookDownloadItem(app, entity);
			// EbookDownloadAdapter's tap on a book not yet downloaded
			item.resumeDownload();

			long end = System.currentTimeMillis() + 20000;
			while (!finished[0] && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			assertArrayEquals(body, Files.readAllBytes(new File(entity.getLocalpath()).toPath()));
			EbookEntity row = dao.query(entity.getTaskid());
			assertEquals(EbookDownloadDao.EBOOK_DOWNLOAD_FINISH, row.getTaskstate());
			assertEquals(body.length, row.getDonesize());
			assertEquals(100.0, row.getProgress(), 0.0);
			assertEquals("Guide", row.getName());
		} finally {
			server.stop();
		}
	}
}
