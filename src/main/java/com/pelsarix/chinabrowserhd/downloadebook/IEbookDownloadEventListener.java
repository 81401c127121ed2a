/*
 * Callback through which named download events and their task objects reach observers.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

//下载事件监听器接口
public interface IEbookDownloadEventListener {

    public abstract void onDownloadEvent(String event, Object entity);

}
