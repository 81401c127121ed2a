/*
 * Decodes a live MP3 stream on its own thread. run takes payloads from the PlayEngineManager
 * queue, decodes each through the PlaybackEngine and pushes the PCM output into the PCM buffer.
 * The constructor frees any previous decoder and, if iInitMp3Decoder is 0, initialises the MP3
 * decoder with the value 16000 and sets the flag. The loop ends on stop, a null payload, a decode
 * error or an exception, and the last two raise DecodeError.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_PcmBlock;

/**
 * 播放MP3文件解码线程类
 */
public class DecodeLiveMp3Thread extends DataDecodeThread
{

	public DecodeLiveMp3Thread(PlayEngineManager playEngineManager,
			PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playEngineManager, playbackEngine, data);

		playbackEngine.FreeDecoder();

		if (playbackEngine.iInitMp3Decoder == 0)
		{
			int m_mp3Mtaint = 16000;
			playbackEngine.InitMp3Decoder(m_mp3Mtaint);
			playbackEngine.iInitMp3Decoder = 1;
		}

		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread construct");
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
	 * Polls until a payload arrives and returns null only when stop is set while the queue is
	 * empty.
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
		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread run begin " + this);
		
		CommUtils.setThreadPriorityHigh();
		
		  SolteTro_ItemPayload dbBuffer = null;

		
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

			
				
				 // The last block is decoded with a minimum buffer size of 0.
				 if(dbBuffer.lastBlock)
				 {
					 m_minBufSize = 0;
					 LogUtils.DebugLog("DecodeLiveMp3Thread 播放最后一帧 dbBuffer.itemPayload.payloadlen" + dbBuffer.getLen()
							 + " m_minBufSize " + m_minBufSize);
				 }
				 
				if (decodeError)
				{
					LogUtils.DebugLog("DecodeLiveMp3Thread decodeError thread end");
					release();
					DecodeError(); //解码错误事件 
					return;
				}

				playbackEngine.mp3DecodeError = 0;
				 // Decoding uses the engine's nChannels; a null result means no PCM this round,
				 // and the payload's data is still released below.
				 byte[] pcmBuf = playbackEngine.DecodeRecordMp3File(dbBuffer.data, dbBuffer.getLen(),
						 m_minBufSize, playbackEngine.nChannels);
			 

				 if(dbBuffer.lastBlock)
				 {
					
					LogUtils.DebugLog("DecodeLiveMp3Thread pcmBuf " + pcmBuf);
				 }
				 
				int mp3DecodeError = playbackEngine.mp3DecodeError;
				if (pcmBuf != null) 
				{		
					if (stop == true)
						break;

					SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf,playbackEngine.PCMLen,0, dbBuffer.lastBlock, playbackEngine);

					
					addPcmBuffer(itemPcm);

				}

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
		
		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread run end " + this);
	}



	
	
}
