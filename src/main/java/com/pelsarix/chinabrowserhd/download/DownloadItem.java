/*
 * Represents one download in the UI layer. It first probes the server for the file size,
 * preallocates the local file and then hands the transfer to a DownloadEvent on its own thread.
 * Results return through handlers: mStartDownloadHandler starts the event after a good probe, and
 * DownloadEvent's handler calls duringDownload, finishedDownload and pauseDownload here. Each
 * state change is broadcast through DownloadEventController and mirrored in a status-bar
 * notification keyed by task id. mDownloadEvent is null until the probe succeeds and again after a
 * failure, which is how resumeDownload chooses between a fresh start and waking the paused thread.
 */
package com.pelsarix.chinabrowserhd.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelsarix.chinabrowserhd.DownloadManagerActivity;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("HandlerLeak")
public class DownloadItem {

    /**
     * Shared with the worker thread, which updates it while this class reads it for the UI.
     */
    public DownloadInfo mDownloadInfo;
    private Context mContext;
    /**
     * Rebuilt on every create or progress update; STATE_FINISH modifies the last one built.
     */
    private Notification mNotification;
    /**
     * Package-private so DownloadEvent can clear it when a transfer fails.
     */
    DownloadEvent mDownloadEvent;

    /**
     * Codes for updateNotification; STATE_CREATE is also the success message for the probe.
     */
    private static final int STATE_DURING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_FINISH = 3;

    private static final int STATE_CREATE = 0;
    /**
     * Event names passed to DownloadEventController.fireDownloadEvent.
     */
    public static final String _START = "DOWNLOAD_START";
    public static final String _PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String _PAUSE = "DOWNLOAD_PAUSE";
    public static final String _RESUME = "DOWNLOAD_RESUME";
    public static final String _FINISHED = "DOWNLOAD_FINISHED";
    public static final String _REMOVE = "DOWNLOAD_REMOVE";
    public static final String _RESETLIST = "DOWNLOAD_RESETLIST";

    public DownloadItem(Context context, DownloadInfo info) {
        mContext = context;
        mDownloadInfo = info;
        mDownloadInfo.setFile(new File(info.getFilename()));
        mDownloadInfo.setTaskid(info.getTaskid());
        // Seeds the speed sample, so the first speed is measured from construction time.
        recordDone = 0.00;
        recordTime = System.currentTimeMillis();
    }

    /**
     * Returns at once; the size probe is a plain GET without Range on a new thread, and its
     * outcome is posted to mStartDownloadHandler.
     */
    public void startDownload() throws Exception {
        new Thread(new Runnable() {
          
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
                HttpGet get = new HttpGet(mDownloadInfo.getPath());
                // 请求预测文件大小
                HttpResponse response = null;
                try {
                    // Protocol or I/O errors leave response null, which leads to the failure
                    // message below.
                    response = httpClient.execute(get);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only 200 counts as success; any other status, 206 included, is reported as
                // failure.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    mDownloadInfo.setFiledone(0L);
                    mDownloadInfo.setFilesize(response.getEntity().getContentLength());

                    mDownloadInfo.setFile(new File(mDownloadInfo.getLocalpath()));

                    mDownloadInfo.setFinished("0MB/" + DownloadUtil.bytes2kb(mDownloadInfo.getFilesize()));

                    try {
                        RandomAccessFile saveFile = new RandomAccessFile(mDownloadInfo.getLocalpath(), "rws");
                        // Preallocating the full length lets DownloadEvent seek to any resume
                        // offset and write there.
                        saveFile.setLength(mDownloadInfo.getFilesize());
                        saveFile.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 启动线程开始下载
                    mStartDownloadHandler.sendEmptyMessage(STATE_CREATE);
                } else {
                    // 连接异常
                    mStartDownloadHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * Runs on the Looper of the thread that created this item. Building the DownloadEvent here
     * binds its handler to that same Looper.
     */
    private Handler mStartDownloadHandler = new Handler() {

        @Override
        public void handleMessage(Message aMessage) {
            switch (aMessage.what) {
                case STATE_CREATE:
                    mDownloadEvent = new DownloadEvent(mContext, DownloadItem.this);
                    mDownloadInfo.setFinished(DownloadUtil.bytes2kb(mDownloadInfo.getFiledone()) + "/"
                                    + DownloadUtil.bytes2kb(mDownloadInfo.getFilesize()));
                    mDownloadInfo.setProgress(0);
                    mDownloadInfo.setSpeed("0B/S");
                    new Thread(mDownloadEvent).start();
                    break;
                // mDownloadEvent stays null, so the next resume probes again.
                case -1:
                    mDownloadInfo.setFinished(mContext.getString(R.string.str_download_task_failure));
                    mDownloadInfo.setProgress(0);
                    mDownloadInfo.setSpeed("");
                    break;
                default:
                    break;
            }
            // Both branches post a notification; on failure it carries the failure text set above.
            updateNotification(STATE_CREATE);
        }
    };

    /**
     * Time and byte count of the last speed sample; getDownloadSpeed advances both.
     */
    private long recordTime;// 时间记录

    private double recordDone;// 数量记录

    public void duringDownload() 
    {
        // a progress message handled after the download thread has finished must not undo the finish
        if (mDownloadInfo.getTaskstate() != DownloadDao.DOWNLOAD_MARK_ED && System.currentTimeMillis() - recordTime >= 1000L) 
        {
            // The speed sample advances even while paused, but only an unpaused download is
            // broadcast and shown.
            mDownloadInfo.setSpeed(getDownloadSpeed(mDownloadInfo.getFiledone()));
            // 广播更新UI
            if (!mDownloadInfo.isPause()) {
                DownloadEventController.getInstance().fireDownloadEvent(_PROGRESS, this);
                updateNotification(STATE_DURING);
            }
        }
    }

    /**
     * The local flag is seen directly by the copy loop, which shares this DownloadInfo. The call
     * on the event saves the state; the empty catch absorbs the NullPointerException when no event
     * exists yet, as while the probe runs.
     */
    public void pauseDownload() {
        DownloadEventController.getInstance().fireDownloadEvent(_PAUSE, this);
        mDownloadInfo.setPause(true);
        try {
            mDownloadEvent.pauseDownload();
        } catch (Exception e) {
           
        }
        updateNotification(STATE_PAUSE);
    }

    /**
     * With no event, startDownload probes again and builds a new event, whose run() finds the
     * saved row and continues from its byte count. Otherwise the waiting worker thread is woken.
     */
    public void resumeDownload() 
    {
        DownloadEventController.getInstance().fireDownloadEvent(_RESUME, this);
        mDownloadInfo.setPause(false);
        if (mDownloadEvent == null) 
        {
        	try {
                startDownload();
                mDownloadInfo.setTaskstate(DownloadDao.DOWNLOAD_MARK_ING);
                new DownloadDao(mContext).updateTaskState(mDownloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else 
        {
            mDownloadEvent.resumeDownload();
        }
    }

    /**
     * 结束下载
     */
    public void finishedDownload() 
    {
        DownloadEventController.getInstance().fireDownloadEvent(_FINISHED, this);
        updateNotification(STATE_FINISH);
        String filename = mDownloadInfo.getLocalpath();
        
        
        // The suffix test is case-sensitive, so only names ending exactly in ".apk" are opened.
        if(filename.endsWith(".apk"))
        {
        	DownloadOpenFile.openFile(mContext, filename);
        }
    }

    /**
     * 取消下载
     */
    public void removeDownload() 
    {
        DownloadEventController.getInstance().fireDownloadEvent(_REMOVE, this);
        updateNotification(STATE_PAUSE);
        try 
        {
            mDownloadInfo.setPause(true);
            mDownloadEvent.removeDownload(mDownloadInfo.getTaskid());
        } 
        catch (Exception ex) 
        {
              Log.e("暂停下载时出现异常",  "异常", ex);
        }
    }

    /**
     * 下载通知栏设置
     */
    private void updateNotification(int flag) 
    {
        switch (flag) {
            case STATE_CREATE:
            case STATE_DURING:
                mNotification = null;
                mNotification = new Notification(R.drawable.ic_launcher, mDownloadInfo.getFilename(), System.currentTimeMillis());
                // The ongoing notification cannot be swiped away; only cancel removes it.
                mNotification.flags |= Notification.FLAG_NO_CLEAR;
              
                // 自定义通知栏
                RemoteViews mContentViews = new RemoteViews(mContext.getPackageName(),
                                R.layout.download_notification_layout);
                if (flag == STATE_PAUSE) 
                {
                    mContentViews.setTextViewText(R.id.download_notification_speed, mContext.getResources().getString((R.string.str_download_task_paused))); 
                } else {
                    mContentViews.setTextViewText(R.id.download_notification_speed, mDownloadInfo.getSpeed());
                }
                mContentViews.setTextViewText(R.id.download_notification_title, mDownloadInfo.getFilename());
                mContentViews.setTextViewText(R.id.download_notification_finished, mDownloadInfo.getFinished());

                if (mNotification != null) {
                    mNotification.contentView = mContentViews;
                    Intent mIntent = new Intent(mContext, DownloadManagerActivity.class);
                    // FLAG_ONE_SHOT means the intent that opens the download manager can be sent
                    // only once.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
                                    PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = mPendingIntent;
                    Controller.getInstance().getNotificationManager().notify(mDownloadInfo.getTaskid(), mNotification);
                    
                }
                break;
            case STATE_PAUSE:
                Controller.getInstance().getNotificationManager().cancel(mDownloadInfo.getTaskid());
                break;
            case STATE_FINISH:
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                Controller.getInstance().getNotificationManager().cancel(mDownloadInfo.getTaskid());
                break;
            default:
                break;

        }
    }

    /**
     * 下载计算网速
     */
    public String getDownloadSpeed(Long nowdone) {
        double realSpeed = (nowdone.doubleValue() - recordDone) / 1024.0
                        / (System.currentTimeMillis() - recordTime) * 1000;
        // Rounds to two decimals; the M/S value is divided after this and is not rounded again.
        realSpeed = Math.round(100 * realSpeed) / 100.0;
        String ratevalue;
        if (realSpeed > 1000.0) {
            ratevalue = String.valueOf((realSpeed / 1024.0)).concat(" M/S");
        } else {
            ratevalue = String.valueOf(realSpeed).concat(" K/S");
        }
        recordDone = nowdone.doubleValue();
        recordTime = System.currentTimeMillis();
        return ratevalue;
    }

}
