package cn.soltetro.utils;

/**
 * STAND-IN, not the real RealAudio record-file reader: the file is reported as unsupported (-2)
 * through the record error path, which makes the manager stop.
 */
public class RARecordThread extends DataSupportRecordFileThread {
	public RARecordThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}

	@Override
	public void run() {
		// Fails at once with -2 through the record error path; nothing is read from the file.
		RecordError(-2);
	}
}
