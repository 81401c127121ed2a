package cn.soltetro.utils;

import android.os.Handler;

import cn.soltetro.protocol.PlayUrlData;

import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * State shared by the threads of one play, the messages sent to the UI, and the byte-level work
 * on the stream: HTTP and ICY headers, ID3 tags, MP3 frame sync and MP3 decoding (jlayer). The
 * AAC, WMA and RealAudio codecs are stand-ins (see PlaybackEngineStandIn).
 *
 * Messages go to msgHandler as Message(what, arg1, arg2):
 * 1000,1,state  play state (SendPlayState); 1000,5,7 recording stopped;
 * 1001,cur,total  play time in seconds;
 * 1002,kind,value  play info (SendPlayInfo: 1 reconnect delay s, 2 buffer time s, 14 bytes/s);
 * 1003  play finished; 1004 obj=HeartPara  first sound; 1005 obj=Long  bytes received.
 */
public class PlaybackEngine extends PlaybackEngineStandIn {
	/**
	 * Message codes sent to msgHandler; see the list above.
	 */
	public static final int MSG_PLAY_STATE = 1000;
	public static final int MSG_PLAY_INFO = 1002;
	public static final int MSG_PLAY_FINISH = 1003;
	public static final int MSG_HEART_PARA = 1004;
	public static final int MSG_CAPACITY = 1005;

	// What is playing, as reported with the first sound.
	public static class HeartPara {
		public String protocol = "";
		public String container = "";
		public String audio_Content = "";
		public String realUrl = "";
		public String audio_BitPerSample = "";
		public String audio_Channels = "";
		public String audio_SampleRate = "";
	}

	public Handler msgHandler = null;
	public PlayEngineData para = null;
	public HeartPara heartPara = new HeartPara();

	// Audio format
	public int nChannels = 0;
	public int nSamplesPerSec = 0;
	public int wBitsPerSample = 16;
	public int nChannels_decoder = 0;
	public int aacSample_Index = 0;
	public int cbSize = 0;
	public int encoudOptPara = 0;
	public int nAvgBytesPerSec = 0;
	public int nBlockAlign = 0;
	public int wFormatTag = 0;
	public int bitrate_mp3 = 0;		// kbit/s after frame sync; DecodeMp3Thread turns it into bytes/s

	// Decoding
	public int PCMLen = 0;
	public int sourceDataLen = 0;
	public int m_demandNeedData = 0;
	public int m_demandFinish = 0;
	public int mp3DecodeError = 0;
	public int aacDecodeError = 0;
	public int wmaDecodeError = 0;
	public int iInitMp3Decoder = 0;
	public int iInitAACDecoder = 0;

	// Stream
	public int payloadLen = 0;
	public int packetLen = 0;
	public int timeStamp = 0;
	public long AACTimeStamp = 0;
	public long AACTimeLastStamp = 0;
	public long timeLongStamp = 0;
	public int m_audioMode = 0;
	public int httpProtocol = 0;
	public int hls_flag = 0;
	public int hls_timeStamp = 0;
	public int m_shoutcastUrlIndex = 0;
	public int getAddressbyName = 0;
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	public int playUrlIndex = 0;
	public int reconnectCount = 0;
	public int errorType = 0;
	public double coefficient = 1;
	public int m_limitTime = 1;		// seconds of PCM buffered before playing starts
	public long m_capacity = 0;
	public int m_playing = 0;

	// Recording
	public int m_durationTime = 0;
	public int m_packetNums = 0;
	public int m_recordPacketLen = 0;
	public byte[] wmaHeader = null;
	public int wmaHeaderLen = 0;
	public byte[] flvRealFile = null;
	public int flvStandardTimeStamp = 0;
	public int recordFileDuration = 0;
	public String m_record_FileFullPath = "";
	public String myRecordFilePath = "";

	private final Object waitHls = new Object();
	private Mp3Decoder mp3Decoder = null;

	// ------------------------------------------------------------------ messages

	@Override
	public void DemandSendMsgToUI(int what, int arg1, int arg2) {
		sendMsg(what, arg1, arg2, null);
	}

	private void sendMsg(int what, int arg1, int arg2, Object obj) {
		// Read once, so a handler cleared between the check and the send can't cause a null call.
		Handler h = msgHandler;
		if (h != null) {
			h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
		}
	}

	public void SendPlayState(int state) {
		DemandSendMsgToUI(MSG_PLAY_STATE, 1, state);
	}

	public void SendPlayInfo(int kind, int value) {
		DemandSendMsgToUI(MSG_PLAY_INFO, kind, value);
	}

	public void SendPlayFinishState() {
		DemandSendMsgToUI(MSG_PLAY_FINISH, 0, 0);
	}

	public void SendHeartParaToUI(HeartPara heart) {
		sendMsg(MSG_HEART_PARA, 0, 0, heart);
	}

	public void sendCapacityToUI(long capacity) {
		sendMsg(MSG_CAPACITY, 0, 0, Long.valueOf(capacity));
	}

	// ------------------------------------------------------------------ state helpers

	// The duration of a demand play in seconds; always 0 (unknown).
	public int getCurTime() {
		return 0;
	}

	// Stations played through PlayManager are the app's own station links.
	public boolean isFromSrvRadio() {
		return true;
	}

	// The IP address of a host name, or "" when it can't be resolved.
	public static String getIPbyServer(String host) {
		try {
			// Blocks while the name is resolved; an unknown host or any other failure gives "".
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public int GetErrorPara() {
		return errorType;
	}

	// Decoders take their minimum PCM size per call, and recordings are not timed.
	public void setMinbufSize(int size) {
	}

	public void beginStartTime() {
	}

	// Suffix of a record file's name.
	public String getNowDate() {
		// 14 digits to the second; Locale.US keeps the digits ASCII. Two files ended in the same
		// second get the same name.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public void waitForHls() {
		// Waits until notifyForHls; a notify made before the wait starts is lost.
		ObjectUtils.Wait(waitHls);
	}

	public void notifyForHls() {
		ObjectUtils.NotifyAll(waitHls);
	}

	// "4014000000000000" -> {0x40,0x14,0,0,0,0,0,0}.
	public byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		// An odd length gets a leading zero: "abc" gives {0x0A,0xBC}. Non-hex characters throw
		// NumberFormatException.
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	private static final int[] AAC_SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };

	// Sample rate of an AAC sampling-frequency index; 0 for an invalid index.
	public int getSampleRate(int index) {
		// Example: index 4 gives 44100; 13 and above give 0.
		if (index < 0 || index >= AAC_SAMPLE_RATES.length) {
			return 0;
		}
		return AAC_SAMPLE_RATES[index];
	}

	// ------------------------------------------------------------------ headers

	// The Content-Length value of an HTTP header; -1 when absent or bad.
	public int GetContentLengthJNI(byte[] header) {
		// Decoded with the platform charset; only the ASCII header text matters here.
		String s = new String(header);
		int i = CommUtils.existIndexIgnoreCase(s, "content-length:");
		if (i < 0) {
			return -1;
		}
		int end = s.indexOf('\r', i);
		if (end < 0) {
			end = s.indexOf('\n', i);
		}
		if (end < 0) {
			end = s.length();
		}
		try {
			// Example: "Content-Length: 1024\r\n" gives 1024; convert2int trims the space.
			return CommUtils.convert2int(s.substring(i + "content-length:".length(), end));
		} catch (Exception e) {
			return -1;
		}
	}

	// ICY metadata follows its length byte, which counts 16-byte units.
	public int GetMetaLen(byte[] len) {
		// Example: byte 2 means 32 bytes of metadata; & 0xFF keeps 0x80 and up positive, so the
		// most is 4080.
		return (len[0] & 0xFF) * 16;
	}

	// The 7 bytes after "ID3" (version, flags, synchsafe size) give the whole tag length, header
	// and footer included.
	public int GetTagLenFromFile(byte[] b) {
		// Each size byte carries 7 bits, b[3] the highest. Example: 00 00 02 01 gives 257, plus
		// the 10-byte header makes 267.
		int size = ((b[3] & 0x7F) << 21) | ((b[4] & 0x7F) << 14) | ((b[5] & 0x7F) << 7) | (b[6] & 0x7F);
		size += 10;
		// b[2] is the flags byte; bit 0x10 marks a 10-byte footer.
		if ((b[2] & 0x10) != 0) {
			size += 10;
		}
		return size;
	}

	// Where the audio starts: after an ID3v2 tag at the start of buf, else 0.
	public int ResyncID3Pos(byte[] buf, int len) {
		// Needs the whole 10-byte header in buf; the tag can run past len, so the result can
		// exceed len.
		if (len >= 10 && buf[0] == 'I' && buf[1] == 'D' && buf[2] == '3') {
			byte[] b = new byte[7];
			System.arraycopy(buf, 3, b, 0, 7);
			return GetTagLenFromFile(b);
		}
		return 0;
	}

	// 10 for an ASF header object, 11 for an FLV file, 0 otherwise.
	private static final int[] ASF_HEADER_GUID = { 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11,
			0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };

	public int confirm_MediaFormat(byte[] b) {
		// b needs 16 bytes unless it starts with "FLV" or a mismatch ends the test first; shorter
		// arrays throw.
		if (b[0] == 'F' && b[1] == 'L' && b[2] == 'V') {
			return 11;
		}
		for (int i = 0; i < ASF_HEADER_GUID.length; i++) {
			// & 0xFF so bytes 0x80 and up compare with the table's positive values.
			if ((b[i] & 0xFF) != ASF_HEADER_GUID[i]) {
				return 0;
			}
		}
		return 10;
	}

	// ------------------------------------------------------------------ MP3 frames

	private static final int[][] MP3_BITRATES = {
		{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },	// MPEG1 layer I
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },		// MPEG1 layer II
		{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },		// MPEG1 layer III
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },		// MPEG2/2.5 layer I
		{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };			// MPEG2/2.5 layer II, III
	/**
	 * Indexed by the version field: 0 MPEG2.5, 1 reserved (null), 2 MPEG2, 3 MPEG1.
	 */
	private static final int[][] MP3_SAMPLE_RATES = { { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 },
			{ 44100, 48000, 32000 } };

	// The fields of the frame header at buf[pos]: {length, bitrate kbit/s, sample rate, channels},
	// or null when there is no valid header there.
	private static int[] mp3FrameHeader(byte[] buf, int pos, int len) {
		if (pos + 4 > len) {
			return null;
		}
		int b1 = buf[pos + 1] & 0xFF, b2 = buf[pos + 2] & 0xFF, b3 = buf[pos + 3] & 0xFF;
		// Frame sync is 11 set bits: 0xFF and the top 3 bits of the next byte.
		if ((buf[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) {
			return null;
		}
		int version = (b1 >> 3) & 3;	// 0 MPEG2.5, 2 MPEG2, 3 MPEG1
		int layer = (b1 >> 1) & 3;		// 1 III, 2 II, 3 I
		int brIndex = b2 >> 4;
		int srIndex = (b2 >> 2) & 3;
		// Rejects reserved version and layer, free format (0), the bad index 15 and the reserved
		// rate; this also keeps the table lookups in range.
		if (version == 1 || layer == 0 || brIndex == 0 || brIndex == 15 || srIndex == 3) {
			return null;
		}
		int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
		int bitrate = MP3_BITRATES[table][brIndex];
		int rate = MP3_SAMPLE_RATES[version][srIndex];
		int padding = (b2 >> 1) & 1;
		int frameLen;
		if (layer == 3) {
			frameLen = (12 * bitrate * 1000 / rate + padding) * 4;
		} else if (layer == 1 && version != 3) {
			// MPEG2 and 2.5 layer III frames hold half the samples of MPEG1, hence 72 instead of
			// 144.
			frameLen = 72 * bitrate * 1000 / rate + padding;
		} else {
			// Example: MPEG1 layer III, 128 kbit/s, 44100 Hz: 144*128000/44100 = 417 bytes, 418
			// with padding.
			frameLen = 144 * bitrate * 1000 / rate + padding;
		}
		// Channel mode 3 is mono; stereo, joint stereo and dual channel all count as 2.
		int channels = ((b3 >> 6) & 3) == 3 ? 1 : 2;
		return new int[] { frameLen, bitrate, rate, channels };
	}

	// A header counts as a frame sync when the frame after it, if inside buf, starts with a
	// header of the same sample rate.
	private static int[] mp3SyncAt(byte[] buf, int pos, int len) {
		int[] h = mp3FrameHeader(buf, pos, len);
		if (h == null) {
			return null;
		}
		// A frame that runs past len is accepted on its own header alone.
		if (pos + h[0] + 4 <= len) {
			int[] next = mp3FrameHeader(buf, pos + h[0], len);
			// The second header screens out 0xFF bytes inside audio data that happen to look like
			// a header.
			if (next == null || next[2] != h[2]) {
				return null;
			}
		}
		return h;
	}

	/**
	 * The offset of the first MP3 frame in buf, or -1 when there is none. Sets bitrate_mp3
	 * (kbit/s), nChannels and nSamplesPerSec from that frame.
	 */
	public int ResyncMp3Frame(byte[] buf, int len) {
		// Bytewise scan; the first sync wins, and the format fields change only when one is found.
		for (int i = 0; i + 4 <= len; i++) {
			int[] h = mp3SyncAt(buf, i, len);
			if (h != null) {
				bitrate_mp3 = h[1];
				nSamplesPerSec = h[2];
				nChannels = h[3];
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ MP3 decoding

	// Demand and shoutcast MP3 (DecodeMp3Thread).
	public void InitMp3Pro(int bufSize) {
		// A new decoder drops leftover bytes and PCM from any earlier stream.
		mp3Decoder = new Mp3Decoder();
		sourceDataLen = 0;
	}

	public void FreeMp3DecoderPro() {
		mp3Decoder = null;
	}

	/**
	 * Decodes the whole frames of in[0..inLen) plus what was left over from the last call. PCM
	 * (16-bit little-endian, interleaved) is returned once at least minBuf bytes are ready, or
	 * on the last input; otherwise null and it is kept. sourceDataLen counts the source bytes
	 * decoded; m_demandFinish is set when the last input has nothing more to give.
	 */
	public byte[] decodeMp3FrameProNewEngine(byte[] in, int inLen, int minBuf, int isLast) {
		if (mp3Decoder == null) {
			InitMp3Pro(inLen);
		}
		sourceDataLen += mp3Decoder.decode(in, inLen);
		// Ends only on a last call that brings no data and leaves no PCM; an earlier last call
		// still flushes.
		if (isLast == 1 && inLen == 0 && mp3Decoder.pcmLen() == 0) {
			m_demandFinish = 1;
			return null;
		}
		// On the last input minBuf 0 returns whatever PCM is ready.
		return takePcm(isLast == 1 ? 0 : minBuf);
	}

	// MP3 inside FLV (DecodeLiveMp3Thread).
	public void InitMp3Decoder(int bufSize) {
		mp3Decoder = new Mp3Decoder();
	}

	public void FreeDecoder() {
		mp3Decoder = null;
		iInitMp3Decoder = 0;
	}

	// Decodes one or more MP3 frames; same PCM rule as decodeMp3FrameProNewEngine.
	public byte[] DecodeRecordMp3File(byte[] frame, int len, int minBuf, int channels) {
		if (mp3Decoder == null) {
			InitMp3Decoder(len);
		}
		if (mp3Decoder.decode(frame, len) < 0) {
			mp3DecodeError = 1;
		}
		return takePcm(minBuf);
	}

	private byte[] takePcm(int minBuf) {
		int n = mp3Decoder.pcmLen();
		// The n == 0 test keeps minBuf 0 from returning an empty array.
		if (n == 0 || n < minBuf) {
			return null;
		}
		// PCMLen is the length of the array returned.
		PCMLen = n;
		return mp3Decoder.takePcm();
	}

	/**
	 * Cuts the incoming bytes into whole MP3 frames and hands them one at a time to jlayer, which
	 * keeps the layer III bit reservoir across frames. Bytes that are not a frame are skipped.
	 */
	private static class Mp3Decoder {
		private byte[] pending = new byte[0];
		private final FrameInput input = new FrameInput();
		private final Bitstream bitstream = new Bitstream(input);
		private final Decoder decoder = new Decoder();
		private byte[] pcm = new byte[16384];
		private int pcmLen = 0;

		// Returns the source bytes used.
		int decode(byte[] in, int inLen) {
			if (in != null && inLen > 0) {
				// Leftover bytes from the last call come first, so a frame split across calls is
				// joined again.
				byte[] b = new byte[pending.length + inLen];
				System.arraycopy(pending, 0, b, 0, pending.length);
				System.arraycopy(in, 0, b, pending.length, inLen);
				pending = b;
			}
			int pos = 0;
			int used = 0;
			while (pos + 4 <= pending.length) {
				int[] h = mp3FrameHeader(pending, pos, pending.length);
				if (h == null) {
					// Not a header here: move one byte and try again.
					pos++;
					continue;
				}
				// An incomplete frame stays in pending until the next call.
				if (pos + h[0] > pending.length) {
					break;
				}
				input.set(pending, pos, h[0]);
				decodeFrame();
				pos += h[0];
				// Counts frame bytes only, not the bytes skipped between frames.
				used += h[0];
			}
			// Keeps only what follows the last whole frame; skipped bytes before pos are dropped.
			byte[] rest = new byte[pending.length - pos];
			System.arraycopy(pending, pos, rest, 0, rest.length);
			pending = rest;
			return used;
		}

		private void decodeFrame() {
			try {
				// input holds just one frame, so jlayer reads that frame and then sees end of
				// stream.
				Header header = bitstream.readFrame();
				if (header == null) {
					return;
				}
				SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				short[] s = out.getBuffer();
				int n = out.getBufferLength();
				// Grows to at least double, so repeated growth copies each byte a bounded number
				// of times on average.
				if (pcmLen + n * 2 > pcm.length) {
					byte[] b = new byte[Math.max(pcm.length * 2, pcmLen + n * 2)];
					System.arraycopy(pcm, 0, b, 0, pcmLen);
					pcm = b;
				}
				for (int i = 0; i < n; i++) {
					// Little-endian: low byte first, then high byte.
					pcm[pcmLen++] = (byte) s[i];
					pcm[pcmLen++] = (byte) (s[i] >> 8);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			} finally {
				// Runs after a failed frame too, so the next readFrame starts clean; a failure
				// drops only that frame's PCM.
				bitstream.closeFrame();
			}
		}

		int pcmLen() {
			return pcmLen;
		}

		byte[] takePcm() {
			byte[] b = new byte[pcmLen];
			// A copy, so the internal buffer can be reused at once.
			System.arraycopy(pcm, 0, b, 0, pcmLen);
			pcmLen = 0;
			return b;
		}
	}

	// Gives jlayer one frame at a time; empty (end of stream) between frames.
	private static class FrameInput extends InputStream {
		private byte[] buf = new byte[0];
		private int pos = 0;
		private int end = 0;

		void set(byte[] b, int off, int len) {
			buf = b;
			pos = off;
			end = off + len;
		}

		@Override
		public int read() {
			// & 0xFF keeps results in 0..255, leaving -1 for the end of the frame.
			return pos < end ? buf[pos++] & 0xFF : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			// A zero-length read returns 0 even at the end, as the InputStream contract requires.
			if (len == 0) {
				return 0;
			}
			if (pos >= end) {
				return -1;
			}
			int n = Math.min(len, end - pos);
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public int available() {
			return end - pos;
		}
	}
}
