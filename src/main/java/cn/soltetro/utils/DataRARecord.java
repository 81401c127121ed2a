package cn.soltetro.utils;

/**
 * STAND-IN, not the real recorder: a RealAudio recording needs the RealAudio stream handling
 * that no served package provides (and no live RealAudio source exists in this tree). It keeps
 * the base recorder, which writes no data.
 */
public class DataRARecord extends DataRecordBaseThread {
	public DataRARecord(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}
}
