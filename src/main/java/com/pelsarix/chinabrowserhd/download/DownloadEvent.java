/*
 * Runs one download transfer on a worker thread and keeps its DownloadInfo and database row in
 * step with the bytes written. run() loads or inserts the row, sends a ranged GET from the saved
 * byte count and copies the body into the local file. After each chunk it posts a message to
 * mHandler so the owning DownloadItem reacts on its handler thread. pauseDownload() only sets the
 * flag that the copy loop checks. resumeDownload() and removeDownload() wake that loop with
 * notifyAll on the shared DownloadDao, which the loop waits on.
 */
package com.pelsarix.chinabrowserhd.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("HandlerLeak")
public class DownloadEvent implements Runnable {

    /**
     * Owning item: the copy loop writes progress into its mDownloadInfo, and handler messages call
     * back into it.
     */
    private DownloadItem mDownloadItem;
    /**
     * Created per event, and also used as the lock for the pause, resume and remove handoff with
     * the worker thread.
     */
    private DownloadDao mDownloadDao;
    private Context mContext;
    /**
     * Message codes understood only by mHandler below; they are separate from DownloadItem's
     * STATE_ values.
     */
    private static final int DOWNLOADED = 1;

    private static final int DOWNLOADING = 0;

    private static final int FAILED = 2;

    /**
     * Set by removeDownload on another thread; volatile so the catch in run sees it without
     * holding the lock.
     */
    private volatile boolean mRemoved = false;

    public DownloadEvent(Context context, DownloadItem aDownloadItem) {
    	
        this.mContext = context;
        this.mDownloadItem = aDownloadItem;
        // Because each event builds its own DownloadDao, wait and notifyAll only coordinate
        // callers of this same event.
        this.mDownloadDao = new DownloadDao(context);
    }

    /**
     * Built in a field initializer, so it binds to the Looper of the constructing thread;
     * DownloadItem constructs events inside its own handler, so these callbacks run on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message aMessage) {

            switch (aMessage.what) {
                case DOWNLOADING:
                    mDownloadItem.duringDownload();
                    break;
                case DOWNLOADED:
                    mDownloadItem.finishedDownload();
                    break;
                case FAILED:
                    // Item pause runs before the event is cleared, because
                    // DownloadItem.pauseDownload calls this event's pauseDownload to save the
                    // paused state. Clearing mDownloadEvent makes the next resume start over
                    // through startDownload.
                    mDownloadItem.pauseDownload();
                    mDownloadItem.mDownloadEvent = null;
                    DownloadEventController.getInstance().fireDownloadEvent(DownloadItem._RESETLIST, mDownloadItem);
                    break;
            }
        }
    };

    @Override
    public void run() {
    	
        // A saved row means the task is being resumed, so its byte count is reused; otherwise a
        // fresh row with zero progress is inserted.
        DownloadInfo downloaded = mDownloadDao.query(mDownloadItem.mDownloadInfo.getTaskid());
        
        if (downloaded != null) {
            mDownloadItem.mDownloadInfo.setTaskid(downloaded.getTaskid());
            mDownloadItem.mDownloadInfo.setFiledone(downloaded.getFiledone());
        } 
        else 
        {
            mDownloadItem.mDownloadInfo.setFinished("0MB/"+ DownloadUtil.bytes2kb(mDownloadItem.mDownloadInfo.getFilesize()));
            mDownloadItem.mDownloadInfo.setProgress(0);
            mDownloadItem.mDownloadInfo.setFiledone(0L);
            mDownloadItem.mDownloadInfo.setTaskstate(DownloadDao.DOWNLOAD_MARK_ING);
            mDownloadItem.mDownloadInfo.setTasktime(DownloadUtil.getDownloadTime());
            mDownloadDao.insert(mDownloadItem.mDownloadInfo);
        }

        // Example: filesize 5000 with 2000 bytes saved sends "bytes=2000-5000".
        Long startfrom = mDownloadItem.mDownloadInfo.getFiledone();
        Long endat = mDownloadItem.mDownloadInfo.getFilesize();
        try 
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
            HttpGet get = new HttpGet(mDownloadItem.mDownloadInfo.getPath());
            // 发送HTTP GET请求
            get.setHeader("Range", "bytes=" + startfrom + "-" + endat);
            HttpResponse response = httpClient.execute(get);
            // A 200 instead of 206 on a resumed request means the server ignored Range and is
            // sending the whole body, so writing restarts at offset 0.
            if (startfrom > 0 && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                startfrom = 0L;
                mDownloadItem.mDownloadInfo.setFiledone(0L);
            }

            // "rws" makes each write reach storage synchronously, content and metadata, so the
            // saved count never runs ahead of the file.
            RandomAccessFile saveFile = new RandomAccessFile(mDownloadItem.mDownloadInfo.getLocalpath(), "rws");
            saveFile.seek(startfrom);
            {
                InputStream inStream = response.getEntity().getContent();
                byte buf[] = new byte[10240];
                int len = 0;
                while ((len = inStream.read(buf)) != -1) 
                {
                    saveFile.write(buf, 0, len);
                    mDownloadItem.mDownloadInfo.setFiledone(mDownloadItem.mDownloadInfo.getFiledone() + len);
                    mDownloadItem.mDownloadInfo.setFinished(DownloadUtil.bytes2kb(mDownloadItem.mDownloadInfo.getFiledone()) + "/"+ DownloadUtil.bytes2kb(mDownloadItem.mDownloadInfo.getFilesize()));
                    // Example: 2560000 of 5120000 bytes gives 256000000 / 5120000 = 50. A file
                    // size of 0 throws ArithmeticException here, which the outer catch reports as
                    // FAILED.
                    mDownloadItem.mDownloadInfo.setProgress((int) ((mDownloadItem.mDownloadInfo.getFiledone() * 100L) / mDownloadItem.mDownloadInfo.getFilesize()));
                    mDownloadItem.mDownloadInfo.setTasktime(DownloadUtil.getDownloadTime());
                    // The row is rewritten after every chunk so a later run resumes from this
                    // count. A message is sent per chunk, and DownloadItem throttles the UI to
                    // once per second.
                    mDownloadDao.update(mDownloadItem.mDownloadInfo);
                    mHandler.sendEmptyMessage(DOWNLOADING);
                    // 检查是否暂停线程
                    if (mDownloadItem.mDownloadInfo.isPause()) 
                    {
                        // Holding the lock across the check and wait means a notifyAll from
                        // resumeDownload or removeDownload cannot slip in between and be missed.
                        synchronized (mDownloadDao) 
                        {
                            try 
                            {
                                // Re-checking in a loop absorbs spurious wakeups; it exits on
                                // resume or removal.
                                while (mDownloadItem.mDownloadInfo.isPause() && !mRemoved)
                                {
                                    mDownloadDao.wait();
                                }
                                // The old request's stream is dropped before either returning or
                                // reconnecting.
                                get.abort();
                                if (mRemoved)
                                {
                                    saveFile.close();
                                    return;
                                }
                                HttpClient aHttpClient = new DefaultHttpClient();
                                HttpGet aGet = new HttpGet(mDownloadItem.mDownloadInfo.getPath());
                                // The reconnect starts from the count already written, so no bytes
                                // are fetched twice.
                                aGet.setHeader("Range","bytes=" + mDownloadItem.mDownloadInfo.getFiledone() + "-" + endat);
                                HttpResponse aResponse = aHttpClient.execute(aGet);
                                // Same full-body case as the first request: a reset count makes
                                // the seek below go to the start of the file.
                                if (aResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                                {
                                    mDownloadItem.mDownloadInfo.setFiledone(0L);
                                }
                                // Keeping get on the live request lets a later pause abort the
                                // right connection.
                                get = aGet;
                                inStream = aResponse.getEntity().getContent();
                                saveFile.seek(mDownloadItem.mDownloadInfo.getFiledone());
                            } 
                            catch (Exception e) 
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reaching end of stream is the only path to finishedDownload.
                inStream.close();
            }
            saveFile.close();
            finishedDownload();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // a failed download is left paused, so resuming it starts again from what is saved
            if (!mRemoved)
            {
                // Skips the failure message for a task removed meanwhile, so a deleted item is not
                // paused and reset.
                mHandler.sendEmptyMessage(FAILED);
            }
        }
    }

    /**
     * Called on the worker thread; it writes the finished state to the row, then posts DOWNLOADED
     * so DownloadItem finishes on its handler thread.
     */
    public void finishedDownload() {
        mDownloadItem.mDownloadInfo.setTaskstate(DownloadDao.DOWNLOAD_MARK_ED);
        mDownloadItem.mDownloadInfo.setTasktime(DownloadUtil.getDownloadTime());
        mDownloadItem.mDownloadInfo.setFinished(DownloadUtil.bytes2kb(mDownloadItem.mDownloadInfo.getFilesize()));
        mDownloadItem.mDownloadInfo.setSpeed(mContext.getString(R.string.str_download_task_finished));
        mDownloadItem.mDownloadInfo.setProgress(100);
        mDownloadItem.mDownloadInfo.setIntervalIndex(1);

        mDownloadDao.update(mDownloadItem.mDownloadInfo);

        mHandler.sendEmptyMessage(DOWNLOADED);
    }

    /**
     * Only saves the flag and state; the copy loop sees it after its current read returns, so a
     * blocked read delays the pause.
     */
    public void pauseDownload() {
        mDownloadItem.mDownloadInfo.setPause(true);
        mDownloadItem.mDownloadInfo.setTaskstate(DownloadDao.DOWNLOAD_MARK_PAUSE);
        mDownloadItem.mDownloadInfo.setTasktime(DownloadUtil.getDownloadTime());
        mDownloadItem.mDownloadInfo.setSpeed(mContext.getString(R.string.str_download_task_paused));

        mDownloadDao.update(mDownloadItem.mDownloadInfo);
 
    }

    public void resumeDownload() {
        // The flag is cleared before notifyAll; otherwise the woken loop would still see isPause()
        // and wait again.
        mDownloadItem.mDownloadInfo.setPause(false);
        mDownloadItem.mDownloadInfo.setTaskstate(DownloadDao.DOWNLOAD_MARK_ING);
        mDownloadItem.mDownloadInfo.setTasktime(DownloadUtil.getDownloadTime());
        mDownloadDao.update(mDownloadItem.mDownloadInfo);
        synchronized (mDownloadDao) {
            mDownloadDao.notifyAll();
        }
    }

    public void removeDownload(int taskid) {
        // Setting pause makes a running copy loop enter the wait block at its next chunk, where it
        // sees mRemoved, closes the file and returns.
        mDownloadItem.mDownloadInfo.setPause(true);
        synchronized (mDownloadDao) 
        {
            mRemoved = true;
            mDownloadDao.notifyAll();
            mDownloadDao.removeById(taskid);
        }
    }

}
