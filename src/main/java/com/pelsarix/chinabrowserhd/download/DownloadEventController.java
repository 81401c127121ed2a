/*
 * A process-wide singleton that holds download event listeners and calls each with an event name
 * and value. Adding and removing are synchronized on the instance. Firing copies the list under
 * that same lock and then calls listeners outside it, so a listener may register or unregister
 * during a callback without breaking the loop.
 */
package com.pelsarix.chinabrowserhd.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载事件分发：DownloadItem 发出事件，已注册的监听者（如下载管理界面）收到回调
 */
public class DownloadEventController {

	private static DownloadEventController mInstance;

	private List<IDownloadEventListener> mListeners = new ArrayList<IDownloadEventListener>();

	private DownloadEventController() {
	}

	public static synchronized DownloadEventController getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadEventController();
		}
		return mInstance;
	}

	/**
	 * 注册下载事件监听者
	 */
	public synchronized void addDownloadListener(IDownloadEventListener listener) {
		// A listener already in the list is not added again, so it receives each event only once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 注销下载事件监听者
	 */
	public synchronized void removeDownloadListener(IDownloadEventListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * 通知所有监听者
	 * 
	 * @param eventName
	 *            事件名称（DownloadItem._PROGRESS 等）
	 * @param value
	 *            事件值，一般是发出事件的 DownloadItem
	 */
	public void fireDownloadEvent(String eventName, Object value) {
		List<IDownloadEventListener> listeners;
		synchronized (this) {
			// Snapshot taken under the lock; a listener added during dispatch gets only later
			// events, and one removed during dispatch still gets the current one.
			listeners = new ArrayList<IDownloadEventListener>(mListeners);
		}
		for (IDownloadEventListener listener : listeners) {
			listener.onDownloadEvent(eventName, value);
		}
	}
}
