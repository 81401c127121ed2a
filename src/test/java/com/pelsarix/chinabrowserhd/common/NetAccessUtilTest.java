package com.pelsarix.chinabrowserhd.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetAccessUtilTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** The host's active network has no type name; the proxy check must not stop the request. */
	@Test
	public void getReachesTheServerOnANetworkWithoutTypeName() throws Exception {
		StubServer server = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		server.start();
		try {
			String body = new NetAccessUtil(RuntimeEnvironment.getApplication())
					.doHttpGet(server.getBaseUrl() + "/zhie/index.php?m=index&a=start&device=android");
			assertTrue(body, body.contains(server.getBaseUrl() + "/files/splash.png"));
		} finally {
			server.stop();
		}
	}
}
