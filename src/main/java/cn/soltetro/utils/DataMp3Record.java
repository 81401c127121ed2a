package cn.soltetro.utils;

import java.io.File;

/**
 * Records a shoutcast MP3 stream: the MP3 data (metadata already removed) is written as it comes,
 * and the finished file is named <myRecordFilePath>_<date>.mp3, playable as a local file.
 */
public class DataMp3Record extends DataRecordBaseThread {
	public DataMp3Record(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}

	@Override
	public void writeFile(byte[] data) {
		if (fosRecord != null) {
			try {
				fosRecord.write(data);
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
	}

	@Override
	public void produceFile() {
		// Read before super closes the stream and clears fosRecord, after which an open recording
		// can't be told.
		boolean wasRecording = fosRecord != null;
		super.produceFile();
		if (wasRecording) {
			// Renamed only after the stream is closed, so the named file is complete; if the
			// rename fails the file keeps the plain path.
			new File(playbackEngine.myRecordFilePath).renameTo(
					new File(playbackEngine.myRecordFilePath + "_" + playbackEngine.getNowDate() + ".mp3"));
		}
	}
}
