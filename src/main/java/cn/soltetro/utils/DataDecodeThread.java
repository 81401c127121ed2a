/*
 * Base for threads that sit between a decoder and PlayPcmThread. Subclasses hand decoded blocks to
 * addPcmBuffer(), which queues them, counts the buffered bytes and starts the player once enough
 * audio is buffered. The player pulls blocks with getPcmBuffer(), which waits when the queue is
 * empty. The two sides signal each other through waitForPcmObject and waitgetPcmBuffer, and pause
 * and resume go through waitForPause. Stop() clears the queue, stops the player and wakes every
 * waiter so that no thread stays blocked.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.soltetro.bean.SolteTro_PcmBlock;

import java.util.Vector;

/**
 * PCM数据的解码线程
 */
@SuppressLint("HandlerLeak")
public abstract class DataDecodeThread extends Thread
{
    /**
     * Caps how far getPcmBuffer() can raise the engine's start-buffer time after underruns.
     */
    private final static int Default_MAX_BUFFER_TIME = 5; // 最大的缓冲时间 默认5秒
    /**
     * Once more than this many seconds of PCM are queued, addPcmBuffer() holds the decoder back
     * for up to one second per call.
     */
    private final static int Default_MAX_BUFFER_TIME_Default = 10; // 最大的缓冲时间 默认10秒
    
    protected boolean decodeComplete = false;
    protected int gMaxPcmNums = 20;
    protected int m_minBufSize = 0;
    /**
     * Shared by the decoding thread, which appends, and the play thread, which removes from the
     * front.
     */
    protected Vector<SolteTro_PcmBlock> iPcmBufs = new Vector<SolteTro_PcmBlock>();
    protected boolean pause = false;
    protected boolean stop = false;
    protected PlayEngineManager playEngineManager = null;
    protected PlaybackEngine playbackEngine = null;
    protected PlayEngineData data = null;
    protected boolean decodeError = false; // 解码时是否发生了错误
    protected PlayPcmThread playThread;
    protected Object waitForPcmObject;
    protected Object waitgetPcmBuffer;
    protected Object waitForPause;
    /**
     * Bytes currently queued: raised for each added block and lowered for each removed block, then
     * compared against seconds multiplied by bytes per second.
     */
    private long limitPcmBuf = 0;
    private int m_bitPerSec;
    /**
     * The first underrun waits without raising the buffer time; only later underruns increase it.
     */
    private boolean firstWait = true;
    /**
     * Set when an underrun is reported and cleared when a block is next delivered, so states 14
     * and 15 are each sent once per underrun.
     */
    private boolean buffer_heart = false;
    private Object waitAudioBufing; 

    public DataDecodeThread(PlayEngineManager playEngineManager, PlaybackEngine playbackEngine, PlayEngineData data)
    {
        this.playbackEngine = playbackEngine;
        this.playEngineManager = playEngineManager;
        this.data = data;
        waitForPcmObject = new Object();
        waitgetPcmBuffer = new Object();
        waitForPause = new Object();
        waitAudioBufing = new Object();
        decodeError = false;
        limitPcmBuf = 0;
    }

    /**
     * A playType_t of 2 turns the limit on unless hls_flag is 1. A playType_t of 1 turns it on for
     * any url_t that is not a local file, even with hls_flag set, because that check comes last.
     */
    private boolean isLimitTime() {
        boolean ret = false;
        if (playbackEngine.para.playType_t == 2) {
            ret = true;
        }
        if (playbackEngine.hls_flag == 1) {
            ret = false;
        }
        if (playbackEngine.para.playType_t == 1 && !CommUtils.isLocalFile(playbackEngine.para.url_t)) {
            ret = true;
        }
        return ret;
    }

    /**
     * 向buffer中放入一个pcm对象，模块内部使用,并达到一定数量后启动播放线程
     * 
     * @param itemPcm
     */
    protected void addPcmBuffer(SolteTro_PcmBlock itemPcm) {
        //加入PCM buffer队列
        if (itemPcm.lastBlock) {
            // The final block is appended as it is; other blocks are added through the block's own
            // addPcmItem2Vector().
            iPcmBufs.add(itemPcm);
        } else {
            itemPcm.addPcmItem2Vector(iPcmBufs);
        }
        synchronized (iPcmBufs) {
            limitPcmBuf += itemPcm.getLen();
        }

        // Bytes per second of PCM: 2 channels at 16 bits and 44100 Hz give 2*16*44100/8 = 176400.
        // If the product is 0, 44100 is used instead.
        int bitPerSec = playbackEngine.nChannels * playbackEngine.wBitsPerSample * playbackEngine.nSamplesPerSec / 8;
        bitPerSec = bitPerSec > 0 ? bitPerSec : 44100;
        m_bitPerSec = bitPerSec;
        // Starts or wakes the player when the queued bytes reach m_limitTime seconds times
        // coefficient, when the last block arrives, or whenever the time limit does not apply. For
        // example, m_limitTime 3, coefficient 1 and 176400 bytes/s give 529200 bytes.
        if (limitPcmBuf >= playbackEngine.m_limitTime * bitPerSec * playbackEngine.coefficient || itemPcm.lastBlock || !isLimitTime()) {
            if (playThread == null) {
                playbackEngine.SendPlayInfo(14, bitPerSec);
                // Without a sample rate the audio track cannot be set up, so no player is created
                // and a later call tries again.
                if (playbackEngine.nSamplesPerSec == 0) {
                    return;
                }
                playThread = new PlayPcmThread(playbackEngine, this);
                // A pause requested before the player existed is applied to it before it starts.
                if (pause) {
                    playThread.Pause();
                }
                // Runs after playThread is assigned, so the buffer size and track setup reach the
                // new thread, and before start().
                InitAudioTrack();
                playThread.start();
                LogUtils.DebugLog("MeidaPlay PlayPcmThread start");
            }
            synchronized (waitgetPcmBuffer) {
                ObjectUtils.NotifyAll(waitForPcmObject);
            }
        }

        // 播放缓存超过10秒则睡眠
        if (limitPcmBuf > bitPerSec * Default_MAX_BUFFER_TIME_Default) {
            synchronized (waitgetPcmBuffer) {
                ObjectUtils.NotifyAll(waitForPcmObject);
            }
            ObjectUtils.WaitForTime(waitgetPcmBuffer, 1 * 1000);
        }
    }

    public void NotifyWaitForAudioBuffing() {
        synchronized (waitAudioBufing) {
            ObjectUtils.NotifyAll(waitAudioBufing);
        }
    }
    
    
    /**
     * 取得缓冲区中的PCM数据，缓冲区为空时等待数据；解码完成时返回标记为最后一帧的块
     * 
     * @return 等待后仍无数据时返回null
     */
    public synchronized SolteTro_PcmBlock getPcmBuffer() {
        SolteTro_PcmBlock ret = null;

        if (iPcmBufs.size() > 0) {
            // A delivered block resets the engine's reconnect count and cancels the manager's
            // check timer.
            playbackEngine.reconnectCount = 0;
            if (buffer_heart) {
                buffer_heart = false;
                playbackEngine.SendPlayState(15);
            }
            if (playEngineManager.checkTimer != null) {
                playEngineManager.checkTimer.cancel();
                playEngineManager.checkTimer = null;
            }
            try {
                ret = iPcmBufs.get(0);
                iPcmBufs.remove(0);
                synchronized (iPcmBufs) {
                    limitPcmBuf -= ret.getLen();
                }
                // For HLS, the engine is asked for more data once the queued bytes fall to
                // hls_timeStamp seconds of audio or less; for example, 176400 bytes/s and
                // hls_timeStamp 2 trigger this at 352800 bytes.
                if (playbackEngine.hls_flag == 1 && limitPcmBuf <= m_bitPerSec * playbackEngine.hls_timeStamp) {
                    playbackEngine.notifyForHls();
                }
            } catch (Exception e) {
                return ret;
            }

            synchronized (waitgetPcmBuffer) {
                waitgetPcmBuffer.notifyAll();
            }
        } else if (decodeComplete) {
            // When the queue is empty and decoding is complete, an empty block flagged lastBlock
            // tells the player the stream has ended.
            ret = new SolteTro_PcmBlock(0);
            ret.lastBlock = true;
            LogUtils.DebugLog("DataDecodeThread getPcmBuffer 最后一帧数据解码完成");
        } else {
            playbackEngine.SendPlayState(3);
            if (!buffer_heart) {
                buffer_heart = true;
                playbackEngine.SendPlayState(14);
            }
            if (!pause) {
                playEngineManager.noVoice_toRestart();
            }
            // Blocks until addPcmBuffer() or Stop() sends a notify, then returns null, so the
            // caller has to ask again for data.
            ObjectUtils.Wait(waitForPcmObject);
            if (firstWait) {
                firstWait = false;
            } else {
                // 每次缓冲不足时缓冲时间+2秒，最大缓冲时间5秒
                int newTime = playbackEngine.m_limitTime + 2;
                final int MAX_BUFFER_TIME = Default_MAX_BUFFER_TIME;
                if (newTime > MAX_BUFFER_TIME) {
                    newTime = MAX_BUFFER_TIME;
                }
                if (newTime != playbackEngine.m_limitTime) {
                    Log("getArrayBuffer from m_limitTime: " + playbackEngine.m_limitTime + " -> " + newTime + " limitSize: ");
                    playbackEngine.m_limitTime = newTime;
                    if (isLimitTime()) {
                        if (playbackEngine != null) {
                            playbackEngine.SendPlayInfo(2, playbackEngine.m_limitTime);
                        }
                    }
                }
            }

        }
        return ret;
    }

    public void InitAudioTrack() {
        // Uses mono for one channel and 8-bit samples for 8 bits per sample, and stereo 16-bit
        // otherwise. It takes AudioTrack's minimum buffer size for that format, records the format
        // in heartPara, and passes the size and the stream setup to the play thread when one
        // exists.
        int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        if (playbackEngine.nChannels == 1) {
            channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        int bitspersample = AudioFormat.ENCODING_PCM_16BIT;
        if (playbackEngine.wBitsPerSample == 8) {
            bitspersample = AudioFormat.ENCODING_PCM_8BIT;
        }
        int intSize = AudioTrack.getMinBufferSize(playbackEngine.nSamplesPerSec, channel, bitspersample);
        playbackEngine.heartPara.audio_BitPerSample = "" + playbackEngine.wBitsPerSample;
        playbackEngine.heartPara.audio_Channels = "" + playbackEngine.nChannels;
        playbackEngine.heartPara.audio_SampleRate = "" + playbackEngine.nSamplesPerSec;
        m_minBufSize = intSize;
        
        if (playThread != null) {
            playThread.setMinbufSize(m_minBufSize);
        }
        playbackEngine.setMinbufSize(intSize);
        if (playThread != null) {
            playThread.initAudio(AudioManager.STREAM_MUSIC, playbackEngine.nSamplesPerSec, channel, bitspersample, m_minBufSize, AudioTrack.MODE_STREAM);
        }
    }

    public boolean isPause() {
        // Reports the player's state, so it returns false before a player exists, even after
        // Pause().
        return playThread != null ? playThread.isPause() : false;
    }

    /**
     * 检查是否被停止了
     */
    public boolean isStop() {
        return stop;
    }

    /**
     * 暂停播放
     */
    public void Pause() {
        pause = true;
        if (playThread != null) {
            playThread.Pause();
        }
    }

    /**
     * 恢复播放
     */
    public void Resume() {
        // Cleared while holding waitForPause, the same lock under which checkPauseAndWait() tests
        // the flag, before the waiters are notified.
        synchronized (waitForPause) {
            pause = false;
        }
        if (playThread != null) {
            playThread.Resume();
        }
        ObjectUtils.NotifyAll(waitForPause);
    }

    protected void checkPauseAndWait() {
        // Subclasses call this from their decode loop; while paused, it blocks on waitForPause
        // until Resume() or Stop() sends a notify.
        synchronized (waitForPause) {
            if (pause) {
                LogUtils.DebugLog("PlayEngineManager " + "DecodeLiveAACThread checkPauseAndWait pause " + pause);
                ObjectUtils.Wait(waitForPause);
            }
        }
    }

    protected void release() {
        // 释放pcm缓存区
        iPcmBufs.clear();
        // 停止并释放PlayPcmThread对象
        if (playThread != null) {
            playThread.Stop();
            playThread.interrupt();
            playThread = null;
        }
    }

    public void Stop() {
        // The flag is set first so loops that check isStop() end; after that, waiters on all three
        // locks are woken so neither the decoder nor the player stays blocked.
        stop = true;
        release();

        ObjectUtils.NotifyAll(waitForPcmObject);
        ObjectUtils.NotifyAll(waitgetPcmBuffer);
        ObjectUtils.NotifyAll(waitForPause);
    }

    protected void DecodeError() {
        // Decode errors are handled by a restart through the manager.
        playEngineManager.restart(true);
    }

    private void Log(String s) {
        if (LogUtils.LOG_ON) {
            LogUtils.d("soltetro","DownloadMp3Thread "+ s);
        }
    }
    
    public abstract int getDemandWholeTime();
    
    public abstract int getSeekPos();
}
