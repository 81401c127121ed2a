package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_M3u8List;

import java.util.Vector;

/**
 * The source of a live stream over HTTP: runs HttpProtocolThread.runTask, which announces the
 * stream's data type and then queues its data until stopped or failing.
 */
public class DataSupportLiveThread extends DataSupportBaseThread {
	public Vector<SolteTro_M3u8List> iM3uUrlItems = new Vector<SolteTro_M3u8List>();
	public int pls_Flag = 0;
	public int hls_Flag = 0;
	public int curM3U8Index = 0;
	public int m_getInitPara = 0;
	public DataRecordBaseThread recordThread = null;
	private SolteTro_ItemPayload errorPayload = null;

	public DataSupportLiveThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}

	public void setRecordThread(DataRecordBaseThread recordThread) {
		this.recordThread = recordThread;
	}

	/**
	 * A PLS entry (1008) and an HLS playlist refresh (1003 once HLS data has started) are followed
	 * on this thread, which keeps the playlist and its index. Before the data type is known, any
	 * other result is the type the manager gets (1003 a redirect, below 0 an error). A failure
	 * after data has started reaches the manager as an error payload from getBuffer.
	 */
	@Override
	public void run() {
		while (!stop) {
			int ret = HttpProtocolThread.runTask(playbackEngine, playData, this);
			// A stop during runTask ends the thread without reporting the result.
			if (stop) {
				break;
			}
			if (ret == PlayEngineManager.LIVE_TYPE_PLS_RECONNECT) {
				PlayEngineManager.ParserUrl(playbackEngine, playData, playData.m_shoutcastUrl, "");
				continue;
			}
			if (ret == PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT && hls_Flag == 1 && haveDataType()) {
				PlayEngineManager.ParserUrl(playbackEngine, playData, playData.m_shoutcastUrl, playData.m_host);
				continue;
			}
			// The stream ended without being stopped.
			if (ret == 0) {
				// 0 would read as a type or a clean payload, so it becomes the error -1.
				ret = -1;
			}
			if (!haveDataType()) {
				notifyHaveDataType(ret);
			} else {
				SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
				// A payload error must be below 0, so a positive code such as a redirect after
				// data started becomes -1.
				hd.errorcode = ret < 0 ? ret : -1;
				// Kept out of the queue so every later getBuffer returns it ahead of any queued
				// data.
				errorPayload = hd;
				downloadCacheMgr.NotifyGetBuffer();
			}
			break;
		}
	}

	@Override
	public SolteTro_ItemPayload getBuffer(int len) {
		if (errorPayload != null) {
			return errorPayload;
		}
		return super.getBuffer(len);
	}

	// The manager is about to reconnect: the back-off grows and the UI is told the data channel
	// failed.
	@Override
	public void changeProtocol() {
		playbackEngine.reconnectCount++;
		playbackEngine.SendPlayState(-1);
	}
}
