/*
 * A process-wide singleton that keeps ebook download listeners and calls each with an event name
 * and value. Adding is synchronized and skips duplicates; firing copies the list under the lock
 * and calls listeners outside it. There is no removal method, so every listener added stays
 * referenced by the singleton for the life of the process.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载事件分发：EbookDownloadItem 发出事件，已注册的监听者（如电子书模块）收到回调
 */
public class EbookDownloadEventController {

	private static EbookDownloadEventController mInstance;

	private List<IEbookDownloadEventListener> mListeners = new ArrayList<IEbookDownloadEventListener>();

	private EbookDownloadEventController() {
	}

	public static synchronized EbookDownloadEventController getInstance() {
		if (mInstance == null) {
			mInstance = new EbookDownloadEventController();
		}
		return mInstance;
	}

	/**
	 * 注册下载事件监听者
	 */
	public synchronized void addDownloadListener(IEbookDownloadEventListener listener) {
		// The contains check keeps a listener from being called twice for one event.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 通知所有监听者
	 * 
	 * @param eventName
	 *            事件名称（EbookDownloadItem._PROGRESS 等）
	 * @param value
	 *            事件值，一般是发出事件的 EbookDownloadItem
	 */
	public void fireDownloadEvent(String eventName, Object value) {
		List<IEbookDownloadEventListener> listeners;
		synchronized (this) {
			// Copy made under the lock so a listener that registers another during a callback does
			// not disturb the iteration.
			listeners = new ArrayList<IEbookDownloadEventListener>(mListeners);
		}
		for (IEbookDownloadEventListener listener : listeners) {
			listener.onDownloadEvent(eventName, value);
		}
	}
}
