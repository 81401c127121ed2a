/*
 * Moves decoded live RA audio into the PCM buffer. Every 10 ms, run asks the PlaybackEngine for
 * ready PCM and queues it until stop is set; this class reads no input queue of its own.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_PcmBlock;

/**
 * 直播RA解码线程类，从播放引擎取出解码后的音频数据加入PCM缓冲区
 */
public class DecodeLiveRAThread extends DataDecodeThread
{

	public DecodeLiveRAThread(PlayEngineManager playEngineManager,
			PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playEngineManager, playbackEngine, data);

		LogUtils.DebugLog("PlayEngineManager DecodeLiveRAThread construct");
		
	}
	
	@Override
	public int getSeekPos() 
	{
		return 0;
	}

	@Override
	public int getDemandWholeTime() {
		return 0;
	}
	
	

	public void run()
	{
		LogUtils.DebugLog("PlayEngineManager DecodeLiveRAThread run begin " + this);
		
		CommUtils.setThreadPriorityHigh();
		
		try
		{
			while (true)
			{
				checkPauseAndWait();
				if (stop)  //如果已停止，则退出
					break;   
				
				try
				{
					// An interrupted sleep is logged and the loop carries on.
					Thread.sleep(10);//延迟播放
					
				}
				catch(Exception ex)
				{
					LogUtils.PST(ex);
				}

				 byte[] pcmBuf = null;
				
				 pcmBuf = playbackEngine.GetRaPCM();
				 
				 
				 if (pcmBuf != null) 
					{		
						if (stop == true)
							break;

						SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf,playbackEngine.PCMLen);
						// PCM is queued only once the engine has a non-zero sample rate; blocks
						// fetched before that are dropped.
						if(playbackEngine.nSamplesPerSec != 0)
						{
							addPcmBuffer(itemPcm);
						}						

					}
			}
			
		}
		catch(Exception ex)
		{
		}	
				
		// Any exception in the loop ends it silently and falls through to release.
		release();
		LogUtils.DebugLog("PlayEngineManager DecodeLiveMp3Thread run end " + this);
	}



	
	
}
