/*
 * Reads a recorded FLV file on its own thread, walks its audio tags and hands each audio frame to
 * the inherited payload queue for playback. runTask checks the file and skips a fixed-size leading
 * block. It then loops byte by byte: a tag-type byte of 8 starts an audio tag whose size and
 * timestamp are parsed, and the first such tag decides MP3 or AAC and fills format fields on the
 * shared playbackEngine. Later frames are queued through addItemPayload once playback time reaches
 * limit_time, and the loop ends at end of file, on an unsupported format or bad length, or when
 * the inherited stop flag is set.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FlvRecordThread extends DataSupportRecordFileThread {
	/**
	 * 0 until the first audio tag's format byte has been parsed, then 1, so format setup runs once
	 * per run.
	 */
	private int iInitAudioRecordFinish = 0;
	/**
	 * Running MP3 time in milliseconds, counted as 26 per frame and compared with limit_time
	 * instead of tag timestamps.
	 */
	private int m_bufferTime = 0;;
	public FlvRecordThread(PlaybackEngine recordEngine, PlayEngineData data) {
		super(recordEngine, data);
	}
	public boolean isStop(){
		return stop;
	}
	
	@Override
	public void run() 
	{
		runTask();
	}
	
	private void runTask() {
		LogUtils.DebugLog("PlayEngineManager FlvRecordThread runTask");
		File pListFile = new File(playbackEngine.m_record_FileFullPath);
		if(!pListFile.exists()){
			// Error -3 reports a missing recording file, and nothing is opened.
			RecordError(-3);
			return;
		}
		
		playbackEngine.beginStartTime();

		try {
			m_bufferTime = 0;
			FileInputStream fispara = new FileInputStream(pListFile);
			DataInputStream din = new DataInputStream(fispara);
			
			din.skip(221);//跳过flv头信息
			
			playbackEngine.AACTimeLastStamp = 0;
			iInitAudioRecordFinish = 0;
			while(!stop)
			{
				// Any byte other than 8 is passed over and the next byte is tried; -1 means end of
				// file.
				int audioFlag = din.read();
				if(audioFlag < 0)
				{
					//播放完成
					RecordLastFrame();
					break;
				}
				
				if(audioFlag == 8)
				{
					//音频数据
					String hexb0 = Integer.toHexString(din.readUnsignedByte());
					while(hexb0.length() < 2)
					{
						hexb0 = "0" + hexb0;
					}
					String hexb1 = Integer.toHexString(din.readUnsignedByte());
					while(hexb1.length() < 2)
					{
						hexb1 = "0" + hexb1;
					}
					String hexb2 = Integer.toHexString(din.readUnsignedByte());
					while(hexb2.length() < 2)
					{
						hexb2 = "0" + hexb2;
					}
					
					String hexb = hexb0 + hexb1 + hexb2;
					// The three size bytes are joined big-endian as hex digits, e.g. 00 01 A0
					// gives 0x0001A0 = 416 bytes of tag data.
					int metaLen = Integer.valueOf(hexb, 16); //获取数据大小
					
					hexb0 = Integer.toHexString(din.readUnsignedByte());
					while(hexb0.length() < 2)
					{
						hexb0 = "0" + hexb0;
					}
					hexb1 = Integer.toHexString(din.readUnsignedByte());
					while(hexb1.length() < 2)
					{
						hexb1 = "0" + hexb1;
					}
					hexb2 = Integer.toHexString(din.readUnsignedByte());
					while(hexb2.length() < 2)
					{
						hexb2 = "0" + hexb2;
					}
					
					String hexb3 = Integer.toHexString(din.readUnsignedByte());
					while(hexb3.length() < 2)
					{
						hexb3 = "0" + hexb3;
					}
					
					// The fourth timestamp byte becomes the high byte, so bytes 00 01 F4 then 00
					// give 0x000001F4 = 500 ms.
					hexb = hexb3 + hexb0 + hexb1 + hexb2;
					playbackEngine.timeLongStamp = Long.valueOf(hexb, 16); //获取播放位置
					// Skips the three stream-id bytes, so b is the first data byte, the audio
					// format header.
					din.skip(3);
					int b = din.read();
					if(iInitAudioRecordFinish == 0) //只读头文件
					{
						iInitAudioRecordFinish = 1; 
						String para = Integer.toBinaryString(b);
						while(para.length() < 8)
						{
							para = "0" + para;
						}
						// The top four header bits pick the codec: 0010 maps to MP3 and 1010 to
						// AAC, and anything else ends playback.
						String flvtype = para.substring(0, 4);
						
						if(!flvtype.equals("0010") && !flvtype.equals("1010"))
						{
							//不支持的数据
							RecordLastFrame();
							break;
						}
						
						if(flvtype.equals("0010"))
						{
							playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_MP3;
						}
						if(flvtype.equals("1010"))
						{
							playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_AAC;
						}
						LogUtils.DebugLog("PlayEngineManager FlvRecordThread flvtype " + flvtype);
						notifyHaveDataType(playbackEngine.m_audioMode);
						if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_AAC)
						{
							b = din.read();
							int firstbyte = b;
							
							String aacSeq1 = Integer.toBinaryString(din.read());
							while(aacSeq1.length() < 8)
							{
								aacSeq1 = "0" + aacSeq1;
							}
							String aacSeq2 = Integer.toBinaryString(din.read());
							while(aacSeq2.length() < 8)
							{
								aacSeq2 = "0" + aacSeq2;
							}
							String aacSeq = aacSeq1 + aacSeq2;
							
							// The two config bytes form 16 bits: bits 5–8 give the sample-rate
							// index and bits 9–12 the channels. E.g. 0x12 0x10 is
							// 0001001000010000, giving index 0100 = 4 and channels 0010 = 2.
							int intsample_index = Integer.valueOf(aacSeq.substring(5, 9), 2);
							String aacchannel = aacSeq.substring(9, 13);
							playbackEngine.nChannels = Integer.valueOf(aacchannel, 2);

							// Parsed values are kept only when the byte after the header is 0;
							// otherwise 1 channel and index 7 are used.
							if(firstbyte == 0)
							{
								playbackEngine.aacSample_Index = intsample_index;
							}else
							{
								playbackEngine.nChannels = 1;
								playbackEngine.aacSample_Index = 7;
							}
							playbackEngine.nChannels_decoder = playbackEngine.nChannels;
							
							// Four data bytes are already read. Skipping 4 then metaLen − 4
							// consumes the rest of the data plus the trailing size field, e.g.
							// metaLen 7 skips 4 + 3 = 7 more, so this config tag is never queued.
							din.skip(4);
							if(metaLen - 4 > 0)
							{
								din.skip(metaLen - 4);
							}
							continue;
						}else //MP3
						{
							String subflvtype = para.substring(4, 6);
							// The two rate bits go through CommUtils.convert2int; results 0, 1, 10
							// and 11 select a rate, and any other result leaves nSamplesPerSec
							// unchanged.
							switch (CommUtils.convert2int(subflvtype)) {
							case 0:
								playbackEngine.nSamplesPerSec = 32000;
								break;
							case 1:
								playbackEngine.nSamplesPerSec = 48000;
								break;
							case 10:
								playbackEngine.nSamplesPerSec = 22050;
								break;
							case 11:
								playbackEngine.nSamplesPerSec = 44100;
								break;
							default:
								break;
							}
							if (CommUtils.convert2int(para.substring(6, 7)) == 0) {
								playbackEngine.wBitsPerSample = 8;
							}else{
								playbackEngine.wBitsPerSample = 16;
							}
							
							if (CommUtils.convert2int(para.substring(7, 8)) == 0) {
								playbackEngine.nChannels = 1;
							}else{
								playbackEngine.nChannels = 2;
							}
						}
					}
					// A length below 1 or larger than the whole file stops playback before any
					// buffer is allocated.
					if(metaLen < 1 || metaLen - 1 > pListFile.length())
					{
						//数据长度无效
						RecordLastFrame();
						break;
					}
					// One byte less than metaLen because the format header byte b was already
					// read.
					byte[] frame = new byte[metaLen - 1];
					
					if(din.read(frame) < 0){
						//播放完成
						RecordLastFrame();
						break;
					}
					
					if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_AAC)
					{
						// Earlier AAC frames are read and dropped, e.g. limit_time 3 skips frames
						// stamped under 3000 ms.
						if(playbackEngine.timeLongStamp / 1000 >= limit_time)
						{
							SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
							itemPay.data = frame;
							itemPay.timeStamp = playbackEngine.timeLongStamp;
							itemPay.errorcode = 0;
							itemPay.lastBlock = false;
							if(din.available() < metaLen)
							{
								itemPay.lastBlock = true;
							}
							addItemPayload(itemPay);
						}
					}
					
					if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_MP3)
					{
						// With limit_time 2, frames 1–76 sum to 1976 ms and are dropped, and
						// queuing starts at frame 77 (2002 ms).
						m_bufferTime += 26;
						if((m_bufferTime / 1000) >= limit_time)
						{
							SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
							itemPay.data = frame;
							// MP3 payloads carry the fixed 26 ms frame duration, not a position.
							itemPay.timeStamp = 26;
							itemPay.errorcode = 0;
							itemPay.lastBlock = false;
							if(din.available() < metaLen)
							{
								itemPay.lastBlock = true;
							}
							addItemPayload(itemPay);
						}
					}
					din.skip(4);

				}

			}
			fispara.close();
			din.close();
		} catch (IOException e) {
			RecordError(-6);
			LogUtils.PST(e);
			LogUtils.DebugLog("PlayEngineManager e" + e);
		}
		LogUtils.DebugLog("PlayEngineManager FlvRecordThread End");
	}
}
