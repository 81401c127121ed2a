/*
 * Plain holder for one download task: address, local path, sizes, state, time and the display
 * strings for progress and speed. The same class also serves as a group title row in a list,
 * marked by the interval flag with intervalIndex choosing the group. Every member is a getter or
 * setter that stores values as given, so nothing here keeps progress within 0 to 100 or filedone
 * within filesize.
 */
package com.pelsarix.chinabrowserhd.download;

import java.io.File;
import java.net.URL;

/**
 * 下载任务信息。DownloadDao 把前十项存进 downlowinfo 表，其余只在内存中
 */
public class DownloadInfo {

	// 任务ID
	private int taskid;
	// 下载地址
	private String path;
	// 本地保存路径
	private String localpath;
	// 文件名称（分组标题行里是标题）
	private String filename;
	// 文件总大小（字节）
	private long filesize;
	// 已下载大小（字节）
	private long filedone;
	// 任务状态：DownloadDao.DOWNLOAD_MARK_ING / _PAUSE / _ED
	private int taskstate;
	// 最后操作时间
	private String tasktime;
	// 完成量的显示文字，如 "1.5MB/3.0MB"
	private String finished;
	// 进度（0-100）
	private int progress;

	// 下载速度的显示文字；分组标题行从不设置它，列表仍会读取，所以默认为 ""
	private String speed = "";
	// 是否暂停
	private boolean pause;
	// 是否为分组标题行
	private boolean interval;
	// 所在分组：0 下载中，1 已完成
	private int intervalIndex;
	// 本地文件
	private File file;
	// 下载地址
	private URL url;

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getFiledone() {
		return filedone;
	}

	public void setFiledone(long filedone) {
		this.filedone = filedone;
	}

	public int getTaskstate() {
		return taskstate;
	}

	/**
	 * Any int is accepted; the expected values are the DownloadDao state constants named in the
	 * field comment.
	 */
	public void setTaskstate(int taskstate) {
		this.taskstate = taskstate;
	}

	public String getTasktime() {
		return tasktime;
	}

	public void setTasktime(String tasktime) {
		this.tasktime = tasktime;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * No clamping happens here; for 1.5 MB done of 3.0 MB a caller would pass 50.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getSpeed() {
		return speed;
	}

	/**
	 * Passing null replaces the empty default that title rows rely on when the list reads speed.
	 */
	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isInterval() {
		return interval;
	}

	/**
	 * Set together with setIntervalIndex so the row lands under group 0 or 1.
	 */
	public void setInterval(boolean interval) {
		this.interval = interval;
	}

	public int getIntervalIndex() {
		return intervalIndex;
	}

	public void setIntervalIndex(int intervalIndex) {
		this.intervalIndex = intervalIndex;
	}

	/**
	 * file and url can be set but this class has no getter for either.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
