/*
 * Streams MP3 bytes from a local file or an HTTP URL into downloadCacheMgr on a worker thread, so
 * playback can read them through getBuffer. run repeatedly calls getData, which picks getFileData
 * or GetHttpDataRange and returns a code: 1 reconnect, 2 end of data, 3 stopped, 0 error, which
 * leads to a retry with backoff. fileDataInfo keeps startPos and totalSize across reconnects and
 * goes to addBuffer with each block. seek and Stop change this state from other threads and notify
 * waitRestartObject.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import cn.soltetro.bean.SolteTro_ItemPayload;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 
* @ClassName: DownloadMp3Thread 
* @Description: 接收实时数据流的线程
*/ 
public class DownloadMp3Thread extends DataSupportDemandThread {
	private double seek = -1;
	/**
	 * Scratch buffer reused for every read; each block is copied out before it is queued, so the
	 * next read cannot overwrite queued data.
	 */
	byte [] readBuf = new byte[ DefaultReadBufferSize ];
	private static final int DefaultReadBufferSize = 5000;
	private static final int ReadTimeOut = 15000;
	private static final int ConnectTimeOut = 15000;
	int errCount = 0;
	
	//文件下载信息
	public static class FileDataInfo {
		public int startPos = 0;	//起始位置
		public int totalSize = -1;	//总大小
	}
	//----------------文件下载信息相关定义↑↑↑↑↑↑ ----------------
	
	private FileDataInfo fileDataInfo = new FileDataInfo();
	/**
	 * Once the size is known the fraction is startPos/totalSize, e.g. 2500/10000 = 0.25; before
	 * that it returns the last requested seek, which starts at -1.
	 */
	public double getCurSeek() {
		if( fileDataInfo.totalSize > 0 ) {
			return (double) fileDataInfo.startPos/fileDataInfo.totalSize;
		}
		else {
			return seek;
		}
	}
	
	private Object waitRestartObject;
	
	private static final int MaxDelayTime = 30;
	
	public DownloadMp3Thread( PlaybackEngine van, PlayEngineData pd ) {
		super(van, pd);
		fileDataInfo.startPos = 0;
		fileDataInfo.totalSize = -1;
		waitRestartObject = new Object();

LogUtils.DebugLog( "changeurl DownloadMp3Thread playData.playUrlList.size() " + playData.playUrlList.size() );
		// The first URL is used at once and playUrlIndex is advanced, so a retry in
		// errAndRepeatDelay moves on to the next URL in the list.
		if( pd.playUrlList.size() > 0 ) {
			pd.url_t = pd.playUrlList.get(0).url;
			van.playUrlIndex++;
		}
		
		if( van == null )
			playbackEngine = new PlaybackEngine();
		else
			playbackEngine = van;
	}
	
	@Override
	public void Pause() {
		pause = true;
		errCount = 0;
	}
	
	@Override
	public void Resume() {
		pause = false;
		errCount = 0;
	}
	
	@Override
	public int getTotalSize() {
		return fileDataInfo.totalSize;
	}
	
	@Override
	public int getSeekPos() {
		return (int) (fileDataInfo.totalSize * seek);
	}
	
	@Override
	public boolean isStop() {
		return stop;
	}
	
	@Override
	public void Stop() {
		stop = true;
		// Notifies waitRestartObject so that any thread waiting on it wakes and can see the stop
		// flag.
		ObjectUtils.NotifyAll( waitRestartObject );
	}
	
	 /** 
	 * @Title: setSeek 
	 * @Description: 设置当前播放到的位置，但不真正改动位置
	 * @param seek 播放位置比例
	 */ 
	public void setSeek( double seek ) {
		this.seek = seek;
	}
	
	/** 
	 * @Title: seek 
	 * @Description: 跳转到一个新的位置
	 * @param seek 播放位置比例
	 */ 
	@Override
	public void seek( double seek ) {
		Log( "DownloadMp3Thread setSeek " + seek + " " + this.seek + " totalSize: " + fileDataInfo.totalSize );
		this.seek = seek;
		// With a known size, e.g. 0.5 of 8000, this gives 4000; while totalSize is still -1 it
		// truncates to 0, and the first HTTP request then probes the size instead.
		fileDataInfo.startPos = (int) (getTotalSize() * seek);
		errCount = 0;
		
		// Drops blocks buffered from the old position so playback does not mix them with data from
		// the new one.
		downloadCacheMgr.clearBuf();
		
		ObjectUtils.NotifyAll( waitRestartObject );
	}
	
	
	@Override
	public synchronized SolteTro_ItemPayload getBuffer( int len ) {
		return downloadCacheMgr.getArrayBuffer(len);
	}
	
	/** 
	 * @Title: errAndRepeatDelay 
	 * @Description: 出错后等待重试
	 * @return boolean 等待期间被停止时返回true
	 */ 
	private boolean errAndRepeatDelay() {
		boolean ret = false;
		// Tries each URL in the list in turn; only after all have been tried does errCount grow
		// and the index wrap to 0.
		if( playData.playUrlList != null && playData.playUrlList.size() > 0 ) {
			if( playbackEngine.playUrlIndex < playData.playUrlList.size() ) {
				playData.url_t = playData.playUrlList.get( playbackEngine.playUrlIndex ).url;
				playbackEngine.playUrlIndex++;
			}
			else {
				errCount++;
				Log( "DownloadMp3Thread errCount: " + errCount );
				playbackEngine.playUrlIndex = 0;
			}
		}
		long startTime = System.currentTimeMillis()/1000;
		long delayTime;
		// Backoff in seconds is 2^errCount: 1, 2, 4, 8, 16 for counts 0 to 4, then capped at 30.
		if( errCount < 5 ) {
			delayTime = (long) Math.pow( 2, errCount );
		}
		else {
			delayTime = MaxDelayTime;
		}
		if( delayTime > MaxDelayTime ) {
			delayTime = MaxDelayTime;
		}
		playbackEngine.SendPlayInfo( 1, (int)delayTime );	//提示网络错误
		
		playbackEngine.SendPlayState( -1 );	//数据通道错误

		// Polls every 500 ms, so a Stop is seen within half a second; returning true tells run to
		// quit rather than retry.
		while( !stop ) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
			if( System.currentTimeMillis()/1000 - startTime > delayTime )
				return ret;
		}
		ret = true;
		return ret;
	}
	
	public void run()
	{
		Log( "DownloadMp3Thread run begin " + this );
		CommUtils.setThreadPrioritySecHigh();
		
		while( stop == false )
		{
			// Set on every attempt so heartPara shows whichever URL the retries rotated to.
			playbackEngine.heartPara.realUrl = playData.url_t;
			int ret = getData();
			Log( "DownloadMp3Thread getData ret: " + ret + " startPos: " + fileDataInfo.startPos + " totalSize: " + fileDataInfo.totalSize );
			if( ret == 1 )	//从外面中断后，重新连接
			{
				continue;
			}
			else if( ret == 2 ) {	//到结尾了
				break;
			}
			else if( ret == 3 )	{	//外面指示退出
				break;
			}
			else {	//遇到错误，重新连接
				if( errAndRepeatDelay() ) {	//错误等待硬退出
					break;
				}
			}
		}
		Log( "DownloadMp3Thread run end " + this );
	}

	@Override
	public int getDataType() {
		return PlayEngineManager.DOWNLOAD_TYPE_MP3;
	}
	
	private int getData() {
		int ret = 0;
		if( CommUtils.isLocalFile( playData.url_t ) ) {
			ret = getFileData();
		}
		else {
			ret = GetHttpDataRange();
		}
		
		return ret;
	}
	
	
	private int getFileData() {
		Log( "getHttpData s: " + playData.url_t + " rangeStart: " + fileDataInfo.startPos );
		int ret = 0;
		// Local snapshot is -1 on the first pass, so the first successful read is what triggers
		// the seek adjustment below.
		int totalSize = fileDataInfo.totalSize;
		while( stop == false )
		{
			if( fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize ) {
				ret = 2;
				break;
			}
			else {
				// Reads windows of up to 5000 bytes, clipped at the file end; e.g. startPos 9000
				// with size 10000 gives endPos 9999 and marks the last block.
				int endPos = fileDataInfo.startPos + DefaultReadBufferSize;
				boolean end = false;
				if( fileDataInfo.totalSize > 0 && endPos > fileDataInfo.totalSize - 1 ) {	
					end = true;
					endPos = fileDataInfo.totalSize - 1;
				}
				SolteTro_ItemPayload hd = FileUtils.GetFileDataRange( playData.url_t, fileDataInfo.startPos, endPos );
				if( hd != null ) {
					fileDataInfo.totalSize = hd.rangeSize;
					if( totalSize < 0 ) {
						totalSize = fileDataInfo.totalSize;
						int startPos = (int) (getTotalSize() * seek);
						// A seek made before the size was known is applied here; returning 1 makes
						// run call getData again from the new startPos.
						if( startPos != fileDataInfo.startPos ) {
							fileDataInfo.startPos = startPos;
							ret = 1;
							break;
						}
					}
					
					hd.lastBlock = end;
			        downloadCacheMgr.addBuffer( hd, fileDataInfo );
				}
				else {
					// A failed read leaves ret at 0, so run treats it as an error and retries.
					break;
				}
			}
		}
		return ret;
	}
	
	//抓取一个Range范围内的数据
	public int GetHttpDataRange() {
		Log( "GetHttpDataRange s: " + playData.url_t + " rangeStart: " + fileDataInfo.startPos );
		int ret = 0;
		
		if( fileDataInfo.totalSize < 0 )	//开始连接的时候
			playbackEngine.SendPlayState( 1 );	//开始链接
		
		boolean onlyGetRangeSize = false;
		// When the size is unknown but a seek is pending, only bytes 0-1 are requested to learn
		// the size, then startPos is set and 1 is returned so the next request starts at the seek
		// point.
		if( fileDataInfo.totalSize < 0 && seek > 0 ) {
			onlyGetRangeSize = true;
		}
		HttpURLConnection hc = null;
		try {
			URL url = new URL(playData.url_t);
			hc = (HttpURLConnection)url.openConnection();
			String range;
			if( onlyGetRangeSize )
				range = "bytes=0-1";
			else
				range = "bytes=" + fileDataInfo.startPos + "-";
			hc.setRequestProperty("Range", range);	//设置range
			hc.setConnectTimeout( ConnectTimeOut );
			hc.setReadTimeout( ReadTimeOut );
			hc.setDoInput(true);
			hc.setInstanceFollowRedirects(true);
			
			int code = hc.getResponseCode();
			
			Log( "code: " + code + " onlyGetRangeSize " + onlyGetRangeSize );
			
			if( code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK ) {
				// The total comes from the part after the slash, e.g. "bytes 0-1/48000" gives
				// 48000; without that header, Content-Length is used.
				range = hc.getHeaderField( "Content-Range" );
				int rangeSize = 0;
				if( !TextUtils.isEmpty( range ) )
				{
					String v[] = range.split( "/" );
					if( v.length >= 2 )
					{
						rangeSize = CommUtils.convert2int( v[1] );
						Log( "Content-Range rangeSize: " + rangeSize );
					}
				}
				else
				{
					rangeSize = hc.getContentLength();
					Log( "getContentLength rangeSize: " + rangeSize );
				}
				if( rangeSize > 0 ) {	
					fileDataInfo.totalSize = rangeSize;
					if( onlyGetRangeSize ) {
						Log( "fileDataInfo.totalSize: " + fileDataInfo.totalSize );
						playbackEngine.SendPlayState( 3 );	//可以取到数据了
						fileDataInfo.startPos = (int) ( rangeSize * seek );
						ret = 1;
						return ret;
					}
					InputStream is = hc.getInputStream();
					// A 200 reply means the server ignored Range and sends the whole file, so the
					// first startPos bytes are read and thrown away.
					if( code == HttpURLConnection.HTTP_OK ) {
						int skipLen = fileDataInfo.startPos;
						while( skipLen > 0 && !stop ) {
							int n = is.read( readBuf, 0, Math.min( skipLen, readBuf.length ) );
							if( n == -1 )
								break;
							skipLen -= n;
						}
					}
					while( true )
					{
						if( stop ) {	//外面指示退出
							ret = 3;
							break;
						}
						if( fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize ) {	//已取完
							ret = 2;	
							break;
						}
						int readlen = is.read(readBuf, 0, readBuf.length);
						// End of stream leaves ret at 0, so run reconnects from the current
						// startPos.
						if( readlen == -1 ){
							break;
						}
						
						SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
						if( readlen > 0 ) {
							hd.data = new byte[ readlen ];
				            System.arraycopy(readBuf, 0, hd.data, 0, readlen);
						}
						hd.rangeSize = fileDataInfo.totalSize;
						
						// Marks the block that reaches totalSize so the consumer knows the data
						// ends there.
						if( fileDataInfo.startPos + readlen >= fileDataInfo.totalSize ) 
							hd.lastBlock = true;
						
				        downloadCacheMgr.addBuffer( hd, fileDataInfo );
				        playbackEngine.sendCapacityToUI( readlen );
					}
					is.close();
				}
			}
			else { //暂不支持
				Log( "not supported code: " + code );
			}
		}
		catch(Exception e) {
			LogUtils.PST(e);
		} finally {
			if( hc != null )
				hc.disconnect();
		}
		return ret;
	}
	
	/**
	 * Writes only when LogUtils.LOG_ON is set, with the class name prefixed to each message.
	 */
	private void Log( String s ) { 
		if( LogUtils.LOG_ON )
		LogUtils.d( "soltetro", "DownloadMp3Thread " + s);
	};
	
}
