package cn.soltetro.bean;

import cn.soltetro.utils.PlaybackEngine;

import java.util.Vector;

/**
 * One block of decoded PCM, queued by a decode thread and written to the AudioTrack by
 * PlayPcmThread.
 */
public class SolteTro_PcmBlock {
	private byte[] pcmBuf;
	private int pcmLen;
	public int sourceDataLen = 0;	// 解码到此块时消耗的源数据长度
	public boolean lastBlock = false;

	/**
	 * playbackEngine is not kept; the block holds only its own fields.
	 */
	public SolteTro_PcmBlock(byte[] pcm, int pcmLen, int sourceDataLen, boolean lastBlock, PlaybackEngine playbackEngine) {
		this(pcm, pcmLen);
		this.sourceDataLen = sourceDataLen;
		this.lastBlock = lastBlock;
	}

	public SolteTro_PcmBlock(byte[] pcm, int pcmLen) {
		pcmBuf = pcm;
		// The length never runs past the buffer.
		this.pcmLen = pcm != null ? Math.min(pcmLen, pcm.length) : 0;
	}

	/**
	 * A new buffer of exactly pcmLen bytes, all of it counted as data.
	 */
	public SolteTro_PcmBlock(int pcmLen) {
		pcmBuf = new byte[pcmLen];
		this.pcmLen = pcmLen;
	}

	public int getLen() {
		return pcmLen;
	}

	public byte[] getPcmBuf() {
		return pcmBuf;
	}

	/**
	 * Drops the buffer reference; getLen reads 0 afterwards.
	 */
	public void clearBuf() {
		pcmBuf = null;
		pcmLen = 0;
	}

	public void addPcmItem2Vector(Vector<SolteTro_PcmBlock> v) {
		v.add(this);
	}
}
