/*
 * Decodes WMA data on a background thread by driving the playbackEngine audec state machine. run
 * creates and initialises the decoder, then takes whole queued payloads from PlayEngineManager one
 * at a time and loops on GetaudecState: state 1 feeds the payload, state 2 decodes and state 3
 * pulls PCM that is queued with addPcmBuffer. Reaching state 1 after a decode or output step, or a
 * set wmaDecodeError, moves on to the next payload. A failed audecInit reports DecodeError; a
 * stop, null payload or exception ends with release.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_PcmBlock;

public class DecodeWmaThread extends DataDecodeThread {

	public DecodeWmaThread(PlayEngineManager playEngineManager, PlaybackEngine playbackEngine,
            PlayEngineData data) {
        super(playEngineManager, playbackEngine, data);
        LogUtils.DebugLog("PlayEngineManager DecodeWmaThread iInitAudioFinish = 0 playbackEngine.bitrate_mp3 " + playbackEngine.bitrate_mp3);
    }
	
	
	/**
	 * Passing -1 asks for one whole queued item; the loop retries until one arrives and returns
	 * null only after stop is set.
	 */
	private SolteTro_ItemPayload getData(){
		SolteTro_ItemPayload hd = null;
		do{
			hd =  playEngineManager.getBuffer(-1);  // 从队列中取数据
			if(hd != null){
				return hd;
			}
		}while(!stop);
		return null;
	}
	/**
	 * 解码线程的入口
	 */	
	public void run() {  
		LogUtils.DebugLog("DecodeWmaThread DecodeWmaThread run begin " + this);
		CommUtils.setThreadPriorityHigh();
		
		int error = 0;
		playbackEngine.audecNew();
		
		error = playbackEngine.audecInit();
		if(error != 0){
		    LogUtils.DebugLog("DecodeWmaThread audecInit error " + error);
			DecodeError();
		}else{
		try {
			while(true) {
	            checkPauseAndWait();
				if(stop) {
					break;
				}
				SolteTro_ItemPayload dbBuffer = getData();
				if(null == dbBuffer) {
					break;
				}
				
				if(dbBuffer.lastBlock) {
	                // On the last block m_minBufSize drops to 0, the value then passed to
	                // audecGetPCM.
	                m_minBufSize = 0;
	                LogUtils.DebugLog("DecodeWmaThread 播放最后一帧 dbBuffer.itemPayload.payloadlen" + dbBuffer.getLen() + " m_minBufSize " + m_minBufSize);
				}
				if(decodeError) {
					LogUtils.DebugLog("DecodeWmaThread decodeError ecodeMp3Thread run end");
					release();
					DecodeError();
					return ;
				}
				
				while (!stop) {
					// Cleared before each step so a 1 after it ends work on the current payload.
					playbackEngine.wmaDecodeError=0;
					if(playbackEngine.GetaudecState() == 1) {
						playbackEngine.audecInput(dbBuffer.data, dbBuffer.getLen());  // 输入数据
					}else if(playbackEngine.GetaudecState() == 2) {
						playbackEngine.audecDecode();
						// Back in state 1 means the payload is used up and the next one must be
						// fetched.
						if(playbackEngine.GetaudecState() == 1) {
							break;
						}
					} else if( playbackEngine.GetaudecState() == 3) {  // 输出音乐数据
						byte[] pcmBuf =  playbackEngine.audecGetPCM(m_minBufSize);
						if(pcmBuf != null) {
						    SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf, playbackEngine.PCMLen,
						            0, dbBuffer.lastBlock, playbackEngine);
							addPcmBuffer(itemPcm);
						}
						if(playbackEngine.GetaudecState() == 1)  {   
							break;
						}
					}
					
					if(playbackEngine.wmaDecodeError==1)
						break;
				}
				dbBuffer.data=null;
			}
		} catch (Exception  e) {
			LogUtils.DebugLog("DecodeWmaThread decodeError ecodeMp3Thread run end");
			release();
			return ;
		}
		release();
		LogUtils.DebugLog("DecodeWmaThread run end " + this);
		}
	}

    @Override
    public int getDemandWholeTime() {
        // A duration is known only in record WMA mode; other modes report 0.
        if(playbackEngine.m_audioMode == PlayEngineManager.RECORD_TYPE_WMA) {
            return playbackEngine.recordFileDuration;
        }
        return 0;
    }


    @Override
    public int getSeekPos() {
        // No seek offset is tracked for WMA, so the position is always 0.
        return 0;
    }
}
