/*
 * Decodes an MP3 stream pulled from PlayEngineManager into PCM blocks on a background thread. Each
 * pass of run honours pause and stop, then calls InitPlay, which does its work only while
 * iInitAudioFinish is 0. The pass then reads m_demandNeedData bytes through getData, hands them to
 * the playbackEngine MP3 decoder and queues the resulting PCM with addPcmBuffer. The first pass
 * after init feeds the buffered frame found past the ID3 data instead of a fresh read. A short
 * read sets lastFrameData, after which zero-length frames are sent; a decoder finish flag, a stop
 * or an exception ends the thread through release.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_PcmBlock;

public class DecodeMp3Thread extends DataDecodeThread {
	//一些音频信息...
	private int nChannels;// 通道数
	private int nSamplesPerSec;// 音频采样率
	/**
	 * Whole duration in mode 0: total size divided by the byte rate, replaced by a non-zero
	 * getCurTime; InitPlay fails with -9 if it ends at 0.
	 */
	private int demandWholeTime;//请求得到的全程数据
	private int iInitAudioFinish = 0; // 音频初始化完成
	private int iInitMp3Decoder = 0; // Mp3Decoder是否创建
	/**
	 * Offset of the first frame sync inside m_FirstFrame as returned by ResyncMp3Frame; a negative
	 * value makes run stop with DecodeError.
	 */
	private int m_firstFramePos = 0;//第一帧的开始data指针
	/**
	 * Byte length of the leading ID3 data; ResyncID3Pos is only called while this is still 0.
	 */
	private int get_ID3_Pos = 0;//id3的位置	
	/**
	 * Holds the 10000 bytes that follow the ID3 data, from which the first decoded frame is cut.
	 */
	private SolteTro_ItemPayload m_FirstFrame = null;	// 第一帧解析帧
	/**
	 * Set when a read returns fewer bytes than asked; from then on getData returns null and run
	 * sends zero-length frames.
	 */
	private boolean lastFrameData = false;		//是否最后一帧
	boolean lastDecodeStarting = false;//最后一帧开始解析
	private boolean decodeError = false;		//解码错误

    public int getTotalSize(){
        return playEngineManager.getTotalSize();
    }
    //下载的seekPos（这里是相对于线程seek的偏移位置）
    @Override
    public int getSeekPos() {
        // The position adds the skipped ID3 bytes and the sync offset to the manager's seek
        // position, e.g. 0 with 300 ID3 bytes and a sync at 417 gives 717.
        int ret = playEngineManager.getSeekPos();
        //本身demandseekPos的偏移
        ret += get_ID3_Pos;
        return ret + m_firstFramePos;
    }

	public DecodeMp3Thread(PlayEngineManager playEngineManager, PlaybackEngine playbackEngine,
            PlayEngineData data) {
        super(playEngineManager, playbackEngine, data);
        // 10000 is also the decoder buffer size used by InitMp3 and the read size used by
        // InitPlay.
        this.playbackEngine.m_demandNeedData = 10000;  // 实验数据，每次解码帧消耗的缓冲
        iInitAudioFinish = 0;
        LogUtils.DebugLog("DecodeMp3Thread iInitAudioFinish = 0;");
    }
	
    @Override
    public int getDemandWholeTime() {
        return demandWholeTime;
    }

	/**
	 * Any existing decoder is freed first, so the flag is always 0 here and a fresh decoder is
	 * created with a 10000-byte buffer.
	 */
	private void InitMp3() {
		FreeDecoder();
		if(iInitMp3Decoder == 0) {
			playbackEngine.InitMp3Pro(10000);
			iInitMp3Decoder = 1;
		}
	}
	
	private void FreeDecoder() {
		if(iInitMp3Decoder == 1) {
			playbackEngine.FreeMp3DecoderPro();
			iInitMp3Decoder = 0;
		}
	}

	/**
	 * Returns exactly size bytes, or fewer at stream end: it retries getBuffer while it yields
	 * null or null data and gives up with null only once stop is set. A short result shrinks
	 * m_demandNeedData to its length and sets lastFrameData, so every later call returns null
	 * without reading; sizes of 0 or less also return null.
	 */
	private SolteTro_ItemPayload getData(int size) {
		SolteTro_ItemPayload hd=null;
		if(size > 0 && !lastFrameData) {
			do {
				hd = playEngineManager.getBuffer(size);
				if(hd == null || hd.data == null) {
					LogUtils.DebugLog("DecodeMp3Thread getData: hd = null");
					if(stop)
					{
						hd = null;;
						break;
					}
					continue;
				}
				
				if(hd.data.length < size) {
					playbackEngine.m_demandNeedData = hd.data.length;
					lastFrameData = true;
				}
				break;
			} while (true);
			
		}
		return hd;
	}
	
    /**
     * 初始化音频数据信息
     */
	private int InitPlay() {
	    
		if (iInitAudioFinish == 0) {
            SolteTro_ItemPayload db = getData(10000);
            if(null == db) {
            	LogUtils.DebugLog("DecodeMp3Thread InitPlay: " + db != null);
            	return -1;
            }
            FreeDecoder();
    		InitMp3();
			LogUtils.DebugLog("DecodeMp3Thread InitPlay InitMp3 db.data.length " + db.data.length);
            int id3_pos = 0;
			//获得id3_pos
			if(get_ID3_Pos == 0) {
				// When get_ID3_Pos is already non-zero, id3_pos stays 0 and the buffer is treated
				// as starting at audio data.
				id3_pos = playbackEngine.ResyncID3Pos(db.data, db.data.length);
				get_ID3_Pos = id3_pos;
			}
			// ID3 data longer than the first read: the rest is skipped in 10000-byte reads plus
			// one partial read, e.g. id3_pos 25000 leaves 15000, read as 10000 then 5000, so the
			// next 10000 bytes start after the ID3 data.
			if(id3_pos > 10000) {
				int loag_id3 = id3_pos;
				 loag_id3 -= 10000;
				 do {
					 if(stop) {
						 break;
					 }
					 if(loag_id3 >= 10000) {
						 db = getData(10000);
						 if(db == null) {
							 return -2;
						 }
						 loag_id3 -= 10000;
					 }
					 else {
						 db = getData(loag_id3);
						 if(db == null) {
							 return -3;
						 }
						 break;
					 }
				 }while(true);
				// 找到第一帧
				 m_FirstFrame = getData(10000);
				 if(m_FirstFrame == null) {
					 return -4;
				 }
			}
			else {
				m_FirstFrame = new SolteTro_ItemPayload();
				m_FirstFrame.data = new byte[10000];
				//拷贝当前buffer的第一帧
				int copyLen = db.data.length - id3_pos;
				if(copyLen < 0) {
					return -6;
				}
				System.arraycopy(db.data, id3_pos , m_FirstFrame.data , 0 , db.data.length - id3_pos);
				if(id3_pos > 0) { 
					SolteTro_ItemPayload tmpBuf = getData(id3_pos);
					if(tmpBuf == null) {
						return -5;
					}
					int desPos = 10000 - id3_pos;
					if(desPos < 0) {
						return -7;
					}
					System.arraycopy(tmpBuf.data, 0 , m_FirstFrame.data , 10000 - id3_pos , id3_pos );
				}
			}
			
			// ResyncMp3Frame scans the window for a frame sync and returns its offset; bitrate_mp3
			// is read from the engine right after.
			m_firstFramePos = playbackEngine.ResyncMp3Frame(m_FirstFrame.data,10000);
             LogUtils.DebugLog("DecodeMp3Thread InitPlay id3_pos " + id3_pos + " m_firstFramePos " + m_firstFramePos);
             // Scales bitrate_mp3 by 1000/8, e.g. 128 becomes 16000, so total size divided by it
             // can be compared with getCurTime.
             playbackEngine.bitrate_mp3 = playbackEngine.bitrate_mp3 * 1000 / 8;
             LogUtils.DebugLog("DecodeMp3Thread InitPlay playbackEngine.bitrate_mp3 " + playbackEngine.bitrate_mp3);
             //计算码率
             if(playbackEngine.m_audioMode == 0) {
                 // If a known duration disagrees with size/bitrate, the bitrate is derived from
                 // them instead, e.g. 3,200,000 bytes over 180 gives 17777.
                 if((playbackEngine.getCurTime() != 0) && ((playEngineManager.getTotalSize() / playbackEngine.bitrate_mp3) != playbackEngine.getCurTime())) {
                     playbackEngine.bitrate_mp3 = playEngineManager.getTotalSize() / playbackEngine.getCurTime();
                 }
             }
            playbackEngine.wBitsPerSample = 16;
            /**通道数和采样率未变时暂停播放线程 */
            if ((nChannels == playbackEngine.nChannels)
                    && (nSamplesPerSec == playbackEngine.nSamplesPerSec)) {
                if(playThread != null) {
                    playThread.Pause();
                }
            }
            if(playbackEngine.m_audioMode == 0) {
                if(playbackEngine.bitrate_mp3 == 0) {
                    return -8;
                }
             // The computed value is overridden by a non-zero getCurTime, e.g. 3,200,000 / 16000 =
             // 200 becomes 180.
             demandWholeTime = playEngineManager.getTotalSize() / (playbackEngine.bitrate_mp3);
             int UIDuration = playbackEngine.getCurTime();
             LogUtils.DebugLog("DecodeMp3Thread UIDuration =" + UIDuration  + "demandWholeTime " + demandWholeTime);
             if(UIDuration != 0 && UIDuration != demandWholeTime) {
    			 demandWholeTime = UIDuration;
    		 }
            if(demandWholeTime == 0) {
                return -9;
     		 }
            }
            // Reports the start point with message 1001 in the same units as the duration, e.g.
            // seek position 1,600,000 at 16000 gives 100.
            int curTime = playEngineManager.getSeekPos() / playbackEngine.bitrate_mp3;
            playbackEngine.DemandSendMsgToUI(1001, curTime,getDemandWholeTime());
            // A short first read can leave the demand at 0; this restores the 10000-byte default.
            if(playbackEngine.m_demandNeedData == 0) {
    		 playbackEngine.m_demandNeedData = 10000;
    	 }
		}
		return 0;
	}
	
	@Override
	public void run() {
		LogUtils.DebugLog("DecodeMp3Thread run begin " + this);
		CommUtils.setThreadPriorityHigh();
		
		while(true) {
		    checkPauseAndWait();
			if(stop) {
				break;
			}
			
			int ret = 0;
			// After the first pass InitPlay returns 0 at once; a negative code ends the thread,
			// reporting DecodeError unless a stop was requested.
			ret = InitPlay();
			if( ret < 0) {
				LogUtils.DebugLog("PlayEngineManager DecodeMp3Thread InitPlay() " + ret + " stop " + stop);
				 // 释放内存
				release();
				// 初始化失败或者没有要播放或者结束
				if (!stop) {
					// 当前为非结束状态
					DecodeError();
				}
				return;
			}
			SolteTro_ItemPayload mp3frame = new SolteTro_ItemPayload();
			try {
				if( playbackEngine.m_demandNeedData > 0) {
					mp3frame.data = new byte[playbackEngine.m_demandNeedData];
					// 第一次需要用第一帧
					if(iInitAudioFinish == 0) {  
						iInitAudioFinish = 1;
						LogUtils.DebugLog("DecodeMp3Thread m_firstFramePos " + m_firstFramePos + "m_demandNeedData " + playbackEngine.m_demandNeedData);
						if(playbackEngine.m_demandNeedData == 0) {
							playbackEngine.m_demandNeedData = 10000; 
		        			}
						if(m_firstFramePos < 0) {
							// 释放内存
							release();
							DecodeError();
							return ;
						}
						System.arraycopy(m_FirstFrame.data , m_firstFramePos , mp3frame.data , 0 , playbackEngine.m_demandNeedData - m_firstFramePos);
						if(m_firstFramePos > 0) {
							if(!lastFrameData) {
								SolteTro_ItemPayload mp3buf = getData(m_firstFramePos);
								if(mp3buf == null) {
									break;
								}
								if(playbackEngine.m_demandNeedData == 0) {
									playbackEngine.m_demandNeedData = 10000; 
				        			}
								System.arraycopy(mp3buf.data , 0 , mp3frame.data , playbackEngine.m_demandNeedData - m_firstFramePos , m_firstFramePos );
							}
							else {//最后一帧
								playbackEngine.m_demandNeedData = 0;
								mp3frame.data = new byte[playbackEngine.m_demandNeedData];
							}
						}
					}
					else {
						if(!lastFrameData) {
							// Later passes read exactly m_demandNeedData bytes; size is positive
							// and lastFrameData is false here, so null comes only from a stop.
							mp3frame = getData(playbackEngine.m_demandNeedData);
							if(mp3frame == null) {
								LogUtils.DebugLog("DecodeMp3Thread mp3frame == null");
								break;
							}
						}
						else {//最后一帧
							playbackEngine.m_demandNeedData = 0;
							mp3frame.data = new byte[playbackEngine.m_demandNeedData];
						}
					}
				}
				else {//最后一帧
					playbackEngine.m_demandNeedData = 0;
					mp3frame.data = new byte[playbackEngine.m_demandNeedData];
				}
				// Marks the pass that decodes the short final read.
				if(playbackEngine.m_demandNeedData > 0 && lastFrameData) {
					lastDecodeStarting = true;
				}
				if(!decodeError) {
					// m_demandFinish is cleared before each decode so a 1 afterwards comes from
					// this call.
					playbackEngine.m_demandFinish = 0;
					byte[] pcmBuf =  playbackEngine.decodeMp3FrameProNewEngine(mp3frame.data
							,playbackEngine.m_demandNeedData, m_minBufSize,CommUtils.boolToInt(lastFrameData));
					// A finish flag sends the next pass into the error branch; PCM from this call
					// is replaced by an empty block, marked complete only when the data has run
					// out.
					if(playbackEngine.m_demandFinish == 1) {
						decodeError = true;
						LogUtils.DebugLog("DecodeMp3Thread decodeError playbackEngine.m_demandFinish == 1 lastFrameData " + lastFrameData);
						if(lastFrameData) {
							decodeComplete = true;
						}
						if(pcmBuf != null) {
							pcmBuf = new byte[0];
							playbackEngine.PCMLen = 0;
						}
					}
					// After the short final read is decoded, the queued block carries no samples
					// but marks decoding complete.
					if(playbackEngine.m_demandNeedData > 0 && lastDecodeStarting) {
						decodeComplete = true;
						pcmBuf = new byte[0];
						playbackEngine.PCMLen = 0;
					}
					if(pcmBuf != null) {
					    SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf, playbackEngine.PCMLen,
					            playbackEngine.sourceDataLen, decodeComplete, playbackEngine);
						addPcmBuffer(itemPcm);
					}
					if(mp3frame != null) {
						mp3frame.data = null;
					}
				}
				else {
			         // Long audio (playType_t 2) and streams with data left fail with DecodeError;
			         // after the last data the thread sleeps 500 ms and returns, or leaves the
			         // loop when stopped.
			         LogUtils.DebugLog("DecodeMp3Thread decodeError stop" + stop);
			         if(data.playType_t == 2) {//长音频
			            release();
			            DecodeError();
			            return;
			        }
					if(!lastFrameData) {
						// 释放内存
						release();
						DecodeError();
						return ;
					}
					if(!stop) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							LogUtils.PST(e);
						}
						return;
					}
					break;
				}
				
			} catch (Exception e) {
				// Any exception, such as an out-of-range arraycopy, releases resources and reports
				// DecodeError.
				LogUtils.DebugLog("DecodeMp3Thread run e " + e); 
				release();
				DecodeError();
				return ;
			}
			
		}
		
		// Reached by stop or a null read; releases without reporting an error.
		release();
		LogUtils.DebugLog("DecodeMp3Thread run end " + this);
	}

}
