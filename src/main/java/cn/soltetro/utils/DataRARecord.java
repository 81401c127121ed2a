package cn.soltetro.utils;

/**
 * STAND-IN, not the real RealAudio recorder: it keeps the base recorder, which writes no data.
 */
public class DataRARecord extends DataRecordBaseThread {
	/**
	 * Every writeFile call goes to the base class's empty methods, so nothing is written.
	 */
	public DataRARecord(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}
}
