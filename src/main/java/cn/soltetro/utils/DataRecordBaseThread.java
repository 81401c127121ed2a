package cn.soltetro.utils;

import java.io.FileOutputStream;

/**
 * Records the stream being played to playbackEngine.myRecordFilePath. createFile starts a
 * recording, the writeFile calls add data (each format's recorder writes what it needs), and
 * produceFile ends it.
 */
public class DataRecordBaseThread {
	protected boolean isrecord = false;
	protected FileOutputStream fosRecord = null;
	protected PlaybackEngine playbackEngine;
	protected PlayEngineData playData;

	public DataRecordBaseThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		this.playbackEngine = playbackEngine;
		this.playData = playData;
	}

	public void createFile() {
		try {
			// Replaces any file already at that path.
			fosRecord = new FileOutputStream(playbackEngine.myRecordFilePath);
			// Set only once the stream opened; on failure isRecord stays false.
			isrecord = true;
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public void produceFile() {
		// Cleared first, so isRecord is false even if close throws.
		isrecord = false;
		try {
			if (fosRecord != null) {
				fosRecord.close();
				fosRecord = null;
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public boolean isRecord() {
		return isrecord;
	}

	/**
	 * The base writers drop the data; each recorder overrides the forms it uses.
	 */
	public void writeFile(int data) {
	}

	public void writeFile(byte[] data) {
	}

	public void writeFile(byte[] data, int len) {
	}

	public void writeFile(byte[] frame, int len, int firstByte, int timeStamp) {
	}
}
