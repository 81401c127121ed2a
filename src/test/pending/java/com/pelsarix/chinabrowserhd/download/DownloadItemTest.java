package com.pelsarix.chinabrowserhd.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelsarix.chinabrowserhd.LoopbackServer;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J07: a download started as DownloadCreateActivity starts it lands in the download folder,
 * DownloadDao keeps its finished record, and a finished apk is handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemTest {

	@Test
	public void downloadsIntoItsFolderAndKeepsTheRecord() throws Exception {
		byte[] body = new byte[25000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		LoopbackServer server = new LoopbackServer(body);
		final boolean[] finished = new boolean[1];
		DownloadEventController.getInstance().addDownloadListener(new IDownloadEventListener() {
			@Override
			public void onDownloadEvent(String eventName, Object value) {
				if (DownloadItem._FINISHED.equals(eventName)) {
					finished[0] = true;
				}
			}
		});
		try {
			Application app = RuntimeEnvironment.getApplication();
			String url = server.host() + "/files/tool.apk";
			DownloadInfo info = new DownloadInfo();
			info.setPath(url);
			info.setFilename("tool.apk");
			info.setLocalpath(FileUtil.getSDCardPath("/Download/") + File.separator + info.getFilename());
			info.setTaskid(DownloadUtil.getTaskId());
			info.setUrl(new URL(url));
			DownloadItem item = new DownloadItem(app, info);
			Controller.getInstance().addDownloadItems(item);
			item.startDownload();

			long end = System.currentTimeMillis() + 20000;
			while (!finished[0] && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			assertArrayEquals(body, Files.readAllBytes(new File(info.getLocalpath()).toPath()));
			DownloadInfo record = new DownloadDao(app).query(info.getTaskid());
			assertEquals(DownloadDao.DOWNLOAD_MARK_ED, record.getTaskstate());
			assertEquals(body.length, record.getFiledone());
			assertEquals(100, record.getProgress());
			assertEquals(url, record.getPath());
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			server.stop();
		}
	}
}
