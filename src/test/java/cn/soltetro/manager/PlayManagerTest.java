/*
 * Robolectric tests that start a local HTTP server with a live MP3 stream, play it through the
 * shared PlayManager and record play-state codes arriving on a main-looper Handler. Each test
 * plays, waits for state 4, then either pauses and resumes or stops, checking the manager's flags
 * and the state codes that follow. waitForState drives the main looper by hand so the handler can
 * run between checks.
 */
package cn.soltetro.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.utils.PlaybackEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * PlayManager's pause and stop as SpecialOperationUtil uses them, on the stand-in server's live
 * MP3 stream.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	/**
	 * The handler appends and the test reads and clears this list; the synchronized wrapper guards
	 * each single call.
	 */
	private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
	private PlayManager pm;
	private Handler handler;
	private StubServer server;
	private String live;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		server.start();
		live = "http://127.0.0.1:" + server.getRadioPort() + "/live.mp3";
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only MSG_PLAY_STATE messages with arg1 equal to 1 are kept, and arg2 is the
				// state code stored.
				if (msg.what == PlaybackEngine.MSG_PLAY_STATE && msg.arg1 == 1) {
					states.add(msg.arg2);
				}
			}
		};
		// getInstance returns a shared manager, so tearDown has to stop it and remove this handler
		// or later tests would receive its messages.
		pm = PlayManager.getInstance(RuntimeEnvironment.getApplication());
		pm.addHandler(handler, true);
	}

	@After
	public void tearDown() {
		pm.stop();
		// false unregisters the handler that setUp registered with true.
		pm.addHandler(handler, false);
		server.stop();
	}

	// The state must come after this play's "connecting" (1), if that is in the list.
	private boolean waitForState(int state) throws Exception {
		// Polls for up to 20 seconds, running queued main-looper messages every 20 ms so the
		// handler gets to record new states.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Both indexes are -1 when absent: with states [1, 4] and state 4 the check is 1 > 0
			// and passes; after the list is cleared, [3] gives 0 > -1 and also passes.
			if (states.lastIndexOf(state) > states.indexOf(1)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void pauseAndResume() throws Exception {
		pm.play("FM", live, "fm1");
		assertTrue(waitForState(4));
		pm.pause();
		assertTrue(pm.isPause());
		assertTrue(waitForState(8));
		// Drops the states from the first play so the wait for 3 sees only what follows resume.
		states.clear();
		pm.resume();
		assertFalse(pm.isPause());
		assertTrue(waitForState(3));
		assertFalse(pm.isStop());
	}

	@Test
	public void stopEndsPlay() throws Exception {
		pm.play("FM", live, "fm1");
		assertTrue(waitForState(4));
		pm.stop();
		assertTrue(pm.isStop());
		assertFalse(pm.isPause());
		// State 6 has to appear after this play's connecting state 1 for the wait to succeed.
		assertTrue(waitForState(6));
	}
}
