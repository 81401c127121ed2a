/*
 * Records a stream to disk as a WMA file in two phases. While recording, writeFile appends each
 * raw packet to the open fosRecord stream and tallies the packet count and total duration on the
 * shared PlaybackEngine. produceFile then runs produce on a background thread, which closes the
 * raw stream and writes the WMA header objects, sized from those tallies, into a new timestamped
 * file. It then appends the raw packet bytes after them and deletes the raw file. The tallies must
 * be complete before produce runs, because it resets them once the header is built.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音类
 *
 */
public class DataWmaRecord extends DataRecordBaseThread{

	public DataWmaRecord(PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playbackEngine, data);
	}

	@Override
	public boolean isRecord()
	{
		return isrecord;
	}

	/**
	 * Each packet adds one to m_packetNums and the engine's current timeStamp to m_durationTime;
	 * e.g. 50 packets at timeStamp 40 give a duration of 2000. Nothing is counted when the stream
	 * is null or the write throws.
	 */
	@Override
	public void writeFile(byte[] data)
	{
		if (fosRecord != null)
		{
			try {
				fosRecord.write(data);
				playbackEngine.m_packetNums++;//有效包个数，为丢包按当前的统计
				playbackEngine.m_durationTime += playbackEngine.timeStamp;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void produce()//生产者
    {//取消录音
    	// Clearing the flag first makes isRecord report false while the output file is being
    	// built.
    	isrecord = false;

    	try {
    		if(fosRecord != null)
    		{
    			fosRecord.close();
    			fosRecord = null;

    			LogUtils.DebugLog("PlayEngineManager produce playbackEngine.m_durationTime " + playbackEngine.m_durationTime + " playbackEngine.m_packetNums " + playbackEngine.m_packetNums);

    			// Without the codec header, any packets or a packet length, no header can be
    			// built, so the raw file is discarded and no output file is produced.
    			if (playbackEngine.wmaHeader == null || playbackEngine.m_packetNums == 0 || playbackEngine.m_recordPacketLen == 0){
    				File recordFile =new File(playbackEngine.myRecordFilePath);
    				if (recordFile.exists())  //   如果文件存在，删除它，所有数据将被清除
    					recordFile.delete();
    				return ;
    			}

    			// The stripped path is stored back on the engine and used both to open the raw
    			// file and to name the output, which is that path plus "_", the current date and
    			// ".wma".
    			playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");

    			String path =playbackEngine.myRecordFilePath;
    			File recordFile =new File(path);
    			String filepath = path + "_" + playbackEngine.getNowDate() + ".wma";

    			FileInputStream fis = new FileInputStream(recordFile);
    			DataInputStream din=new DataInputStream(fis);
    			// Opened in append mode, so an existing file with the same name is extended rather
    			// than replaced.
    			FileOutputStream recordput = new FileOutputStream(filepath,true);

    			byte[] headerObject = playbackEngine.GetHeaderObject();
    			if (headerObject != null)
    				recordput.write(headerObject);

    			// File size is the total packet bytes plus a fixed 542; e.g. 100 packets of 3200
    			// bytes give 320542.
    			int filesize = playbackEngine.m_recordPacketLen*playbackEngine.m_packetNums + 492 + 50;
    			 byte[] fileObject = playbackEngine.GetFileObject(filesize,playbackEngine.m_packetNums,playbackEngine.nAvgBytesPerSec,playbackEngine.m_durationTime,playbackEngine.m_recordPacketLen);
    			 if (fileObject != null)
    				 recordput.write(fileObject);

    			byte[] headerExtension = playbackEngine.GetHeaderExtensionObject();
    			if (headerExtension != null)
    				recordput.write(headerExtension);
    			byte[] headerExtend = playbackEngine.GetHeaderExtendedContentDesObject();
        			if (headerExtend != null)
        				recordput.write(headerExtend);

    			byte[] headerStream = playbackEngine.GetStreamObject(playbackEngine.wmaHeader,playbackEngine.wmaHeaderLen);
    			if (headerStream != null)
    				recordput.write(headerStream);

    			byte[] headerCodecList = playbackEngine.GetHeaderCodecListObject();
    			if (headerCodecList != null)
    				recordput.write(headerCodecList);

    			byte[] dataObject = playbackEngine.GetDataObject(playbackEngine.m_recordPacketLen*playbackEngine.m_packetNums,playbackEngine.m_packetNums);
    			if (dataObject != null)
    				recordput.write(dataObject);

    			// The counters are reset only after the file and data objects have used them, so
    			// the next recording starts from zero.
    			playbackEngine.m_packetNums = 0;
    			playbackEngine.m_durationTime = 0;

    			// Copies the raw packets after the header in 1024-byte chunks; once fewer than
    			// 1024 bytes remain, they are read into one final buffer sized to the remainder.
    			long fileLen = recordFile.length();
    			byte[] buffer;
    			while (true)
    			{
    				if (fileLen < 1024) {
    					buffer = new byte[(int) fileLen];
    					din.read(buffer);
    					recordput.write(buffer);
    					break;
    				}

    		     	 buffer=new byte[1024];
    		     	 fileLen -= 1024;
    		     	 if (din.read(buffer) != -1)
    		     		 recordput.write(buffer);
    		     	 else
    		     		 break;
    			}

    			din.close();
    			recordput.close();

    			// The raw file is removed only after the copy completes; an exception skips this
    			// step and is logged.
    			if (recordFile.exists())  //   如果文件存在，删除它，所有数据将被清除
    				recordFile.delete();


    			LogUtils.DebugLog("playEngineManager produce End");
                return;

    		}
		} catch (Exception e) {
			LogUtils.PST(e);
		}


        return;
    }


	/**
	 * Runs produce on a new thread so the caller does not wait for the header build and file copy.
	 */
	@Override
	public void produceFile()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				produce();
			}
		}.start();
	}



	/**
	 * Writes a single byte without touching the packet or duration counters.
	 */
	@Override
	public void writeFile(int data) {
		if (fosRecord != null)
		{
			try { 
				fosRecord.write(data);
			} 
			catch (IOException e) {	
				e.printStackTrace();
			}			
		}
	}

	@Override
	public void writeFile(byte[] data, int len) {
		
	}

	@Override
	public void writeFile(byte[] frame, int metaLen, int firstByte, int timeStamp) {
		
	}
}
