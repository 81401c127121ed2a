package cn.soltetro.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.soltetro.utils.PlayEngineData;
import cn.soltetro.utils.PlayEngineManager;
import cn.soltetro.utils.PlaybackEngine;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The app's entry to the radio engine. Each play builds its PlayEngineData and PlaybackEngine and
 * runs a PlayEngineManager whose handlers live on this manager's own Looper thread. Every message
 * the engine sends is passed on to the handlers added with addHandler.
 */
public class PlayManager {
	/**
	 * One manager per process, made lazily by getInstance.
	 */
	private static PlayManager instance = null;
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private final Handler mEngineHandler;
	private volatile PlayEngineManager mEngineManager = null;

	/**
	 * The thread is never quit here, so it lives as long as the process.
	 */
	private PlayManager() {
		HandlerThread thread = new HandlerThread("PlayManager");
		thread.start();
		mEngineHandler = new Handler(thread.getLooper());
	}

	/**
	 * Each handler gets its own Message, since one Message can sit in only one queue.
	 */
	private void relay(Message msg) {
		synchronized (mHandlers) {
			for (Handler h : mHandlers) {
				h.sendMessage(Message.obtain(h, msg.what, msg.arg1, msg.arg2, msg.obj));
			}
		}
	}

	/**
	 * The context is not used; every caller gets the same manager and engine thread.
	 */
	public static synchronized PlayManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlayManager();
		}
		return instance;
	}

	// true adds the handler, false removes it.
	public void addHandler(Handler handler, boolean add) {
		synchronized (mHandlers) {
			// Removing first keeps a handler in the list once, even when it is added twice.
			mHandlers.remove(handler);
			if (add) {
				mHandlers.add(handler);
			}
		}
	}

	/**
	 * Stops what is playing and plays link as a live stream. The title and key name the station
	 * for the app; the engine needs only the link.
	 */
	public void play(String title, String link, String key) {
		// At most one play runs; late messages of the old one are dropped by the identity check
		// below.
		stop();
		final PlayEngineData data = new PlayEngineData();
		data.playType_t = 2;
		data.url_t = link;
		final PlaybackEngine engine = new PlaybackEngine();
		engine.para = data;
		// The manager's Handlers are made on the engine thread, so it is built there.
		FutureTask<PlayEngineManager> build = new FutureTask<PlayEngineManager>(
				new Callable<PlayEngineManager>() {
					public PlayEngineManager call() {
						return new PlayEngineManager(engine, data, 0);
					}
				});
		mEngineHandler.post(build);
		final PlayEngineManager mgr;
		try {
			// Blocks until the engine thread has built the manager, so play must never run on that
			// thread or get waits forever.
			mgr = build.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs on the engine thread and passes each engine message on, once a newer play has not
		// replaced this one (its threads can send a last message or two after it is stopped).
		// "Unsupported" (-2) ends the play, as the engine's own -2 paths do; the decoder stand-ins
		// can only send the message.
		engine.msgHandler = new Handler(mEngineHandler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (mgr != mEngineManager) {
					return;
				}
				if (msg.what == PlaybackEngine.MSG_PLAY_STATE && msg.arg1 == 1 && msg.arg2 == -2 && !mgr.isStop()) {
					mgr.Stop();
				}
				relay(msg);
			}
		};
		// Set before start, so the first message from the new threads already passes the identity
		// check.
		mEngineManager = mgr;
		mgr.start();
	}

	public void pause() {
		PlayEngineManager mgr = mEngineManager;
		if (mgr != null) {
			mgr.Pause();
		}
	}

	public void resume() {
		PlayEngineManager mgr = mEngineManager;
		if (mgr != null) {
			mgr.Resume();
		}
	}

	public void stop() {
		PlayEngineManager mgr = mEngineManager;
		if (mgr != null && !mgr.isStop()) {
			mgr.Stop();
		}
	}

	/**
	 * true before the first play as well as after a stop.
	 */
	public boolean isStop() {
		PlayEngineManager mgr = mEngineManager;
		return mgr == null || mgr.isStop();
	}

	/**
	 * Only the current play, while it is not stopped, can count as paused.
	 */
	public boolean isPause() {
		PlayEngineManager mgr = mEngineManager;
		return mgr != null && !mgr.isStop() && mgr.isPause();
	}
}
