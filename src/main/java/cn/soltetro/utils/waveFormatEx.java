package cn.soltetro.utils;

/**
 * The audio format of a WMA stream, as read from its ASF header.
 */
public class waveFormatEx {
	/**
	 * recordAudecInit takes every field here except cbSize.
	 */
	public int cbSize;
	public int encoudOptPara;
	public int nAvgBytesPerSec;
	public int nBlockAlign;
	public int nChannels;
	public int nSamplesPerSec;
	public int wBitsPerSample;
	public int wFormatTag;
}
