/*
 * Runs one ebook download on a background thread, streaming an HTTP response into the local file
 * and saving progress through the DAO after every chunk. run() resumes from a stored byte offset
 * or creates a new record, requests the remaining range, and writes each buffer at the matching
 * file position. Pause, resume and remove are signalled through the task state on the shared
 * entity plus wait/notifyAll on this event's DAO instance, so those calls must reach the same
 * event object that is running. Progress and completion go back to the owning item through a
 * Handler.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhd.download.DownloadUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载事件执行
 */
@SuppressLint("HandlerLeak")
public class EbookDownloadEvent implements Runnable {

	/**
	 * Message codes for mHandler: DOWNLOADING after each chunk or after an error, DOWNLOADED once
	 * the file completes.
	 */
	private final static int DOWNLOADING = 0;
	private final static int DOWNLOADED = 1;

	private Context mContext;
	private EbookDownloadItem mDownloadItem;
	private EbookDownloadDao mDownloadDao;

	/**
	 * Created when the event is constructed, so its messages run on that thread's Looper rather
	 * than on the download thread; it forwards progress and completion to the item.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				mDownloadItem.duringDownload();
				break;
			case DOWNLOADED:
				mDownloadItem.finishedDownload();
				break;
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param item
	 *            EbookDownloadItem
	 */
	public EbookDownloadEvent(Context context, EbookDownloadItem item) {
		mContext = context;
		mDownloadItem = item;
		// This DAO instance is also the monitor the download thread waits on while paused.
		mDownloadDao = new EbookDownloadDao(mContext);
	}

	@Override
	public void run() {
		// 已有下载记录时从已下载位置继续，否则新建记录
		EbookEntity download = null;
		// A stored record for the task id means an earlier run wrote part of the file, and its
		// done size becomes the resume offset.
		download = mDownloadDao.query(mDownloadItem.mEbookEntity.getTaskid());
		if (download != null) {
			mDownloadItem.mEbookEntity.setTaskid(download.getTaskid());
			mDownloadItem.mEbookEntity.setDonesize(download.getDonesize());
		} else {
			mDownloadItem.mEbookEntity.setFinished("0MB/"
					+ DownloadUtil.bytes2kb(mDownloadItem.mEbookEntity
							.getTotalsize()));
			mDownloadItem.mEbookEntity.setProgress(0);
			mDownloadItem.mEbookEntity.setDonesize(0L);
			mDownloadItem.mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_ING);
			mDownloadItem.mEbookEntity.setTasktime(DownloadUtil
					.getDownloadTime());
			mDownloadDao.insert(mDownloadItem.mEbookEntity);
		}

		mDownloadItem.mEbookEntity.setTotalsize(mDownloadItem.mEbookEntity
				.getTotalsize());
		// Example: 300000 of 1000000 bytes stored gives the header bytes=300000-1000000.
		Long range_start = mDownloadItem.mEbookEntity.getDonesize();
		Long range_end = mDownloadItem.mEbookEntity.getTotalsize();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
			HttpGet get = new HttpGet(mDownloadItem.mEbookEntity.getLink());
			get.setHeader("Range", "bytes=" + range_start + "-" + range_end);
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			// A 200 means the server ignored the Range header and is sending the whole file, so
			// writing restarts at offset 0. Any status other than 200 or 206 goes to the catch
			// below, which pauses the task.
			if (status == 200) {
				range_start = 0L;
				mDownloadItem.mEbookEntity.setDonesize(0L);
			} else if (status != 206) {
				throw new IOException("HTTP " + status);
			}
			RandomAccessFile accessFile = new RandomAccessFile(
					mDownloadItem.mEbookEntity.getLocalpath(), "rws");
			accessFile.seek(range_start);
			InputStream inputStream = response.getEntity().getContent();
			byte[] b = new byte[1024 * 10];
			int length = 0;
			while ((length = inputStream.read(b)) != -1) {
				accessFile.write(b, 0, length);

				mDownloadItem.mEbookEntity.setDonesize(mDownloadItem.mEbookEntity.getDonesize() + length);
				mDownloadItem.mEbookEntity.setFinished(DownloadUtil.bytes2kb(mDownloadItem.mEbookEntity.getDonesize()) + "/" + DownloadUtil.bytes2kb(mDownloadItem.mEbookEntity.getTotalsize()));
				// Percentage of the total; 512000 of 1024000 bytes gives 50.0.
				mDownloadItem.mEbookEntity.setProgress((mDownloadItem.mEbookEntity.getDonesize()*100f)/mDownloadItem.mEbookEntity.getTotalsize());
				mDownloadItem.mEbookEntity.setTasktime(DownloadUtil.getDownloadTime());

				// The record is saved after every buffer of up to 10 KB, so the stored done size
				// tracks the bytes already written to the file.
				mDownloadDao.update(mDownloadItem.mEbookEntity);
				mHandler.sendEmptyMessage(DOWNLOADING);

				// 暂停状态：等待恢复后从已下载位置继续
				if (mDownloadItem.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE) {
					synchronized (mDownloadDao) {
						try {
							// The loop guards against spurious wake-ups; resumeDownload and
							// removeDownload change the state and call notifyAll on this same
							// monitor.
							while (mDownloadItem.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE) {
								mDownloadDao.wait();
							}
							// After the wait the old connection is dropped, and a new request
							// starts from the stored done size instead of reusing the stale
							// stream.
							get.abort();
							// Removal while paused ends the thread here without reporting
							// completion.
							if (mDownloadItem.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_NO) {
								accessFile.close();
								return;
							}
							client = new DefaultHttpClient();
							get = new HttpGet(
									mDownloadItem.mEbookEntity.getLink());
							get.setHeader(
									"Range",
									"bytes="
											+ mDownloadItem.mEbookEntity
													.getDonesize() + "-"
											+ range_end);
							// Reading continues from this response; a whole file starts again at 0.
							response = client.execute(get);
							if (response.getStatusLine().getStatusCode() == 200) {
								mDownloadItem.mEbookEntity.setDonesize(0L);
							}
							inputStream = response.getEntity().getContent();
							accessFile.seek(mDownloadItem.mEbookEntity
									.getDonesize());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Removal while running leaves the loop, and the check after the loop then skips
				// finishedDownload.
				if (mDownloadItem.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_NO) {
					break;
				}
			}
			inputStream.close();
			accessFile.close();

			if (mDownloadItem.mEbookEntity.getTaskstate() != EbookDownloadDao.EBOOK_DOWNLOAD_NO) {
				finishedDownload();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mDownloadItem.mEbookEntity.getTaskstate() != EbookDownloadDao.EBOOK_DOWNLOAD_NO) {
				pauseDownload();
				mDownloadItem.mDownloadEvent = null;
				mHandler.sendEmptyMessage(DOWNLOADING);
			}
		}
	}

	/**
	 * 下载完成处理
	 */
	public void finishedDownload() {
		// Marks the task finished at 100 percent, saves it, then notifies the item on the
		// Handler's thread.
		mDownloadItem.mEbookEntity
				.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_FINISH);
		mDownloadItem.mEbookEntity.setTasktime(DownloadUtil.getDownloadTime());
		mDownloadItem.mEbookEntity.setFinished(DownloadUtil
				.bytes2kb(mDownloadItem.mEbookEntity.getTotalsize()));
		mDownloadItem.mEbookEntity.setSpeed(mContext
				.getString(R.string.str_download_task_finished));
		mDownloadItem.mEbookEntity.setProgress(100);
		mDownloadDao.update(mDownloadItem.mEbookEntity);
		mHandler.sendEmptyMessage(DOWNLOADED);
	}

	/**
	 * 暂停下载
	 */
	public void pauseDownload() {
		// Saves the paused state; the running loop sees it after its next chunk and blocks.
		mDownloadItem.mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE);
		mDownloadItem.mEbookEntity.setTasktime(DownloadUtil.getDownloadTime());
		mDownloadItem.mEbookEntity.setSpeed(mContext
				.getString(R.string.str_download_task_paused));
		mDownloadDao.update(mDownloadItem.mEbookEntity);
	}

	/**
	 * 恢复下载
	 */
	public void resumeDownload() {
		mDownloadItem.mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_ING);
		mDownloadItem.mEbookEntity.setTasktime(DownloadUtil.getDownloadTime());
		mDownloadDao.update(mDownloadItem.mEbookEntity);
		// Wakes the download thread waiting in run(). The state is set before notifying so that
		// thread's wait loop can exit.
		synchronized (mDownloadDao) {
			mDownloadDao.notifyAll();
		}
	}

	/**
	 * 删除下载
	 */
	public void removeDownload(int taskid) {
		// The state change and the notify happen under the monitor, so the waiting thread cannot
		// miss the signal between its check and its wait.
		synchronized (mDownloadDao) {
			mDownloadItem.mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_NO);
			mDownloadItem.mEbookEntity.setTasktime(DownloadUtil.getDownloadTime());
			mDownloadItem.mEbookEntity.setSpeed(mContext
					.getString(R.string.str_download_task_paused));
			mDownloadDao.update(mDownloadItem.mEbookEntity);
			mDownloadDao.notifyAll();
		}
	}
}
