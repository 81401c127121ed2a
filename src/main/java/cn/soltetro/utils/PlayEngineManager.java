/*
 * Coordinates audio playback on its own thread for three kinds of source, chosen by
 * data.playType_t: 1 is an on-demand download, 2 is a live stream and 3 is a recorded local file.
 * run() loops: runTask starts a data-supplying thread and a decoding thread, then run waits on
 * waitForRestart until restart() or Stop() notifies it, tears both workers down and goes round
 * again. Pause and Resume forward to the workers and hold the loop on waitForPause. Live failures
 * go through changeUrl, which schedules a delayed restart on pHandler with growing back-off. The
 * static ParserUrl and ProduceListData fill PlayEngineData and the engine's candidate URL list.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.protocol.PlayUrlData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;

/**
 * A Thread that owns the current worker threads; the worker fields are replaced across restarts,
 * so callers should re-read them through the getters rather than keep references.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class PlayEngineManager extends Thread
{
	// Format code a demand support thread's getDataType reports for an MP3 download; runTask case
	// 1 accepts only this value.
	public static final int 				DOWNLOAD_TYPE_MP3 = 0;
	// Format codes reported by support threads' getDataType; runTask switches on them to pick a
	// decoder, a recorder and the heartbeat parameters.
	public static final int					LIVE_TYPE_MP3 = 1000;
	public static final int					LIVE_TYPE_AAC = 1001;
	public static final int					LIVE_TYPE_SHOUT = 1002;
	public static final int					LIVE_TYPE_SHOUT_RECONNECT = 1003;
	public static final int					LIVE_TYPE_RA = 1004;
	public static final int					RECORD_TYPE_WMA = 1005;	
	public static final int					RECORD_TYPE_FLV = 1006;	
	public static final int					RECORD_TYPE_RA = 1007;
	public static final int					LIVE_TYPE_PLS_RECONNECT = 1008;
	// Upper bound, in seconds, for the reconnect delay computed in gControllerDelay.
	public static final int					MaxDelayTime = 30;
	
	// Live format code that makes runTask pick the WMA decoder and WMA recorder.
	private static final int 				WMA_FORMAT = 0x0161;	
	
	private PlaybackEngine					playbackEngine;
	private PlayEngineData					data;
	// Set only by Stop and never reset, so once stopped this manager's run loop and live loop stay
	// finished.
	private boolean 						stop = false;
	private boolean							pause = false;
	// Playback start as a fraction of the total size; values of 1 or more are treated as the end
	// of the item by runTask, restart and seek.
	private double							seek;
	private DataDecodeThread				dataDecodeThread = null;
	private DataSupportBaseThread			dataSupportThread = null;
	// Monitor run waits on after runTask; restart and Stop notify it to make run tear down the
	// workers.
	private Object 							waitForRestart = null;
	// Monitor run waits on while paused; Resume and Stop notify it.
	private Object							waitForPause = null;
	private DataRecordBaseThread			dataRecordBaseThread = null;
	private boolean							isRecording = false;
	// Milliseconds a live stream may stay paused before Resume reconnects instead of resuming the
	// existing workers.
	private int								MAX_TIMEOUT = 10*1000;
	// Time of the latest Pause, compared against MAX_TIMEOUT in Resume.
	private long 							pauseTime = 0;
	
	
	// Counts MsgRestart messages; every 15th one triggers a seek-preserving restart unless paused,
	// and the count then starts again from 0.
	public int								m_ConnectNums = 0;
	public static final int 				SOCKET_TIMEOUT = 15000;
	public static final int 				MsgWhatSENDSTOP = 100;
	public static final int 				MsgRestart = 101;
	// A no-argument Handler binds to the Looper of the thread that constructs this object, so
	// these messages run on that thread, not on this playback thread.
	public Handler 							mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				// Posted by Pause with a SOCKET_TIMEOUT delay, so it reports play state 6 fifteen
				// seconds after the latest Pause; each Pause removes the pending one before
				// posting again.
				case MsgWhatSENDSTOP:
					playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, 6 );
					break;
										
				case MsgRestart:
					m_ConnectNums++;	
					LogUtils.DebugLog("PlayEngineManager m_ConnectNums " + m_ConnectNums + "pause " + pause );
					// With 15 as the threshold, messages 1 to 14 only increment and log; the 15th
					// resets the counter and acts.
					if( m_ConnectNums >= 15 )
					{
						m_ConnectNums = 0;
						if( ! pause )
						{
							restart( true );
						}
						else
						{
							// 暂停时把计时器关掉
							if( checkTimer != null )
							{
								checkTimer.cancel();
								checkTimer = null;
							}
						}
					}					
					break;
			}
		};
	};
	
	// Cancelled and cleared by run, Pause and the MsgRestart handler when paused.
	public Timer 							checkTimer = null;    

	// Prefers the decoder's own pause state when a decoder exists, falling back to this manager's
	// flag.
	public boolean isPause()
	{
		if (dataDecodeThread != null)
		{
			return dataDecodeThread.isPause();
			
		}
		else
		{
			return pause;
		}		
	}
	
	public void noVoice_toRestart()
	{
	}

	// The order matters: the pause flag is set first so run and runTask see it, and pauseTime is
	// recorded for Resume's live timeout check before the workers are paused.
	public void Pause()
	{
		pause = true;
		if( checkTimer != null )
		{
			checkTimer.cancel();
			checkTimer = null;
		}
		// Clearing the engine's reconnect counter makes the next reconnect start again from the
		// shortest delay in gControllerDelay.
		playbackEngine.reconnectCount = 0;
		pauseTime = System.currentTimeMillis();
		playbackEngine.SendPlayState( 8 );
		if( dataSupportThread != null )
		{
			dataSupportThread.Pause();
		}
		if( dataDecodeThread != null )
		{
			dataDecodeThread.Pause();
		}
		
		// An active recording is finalised on pause; StopToRecord also clears isRecording, so
		// recording does not restart on its own afterwards.
		if( isRecording )
		{
			StopToRecord();
		}
		
		// Removing before posting keeps exactly one pending stop notice, timed from the latest
		// Pause.
		mHandler.removeMessages(MsgWhatSENDSTOP);
		mHandler.sendEmptyMessageDelayed(MsgWhatSENDSTOP, SOCKET_TIMEOUT);
	}
	
	public DataDecodeThread getDecodeThread()
	{
		return dataDecodeThread;
		
	}
	
	// Clears the flag and wakes run if it is parked on waitForPause before deciding whether the
	// existing workers can simply continue.
	public void Resume()
	{
		pause = false;
		playbackEngine.reconnectCount = 0;
		playbackEngine.SendPlayState( 3 );
		ObjectUtils.NotifyAll( waitForPause );
		
		// Only live streams get the timeout check; demand and record-file playback always resume
		// the existing workers.
		if( data.playType_t == 2 )
		{
			// For example, a pause at 1 000 ms resumed at 12 000 ms is 11 000 ms, above
			// MAX_TIMEOUT, so the UI is told and run is woken to rebuild the connection instead of
			// resuming stale workers.
			long currenttime = System.currentTimeMillis();
			// 直播暂停超时后，恢复时重新连接
			if( currenttime - pauseTime > MAX_TIMEOUT )
			{
				playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, 6 );
				playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, 16 );
				restart( false );
			}
			else
			{
				if( dataDecodeThread != null )
				{
					dataDecodeThread.Resume();
				}			
				if( dataSupportThread != null )
				{
					dataSupportThread.Resume();
				}
			}
		}
		else
		{
			if( dataDecodeThread != null )
			{
				dataDecodeThread.Resume();
			}			
			if( dataSupportThread != null )
			{
				dataSupportThread.Resume();
			}
		}
	}

	// A null engine is replaced by a fresh PlaybackEngine, so later code never checks
	// playbackEngine for null; both monitors are created here and must exist before run, Pause or
	// Stop use them.
	@SuppressLint("DefaultLocale")
	public PlayEngineManager( PlaybackEngine playbackEngine, PlayEngineData data, double seek )
	{
		this.data = data;
		if( playbackEngine == null )
		{
			this.playbackEngine = new PlaybackEngine();
		}
		else
		{
			this.playbackEngine = playbackEngine;
		}
		
		this.seek = seek;
		waitForRestart = new Object();
		waitForPause = new Object();
	}	
	

	
	@Override
	public void run()
	{
		// Any leftover timer is cancelled and the engine's duration and packet counters are zeroed
		// once per run, not per restart.
		CommUtils.setThreadPriorityHigh();
		if( checkTimer != null )
		{
			checkTimer.cancel();
			checkTimer = null;
		}
		playbackEngine.m_durationTime = 0;
		playbackEngine.m_packetNums = 0;
		
		// Each pass is one playback session: wait out a pause, stop if requested, start workers,
		// wait for a restart signal, then tear down.
		while ( true )
		{
			// A pause requested before or between sessions holds the loop here until Resume or
			// Stop notifies waitForPause.
			synchronized( waitForPause )
			{
				if( pause )
				{
					ObjectUtils.Wait( waitForPause );
				}
			}
			
			// Checked after the pause wait so that Stop, which notifies both monitors, ends the
			// loop instead of starting a new session.
			if( stop )
			{
				break;
			}
			
			try
			{
				// runTask creates workers only when their fields are null, so the teardown below
				// must null them for the next pass to build fresh ones.
				runTask();
				// Returns when restart or Stop notifies; restart may have changed seek first,
				// which the next runTask hands to the new support thread.
				ObjectUtils.Wait( waitForRestart );
				
				if( dataDecodeThread != null )
				{
					dataDecodeThread.Stop();
					dataDecodeThread = null;
				}
				
				if( dataSupportThread != null )
				{
					dataSupportThread.Stop();
					LogUtils.DebugLog("PlayEngineManager Stop and Restart");
					dataSupportThread = null;
				}
				if( dataDecodeThread != null )
				{
					dataDecodeThread.Stop();
					dataDecodeThread = null;
				}
				
				if( dataSupportThread != null )
				{
					dataSupportThread.Stop();
					LogUtils.DebugLog("playEngineManager Stop by playEngineManager");
					dataSupportThread = null;
				}
				
				// Finalises any recording in progress so the file is closed before the recorder is
				// dropped.
				if( isRecording )
				{
					StopToRecord();
				}
				
				// The recorder is dropped so the next runTask creates one that matches the newly
				// detected format.
				if( dataRecordBaseThread != null )
				{	
					dataRecordBaseThread = null;
				}
				// Removes any pending delayed reconnect so it cannot wake the next session a
				// second time.
				gCancelDelayHide();
			}			
			catch( Exception e )
			{
				
			}
		}
	}

	private void setHeartPara( String protocol, String container, String audio_Content )
	{
		playbackEngine.heartPara.protocol = protocol;
		playbackEngine.heartPara.container = container;
		playbackEngine.heartPara.audio_Content = audio_Content;
	}

	// Picks and starts the worker threads for data.playType_t; every unrecognised type or format
	// reports error -2 to the UI and then calls Pause and Stop.
	public void runTask()
	{
		int format;
		LogUtils.DebugLog("PlayEngineManager run begin data.playType_t " + data.playType_t );
		// Clears the previous session's error before a new attempt.
		playbackEngine.errorType = 0;
		switch( data.playType_t )
		{
			case 1:          // 点播
			{
				// A support thread that already exists is reused; a new one starts from the stored
				// seek and is paused before start when the manager is paused.
				if( dataSupportThread == null )
				{
					dataSupportThread = new DownloadMp3Thread( playbackEngine, data );
					((DownloadMp3Thread)dataSupportThread).setSeek( seek );
					if( pause )
					{
						dataSupportThread.Pause();
					}
					dataSupportThread.start();
				}
				
				// The cast assumes the support thread built for type 1 is a
				// DataSupportDemandThread.
				format = ((DataSupportDemandThread)dataSupportThread).getDataType();	
				LogUtils.DebugLog( "PlayEngineManager ret " + format );
				// The heartbeat protocol is "local" when the URL names a local file and "http"
				// otherwise; the decoder is created only for a recognised MP3 download.
				if( format == DOWNLOAD_TYPE_MP3 )
				{
					if( CommUtils.isLocalFile( data.url_t ) )
					{
						setHeartPara( "local", "mp3", "mp3" );	
					}
					else
					{
						setHeartPara( "http", "mp3", "mp3" );
					}
					
					if( dataDecodeThread == null )
					{
						dataDecodeThread = new DecodeMp3Thread(this, playbackEngine, data);
						if( pause )
						{
							dataDecodeThread.Pause();
						}
						dataDecodeThread.start();
					}					
				}
				else
				{					
					playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
					Pause();
					Stop();
				}
			}
			break;
			
			// Live playback: resolve the first candidate URL, split it into data's protocol, host,
			// port and path fields, then start a live support thread and choose a decoder by the
			// format it reports.
			case 2:          // 直播
			{
				// ProduceListData returns an empty string when a list entry has no scheme, which
				// is reported below as error -10 with no workers started.
				data.url_t = ProduceListData( playbackEngine, data );
				if( TextUtils.isEmpty( data.url_t ) )
				{
					playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
				}
				else
				{
					ParserUrl( playbackEngine, data, data.url_t, "" );
					LogUtils.DebugLog("PlayEngineManager data.m_protocol " + data.m_protocol + " dataSupportThread " + dataSupportThread );
					// Only the shoutcast redirect case loops again; every other outcome leaves
					// through break or return, so this normally runs once per session.
					while( ! stop )
					{
						if( dataSupportThread == null )
						{
							dataSupportThread = new DataSupportLiveThread( playbackEngine, data );
							dataSupportThread.start();
						}
						
						format = dataSupportThread.getDataType();
						LogUtils.DebugLog("PlayEngineManager bf format " + format );
						// Format -2 ends playback; any other negative format is treated as a
						// connection failure and handed to changeUrl, which schedules a reconnect.
						if( format < 0 )
						{
							if( format == -2 )
							{
								playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
								Pause();
								Stop();
								break;
							}
							else
							{
								changeUrl();
								break;
							}									
						}		
						
						// Each recognised format creates its decoder and a recorder of the
						// matching container if missing, starts recording at once when isRecording
						// is already set, and attaches the recorder to the support thread so
						// incoming data can be written to it.
						switch( format )
						{
							case WMA_FORMAT:
								LogUtils.DebugLog("PlayEngineManager WMA_FORMAT isRecording " + isRecording );
								if( dataDecodeThread == null )
								{
									dataDecodeThread = new DecodeWmaThread(this, playbackEngine, data);
									dataDecodeThread.start();
								}
								
								// The recorder is created once per session; isRecording carries a
								// user's recording request across restarts, so it resumes into a
								// new file here.
								if( dataRecordBaseThread == null )
								{
									dataRecordBaseThread = new DataWmaRecord( playbackEngine, data );	
									if( isRecording )
									{
										StartToRecord();
									}
								}
								((DataSupportLiveThread)dataSupportThread).setRecordThread( dataRecordBaseThread );
								break;
								
							case LIVE_TYPE_MP3:	
								LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_MP3");
								if( dataDecodeThread == null )
								{
									dataDecodeThread = new DecodeLiveMp3Thread(this, playbackEngine, data);
									dataDecodeThread.start();
								}	
								
								if( dataRecordBaseThread == null )
								{
									dataRecordBaseThread = new DataFlvRecord( playbackEngine, data );	
									if( isRecording )
									{
										StartToRecord();
									}
								}
								((DataSupportLiveThread)dataSupportThread).setRecordThread( dataRecordBaseThread );
								break;
								
							case LIVE_TYPE_AAC:	
								LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_AAC");
								if( dataDecodeThread == null )
								{
									dataDecodeThread = new DecodeLiveAACThread(this, playbackEngine, data);
									dataDecodeThread.start();
								}
								
								if( dataRecordBaseThread == null )
								{
									dataRecordBaseThread = new DataFlvRecord( playbackEngine, data );	
									if( isRecording )
									{
										StartToRecord();
									}
								}
								((DataSupportLiveThread)dataSupportThread).setRecordThread( dataRecordBaseThread );
								break;
								
							case LIVE_TYPE_SHOUT:
								LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_SHOUT");
								if( dataDecodeThread == null )
								{
									dataDecodeThread = new DecodeMp3Thread(this, playbackEngine, data);
									if( pause )
									{
										dataDecodeThread.Pause();
									}
									dataDecodeThread.start();
								}			
								
								if( dataRecordBaseThread == null )
								{
									dataRecordBaseThread = new DataMp3Record( playbackEngine, data );	
									if( isRecording )
									{
										StartToRecord();
									}
								}
								((DataSupportLiveThread)dataSupportThread).setRecordThread( dataRecordBaseThread );
								break;
								
							// The stream redirected to a shoutcast address: the current support
							// thread is stopped and cleared so the next pass of the loop opens a
							// new one on the redirected URL.
							case LIVE_TYPE_SHOUT_RECONNECT:
							{
								if( dataSupportThread != null )
								{
									dataSupportThread.Stop();
									LogUtils.DebugLog("PlayEngineManager Stop by playEngineManager");
									dataSupportThread = null;
								}
								// Passing data.m_host as Host keeps the original host value in
								// data.m_host instead of the redirect's host.
								ParserUrl( playbackEngine, data, data.m_shoutcastUrl, data.m_host );
								continue;
							}
							case LIVE_TYPE_RA:
								LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_RA");
								if( dataDecodeThread == null )
								{
									dataDecodeThread = new DecodeLiveRAThread(this, playbackEngine, data);
									dataDecodeThread.start();
								}	
								
								if( dataRecordBaseThread == null )
								{
									dataRecordBaseThread = new DataRARecord( playbackEngine, data );	
									if( isRecording )
									{
										StartToRecord();
									}
								}
								((DataSupportLiveThread)dataSupportThread).setRecordThread( dataRecordBaseThread );
							
								break;
								
							// An unknown live format ends playback and returns directly, skipping
							// the heartbeat log.
							default:
								playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
								Pause();
								Stop();
								return;
								
						}
						
						LogUtils.DebugLog( "PlayEngineManager protocol " + playbackEngine.heartPara.protocol + 
								"container " + playbackEngine.heartPara.container + 
								"audio_Content " + playbackEngine.heartPara.audio_Content );
						break;
					}
				}
				
			}
			break;
			
			// Recorded file: the container is decided by sniffing the file, the audio codec by the
			// format the support thread reports.
			case 3:				// 录音文件
			{
				// A seek at or past the end reports the item as finished without opening the file.
				if( seek >= 1.0 )
				{
					Pause();
					playbackEngine.SendPlayFinishState();
					
				}
				else
				{
					String protocol = "local";
					String audio_Content;
					String container = "";
					// -1 here covers an unreadable file or one with no recognised signature, and
					// falls to the error branch below when a support thread must be created.
					int type = getRecordDataType();	
					LogUtils.DebugLog( "PlayEngineManager playbackEngine.m_record_FileFullPath " + playbackEngine.m_record_FileFullPath );
					if( ! stop )
					{	
						// A break in the unknown-type branch leaves the whole playType switch, so
						// no decoder is started.
						if( dataSupportThread == null )
						{
							LogUtils.DebugLog( "PlayEngineManager type " + type + " seek " + seek );
							if( type == RECORD_TYPE_WMA )
							{
								container = "asf";
								dataSupportThread = new WmaRecordThread( playbackEngine, data );
								((WmaRecordThread)dataSupportThread).setSeek( seek );
								dataSupportThread.start();								
							}
							
							else if( type == RECORD_TYPE_FLV )
							{
								container = "flv";
								dataSupportThread = new FlvRecordThread( playbackEngine, data );
								((FlvRecordThread)dataSupportThread).setSeek( seek );
								dataSupportThread.start();
							}
							
							else if( type == RECORD_TYPE_RA )
							{
								container = "ra";
								dataSupportThread = new RARecordThread( playbackEngine, data );
								((RARecordThread)dataSupportThread).setSeek( seek );
								dataSupportThread.start();
							}
							
							else
							{
								playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
								Pause();
								Stop();
								break;
							}
						}	
						
						// Example: an FLV file whose support thread reports LIVE_TYPE_AAC gives
						// heartbeat parameters "local", "flv", "aac".
						format = dataSupportThread.getDataType();	
						LogUtils.DebugLog( "PlayEngineManager bf format " + format );
						switch( format )
						{
							case LIVE_TYPE_MP3:
								{
									LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_MP3");
									audio_Content = "mp3";
									setHeartPara( protocol, container, audio_Content );	
									if( dataDecodeThread == null )
									{
										dataDecodeThread = new DecodeLiveMp3Thread(this, playbackEngine, data);
										dataDecodeThread.start();
									}									
								}
			
								break;
								
							case LIVE_TYPE_AAC:	
								{
									LogUtils.DebugLog("PlayEngineManager LIVE_TYPE_AAC");
									audio_Content = "aac";
									setHeartPara( protocol, container, audio_Content );
									if( dataDecodeThread == null )
									{
										dataDecodeThread = new DecodeLiveAACThread(this, playbackEngine, data);
										dataDecodeThread.start();
									}									
								}
								break;
								
							case RECORD_TYPE_WMA:
								{
									LogUtils.DebugLog( "PlayEngineManager Record Wma" );
									audio_Content = "wma";
									setHeartPara( protocol, container, audio_Content );
									if( dataDecodeThread == null )
									{
										dataDecodeThread = new DecodeWmaThread(this, playbackEngine, data);
										dataDecodeThread.start();
									}									
								}
								break;
								
							case RECORD_TYPE_RA:	
								{
									LogUtils.DebugLog("PlayEngineManager RECORD_TYPE_RA");
									audio_Content = "ra";
									setHeartPara( protocol, container, audio_Content );	
									if( dataDecodeThread == null )
									{
										dataDecodeThread = new DecodeLiveRAThread(this, playbackEngine, data);
										dataDecodeThread.start();
									}									
								}
								break;
								
							default:
								{
									playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
									Pause();
									Stop();
									return;
								}
						}
						
						LogUtils.DebugLog( "PlayEngineManager protocol " + protocol + 
								"container " + container + 
								"audio_Content " + audio_Content );
					}
				}
			}
			break;
			
			// Any playType other than 1, 2 or 3 is reported as error -2 and the manager stops.
			default:
				playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -2 );
				Pause();
				Stop();
				break;
		}
	}
	
	
	
	// Wakes run so it tears down and rebuilds the workers; with autoSaveSeek the current download
	// position is turned into the seek fraction to resume from.
	public void restart( boolean autoSaveSeek)
	{
		if( autoSaveSeek )
		{			
			// Only a DownloadMp3Thread with a positive total size updates seek; otherwise the
			// previous seek is kept, which also avoids dividing by zero.
			if( dataDecodeThread != null && dataSupportThread != null )
			{				        
				if( dataSupportThread instanceof DownloadMp3Thread )
				{
			        DownloadMp3Thread t = (DownloadMp3Thread)dataSupportThread;
			        t.Stop();         			        
			        if( t.getTotalSize() > 0 )
			        {
			        	 // Position is the decoder's seek position plus the engine's
			        	 // sourceDataLen; for example 400 000 + 100 000 bytes of 1 000 000 gives
			        	 // 0.5, and the 0.001 added below makes it 0.501.
			        	 int curPos = dataDecodeThread.getSeekPos() + playbackEngine.sourceDataLen;
			             seek = (double) (curPos) / (double) (t.getTotalSize());
			             seek += 0.001;
			             if( seek >= 1 )
			             {
			            	 playbackEngine.SendPlayFinishState();
			             }		        				        	
			             
			        }
				}
			}
		}		
		// Notified in every case, including after the finish state, so run always runs its
		// teardown.
		ObjectUtils.NotifyAll( waitForRestart );
	}
	
	public boolean isStop()
	{
		return stop;
	}
	
	// The flag is set even without a recorder; runTask then starts recording when it creates one
	// for the detected format.
	public void StartToRecord()
	{
		isRecording = true;
		LogUtils.DebugLog( "PlayEngineManager StartToRecord dataRecordBaseThread " + dataRecordBaseThread );
		if( dataRecordBaseThread != null )
		{	
			LogUtils.DebugLog( "PlayEngineManager StartToRecord createFile()" );
			dataRecordBaseThread.createFile();
		}		
	}
	
	public boolean isRecord()
	{
		if( dataRecordBaseThread != null )
		{
			return dataRecordBaseThread.isRecord();
		}
		else
		{
			return false;
		}		
	}
	
	// produceFile finalises the recorder's file; the UI always receives state 5/7, even when no
	// recorder exists.
	public void StopToRecord()
	{
		isRecording = false;
		if( dataRecordBaseThread != null )
		{	
			LogUtils.DebugLog( "PlayEngineManager StopToRecord produceFile()" );
			dataRecordBaseThread.produceFile();
		}
		playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 5, 7 );
	}
	
	// Sets stop, stops and interrupts both workers, then wakes run from either monitor so it sees
	// stop and leaves its loop, and finally reports state 6.
	public void Stop()
	{			
		stop = true;
		// run() may clear the fields meanwhile: each is read once.
		DataDecodeThread decode = dataDecodeThread;
		DataSupportBaseThread support = dataSupportThread;
		
		if( decode != null )
		{
			decode.Stop();
			decode.interrupt();
		}
		
		if( support != null )
		{
			support.Stop();
			support.interrupt();
		}
		
		// Both monitors are notified because run may be waiting on either one when Stop is called.
		ObjectUtils.NotifyAll( waitForRestart );
		ObjectUtils.NotifyAll( waitForPause );
		playbackEngine.SendPlayState( 6 );
	}

	// Values of 1 or more pause and report the end; otherwise both workers are stopped, and for
	// demand and record-file playback the new fraction is stored and run rebuilds the workers from
	// it.
	public void seek( double seek )
	{
		LogUtils.DebugLog("PlayEngineManager seek到新的下载位置 " + seek);
		if( seek >= 1 )
		{
			Pause();
			playbackEngine.SendPlayFinishState();
		}
		else
		{
			if( dataDecodeThread != null )
			{
				dataDecodeThread.Stop();
			}
			
			if( dataSupportThread != null )
			{
				dataSupportThread.Stop();
			}
	
			if( data.playType_t == 1 )
			{
				this.seek = seek;
				restart( false );
			}	
			
			if( data.playType_t == 3 )
			{
				this.seek = seek;
				restart( false );
			}
		}		
	}
	public int getDemandWholeTime()
	{
		if( dataDecodeThread != null && data.playType_t == 1 )
		{
			return dataDecodeThread.getDemandWholeTime();
		}
		else
		{
			return 0;
		}
	}
	
	// Asks the support thread for the total size through the type that playType implies; live
	// streams and a missing support thread give 0.
	public int getTotalSize()
	{
		if( dataSupportThread != null )
		{
			if( data.playType_t == 1 )
			{
				return ((DataSupportDemandThread)dataSupportThread).getTotalSize();
			}
			
			else if( data.playType_t == 3 )
			{
				return ((DataSupportRecordFileThread)dataSupportThread).getTotalSize();
			}
		}
		
		return 0;
	}
	
	public int getSeekPos()
	{
		if( dataSupportThread != null && data.playType_t == 1 )
		{
			return ((DataSupportDemandThread)dataSupportThread).getSeekPos();	
		}		
		else
		{
			return 0;
		}		
	}
	
	// Delegates to the support thread and returns its item unchanged, so the caller also sees any
	// negative errorcode; null when no support thread exists.
	public SolteTro_ItemPayload getBuffer( int bufferLen )
	{
		if( dataSupportThread != null )
		{
			SolteTro_ItemPayload nRet =  dataSupportThread.getBuffer( bufferLen );
			if( nRet != null )
			{
				// A negative errorcode makes live streams reconnect through changeUrl; for other
				// types the code is shown to the UI and playback is stopped.
				if( nRet.errorcode < 0 )
				{
					if( data.playType_t == 2 )
					{
						changeUrl();
					}
					else
					{
						playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, nRet.errorcode );
						Pause();
						Stop();
					}
				}
			}
			
			return nRet;
		}
		else 
		{
			return null;
		}		
	}	
	
	// Drops the current live connection and schedules a delayed restart; run then rebuilds the
	// workers when pHandler fires.
	private void changeUrl()
	{
		if( dataDecodeThread != null )
		{
			dataDecodeThread.Stop();
			dataDecodeThread = null;
		}
		
		if( dataSupportThread != null )
		{
			// changeProtocol is called before Stop, while the support thread is still in place.
			dataSupportThread.changeProtocol();
			LogUtils.DebugLog("PlayEngineManager RECONNECT Url " + data.url_t );
			dataSupportThread.Stop();
			LogUtils.DebugLog("playEngineManager Stop by playEngineManager");
			dataSupportThread = null;
			// Any earlier pending reconnect is cancelled so only one delayed restart is queued.
			gCancelDelayHide();
			gControllerDelay();
		}
		else
		{
			gCancelDelayHide();
			gControllerDelay();
		}
	}
	
	private final int RECONNECT_DELAY_MESSAGE = 1;
	// Delay in seconds is 2 raised to reconnectCount for counts 0 to 4 (1, 2, 4, 8, 16) and
	// MaxDelayTime for larger counts; for example a count of 3 gives 8 s, posted as 8000 ms.
	private void gControllerDelay()
	{
		long temptime;
		if( playbackEngine.reconnectCount < 5 )
		{
			temptime = (long)Math.pow( 2, playbackEngine.reconnectCount );
		}
		else 
		{
			temptime = MaxDelayTime;
		}
		
		if( temptime > MaxDelayTime )
		{
			temptime = MaxDelayTime;
		}
		// The UI is told the wait in seconds before the message is posted in milliseconds.
		playbackEngine.SendPlayInfo( 1, (int)temptime );
		pHandler.sendEmptyMessageDelayed(RECONNECT_DELAY_MESSAGE, 1*1000 *temptime );		
	}
	
	private void gCancelDelayHide()
	{
		pHandler.removeMessages(RECONNECT_DELAY_MESSAGE);
	}
	
	
	// Like mHandler, bound to the constructing thread's Looper; it carries only the reconnect
	// message.
	private Handler pHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LogUtils.DebugLog("PlayEngineManager RECONNECT_DELAY_MESSAGE +stop " + stop );
			switch (msg.what)
			{
				case 1:
					// After Stop the reconnect is dropped instead of waking run.
					if( stop )
					{
						gCancelDelayHide();
						break;
					}
					// restart(false) keeps the stored seek and wakes run to start a new session on
					// the list's next URL.
					restart( false );
				default:					
					super.handleMessage(msg);
					break;
			}
		}

	};	
	
	
	// Sniffs the recorded file: its first 16 bytes are checked by the engine, then its first text
	// line is searched for an "RA=1" marker; any exception is logged and gives -1.
	private int getRecordDataType()
	{
		int audioMode;
		byte[] wmaGuid = new byte[16];
		try 
		{
			FileInputStream fis = new FileInputStream( playbackEngine.m_record_FileFullPath );
			DataInputStream din = new DataInputStream(fis);					
			// A file shorter than 16 bytes leaves the rest of the buffer as zeros.
			din.read(wmaGuid);	
			audioMode = playbackEngine.confirm_MediaFormat( wmaGuid );	
			
			LogUtils.DebugLog("PlayEngineManager audioMode = " + audioMode );
			// confirm_MediaFormat's result 10 selects WMA and 11 selects FLV; any other result
			// falls through to the text-line check.
			if( audioMode == 10 )
			{
				return RECORD_TYPE_WMA;
			}
			else if ( audioMode == 11 )
			{
				return RECORD_TYPE_FLV;
			}
			// The file is opened a second time so the line is read from its start, independently
			// of the bytes read above.
			InputStreamReader readfile = new InputStreamReader(new FileInputStream( playbackEngine.m_record_FileFullPath ) );
			BufferedReader readerFile = new BufferedReader(readfile);
			String tempString = readerFile.readLine();
			if( tempString != null )                    //ra文件
			{
				 if( tempString.indexOf("RA=1") >= 0 )
				 {
					 return RECORD_TYPE_RA;
				 }
			}		
			fis.close();
		}
		catch( Exception e )
		{
			LogUtils.PST(e);
		}	
		return -1;
	}
	
	// Splits a URL into protocol, host, address, port and path inside data; returns 0 on success,
	// -100 for a missing scheme, an empty remainder, an rtmp URL without a usable slash or an
	// unsupported protocol, and -200 for a port that does not convert.
	@SuppressLint("DefaultLocale")
	public static int ParserUrl( PlaybackEngine playbackEngine, PlayEngineData data, String url, String Host )
	{		
		String urladderss;
		int icount;
		int port = 80;
		String path = "";
		
		// The coefficient is reset for every URL and raised only for rtmp below.
		playbackEngine.coefficient = 1;
		// A result of 0 or -1 means no scheme, or an empty one, before "://".
		icount = url.indexOf("://");
		if( icount <= 0 )
		{
			playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
			return -100;
		}
		
		data.m_protocol = url.substring(0, icount );
		// Rejects a URL with nothing after "://".
		if( icount + 3 >= url.length() )
		{
			playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
			return -100;		
		}
		urladderss = url.substring(icount + 3, url.length() );
		
		boolean rtmpHasPort = false;
		icount = urladderss.indexOf("/");
		String address;
		String host;
		// With a slash, the part before it is the authority; host keeps any ":port", while address
		// drops it.
		if(  icount >= 0 )  
		{
			address = urladderss.substring(0, icount );
			host = address;
			int pcount = address.indexOf(":");
			if( pcount >= 0 )
			{
				rtmpHasPort = true;
				try 
				{
					// CommUtils.convert2int failures are caught and reported as -200.
					port = CommUtils.convert2int( address.substring(pcount + 1, address.length() ) );
				}
				catch( Exception e )
				{
					playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
					return -200;
				}				
				address = address.substring(0, pcount );
				path = urladderss.substring(icount + 1, urladderss.length() );
			}
			else
			{
				path = urladderss.substring( icount + 1, urladderss.length() );
			}			
		}
		else
		{
			// Without a slash the whole remainder is the host; a colon splits address from a port
			// that may itself be followed by a path.
			icount = urladderss.indexOf(":");
			host = urladderss;
			LogUtils.DebugLog("PlayEngineManager icount " + icount );
			if( icount >= 0)
			{
				address = urladderss.substring( 0, icount );
				urladderss = urladderss.substring( icount + 1, urladderss.length() );
				LogUtils.DebugLog("PlayEngineManager urladderss1 " + urladderss );
				icount = urladderss.indexOf("/");
				if( icount >= 0 )
				{
					rtmpHasPort = true;
					try 
					{
						port = CommUtils.convert2int( urladderss.substring( 0 , icount ) );
					}
					catch( Exception e )
					{
						playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
						return -200;
					}
					
					path = urladderss.substring( icount + 1, urladderss.length() );
				}
				else
				{
					rtmpHasPort = true;
					try 
					{
						port = CommUtils.convert2int( urladderss );
						LogUtils.DebugLog("PlayEngineManager port " + port );
					}
					catch( Exception e )
					{
						playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
						return -200;
					}
				}
			}
			else
			{
				address = urladderss;
			}			
		}
		
		// An explicit Host argument overrides the host taken from this URL, as runTask uses for
		// shoutcast redirects.
		if( TextUtils.isEmpty( Host ) )
		{
			data.m_host = host;
		}
		else
		{
			data.m_host = Host;
		}
		// A "localhost" address, compared ignoring case, is not stored, so data keeps its previous
		// m_address.
		if( ! CommUtils.equalsIgnoreCase( address, "localhost" ) )
		{
			data.m_address = address;
		}
		data.m_port = port + "";
		data.m_path = path;
		LogUtils.DebugLog("PlayEngineManager data.m_host " + data.m_host + "data.m_port " + data.m_port + "data.m_path " + data.m_path + " m_address " + data.m_address );
		// A port still at 80 is replaced with the protocol's usual port: 1755 for mms and 554 for
		// rtsp, even when 80 was written explicitly.
		if( data.m_protocol.toLowerCase().equals("mms") )
		{
			if( data.m_port.equals("80") )
			{
				data.m_port = "1755";
			}
		}
		else if( data.m_protocol.toLowerCase().equals("rtsp")  )
		{
			if( data.m_port.equals("80") )
			{
				data.m_port = "554";
			}
		}
		else if( data.m_protocol.toLowerCase().equals("rtmp") )  //rtmp
		{
			// rtmp gets coefficient 1.5 and port 1935 unless the URL named a port.
			playbackEngine.coefficient = 1.5;
			if( ! rtmpHasPort )
			{
				data.m_port = "1935";
			}
			
			// This split uses data.url_t, not the url argument: tcUrl is everything up to and
			// including the last slash and playPara is what follows it.
			icount = data.url_t.lastIndexOf("/");
			if( icount <= 0 )
			{
				return -100;
			}
			
			String tcUrl = data.url_t.substring( 0, icount + 1 );
			
			String playPara = data.url_t.substring( icount + 1, data.url_t.length() );
			
			String appPath;
			// appPath is the first path segment with its trailing slash, for example "app/" from
			// "app/stream", or the whole path when it has no slash after its first character.
			icount = data.m_path.indexOf("/");
			if( icount > 0 )
			{
				appPath = data.m_path.substring( 0, icount + 1 );
			}
			else
			{
				appPath = data.m_path;
			}				
			
			data.m_appPath = appPath;
			data.m_tcUrl = tcUrl;
			data.m_playPara = playPara;
		}
		else if( ! data.m_protocol.toLowerCase().equals("http") )
		{
			// The data fields above have already been written when an unsupported protocol is
			// rejected here.
			playbackEngine.DemandSendMsgToUI( PlaybackEngine.MSG_PLAY_STATE, 1, -10 );
			return -100;
		}
		
		return 0;
	}

	// Builds the candidate URL list in playbackEngine.playUrlList from data.playUrlList and
	// returns the first candidate, or data.url_t when none was added.
	public static String ProduceListData( PlaybackEngine playbackEngine, PlayEngineData data )
	{
		// With no list, data.url_t becomes its single entry, so data.playUrlList is changed by
		// this call.
		if( (data.playUrlList == null || data.playUrlList.size() == 0 ) )
		{
			data.playUrlList = new ArrayList<PlayUrlData>();			
			PlayUrlData tempurlData = new PlayUrlData();
			tempurlData.url = data.url_t;
			data.playUrlList.add( tempurlData );
			
		}
		LogUtils.DebugLog("changeurl data.playUrlList.size() " + data.playUrlList.size() );
		//按协议排序
		if( data.m_OrderByProtocol )
		{
			// Grouped by source: each entry adds three variants in a row, its own protocol first,
			// then the others, such as http, mms, rtsp for an http source; rtmp sources add rtmp
			// three times.
			for( int i=0; i<data.playUrlList.size(); i++ )
			{
				PlayUrlData tempdata = data.playUrlList.get(i);
				//进行分析排序
				int icount = tempdata.url.indexOf("://");
				// One entry without a scheme makes the whole call return an empty string, even
				// after other entries were added.
				if( icount <= 0 )
				{
					return "";
				}
				
				String m_protocol = tempdata.url.substring( 0, icount );
				String urladderss = tempdata.url.substring( icount + 3, tempdata.url.length() );
				// Protocols are matched through CommUtils.existIgnoreCase; an entry that matches
				// none of the four adds nothing.
				if( CommUtils.existIgnoreCase(m_protocol, "http" ) )
				{
					PlayUrlData tempurlData = new PlayUrlData();
					tempurlData.url = "http://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "mms://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "rtsp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
				}				
				else if( CommUtils.existIgnoreCase( m_protocol, "mms" ) )
				{
					PlayUrlData tempurlData = new PlayUrlData();
					tempurlData.url = "mms://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "http://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "rtsp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );					
				}
				else if( CommUtils.existIgnoreCase( m_protocol, "rtsp" ) )
				{
					PlayUrlData tempurlData = new PlayUrlData();
					tempurlData.url = "rtsp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "http://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "mms://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );					
				}
				else if( CommUtils.existIgnoreCase( m_protocol, "rtmp" ) )
				{
					PlayUrlData tempurlData = new PlayUrlData();
					tempurlData.url = "rtmp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "rtmp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );
					
					tempurlData = new PlayUrlData();
					tempurlData.url = "rtmp://" + urladderss;
					tempurlData.fluency = tempdata.fluency;
					playbackEngine.playUrlList.add( tempurlData );					
				}				
			}			
		}
		else
		{
			// Three passes over all entries, so every entry's first choice comes before any
			// fallback; for example an http A and an rtsp B give http A, rtsp B, mms A, http B,
			// rtsp A, mms B.
			for( int j=0; j<3; j++ )
			{
				for( int i=0; i<data.playUrlList.size(); i++ )
				{
					PlayUrlData tempdata = data.playUrlList.get(i);
					//进行分析排序
					int icount = tempdata.url.indexOf("://");
					if( icount <= 0 )
					{
						return "";
					}
					
					String m_protocol = tempdata.url.substring( 0, icount );
					String urladderss = tempdata.url.substring( icount + 3, tempdata.url.length() );
					LogUtils.DebugLog( "changeurl m_protocol " + m_protocol + " i: " + i + " j " + j );
					// Pass 0 keeps each entry's own protocol.
					if( j == 0 )
					{
						if( CommUtils.existIgnoreCase(m_protocol, "http" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "http://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "mms" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "mms://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtsp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtsp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtmp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtmp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}	
					}
					
					// Pass 1 adds the second choice: mms for http, http for mms and rtsp, rtmp for
					// rtmp.
					if( j == 1 )
					{
						if( CommUtils.existIgnoreCase(m_protocol, "http" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "mms://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "mms" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "http://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtsp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "http://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtmp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtmp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}	
					}
					
					if( j == 2 )
					{
						if( CommUtils.existIgnoreCase(m_protocol, "http" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtsp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "mms" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtsp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtsp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "mms://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}
						
						if( CommUtils.existIgnoreCase( m_protocol, "rtmp" ) )
						{
							PlayUrlData tempurlData = new PlayUrlData();
							tempurlData.url = "rtmp://" + urladderss;
							tempurlData.fluency = tempdata.fluency;
							playbackEngine.playUrlList.add( tempurlData );						
						}	
					}
				}
			}
		}
			
		// Entries are appended to the engine's list, which this method does not clear beforehand.
		for( int i=0; i<playbackEngine.playUrlList.size(); i++ )
		{
			LogUtils.DebugLog( "changeurl playbackEngine.playUrlList " + playbackEngine.playUrlList.get(i).url );
		}
		
		// playUrlIndex is advanced once per call, independent of how many entries were added.
		playbackEngine.playUrlIndex++;
		
		// The candidate at index 0 is returned, not the one at playUrlIndex.
		return playbackEngine.playUrlList.size() > 0 ? playbackEngine.playUrlList.get(0).url : data.url_t; 
	}
}
