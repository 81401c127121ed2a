package cn.soltetro.utils;

/**
 * A source of a whole file (demand play), read from a position.
 */
public abstract class DataSupportDemandThread extends DataSupportBaseThread {
	public DataSupportDemandThread(PlaybackEngine playbackEngine, PlayEngineData playData) {
		super(playbackEngine, playData);
	}

	/**
	 * Subclasses report the source's size and the position reading starts from.
	 */
	public abstract int getTotalSize();

	public abstract int getSeekPos();
}
