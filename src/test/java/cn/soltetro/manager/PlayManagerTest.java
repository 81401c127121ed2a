package cn.soltetro.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * PlayManager as SpecialOperationUtil uses it, on a live MP3 stream from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
	private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	private volatile int pcmPeak = 0;
	private PlayManager pm;
	private Handler handler;
	private ServerSocket server;
	private final ShadowAudioTrack.OnAudioDataWrittenListener pcmListener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			for (int i = 0; i + 1 < data.length; i += 2) {
				pcmPeak = Math.max(pcmPeak, Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))));
			}
		}
	};

	@Before
	public void setUp() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1000 && msg.arg1 == 1) {
					states.add(msg.arg2);
				}
			}
		};
		pm = PlayManager.getInstance(RuntimeEnvironment.getApplication());
		pm.addHandler(handler, true);
		ShadowAudioTrack.addAudioDataListener(pcmListener);
	}

	@After
	public void tearDown() throws Exception {
		pm.stop();
		pm.addHandler(handler, false);
		ShadowAudioTrack.removeAudioDataListener(pcmListener);
		if (server != null) {
			server.close();
		}
	}

	// Answers the engine's GET as a shoutcast server and sends radio.mp3 over and over.
	private String startServer() throws Exception {
		final byte[] mp3 = Files.readAllBytes(new File("stubs/server/data/radio.mp3").toPath());
		server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					int last = 0;
					for (int c = 0; c >= 0 && last != 0x0d0a0d0a; last = (last << 8) | c) {
						c = in.read();
					}
					OutputStream out = s.getOutputStream();
					out.write("ICY 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes());
					while (true) {
						out.write(mp3);
						Thread.sleep(500);
					}
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/live";
	}

	private boolean waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	// The state must come after this play's "connecting" (1), if that is in the list.
	private boolean waitForState(final int state) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.lastIndexOf(state) > states.indexOf(1);
			}
		});
	}

	@Test
	public void playSendsStatesInOrderAndWritesSound() throws Exception {
		pm.play("FM", startServer(), "fm1");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.lastIndexOf(4) > states.indexOf(1) && pcmPeak > 1000;
			}
		}));
		List<Integer> sent = states.subList(states.indexOf(1), states.size());
		assertTrue(sent.indexOf(3) > 0);
		assertTrue(sent.indexOf(3) < sent.indexOf(4));
		assertFalse(pm.isStop());
		assertFalse(pm.isPause());
	}

	@Test
	public void pauseAndResume() throws Exception {
		pm.play("FM", startServer(), "fm1");
		assertTrue(waitForState(4));
		pm.pause();
		assertTrue(pm.isPause());
		assertTrue(waitForState(8));
		states.clear();
		pm.resume();
		assertFalse(pm.isPause());
		assertTrue(waitForState(3));
		assertFalse(pm.isStop());
	}

	@Test
	public void stopEndsPlay() throws Exception {
		pm.play("FM", startServer(), "fm1");
		assertTrue(waitForState(4));
		pm.stop();
		assertTrue(pm.isStop());
		assertFalse(pm.isPause());
		assertTrue(waitForState(6));
	}

	@Test
	public void refusedConnectionIsAnError() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		pm.play("FM", "http://127.0.0.1:" + port + "/live", "fm1");
		assertTrue(waitForState(-1));
		assertTrue(states.indexOf(1) < states.indexOf(-1));
	}
}
