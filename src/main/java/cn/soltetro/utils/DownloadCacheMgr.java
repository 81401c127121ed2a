/*
 * Buffers downloaded payloads in a queue shared between a producer that appends items and a
 * decoder that takes them out. addBuffer and addItemPayload append, wake readers waiting on
 * waitGetBuffer and then block on waitgetPayBuffer while 200000 or more bytes are queued.
 * getArrayBuffer either pops one whole item or assembles an exact byte count from the head, and
 * both of those paths wake blocked producers. When neither applies it waits up to 1500 ms and
 * returns null. Stop wakes both kinds of waiters.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;

import java.util.Vector;

public class DownloadCacheMgr {
    /**
     * Head is index 0; an exact-size read may replace the head item's data with its unread
     * remainder.
     */
    public Vector<SolteTro_ItemPayload> iPayBufs = new Vector<SolteTro_ItemPayload>();
    
    private static final int MaxBufferSize = 200000;
    /**
     * Running byte count kept only by addItemPayload and the whole-item pop; addBuffer's limit
     * check uses computeBytes instead.
     */
    private long paybufSize = 0;
    
    /**
     * Guards list scans and appends in getBufLenght, computeBytes, addBuffer and clearBuf.
     */
    private Object waitCopyBuffer = new Object();
    /**
     * Readers wait here; notified on each append and on Stop.
     */
    private Object waitGetBuffer = new Object();
    /**
     * Producers wait here while the queue is full, until a read or Stop notifies.
     */
    protected  Object waitgetPayBuffer = new Object();
    public DownloadCacheMgr() {
        iPayBufs.clear();
        paybufSize = 0;
    }
    
    
    /**
     * 获得缓冲区的长度
     */
    public int getBufLenght(){
        
        // Sums data.length of each item, skipping items whose data is null.
        int len = 0;
        synchronized (waitCopyBuffer) {
            for(int i = 0; i < iPayBufs.size(); i++) {
                if(iPayBufs.get(i).data != null) {
                    len += iPayBufs.get(i).data.length;
                }
            }
        }
        
        return len;
    }
    public void NotifyGetBuffer() {
        ObjectUtils.NotifyAll(waitGetBuffer);
    }
    public void addBuffer(SolteTro_ItemPayload item) {
        addBuffer(item, null);
    }
    public void addBuffer(SolteTro_ItemPayload item, DownloadMp3Thread.FileDataInfo fileDataInfo) {
        synchronized (waitCopyBuffer) {
            iPayBufs.addElement(item);
            if(fileDataInfo != null) {
                // startPos moves past the appended bytes.
                fileDataInfo.startPos += item.getLen(); //更新下载缓冲的开始位置
            }
            ObjectUtils.NotifyAll(waitGetBuffer);
        }
        synchronized (waitgetPayBuffer) {
            // Back-pressure: the producer blocks once 200000 bytes are queued until a reader
            // notifies or Stop is called.
            if (computeBytes() >= MaxBufferSize) {
                ObjectUtils.Wait(waitgetPayBuffer);
            }
        }
    }
    public void Stop() {
        ObjectUtils.NotifyAll(waitGetBuffer);
        ObjectUtils.NotifyAll(waitgetPayBuffer);
    }
    private void sleep(long time) {
    }
    
    public synchronized SolteTro_ItemPayload getArrayBuffer(int size) {
        SolteTro_ItemPayload db = null;
        boolean needWait = false;
        
        // A negative size pops the head item whole, whatever its length.
        if(size < 0) { // 取元素
            if(0 < iPayBufs.size()) {
                db = iPayBufs.get(0);
                paybufSize -= db.getLen();
                iPayBufs.remove(0);
                ObjectUtils.NotifyAll(waitgetPayBuffer);
                sleep(2);
                return db;
            } else { // 空数据的时候需要等待
                needWait = true;
            }
            
        }else { // 取指定长度的数据
            int len = getBufLenght();
            // Exact reads need strictly more bytes queued than requested; e.g. items of 4000, 5000
            // and 3000 with size 10000 take the first two whole (pos 9000), copy 1000 bytes of the
            // third and leave its last 2000 as the new head.
            if(size < len) {
                db = new SolteTro_ItemPayload();
                db.data = new byte[size];
                int pos = 0;
                int bufLen = iPayBufs.size();
                for(int i = 0; i < bufLen; i++) {
                    SolteTro_ItemPayload item = iPayBufs.get(0);
                    int itemLen = item.getLen();
                    // lastBlock is copied only from items consumed whole; a split item keeps its
                    // flag for the remainder.
                    if(itemLen == (size - pos) ) {
                        System.arraycopy(item.data, 0, db.data, pos, itemLen );
                        db.lastBlock = item.lastBlock;
                        iPayBufs.remove(0);
                        break;
                    }else if(itemLen <= (size - pos)) {
                        System.arraycopy(item.data, 0, db.data, pos, itemLen );
                        pos = pos + itemLen;
                        db.lastBlock = item.lastBlock;
                        iPayBufs.remove(0);
                        continue;
                    }else { //有多余的
                        System.arraycopy(item.data, 0, db.data, pos, size - pos);
                        byte[] newBuf = new byte[itemLen - (size - pos)];
                        System.arraycopy(item.data, size - pos, newBuf, 0, itemLen - (size - pos));
                        item.data = newBuf;
                        break;
                    }
                }
                
                ObjectUtils.NotifyAll(waitgetPayBuffer);
                sleep(10);
                return db;
            }else {// 判断是否是最后一个buffer
                int bufLen = iPayBufs.size();
                // With size at or above the queued total, data is given out only when the tail
                // item is the last block: everything queued is drained into one buffer shorter
                // than asked, which DecodeMp3Thread's getData treats as the end.
                if( (bufLen > 0) && (iPayBufs.get(bufLen-1).lastBlock)) {// 最后一帧
                    Log("getArrayBuffer last data ");
                    db = new SolteTro_ItemPayload();
                    db.data = new byte[len];
                    int pos = 0;
                    for(int i = 0; i < bufLen; i++) {
                        SolteTro_ItemPayload item = iPayBufs.get(0);
                        int itemLen = item.getLen();
                        System.arraycopy(item.data, 0, db.data, pos, itemLen );
                        pos = pos + itemLen;
                        db.lastBlock = item.lastBlock;
                        iPayBufs.remove(0);
                    }
                }else { // 空数据的时候需要等待
                    needWait = true;
                }
            }
        }

        if(needWait) {
            // Nothing suitable: waits up to 1500 ms for an append or Stop, then returns null so
            // the caller retries.
            ObjectUtils.WaitForTime(waitGetBuffer, 1500);
        }
        return db;
    }
    
    protected void addItemPayload(SolteTro_ItemPayload itemPay) {
        // Appends and adds to paybufSize, then wakes readers and blocks while paybufSize is at
        // least 200000.
        iPayBufs.addElement(itemPay);
        paybufSize += itemPay.getLen();
        synchronized (waitCopyBuffer) {
            ObjectUtils.NotifyAll(waitGetBuffer);
            sleep(2);
        }
        synchronized (waitgetPayBuffer) {
            if (paybufSize >= MaxBufferSize) {
                ObjectUtils.Wait(waitgetPayBuffer);
            }
        }
    }
 
    /**
     * Uses getLen per item, unlike getBufLenght which sums data.length.
     */
    private long computeBytes() {
        long size = 0;
        synchronized (waitCopyBuffer) {
            for (int i = 0; i < iPayBufs.size(); i++) {
                size += iPayBufs.get(i).getLen();
            }
        }
        return size;
    }
    private void Log(String log) {
        if(LogUtils.LOG_ON) {
            LogUtils.d("soltetro", "DownloadCacheMgr " + log);
        }
    }
    /**
     * Drops all queued items under the copy lock without waking any waiter.
     */
    public void clearBuf() {
        synchronized (waitCopyBuffer) {
            iPayBufs.clear();
        }
    }
}
