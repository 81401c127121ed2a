package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;

import java.io.File;

/**
 * The source of a recorded file (play type 3), read from the position set with setSeek.
 */
public abstract class DataSupportRecordFileThread extends DataSupportBaseThread {
	protected double seek = 0;
	protected int limit_time = 0;	// seconds of the file skipped before data is queued

	public DataSupportRecordFileThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}

	// The position as a fraction of the file's duration.
	public void setSeek(double seek) {
		this.seek = seek;
		// Example: seek 0.25 of a 200 s file skips 50 s; the cast truncates toward zero.
		limit_time = (int) (seek * playbackEngine.recordFileDuration);
	}

	public int getTotalSize() {
		// A missing file gives 0, as File.length does.
		return (int) new File(playbackEngine.m_record_FileFullPath).length();
	}

	// Before the data type is known the error is the type the manager gets; after that it comes
	// as an error payload, which the manager reports and stops on.
	protected void RecordError(int code) {
		if (!haveDataType()) {
			playbackEngine.SendPlayState(code);
			notifyHaveDataType(code);
		} else {
			SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
			hd.errorcode = code;
			addItemPayload(hd);
		}
	}

	// Marks the end of the file for the decode thread.
	protected void RecordLastFrame() {
		SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
		// Empty data: the payload carries only the end mark, and getLen is 0.
		hd.data = new byte[0];
		hd.lastBlock = true;
		addItemPayload(hd);
	}
}
