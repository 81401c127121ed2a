package cn.soltetro.bean;

/**
 * One entry of a PLS or M3U8 playlist: the stream URL, the segment's id and its duration in
 * seconds.
 */
public class SolteTro_M3u8List {
	public String M3u8FileID = "";
	public String ShoucastURL = "";
	/**
	 * Seconds; stays 0 unless the entry gives a duration.
	 */
	public double timeStamp = 0;
}
