/*
 * Decodes a live AAC stream on its own thread. run pulls payloads from the PlayEngineManager
 * queue, decodes each through the PlaybackEngine and pushes the PCM result into the PCM buffer via
 * addPcmBuffer. The decoder is freed in the constructor and initialised lazily from the first
 * payload, guarded by the engine's iInitAACDecoder flag. The loop ends on stop, a null payload, a
 * decode error or an exception, and the last two raise DecodeError.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_PcmBlock;

/**
 * 直播AAC解码线程类
 */
public class DecodeLiveAACThread extends DataDecodeThread
{

	public DecodeLiveAACThread(PlayEngineManager playEngineManager,
			PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playEngineManager, playbackEngine, data);

		LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread construct");

		
		playbackEngine.freeAACDecoder();
	}

	/**
	 * A live stream has no seek position or total length, so both methods report 0.
	 */
	@Override
	public int getSeekPos() 
	{
		return 0;
	}

	@Override
	public int getDemandWholeTime() {
		return 0;
	}
	
	/**
	 * Polls the queue until a payload arrives; it returns null only when stop is set while the
	 * queue is empty.
	 */
	private SolteTro_ItemPayload getData()
	{
		SolteTro_ItemPayload hd;
		while(true)
		{
			hd = playEngineManager.getBuffer(-1);
			
			if (hd == null)  //如果没有数据，阻塞
			{			

				if (stop)
				{
					
					hd = null;
					LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread getdata stop ");
					break;
				}
			}
			else
			{
				break;
			}
		}

		return hd;	
	}

	public void run()
	{
		LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread run begin " + this);
		
		CommUtils.setThreadPriorityHigh();
		
		  SolteTro_ItemPayload dbBuffer = null;

			
		int soucedataLen = 0;
		try
		{
			while (true)
			{
				checkPauseAndWait();
				if (stop)  //如果已停止，则退出
					break;   

				dbBuffer = getData();
				
				if (dbBuffer == null)
					break;

				 byte[] pcmBuf = null;				 				 
				 // The first payload initialises the decoder as mono 16-bit at the rate given by
				 // aacSample_Index; a non-zero result ends the thread with DecodeError.
				 if (playbackEngine.iInitAACDecoder == 0)
				 {
					 playbackEngine.nSamplesPerSec = playbackEngine.getSampleRate(playbackEngine.aacSample_Index);
					 playbackEngine.nChannels = 1;
					 playbackEngine.wBitsPerSample = 16;

					 int res =  playbackEngine.InitAAcFile(playbackEngine.aacSample_Index, playbackEngine.nChannels_decoder, dbBuffer.data, dbBuffer.getLen());
					 if (res != 0)
					 {
						DecodeError();
						return;
					}

					playbackEngine.iInitAACDecoder = 1;
				}
				
				 // On the last block, the minimum buffer size passed to the decoder drops to 0.
				 if(dbBuffer.lastBlock)
				 {
					 m_minBufSize = 0;
					 LogUtils.DebugLog("PlayEngineManager 播放最后一帧 dbBuffer.itemPayload.payloadlen" + dbBuffer.getLen()
							 + " m_minBufSize " + m_minBufSize);
				 }
				 
				if (decodeError)
				{
					LogUtils.DebugLog("DecodeLiveAACThread decodeError thread end");
					release();
					DecodeError(); //解码错误事件 
					return;
				}


			
				playbackEngine.aacDecodeError = 0;
				pcmBuf = playbackEngine.AnalyseAAcFrame(dbBuffer.data, dbBuffer.getLen(), m_minBufSize);					
				int aacDecodeError = playbackEngine.aacDecodeError;
				// Running total of source bytes consumed; it is attached to each PCM block only
				// when playType_t is 1.
				soucedataLen += dbBuffer.getLen();

				if (pcmBuf != null) 
				{		
					if (stop == true)
						break;

					SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf,playbackEngine.PCMLen,0, dbBuffer.lastBlock, playbackEngine);

					if(data.playType_t == 1)
						itemPcm.sourceDataLen = soucedataLen;
					
					addPcmBuffer(itemPcm);


				}

				// Dropping the payload's data reference after decoding lets its bytes be freed
				// while the thread keeps running.
				dbBuffer.data = null;
			}
			
		}
		catch(Exception ex)
		{
			release();
			DecodeError(); //解码错误事件 
			return;
		}	
				
		release();
		
		LogUtils.DebugLog("DecodeLiveAACThread DecodeLiveAACThread run end " + this);
	}



	
	
}
