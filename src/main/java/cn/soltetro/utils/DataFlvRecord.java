/*
 * Records audio as FLV. While recording, writeFile() appends each audio frame as an FLV audio tag
 * to the temporary file fosRecord and adds the frame's time to the engine's running timestamp.
 * produceFile() then, on its own thread, closes that file, writes a new file named after the
 * temporary path plus the current date, starting with an FLV header that carries the total
 * duration, copies the tags after it, and deletes the temporary file. Only the single-int variant
 * and the frame-with-header variant of writeFile write anything.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FLV格式的录音
 */
public class DataFlvRecord extends DataRecordBaseThread {

    public DataFlvRecord(PlaybackEngine playbackEngine, PlayEngineData data) {
        super(playbackEngine, data);
    }
    
    
    @Override
    public boolean isRecord(){
        return isrecord;
    }
    
    /**
     * 将临时录音数据加上FLV头，生成最终的flv文件.
     */
    private void produce() {
        // Recording is flagged off first, so isRecord() returns false while the file is assembled.
        isrecord = false;
        try {
            LogUtils.DebugLog("PlayEngineManager fosRecord" + fosRecord);
            if (fosRecord != null) {
                fosRecord.close();
                fosRecord =null;
                // Spaces are removed from the path before both the temporary file and the final
                // "<path>_<date>.flv" name are built from it.
                playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ","");
                LogUtils.DebugLog("PlayEngineManager playbackEngine.myRecordFilePath "+ playbackEngine.myRecordFilePath);
                File recordFile = new File(playbackEngine.myRecordFilePath);
                String recordFileName = playbackEngine.myRecordFilePath + "_"
                + playbackEngine.getNowDate() + ".flv";

                FileInputStream fis = new FileInputStream(recordFile);
                DataInputStream din = new DataInputStream(fis);
                // Opened in append mode, so an existing file with the same name keeps its content
                // ahead of the new data.
                FileOutputStream recordput = new FileOutputStream(recordFileName, true);
                
                // The total time in milliseconds becomes seconds and then the hex form of its IEEE
                // 754 double bits, which is how an FLV duration is stored; for example, 90500 ms
                // gives 90.5.
                String duration = Long.toHexString(Double.doubleToLongBits(playbackEngine.flvStandardTimeStamp/1000.0));
                byte[] hexDur = playbackEngine.hexStringToBytes(duration);
                
                // Reset so that the next recording's tag timestamps start from zero.
                playbackEngine.flvStandardTimeStamp = 0;
                
                recordput.write(playbackEngine.GetFlvStandardHeader(hexDur));
                
                // For AAC live audio, the engine's flvRealFile bytes go between the header and the
                // tags.
                if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_AAC){
                    recordput.write(playbackEngine.flvRealFile);
                }

                long fileLen = recordFile.length();
                // Copies in 1024-byte chunks and reads the remainder once fewer than 1024 bytes
                // are left; a 2500-byte file gives two 1024-byte chunks and then 452 bytes.
                while (true) {
                    if (fileLen < 1024) {
                        byte[] buf = new byte[(int) fileLen];
                        din.read(buf);
                        recordput.write(buf);
                        break;
                    }
                    byte[] buf = new byte[1024];
                    fileLen -= 1024;
                    if (din.read(buf) != -1) {
                        recordput.write(buf);
                    } else {
                        break;
                    }
                }


                if (recordFile.exists()) {
                    recordFile.delete();
                }
            }
            
        } catch (Exception e) {
            LogUtils.PST(e);
        }
    }
    
    @Override
    public void produceFile(){
        new Thread(){
            @Override
            public void run(){
                produce();
            }
        }.start();
    }
    
    @Override
    public void writeFile(int data){
        if(fosRecord != null)
            try {
                fosRecord.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } 
    }
    
    @Override
    public void writeFile(byte[] data){
        return;
    }
    
    @Override
    public void writeFile(byte[] data, int len){
        return;
    }
    
    @Override
    public void writeFile(byte[] frame, int metaLen, int firstByte, int timeStamp){ 
        FileOutputStream fosRecord = this.fosRecord;
        try {
            if(fosRecord != null){
                // Each tag follows the FLV layout: type 8 for audio, a 3-byte big-endian data
                // size, a 3-byte timestamp, four zero bytes for the extended timestamp and stream
                // id, the data, and then a 4-byte previous-tag size.
                this.fosRecord.write(8);
                byte[] framesize = new byte[3];
                int temp = metaLen;
                // Big-endian, most significant byte first: a metaLen of 300 gives 0x00, 0x01,
                // 0x2C.
                for (int i = framesize.length - 1; i > -1; i--) { 
                    framesize[i] = Integer.valueOf(temp & 0xff).byteValue();
                    temp = temp >> 8;
                }
                this.fosRecord.write(framesize);
                
                // The timestamp is cumulative: frames of 23 ms each are stamped 23, 46, 69 and so
                // on, and only the low 24 bits are written.
                playbackEngine.flvStandardTimeStamp += timeStamp;
                byte[] timeHeader = new byte[3];
                temp = playbackEngine.flvStandardTimeStamp;
                for (int i = timeHeader.length - 1; i > -1; i--) { 
                    timeHeader[i] = Integer.valueOf(temp & 0xff).byteValue();
                    temp = temp >> 8;
                }
                this.fosRecord.write(timeHeader);
                
                this.fosRecord.write(0);
                this.fosRecord.write(0);
                this.fosRecord.write(0);
                this.fosRecord.write(0);
                
                // firstByte goes ahead of the frame as the tag's first data byte.
                this.fosRecord.write(firstByte);
                this.fosRecord.write(frame);
                
                byte[] metainsize = new byte[4];
                // The trailing size counts the 11-byte tag header plus metaLen.
                temp = metaLen + 11;
                for (int i = metainsize.length - 1; i > -1; i--) { 
                    metainsize[i] = Integer.valueOf(temp & 0xff).byteValue();
                    temp = temp >> 8;
                }
                this.fosRecord.write(metainsize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
