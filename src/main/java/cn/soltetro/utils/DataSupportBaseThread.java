package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;

/**
 * A thread that supplies source data to the decode thread through downloadCacheMgr. The data
 * type is announced with notifyHaveDataType; getDataType blocks until then.
 */
public abstract class DataSupportBaseThread extends Thread {
	protected PlaybackEngine playbackEngine;
	protected PlayEngineData playData;
	protected boolean stop = false;
	protected boolean pause = false;
	protected DownloadCacheMgr downloadCacheMgr = new DownloadCacheMgr();
	private final Object waitDataType = new Object();
	private boolean haveDataType = false;
	private int dataType = 0;

	public DataSupportBaseThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		this.playbackEngine = playbackEngine;
		this.playData = playData;
	}

	public void Pause() {
		pause = true;
	}

	public void Resume() {
		pause = false;
	}

	/**
	 * Wakes a getDataType waiter so it returns -1 instead of blocking.
	 */
	public void Stop() {
		stop = true;
		downloadCacheMgr.Stop();
		synchronized (waitDataType) {
			waitDataType.notifyAll();
		}
	}

	public boolean isStop() {
		return stop;
	}

	// Moves a seekable source to a new position.
	public void seek(double seek) {
	}

	// Called before Stop when the manager gives up on this source and moves to the next URL.
	public void changeProtocol() {
	}

	public void notifyHaveDataType(int type) {
		synchronized (waitDataType) {
			// Type and flag change together under the lock, so a waiter never sees the flag
			// without the type.
			dataType = type;
			haveDataType = true;
			waitDataType.notifyAll();
		}
	}

	// Blocks until the data type is known; -1 when stopped first.
	public int getDataType() {
		synchronized (waitDataType) {
			// The loop rides out spurious wakeups and interrupts; only a type or a stop ends it.
			while (!haveDataType && !stop) {
				try {
					waitDataType.wait();
				} catch (InterruptedException e) {
				}
			}
			// A type announced before the stop is still returned.
			return haveDataType ? dataType : -1;
		}
	}

	protected boolean haveDataType() {
		return haveDataType;
	}

	public SolteTro_ItemPayload getBuffer(int len) {
		return downloadCacheMgr.getArrayBuffer(len);
	}

	protected void addItemPayload(SolteTro_ItemPayload itemPay) {
		downloadCacheMgr.addItemPayload(itemPay);
	}
}
