/*
 * Pulls decoded PCM blocks from a DataDecodeThread in a loop, writes them to an AudioTrack, and
 * reports playback state to a PlaybackEngine. initAudio must create the track before run can
 * output sound; until then fetched blocks are still queued but nothing is written. Pause, Resume
 * and Stop only flip flags, and Resume and Stop wake the loop through the waitForPause monitor.
 * For non-live playback each write sets a notification marker, and markerReached turns the
 * decoder's seek offset plus the marker into a time for the UI.
 */
package cn.soltetro.utils;

import android.media.AudioTrack;

import cn.soltetro.bean.SolteTro_PcmBlock;

import java.util.Vector;

public class PlayPcmThread extends Thread {
	private boolean playCalled;	//true为已调用play,false为未调用
    private boolean stop = false, pause = false;
    PlaybackEngine playbackEngine = null;//用来获取参数和传递状态
    private DataDecodeThread decdodethread;
	private SolteTro_PcmBlock itemPcm = null;
	private int lastTime = -1;	//上次发消息的时间位置
	private Vector<SolteTro_PcmBlock> iPcmBufsTmp = new Vector<SolteTro_PcmBlock>();//用来保存上一个已经播放过的pcm
	private Object waitForPause;
    private AudioTrack.OnPlaybackPositionUpdateListener playbackPositionUpdateListener;//用来接收播放进度
    public AudioTrack m_audio = null;
    private long lastSendPlayingTime;//记录上次发播放心跳状态的时间
    private boolean running;        // 让父线程感知到本线程运行的终止状态
    
	public PlayPcmThread(PlaybackEngine playbackEngine, DataDecodeThread decodethread) {
		this.playbackEngine = playbackEngine;
		this.decdodethread = decodethread;
		waitForPause = new Object();
		loop = 1;
		gMaxPcmNums = 10;
	}
	
	/**
	 * 停止线程
	 */
	public void Stop() {
		// The notify wakes a thread blocked in the pause wait so it can see stop and exit.
		stop = true;
		ObjectUtils.NotifyAll(waitForPause);
	}
	
	/**
	 * 是否处于暂停状态
	 * @return
	 */
	public boolean isPause() {
		return pause;
	}
	
	/**
	 * 暂停线程
	 */
	public void Pause() {
		// Only the flag is set; the run loop pauses the track on its next pass, after any write
		// already in progress.
		pause = true;
	}
	
	/**
	 * 继续线程
	 */
	public void Resume() {
		pause = false;
		ObjectUtils.NotifyAll(waitForPause);
	}
	
	/***************************************************************************************
	 * FUNCTION:
	 * 
	 * DESCRIPTION: Get PCM buffer from the decode thread
	 * 
	 * RETURN: null means no buffer
	 * 
	 */
	private SolteTro_PcmBlock getPcmBuffer() {
		itemPcm = decdodethread.getPcmBuffer();		
		return itemPcm;

	}

	/**
	 * Play PCM
	 */
	public void run() {
		LogUtils.DebugLog("PlayPcmThread run begin " + this);		
		running = true;
		CommUtils.setThreadPrioritySecHigh();
		while (!stop) {
			try {
				if (pause) {//暂停(只针对点播)
					audioPause();
					LogUtils.DebugLog("PlayPcmThread run WaitPause begin");
					synchronized (waitForPause) {
						// Checking pause again while holding the lock skips the wait when Resume
						// has already cleared it.
						if (pause) {
							ObjectUtils.Wait(waitForPause);
						}
					}
					LogUtils.DebugLog("PlayPcmThread run WaitPause end");
					// Stop takes precedence over resume, so stopping while paused exits without
					// restarting the track.
					if (stop) {//exit thread
						break;
					} else {//继续播放
						audioPlay();
					}
				} else {
					itemPcm = getPcmBuffer();
					if (itemPcm == null) {
						// A null block means nothing is decoded yet; the loop retries at once,
						// with no delay.
						continue;					
					} else if (!itemPcm.lastBlock) {// not last pcm buffer block
						// Keeps at most two recent non-final blocks: once two are held, the oldest
						// is removed and its buffer cleared before the new one is added.
						if (iPcmBufsTmp != null && iPcmBufsTmp.size() > 1) {
							SolteTro_PcmBlock itemPcmTmp = iPcmBufsTmp.get(0);
							if(iPcmBufsTmp.size() > 0){
								iPcmBufsTmp.remove(0);
							}
							itemPcmTmp.clearBuf();
						}
						iPcmBufsTmp.addElement(itemPcm);
					} else {
						// the last block
						LogUtils.DebugLog("PlayEngineManager PlayPcmThread finish.");
						// The final block only marks the end: its data is not written, the engine
						// is told playback finished, and the loop exits.
						playbackEngine.SendPlayFinishState();
						break;
					}
					//Play audio
					audioWrite();
				}
			} catch (Exception e) {
			}
		}		

		// Whether stopped or finished, the track is paused and released, and running turns false
		// so isRunning reports the end.
		audioPause();
		ReleaseAudioTrack();//close audio device if finished playing
		running = false;
		LogUtils.DebugLog("PlayPcmThread run end " + this);
		return;
	}
	//play PCM
	private void audioWrite(){
		// With no track, the fetched block is dropped without output.
		if (m_audio != null) {
			audioSendFirstPlay();
			long curTime = System.currentTimeMillis();
			// Sends play state 4 at most once per second: writes at t, t+400 and t+1100 ms send at
			// t and t+1100 only.
			if (curTime - lastSendPlayingTime > 1000) {
				lastSendPlayingTime = curTime;
				playbackEngine.SendPlayState(4);
			}
			//在点播时重新设置播放完成后的点播位置点
			if (playbackEngine.para.playType_t != 2) {//点播(非直播)
				// The marker is capped at the current head position; a block with sourceDataLen
				// 50000 while the head is at 42000 gets its marker at 42000.
				if (itemPcm.sourceDataLen > m_audio.getPlaybackHeadPosition()) {
					itemPcm.sourceDataLen = m_audio.getPlaybackHeadPosition();
				}
				m_audio.setNotificationMarkerPosition(itemPcm.sourceDataLen);
			}			
			//写入音频数据
			m_audio.write(itemPcm.getPcmBuf(), 0, itemPcm.getLen());
			// Marks the engine as playing after every successful write.
			playbackEngine.m_playing = 1;
			
			//缓存处理
			computePcmBufSize();
		}
	}
	//audioWrite辅助函数
	private void audioSendFirstPlay(){		
		// playCalled is false at start and after each audioPause that stopped a playing track, so
		// the first-sound message repeats after every such pause.
		if (!playCalled) {
			//发送首次播放消息
			sendHeartToUI();
		}
		audioPlay();
	}
	
	private void markerReached(AudioTrack track){
		if (m_audio == null) {
			LogUtils.DebugLog("audioWrite onMarkerReached m_audio is null");
			return;
		}
		if (track == null) {
			LogUtils.DebugLog("audioWrite onMarkerReached track is null");
			return;
		}
		int markPos = track.getNotificationMarkerPosition();
		
		if (decdodethread != null) {
			int seekPos = decdodethread.getSeekPos();
			// Example: seekPos 100000 and marker 60000 give curPos 160000; with bitrate_mp3 16000,
			// curTime is 10. Message 1001 goes out only when the time changes and playback is not
			// paused, but lastTime is updated either way.
			int curPos = seekPos + markPos;
			
			int totalTime = decdodethread.getDemandWholeTime();
			int curTime = curPos / playbackEngine.bitrate_mp3;// 得到点播时间
			if (curTime != lastTime && !pause) {
				playbackEngine.DemandSendMsgToUI(1001, curTime, totalTime);
			}
			lastTime = curTime;			
		}
	}
	
	/**
	 * 初始化
	 * @param streamMusic
	 * @param nSamplesPerSec
	 * @param channels
	 * @param bitspersample
	 * @param m_minBufSize
	 * @param modeStream
	 */
	public void initAudio(int streamMusic, int nSamplesPerSec, int channels, int bitspersample, int m_minBufSize, int modeStream) {
		// Any existing track is released first, so calling initAudio again replaces the track and
		// its listener.
		ReleaseAudioTrack();

		if (m_audio == null) {
			//播放流
			m_audio = new AudioTrack(streamMusic, nSamplesPerSec, channels, bitspersample, m_minBufSize, modeStream);

			//获取播放进度  参数：audiotrack,一个audiotrack到达一个标记以后，再继续发送另一个新标记
			playbackPositionUpdateListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
				public void onPeriodicNotification(AudioTrack track) {
				}

				public void onMarkerReached(AudioTrack track) {
					try {//发送到ui，传递播放进度，刷新进度条
						markerReached(track);
					} catch (Exception e) {
						
					}
				}
			};
			m_audio.setPlaybackPositionUpdateListener(playbackPositionUpdateListener);
		}
	}
	

	private void ReleaseAudioTrack(){
		if(m_audio != null){
			LogUtils.DebugLog("PlayPcmThread ReleaseAudioTrack");
			// The listener is detached before release so no further marker callbacks reach
			// markerReached.
			m_audio.setPlaybackPositionUpdateListener(null);
			m_audio.release();
			m_audio = null;
		}
	}
	
	//audioWrite辅助函数
	private void audioPlay(){
		if (m_audio != null) {
			if (m_audio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				// play is issued only once until audioPause resets playCalled.
				if (!playCalled) {
					playCalled = true;
					m_audio.play();
				}
			}
		}
	}
	
	/**
	 * 发送心跳包到ui
	 */
	private void sendHeartToUI(){
		LogUtils.DebugLog("DataDecodeThread 第一次出声音");
		playbackEngine.SendHeartParaToUI(playbackEngine.heartPara);
	}
	
	private void audioPause() {
		if (m_audio != null) {
			if (m_audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				m_audio.pause();
				m_audio.stop();
				// Resetting playCalled lets the next audioPlay call play again.
				playCalled = false;
			}
		}
	}
	public boolean isRunning(){
		return running;
	}
	
	private int loop = 1;
	private int m_minBufsize;//pcm缓存大小
	private int m_minBufsizeTmp;//pcm缓存大小
	private int gMaxPcmNums  = 10;	//最大缓存个数
	public void setMinbufSize(int m_minBufSize){
		m_minBufsize = m_minBufSize;
		m_minBufsizeTmp = m_minBufSize;
	}
	public int getMinbufSize(){
		return m_minBufsizeTmp;
	}
	public int getPcmBufSize(){
		return m_minBufsize;
	}
	private int computePcmBufSize() {
		if (loop <= 100) {
			if (loop % 10 == 0) {
				// Every 10th call up to 100 scales the size by loop/10 and lowers the block count,
				// floored at 3: loop 30 gives size 3×base and count 7; loop 80 gives count 3.
				// After loop 100, both values stay fixed.
				m_minBufsize = m_minBufsizeTmp * (loop ) / 10;
				gMaxPcmNums = 10 - loop / 10;
				if(gMaxPcmNums <= 3){
					gMaxPcmNums = 3;
				}						
				
				int tmploop = loop;
				// Example with base 20000 at loop 80: 160000 exceeds the limit, so tmploop steps
				// 78, 76, … down to 6, where 20000×6 = 120000 ends the loop; a result of zero or
				// less falls back to base.
				while (m_minBufsize > 150000) {//缓存最大时，动态缩小点播缓存
					tmploop = tmploop - 2;
					m_minBufsize = m_minBufsizeTmp * tmploop;
				}
				if (m_minBufsize <= 0) {
					m_minBufsize = m_minBufsizeTmp;
				}
			}
		}
		loop++;
		return m_minBufsize;
	}
	public int getMaxPcmNums(){
		return gMaxPcmNums;
	}
}
