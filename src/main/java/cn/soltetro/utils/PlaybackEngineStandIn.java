package cn.soltetro.utils;

/**
 * STAND-IN for the engine's AAC, WMA and RealAudio codecs, ASF parsing and ASF/FLV record writers:
 * each decoder or ASF entry reports the stream as unsupported (play state -2) and returns the
 * failure value its caller checks; the record writers return empty objects.
 */
public abstract class PlaybackEngineStandIn {
	/**
	 * Set once and never cleared here, so each object sends at most one unsupported message
	 * however often the decode threads call in.
	 */
	private boolean unsupportedSent = false;

	public abstract void DemandSendMsgToUI(int what, int arg1, int arg2);

	// Reported once per engine, since the decode threads may call again after a restart.
	private void reportUnsupported() {
		if (!unsupportedSent) {
			unsupportedSent = true;
			// arg2 -2 is the unsupported play state; the message goes through the UI hook the
			// subclass provides.
			DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, -2);
		}
	}

	// AAC (FLV or HLS): no decoder.
	public int InitAAcFile(int sampleIndex, int channels, byte[] firstFrame, int len) {
		reportUnsupported();
		// -1 is the failure value the caller checks, so no AAC decoding is attempted.
		return -1;
	}

	public byte[] AnalyseAAcFrame(byte[] frame, int len, int minBuf) {
		return null;
	}

	public void freeAACDecoder() {
	}

	// WMA: no decoder; audecInit fails.
	public void audecNew() {
	}

	public int audecInit() {
		reportUnsupported();
		// A failed init is the one WMA entry that reports; the other audec calls do nothing or
		// return empty.
		return -1;
	}

	public void recordAudecInit(int nChannels, int nAvgBytesPerSec, int nBlockAlign, int nSamplesPerSec,
			int wBitsPerSample, int encoudOptPara, int wFormatTag) {
	}

	public int GetaudecState() {
		return 0;
	}

	public void audecInput(byte[] data, int len) {
	}

	public void audecDecode() {
	}

	public byte[] audecGetPCM(int minBuf) {
		return null;
	}

	// RealAudio: no decoder, so no PCM ever comes.
	public byte[] GetRaPCM() {
		reportUnsupported();
		return null;
	}

	// ASF over HTTP: the packet length can't be read.
	public int HttpGetPacketLen(byte[] header, int headerLen) {
		reportUnsupported();
		return -1;
	}

	public int AnalyseFromHeaderJNI(byte[] header, int headerLen, int payloadLen) {
		reportUnsupported();
		return -1;
	}

	public byte[] AnalysePayloadJNI(byte[] packet, int packetLen, int flag) {
		return null;
	}

	// ASF record files.
	public void getWmaPara(byte[] header, int len) {
	}

	public int getWmaPacketLen(byte[] buf) {
		reportUnsupported();
		// Unlike the other entries this gives a packet length of 0, not -1.
		return 0;
	}

	public byte[] GetHeaderObject() {
		return null;
	}

	public byte[] GetFileObject(int fileSize, int packets, int nAvgBytesPerSec, int durationTime, int packetLen) {
		return null;
	}

	public byte[] GetHeaderExtensionObject() {
		return null;
	}

	public byte[] GetHeaderExtendedContentDesObject() {
		return null;
	}

	public byte[] GetStreamObject(byte[] wmaHeader, int len) {
		return null;
	}

	public byte[] GetHeaderCodecListObject() {
		return null;
	}

	public byte[] GetDataObject(int dataBytes, int packets) {
		return null;
	}

	// FLV record files: an empty header.
	public byte[] GetFlvStandardHeader(byte[] duration) {
		// An empty array rather than null, so the result always has a length, which is 0.
		return new byte[0];
	}
}
