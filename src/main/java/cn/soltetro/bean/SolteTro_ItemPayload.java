package cn.soltetro.bean;

import cn.soltetro.utils.waveFormatEx;

/**
 * One block of source data (compressed audio) passed from a data thread to a decode thread.
 * errorcode below 0 marks a failed channel; lastBlock marks the end of the source.
 */
public class SolteTro_ItemPayload {
	public byte[] data = null;
	/**
	 * Stays 0 for data; only a failed channel sets it below 0.
	 */
	public int errorcode = 0;
	public int rangeSize = 0;		// 源数据的总大小
	public int codeformat = 0;
	/**
	 * The end-of-file payload of a record file sets this with empty data.
	 */
	public boolean lastBlock = false;
	public long timeStamp = 0;
	public waveFormatEx wf = null;

	// A payload queued with no data counts as empty.
	public int getLen() {
		return data != null ? data.length : 0;
	}
}
