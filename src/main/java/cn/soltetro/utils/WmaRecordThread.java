/*
 * Reads a WMA recording file on its own thread and hands each packet's payload to the base class
 * through addItemPayload. It first reads a fixed 492-byte header for the engine's getWmaPara, then
 * passes the engine's format fields to recordAudecInit. It then reopens the file, gets the packet
 * length and scans for a three-byte marker before each packet. The inherited stop and seek fields
 * steer the loop, failures go to RecordError, and the end of data goes to RecordLastFrame.
 */
package cn.soltetro.utils;

import cn.soltetro.bean.SolteTro_ItemPayload;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class WmaRecordThread extends DataSupportRecordFileThread
{

	public WmaRecordThread(PlaybackEngine playbackEngine, PlayEngineData data)
	{
		super(playbackEngine, data);
	}

	// 是否停止录音了
	@Override
	public boolean isStop()
	{
		return stop;
	}

	@Override
	public void seek(double seek)
	{
		// The loop checks this once per packet; any nonzero value triggers one forward skip and is
		// then reset to 0.
		this.seek = seek;
	}

	@Override
	public void run()
	{
		runTask();
	}

	private void runTask()
	{
		LogUtils.DebugLog("PlayEngineManager WmaRecordThread runTask");
		File pListFile = new File(playbackEngine.m_record_FileFullPath);
		if (!pListFile.exists())
		{
			// A missing file is reported as error -3 and nothing is opened.
			RecordError(-3);
		}
		else
		{
			playbackEngine.beginStartTime();
			try
			{
				FileInputStream fispara = new FileInputStream(pListFile);
				DataInputStream dinpara = new DataInputStream(fispara);
				byte[] wmaHeader = new byte[492];
				dinpara.read(wmaHeader);
				LogUtils.DebugLog("PlayEngineManager WmaRecordThread getWmaPara");
				playbackEngine.getWmaPara(wmaHeader, 492);
				fispara.close();
				dinpara.close();

				playbackEngine.m_audioMode = PlayEngineManager.RECORD_TYPE_WMA;
				notifyHaveDataType(playbackEngine.m_audioMode);
				playbackEngine.recordAudecInit(playbackEngine.nChannels, playbackEngine.nAvgBytesPerSec, playbackEngine.nBlockAlign, playbackEngine.nSamplesPerSec, playbackEngine.wBitsPerSample, playbackEngine.encoudOptPara, playbackEngine.wFormatTag);
				// A fresh stream starts again at byte 0; the 542 and 5 byte skips then reach the
				// 2-byte length field.
				FileInputStream fis = new FileInputStream(pListFile);
				DataInputStream din = new DataInputStream(fis);
				din.skip(542);
				din.skip(5);
				byte[] packetLenBuf = new byte[2];
				din.read(packetLenBuf);
				int packetLen = playbackEngine.getWmaPacketLen(packetLenBuf);
				if (packetLen <= 0)
				{
					// A packet length of zero or less is reported as error -6 and reading stops.
					RecordError(-6);
					return;
				}
				else
				{
					din.skip(packetLen - 7);
					while (!stop)
					{
						// The scan advances byte by byte until it sees 0x82, 0x00, 0x00; any other
						// byte restarts the match, and end of stream at any step ends the file
						// with RecordLastFrame.
						int b = din.read();
						if (b < 0)
						{
							RecordLastFrame();
							break;
						}
						if (b != 0x82)
							continue;
						b = din.read();
						if (b < 0)
						{
							RecordLastFrame();
							break;
						}
						if (b != 0x00)
							continue;
						b = din.read();
						if (b < 0)
						{
							RecordLastFrame();
							break;
						}
						if (b != 0x00)
							continue;
						// The marker's 3 bytes plus this buffer make one packet, so packetLen 100
						// reads 97 bytes here.
						byte[] wmaPacket = new byte[packetLen - 3];
						if (din.read(wmaPacket) != -1)
						{
							byte[] payloadBuf = playbackEngine.AnalysePayloadJNI(wmaPacket, packetLen, 1);
							if (seek != 0D)
							{
								// With limit_time 10 and timeStamp 500 this skips 20 packets, 2000
								// bytes when packetLen is 100, and the packet just decoded is
								// dropped.
								int skipNums = limit_time * 1000 / playbackEngine.timeStamp;
								seek = 0D;
								din.skip(skipNums * packetLen);
							}
							else
							{
								SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
								itemPay.data = payloadBuf;
								itemPay.timeStamp = playbackEngine.timeStamp;
								itemPay.errorcode = 0;
								itemPay.lastBlock = false;
								// A packet is flagged last when fewer than packetLen bytes remain
								// available.
								if (din.available() < packetLen)
									itemPay.lastBlock = true;
								addItemPayload(itemPay);
							}
							continue;
						}
						else
						{
							RecordLastFrame();
							break;
						}
					}
					fis.close();
					din.close();
				}

			}
			catch (Exception e)
			{
				// Any exception is logged and reported as error -6.
				LogUtils.DebugLog(new StringBuilder("PlayEngineManager wmaRecordThread Exception ").append(e).toString());
				LogUtils.PST(e);
				RecordError(-6);
			}
			LogUtils.DebugLog("PlayEngineManager wmaRecordThread End");
		}
	}
}
