/*
 * Represents one ebook task and controls it from the UI side, sharing its EbookEntity with the
 * EbookDownloadEvent that does the transfer. startDownload probes the link on a worker thread,
 * records the total size and preallocates the local file. It then starts the event thread through
 * a Handler. Pause, resume, finish and remove each fire a named event through the controller, save
 * the task state, and pass the call to the event when one exists. duringDownload, called after
 * each chunk, limits speed updates to about once a second.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsarix.chinabrowserhd.download.DownloadUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 具体下载任务
 */
@SuppressLint("HandlerLeak")
public class EbookDownloadItem {
	
	/**
	 * Event names passed with this item to the controller's listeners.
	 */
	public static final String _START = "EDOWNLOAD_START";
	public static final String _PROGRESS = "EDOWNLOAD_PROGRESS";
	public static final String _FINISHED = "EDOWNLOAD_FINISHED";
	public static final String _PAUSE = "EDOWNLOAD_PAUSE";
	public static final String _RESUME = "EDOWNLOAD_RESUME";
	public static final String _REMOVE = "EDOWNLOAD_REMOVE";
	public static final String _RESETLIST = "EDOWNLOAD_RESETLIST";

	private Context mContext;
	/**
	 * Byte count and time of the last speed sample; getDownloadSpeed measures against them and
	 * then resets them.
	 */
	private double mRecordDone;
	private long mRecordTime;
	
	/**
	 * Null before the first start, after a failed transfer and after removal; in those cases
	 * resumeDownload goes through startDownload again.
	 */
	EbookDownloadEvent mDownloadEvent;
	public EbookEntity mEbookEntity;

	/**
	 * Message 0 means the probe succeeded and the file is allocated, so the transfer thread
	 * starts; -1 marks the task as failed.
	 */
	private Handler mStartDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDownloadEvent = new EbookDownloadEvent(mContext,EbookDownloadItem.this);
				new Thread(mDownloadEvent).start();
				mEbookEntity.setFinished(DownloadUtil.bytes2kb(mEbookEntity.getDonesize())
						+ "/"
						+ DownloadUtil.bytes2kb(mEbookEntity.getTotalsize()));
				mEbookEntity.setProgress(0);
				mEbookEntity.setSpeed("0B/S");
				break;
			case -1:
				mEbookEntity.setFinished(mContext
						.getString(R.string.str_download_task_failure));
				mEbookEntity.setProgress(0);
				mEbookEntity.setSpeed("");
				break;
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param entity
	 *            任务实体
	 */
	public EbookDownloadItem(Context context, EbookEntity entity) {
		mContext = context;
		mEbookEntity = entity;
		mEbookEntity.setFile(new File(entity.getLocalpath()));
		mEbookEntity.setTaskid(entity.getTaskid());
		mRecordDone = 0;
		mRecordTime = System.currentTimeMillis();
	}

	/**
	 * 启动下载
	 * 
	 * @throws Exception
	 */
	public void startDownload() throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams
						.setConnectionTimeout(client.getParams(), 20000);
				HttpGet get = new HttpGet(mEbookEntity.getLink());
				HttpResponse response = null;
				try {
					response = client.execute(get);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only a 200 is accepted. The entity's content length becomes the total size, and
				// the file is sized to it before any bytes arrive.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					// The done size is cleared here, but EbookDownloadEvent.run restores it from a
					// stored record with the same task id, so a resumed task still continues from
					// its saved offset.
					mEbookEntity.setDonesize(0L);
					mEbookEntity.setTotalsize(response.getEntity()
							.getContentLength());
					mEbookEntity.setFile(new File(mEbookEntity.getLocalpath()));
					mEbookEntity.setFinished("0MB/"
							+ DownloadUtil.bytes2kb(mEbookEntity
									.getTotalsize()));

					RandomAccessFile accessFile;
					try {
						accessFile = new RandomAccessFile(
								mEbookEntity.getLocalpath(), "rws");
						accessFile.setLength(mEbookEntity.getTotalsize());
						accessFile.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						mStartDownloadHandler.sendEmptyMessage(-1);
						return;
					} catch (IOException e) {
						e.printStackTrace();
						mStartDownloadHandler.sendEmptyMessage(-1);
						return;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mStartDownloadHandler.sendEmptyMessage(-1);
						return;
					}
					mStartDownloadHandler.sendEmptyMessage(0);
				} else {
					mStartDownloadHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * 下载处理中
	 */
	public void duringDownload() {
		// Fires at most once per second since the last sample. getDownloadSpeed resets the sample
		// time, so chunks that arrive in between change nothing visible.
		if (System.currentTimeMillis() - mRecordTime >= 1000) {
			mEbookEntity.setSpeed(getDownloadSpeed(mEbookEntity.getDonesize()));
			// No progress event goes out while the task is paused.
			if (mEbookEntity.getTaskstate() != EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE)
				EbookDownloadEventController.getInstance().fireDownloadEvent(_PROGRESS,
						EbookDownloadItem.this);
		}
	}

	/**
	 * 暂停下载
	 */
	public void pauseDownload() {
		EbookDownloadEventController.getInstance().fireDownloadEvent(_PAUSE, EbookDownloadItem.this);
		mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE);
		new EbookDownloadDao(mContext).updateTaskState(mEbookEntity);
		// Swallows the failure when no event is running, leaving only the stored paused state.
		try {
			mDownloadEvent.pauseDownload();
		} catch (Exception e) {
		}
	}

	/**
	 * 恢复下载
	 */
	public void resumeDownload() {
		EbookDownloadEventController.getInstance().fireDownloadEvent(_RESUME, EbookDownloadItem.this);
		mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_ING);
		new EbookDownloadDao(mContext).updateTaskState(mEbookEntity);
		if (mDownloadEvent == null) {
			try {
				startDownload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mDownloadEvent.resumeDownload();
		}
	}

	/**
	 * 完成下载
	 */
	public void finishedDownload() {
		EbookDownloadEventController.getInstance().fireDownloadEvent(_FINISHED, EbookDownloadItem.this);
		mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_FINISH);
		new EbookDownloadDao(mContext).updateTaskState(mEbookEntity);
	}
	
	/**删除下载
	 */
	public void removeDownload() {
		EbookDownloadEventController.getInstance().fireDownloadEvent(_REMOVE, EbookDownloadItem.this);
		
		// The partial file is deleted before the event is told to stop, and the record is saved
		// with state NO so the transfer thread exits.
		File localFile = new File(mEbookEntity.getLocalpath());
		if(localFile!=null){
			localFile.delete();
		}
		mEbookEntity.setDonesize(0l);
		mEbookEntity.setProgress(0);
		mEbookEntity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_NO);
		new EbookDownloadDao(mContext).update(mEbookEntity);
		try {
			mDownloadEvent.removeDownload(mEbookEntity.getTaskid());
		} catch (Exception e) {
		}
		mDownloadEvent = null;
	}

	/**
	 * 获取当前下载速度
	 * 
	 * @param done
	 *            已下载字节数
	 * @return String 带单位，如（100.00 M/S）
	 */
	public String getDownloadSpeed(Long done) {
		// Example: 204800 new bytes over 1000 ms gives 200.0 K/S; above 1000 KB/s the value is
		// divided by 1024, so 2048 becomes 2.0 M/S.
		double use = (System.currentTimeMillis() - mRecordTime);
		double check = (done - mRecordDone) / 1024f;
		double speed = (check / use * 1000);
		// Rounds to two decimals before the unit is chosen.
		speed = (double) Math.round(speed * 100) / 100;
		String rate;
		if (speed > 1000) {
			rate = String.valueOf(speed / 1024).concat(" M/S");
		} else {
			rate = String.valueOf(speed).concat(" K/S");
		}
		mRecordDone = done;
		mRecordTime = System.currentTimeMillis();
		return rate;
	}

}
