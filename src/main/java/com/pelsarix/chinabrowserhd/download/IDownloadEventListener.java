package com.pelsarix.chinabrowserhd.download;

/**
 * 下载事件监听接口
 *
 */
public interface IDownloadEventListener
{
	/**
	 * 下载事件回调
	 * 
	 * @param eventName
	 *            事件名称
	 * @param value
	 *            事件值，如果不填为null
	 */
	public void onDownloadEvent(String eventName, Object value);
}
