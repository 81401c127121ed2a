/*
 * Opens a raw TCP connection to a live radio URL, sends a hand-built HTTP GET, reads the reply
 * header byte by byte and then chooses a handler from the status text and Content-Type. The
 * handlers cover redirects, pls and m3u/m3u8 playlists, HLS AAC segments, MP3/ICY streams, FLV
 * audio, and an ASF stream found by scanning the raw body. runTask blocks the calling thread until
 * the stream ends, the thread is stopped or an error occurs, and it hands payloads to the
 * DataSupportLiveThread queue or its download cache. State shared across calls lives on
 * PlaybackEngine, PlayEngineData and the thread object: playlist items, curM3U8Index,
 * m_shoutcastUrlIndex, pls_Flag, hls_Flag and m_getInitPara. The return value reports the outcome:
 * 0 for a stop or end, a negative code for a failure or an unsupported type, and a PLS or SHOUT
 * reconnect code once the next target has been recorded.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.soltetro.bean.SolteTro_ItemPayload;
import cn.soltetro.bean.SolteTro_M3u8List;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

//该方法通过http协议获取实时直播流(整个过程阻塞)
public class HttpProtocolThread {
	/**
	 * Reports whether a playlist line is already recorded as a segment by comparing it, exactly
	 * and case-sensitively, with each item's M3u8FileID in list order, stopping at the first
	 * match. The m3u8 parser calls it so that segments seen in an earlier fetch of the same live
	 * playlist are not added a second time. An empty list gives false.
	 */
	private static boolean sameDataM3u8(String data, Vector<SolteTro_M3u8List> iM3uUrlItems){
		boolean ret = false;
		for(int num = 0; num < iM3uUrlItems.size(); num++){
			if(iM3uUrlItems.get(num).M3u8FileID.equals(data)){
				ret = true;
				break;
			}
		}
		LogUtils.DebugLog("hls sameDataM3u8 ret "+ret);
		return ret;
	}

	/**
	 * Reads exactly len bytes or throws. Up to 8192 bytes are read with readFully into an array of
	 * the final size. Larger lengths are read in 8192-byte steps into a growing
	 * ByteArrayOutputStream, so memory grows only with the bytes actually received. A stream that
	 * ends early throws EOFException in both paths. A zero length returns an empty array; a
	 * negative length takes the first branch, where the array allocation throws. Example: len
	 * 20000 takes at least three reads, the last asking for at most 3616 bytes.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		if (len <= 8192) {
			byte[] data = new byte[len];
			in.readFully(data);
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
		byte[] chunk = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			// read may return fewer bytes than asked; remaining drops by the count actually read,
			// so short reads only add iterations.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Runs one blocking connection attempt for playData and returns a status code. Control goes
	 * connect, send request, read header up to the blank line, then branch on status and headers.
	 * Each branch either streams until thread.isStop() turns true or closes the socket and returns
	 * a code. The reconnect codes are returned after updating playData.m_shoutcastUrl where the
	 * target URL changes, or thread.curM3U8Index where HLS download progress must resume. -1 means
	 * a network or parse failure, -2 an unsupported or non-audio content type, and -5 an error
	 * flagged by playbackEngine.GetErrorPara().
	 */
	@SuppressLint({ "UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf" })
	public static int runTask(PlaybackEngine playbackEngine, PlayEngineData playData, DataSupportLiveThread thread) {
		LogUtils.DebugLog("PlayEngineManager hls HttpProtocolThread run begin ");
		// Marks the engine as using the HTTP path; nothing in this method sets it back.
		playbackEngine.httpProtocol = 1;
		CommUtils.setThreadPrioritySecHigh();
		Socket socket = null;
		OutputStream _out = null;
		DataInputStream _in = null;
		try {
			
			// Authenticator.setDefault is process-wide, so this replaces the default for every URL
			// connection in the process, including the HttpURLConnection segment downloads further
			// down.
			Authenticator.setDefault(new Authenticator() {
			    protected PasswordAuthentication getPasswordAuthentication() {
			        return new PasswordAuthentication("", "".toCharArray());
			    }
			});

			socket = new Socket();
			// The list stays empty until a pls or m3u8 reply has added items, so the connecting
			// state (1) goes to the UI only before any playlist has been seen; a null list skips
			// it as well.
			if (thread.iM3uUrlItems != null && thread.iM3uUrlItems.size() == 0) {
				LogUtils.DebugLog("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_CONNECTION");
				playbackEngine.DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, 1);
			}
			// For stations not taken from the server list, the name is resolved first with
			// getIPbyServer. m_host, which is sent as the Host header, is replaced by the IP only
			// when getAddressbyName is 0; otherwise the original name stays in the header.
			if (!playbackEngine.isFromSrvRadio()) {
				LogUtils.DebugLog("PlayEngineManager Http_Protocol 使用自定义电台 playData.m_address "+playData.m_address+" getAddressbyName "+playbackEngine.getAddressbyName);
				String ip = PlaybackEngine.getIPbyServer(playData.m_address);
				if (!TextUtils.isEmpty(ip)) {
					playData.m_address = ip;
					if(playbackEngine.getAddressbyName == 0){
						playData.m_host = ip;
					}
				}
			}
			LogUtils.DebugLog("hls PlayEngineManager Http_Protocol Domin " + playData.m_address + " playData.m_port="
					+ playData.m_port+ " playData.m_host "+playData.m_host+"playData.m_path "+playData.m_path);
			InetAddress serverAddr = null;
			// getByName accepts either a host name or the dotted IP stored above; a failed lookup
			// throws, and the outer catch returns -1.
			serverAddr = InetAddress.getByName(playData.m_address);
			int port = CommUtils.convert2int(playData.m_port);
			InetSocketAddress isa = new InetSocketAddress(serverAddr.getHostAddress(), port);
			LogUtils.DebugLog("hls PlayEngineManager connect start isa: " + isa);
			// The connect and every later blocking read on this socket are limited to 15 seconds.
			// A timeout throws: outside a segment download it ends in the outer catch with -1, and
			// inside one it ends in the segment catch with a reconnect code.
			socket.connect(isa, 15000);
			LogUtils.DebugLog("hls PlayEngineManager connect end");
			// 超时设定
			socket.setSoTimeout(15000);
			socket.setKeepAlive(true);
	
			// Keep-Alive matters because the HLS branch sends further GETs on this same socket
			// after reading the playlist body. icy-metadata:1 asks ICY servers to report
			// icy-metaint and interleave metadata, which the MP3 branch reads and drops.
			String sendM = "GET /" + playData.m_path + " HTTP/1.1\r\nAccept: */*\r\nUser-Agent: NSPlayer/4.1.0.3937\r\nHost: " + playData.m_host 
					+ "\r\nReferer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\nPragma: no-cache,rate=1.000000,stream-time=0," +
					"stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\n" +
					"Pragma: xPlayStrm=1\r\nPragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\nicy-metadata:1\r\nConnection:Keep-Alive" +
					"\r\nPragma: stream-switch-count=1\r\nPragma: stream-switch-entry=ffff:1:0 \r\n\r\n";
			LogUtils.DebugLog("hls sendM"+sendM);
			_out = socket.getOutputStream();
			// Both streams wrap the one socket; closing either stream also closes the socket.
			_in = new DataInputStream(socket.getInputStream());
			_out.write(sendM.getBytes());

			// The header is read one byte at a time so that no body bytes are consumed past the
			// blank line; linend records whether the byte just before was LF.
			int b;
			byte[] buffer = new byte[1];
			StringBuffer response = new StringBuffer(1024);
			boolean linend = false;
			// State 2 tells the UI the request has been sent; like state 1, it is sent only while
			// the playlist list is empty.
			if (thread.iM3uUrlItems != null && thread.iM3uUrlItems.size() == 0) {
				LogUtils.DebugLog("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_INTERACTION");
				playbackEngine.DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, 2);
			}
			readLoop:
			while (true) {
				// Stopping is checked before each header byte; a stop closes the socket and both
				// streams and returns 0.
				if (thread.isStop()) {
					socket.close();
					_in.close();
					_out.close();
					return 0;
				}
				if ((b = _in.read(buffer)) < 0) {
					socket.close();
					_in.close();
					_out.close();
					return -1;
				}
				String vc_reader = new String(buffer);
				response.append(vc_reader);
				// A CR right after an LF marks the blank line that ends the header. The following
				// LF is read and appended, which leaves the stream on the first body byte.
				if (linend && vc_reader.equals("\r")) {
					b = _in.read(buffer);
					vc_reader = new String(buffer);
					response.append(vc_reader);
					LogUtils.DebugLog("hls PlayEngineManager response" + response);
					if (response.indexOf("200") < 0
							&& !CommUtils.existIgnoreCase(response.toString(),"location")){
						if(thread.pls_Flag == 1){
							playbackEngine.m_shoutcastUrlIndex++;
							if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex) {
								String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
								LogUtils.DebugLog("hls m3u8的1级url: "+realUrl);
								if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0) {
									socket.close();
									_in.close();
									_out.close();
									LogUtils.DebugLog("hls 失败重新连接");
									return -1;
								}
								playData.m_shoutcastUrl = realUrl;
								socket.close();
								_in.close();
								_out.close();
								return PlayEngineManager.LIVE_TYPE_PLS_RECONNECT;
							}
						}
						socket.close();
						_in.close();
						_out.close();
						return -1;
					}
					if(CommUtils.existIgnoreCase(response.toString(),"location")){
						int locationIndex = CommUtils.existIndexIgnoreCase(response.toString(), "location");
						String subAddress1 = response.toString().substring(locationIndex, response.toString().length());
						int endIndex = subAddress1.indexOf("\r");
						String subAddress = subAddress1.substring(10, endIndex);
						if (CommUtils.existIndexIgnoreCase(subAddress, "http://") < 0) {
							socket.close();
							_in.close();
							_out.close();
							return -1;
						}	
						playData.m_shoutcastUrl = subAddress;
						socket.close();
						_in.close();
						_out.close();
						return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
					}
					
					// Content-Type is found by reading the header text line by line and splitting
					// each line at ':'. The value is the text between the first and second colon,
					// which is enough for a MIME type, and spaces are removed afterwards.
					if (CommUtils.existIgnoreCase(response.toString(),"content-type")) {
						InputStream inputStreamParaContent = new ByteArrayInputStream(response.toString().getBytes());
						InputStreamReader readContent = new InputStreamReader(inputStreamParaContent);
						BufferedReader readContent1 = new BufferedReader(readContent);
						String tempString2 = null;
						String audioType1 = "";
						while ((tempString2 = readContent1.readLine()) != null) {
							if (tempString2.indexOf(":") >= 0) {
								String[] pValues1 = tempString2.split("\\:");
								if (pValues1.length >= 2) {
									if(CommUtils.equalsIgnoreCase(pValues1[0],"content-type")){
										audioType1 = pValues1[1];
									}
								}
							}
						}
						audioType1 = audioType1.replaceAll(" ", "");
						// A pls playlist. pls_Flag stays 1 on the thread, so later failures move
						// on to the next entry. The body is read by Content-Length when that
						// header is present, with GetContentLengthJNI parsing it from the header
						// bytes. Otherwise a single read of up to 1024 bytes is done, and it may
						// return only part of the body.
						if (CommUtils.existIgnoreCase(audioType1,"audio/x-scpls")) {
							thread.pls_Flag = 1;
							String url_Content1;
							if(CommUtils.existIgnoreCase(response.toString(),"content-length")){
								int url_len = playbackEngine.GetContentLengthJNI(response.toString().getBytes());	
								LogUtils.DebugLog("pls url_len"+url_len);
								if (url_len < 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}		
								byte[] urlContent = readBytes(_in, url_len);
								url_Content1 = new String(urlContent);								
							}
							else{
								byte[] urlContent = new byte[1024];
								_in.read(urlContent);
								url_Content1 = new String(urlContent);
							}
							InputStream inputStreamParaContent1 = new ByteArrayInputStream(url_Content1.toString().getBytes());
							InputStreamReader readContent2 = new InputStreamReader(inputStreamParaContent1);
							BufferedReader readContent11 = new BufferedReader(readContent2);
							String tempString21 = null;
							// Each line containing "File" in any case is split at '='. The text
							// between the first and any second '=' becomes a ShoucastURL item; for
							// example, "File1=abc" adds "abc".
							while ((tempString21 = readContent11.readLine()) != null) {
								if(CommUtils.existIgnoreCase(tempString21,"File")){
									String[] pValues = tempString21.split("=");
									if(pValues.length>=2){
										SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
										tmpItem.ShoucastURL = pValues[1];
										LogUtils.DebugLog("pls tmpItem.ShoucastURL"+tmpItem.ShoucastURL);
										thread.iM3uUrlItems.add(tmpItem);
									}
								}
							}
							
							// The entry at the current m_shoutcastUrlIndex is used. If the list is
							// shorter than that index, nothing is returned here and the later
							// content-type checks run.
							if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex) {
								String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
								LogUtils.DebugLog("pls realUrl: "+realUrl);
								if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0) {
									socket.close();
									_in.close();
									_out.close();
									LogUtils.DebugLog("hls 失败重新连接");
									return -1;
								}
								playData.m_shoutcastUrl = realUrl;
								socket.close();
								_in.close();
								_out.close();
								return PlayEngineManager.LIVE_TYPE_PLS_RECONNECT;
							}
						}
						// Handles every content type containing "mpegurl". Master playlists add
						// variant URLs as ShoucastURL items. Media playlists add segments as
						// M3u8FileID items, which are then downloaded on this socket or through
						// HttpURLConnection.
						if (CommUtils.existIgnoreCase(audioType1,"mpegurl")) {  //先处理m3u8
							int url_len = 0;
							StringBuffer url_Content1;
							String url_Content = "";	
							// Without Content-Length, the first body line is read byte by byte up
							// to CR or LF. For a chunked reply that line is the hex chunk size,
							// and exactly that many bytes become the playlist; for example, "1a3"
							// reads 419 bytes, and only this first chunk is read. Without
							// chunking, the playlist is just that one line. readcount separates an
							// end of stream before any byte, which gives -1, from one after some
							// bytes, which keeps what was read.
							if(!CommUtils.existIgnoreCase(response.toString(),"content-length")){
								int readcount = 0;
								url_Content1 = new StringBuffer(1024);
								while(true) {
									if (thread.isStop()) {
										socket.close();
										_in.close();
										_out.close();
										return 0;
									}
									b = _in.read(buffer);
									if (b < 0&&readcount==0) {
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
									else if(b<0&&readcount>0){
										break;
									}
									String vc_reader1 = new String(buffer);
									readcount++;
									if (vc_reader1.equals("\r")||vc_reader1.equals("\n")){									  
										break;
									}
									else{
										url_Content1.append(vc_reader1);
									}
								}
								url_Content = url_Content1.toString();
								if(CommUtils.existIgnoreCase(response.toString(),"chunked")){
									url_Content = url_Content.replaceAll(" ", "");
									int datalen = CommUtils.convert2int(url_Content, 16);
									if(datalen>0){
										byte[] urlContent = readBytes(_in, datalen);
										url_Content = new String(urlContent);				
									}
									else{
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
								}
							}
							else{
								url_len = playbackEngine.GetContentLengthJNI(response.toString().getBytes());
								if (url_len < 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}		
								byte[] urlContent = readBytes(_in, url_len);
								url_Content = new String(urlContent);							
							}
							// findExInf is 1 only for the line right after an #EXTINF tag, and
							// that line is taken as the segment id. findNewTs turns 1 once any
							// segment not seen before has been added.
							int findExInf = 0; //是否需要跳过一次，因为跳过一次才是m3u8file id
							int findNewTs = 0;  //是否已经有了之前没有的
							String realUrl = "";
							double tsTimeStamp = 0;							
				            InputStream inputStreamParaContent1 = new ByteArrayInputStream(url_Content.toString().getBytes());
							InputStreamReader readContent2 = new InputStreamReader(inputStreamParaContent1);
							BufferedReader readContent11 = new BufferedReader(readContent2);
							while ((tempString2 = readContent11.readLine()) != null) {
								// This test runs before the '#' filter, so the line after #EXTINF
								// is taken whatever it holds. A new id is stored with the duration
								// parsed from that tag. The duration is also copied to
								// playbackEngine.hls_timeStamp, cut to an int.
								if(findExInf == 1 ){									
									findExInf = 0;
									if(!sameDataM3u8(tempString2,thread.iM3uUrlItems)){
										SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
										tmpItem.M3u8FileID = tempString2;
										tmpItem.timeStamp = tsTimeStamp;
										thread.iM3uUrlItems.addElement(tmpItem);  //构造url直接去获取m3u8的内容
										findNewTs = 1;
										thread.hls_Flag = 1;
										playbackEngine.hls_flag = 1;
										playbackEngine.hls_timeStamp = (int)tsTimeStamp;
										LogUtils.DebugLog("hls tmpItem.M3u8FileID "+tmpItem.M3u8FileID+" playbackEngine.hls_timeStamp "+playbackEngine.hls_timeStamp);
									}
								}
								if(tempString2.indexOf("#")>=0){ //过滤#
									if(CommUtils.existIgnoreCase(tempString2,"#EXTINF")){
										int time = tempString2.indexOf(":");
										// The duration is the text after the first ':' minus its
										// last character, which strips the trailing comma:
										// "#EXTINF:10.0," gives 10.0. If that parses as 0, the
										// whole remainder is parsed as an integer instead.
										tsTimeStamp = CommUtils.StringToDouble(tempString2.substring(time+1, tempString2.length()-1));
										if(tsTimeStamp == 0){
											tsTimeStamp = CommUtils.convert2int(tempString2.substring(time+1, tempString2.length()));
										}
										LogUtils.DebugLog("hls tsTimeStamp "+tsTimeStamp+" tempString2 "+tempString2);
										findExInf = 1;
									}
									continue;
								}
								if(CommUtils.existIndexIgnoreCase(tempString2,"http://")>=0){
									playbackEngine.m_shoutcastUrlIndex = 0;
									SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
									tmpItem.ShoucastURL = tempString2;
									thread.iM3uUrlItems.addElement(tmpItem);
									continue;
								}
								if(CommUtils.existIgnoreCase(tempString2,"m3u8")){
									int count = playData.m_path.lastIndexOf("/");
									String path = "";
									if(count>=0){
										path = playData.m_path.substring(0, count);
									}
									String subPath = path+"/"+tempString2;
									String totalUrlString = "http://"+playData.m_host+"/"+subPath;
									playbackEngine.m_shoutcastUrlIndex = 0;
									SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
									tmpItem.ShoucastURL = totalUrlString;
									thread.iM3uUrlItems.addElement(tmpItem);
									continue;
								}
							}
									
							if(thread.iM3uUrlItems.size()>=1){
								// New segments were found, so the list is walked from
								// curM3U8Index, which persists on the thread between calls, and
								// each segment is downloaded in order. Items without an M3u8FileID
								// are variant or pls URLs and are skipped. After the last item the
								// index is saved, waitForHls runs (needWait is always 1 here), and
								// SHOUT reconnect is returned with m_shoutcastUrl unchanged.
								if(findNewTs == 1){  //新增加一个了需要停一下。
									int needWait = 1;
									int loop = thread.curM3U8Index;
									// 逐个下载ts片段，处理完后返回去更新m3u8
									while (true) {
										if (loop >= thread.iM3uUrlItems.size()) {
											thread.curM3U8Index = loop;
											socket.close();
											_in.close();
											_out.close();
											LogUtils.DebugLog("hls 需要更新m3u8的内容url: "+playData.m_shoutcastUrl);
											if (needWait == 1) {
												playbackEngine.waitForHls();
											}
											return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
										}
										SolteTro_M3u8List tmpItem = thread.iM3uUrlItems.get(loop);
										if (TextUtils.isEmpty(tmpItem.M3u8FileID)) {
											loop++;
											continue;
										}
										String totalUrlString;
										boolean useSocket;
										if (CommUtils.existIgnoreCase(tmpItem.M3u8FileID, "http://")) {
											totalUrlString = tmpItem.M3u8FileID;
											useSocket = false;
										} else {
											useSocket = true;
											LogUtils.DebugLog("hls playData.m_shoutcastUrl "+playData.m_shoutcastUrl+" loop "+loop);
											String path = "";
											if (TextUtils.isEmpty(playData.m_shoutcastUrl)) {
												int count = playData.m_path.lastIndexOf("/");
												if (count >= 0) {
													path = playData.m_path.substring(0, count);
												}
												if (tmpItem.M3u8FileID.indexOf("/") == 0) {
													totalUrlString = "http://"+playData.m_host+tmpItem.M3u8FileID;
												} else {
													String subPath = path+"/"+tmpItem.M3u8FileID;
													totalUrlString = "http://"+playData.m_host+"/"+subPath;
												}
												LogUtils.DebugLog("hls totalUrlString 0"+totalUrlString);
											} else {
												int count = playData.m_shoutcastUrl.lastIndexOf("/");
												if (count >= 0) {
													path = playData.m_shoutcastUrl.substring(0, count);
												}
												totalUrlString = path+"/"+tmpItem.M3u8FileID;
											}
										}
										LogUtils.DebugLog("hls totalUrlString "+totalUrlString+" useSocket "+useSocket);
										int rangeSize = 0;
										InputStream is = null;
										DataInputStream is_input = null;
										HttpURLConnection hc = null;
										try {
											if (!useSocket) {
												hc = (HttpURLConnection) new URL(totalUrlString).openConnection();
												int code = hc.getResponseCode();
												LogUtils.DebugLog("hls code "+code);
												// Only 200 and 206 are handled. Any other code
												// leaves rangeSize at 0, which leads to SHOUT
												// reconnect below with curM3U8Index still on this
												// segment.
												if (code == 206 || code == 200) {
													String range = hc.getHeaderField("Content-Range");
													String type = hc.getContentType();
													LogUtils.DebugLog("hls type "+type);
													// Until the first ADTS frame has set up decoding
													// (m_getInitPara 0), the engine is switched to AAC
													// in an hls container and the thread is told the
													// data type.
													if (thread.m_getInitPara == 0) {
														playbackEngine.heartPara.container = "hls";
														playbackEngine.heartPara.audio_Content = "aac";
														playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_AAC;
														thread.notifyHaveDataType(playbackEngine.m_audioMode);
														LogUtils.DebugLog("hls thread.hls_Flag "+thread.hls_Flag);
													}
													// The segment size is the total after '/' in
													// Content-Range, so "bytes 0-999/1000" gives 1000.
													// Without that header, Content-Length is used; it is
													// -1 when unknown, which then ends the segment
													// through the size check below.
													if (!TextUtils.isEmpty(range)) {
														String[] v = range.split("/");
														if (v.length >= 2) {
															rangeSize = CommUtils.convert2int(v[1]);
														}
													} else {
														rangeSize = hc.getContentLength();
													}
													LogUtils.DebugLog("hls getContentLength "+rangeSize);
													is = hc.getInputStream();
													is_input = new DataInputStream(is);
												}
											} else {
												// 复用当前的socket连接请求ts片段
												totalUrlString = totalUrlString.substring(7, totalUrlString.length());
												String pathString = totalUrlString.substring(totalUrlString.indexOf("/")+1, totalUrlString.length());
												sendM = "GET /" + pathString + " HTTP/1.1\r\nAccept: */*\r\n"
														+ "User-Agent: NSPlayer/4.1.0.3937\r\nHost: " + playData.m_host + "\r\n"
														+ "Referer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\n"
														+ "Pragma: no-cache,rate=1.000000,stream-time=0,stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\nPragma: xPlayStrm=1\r\n"
														+ "Pragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\n"
														+ "icy-metadata:1\r\n" + "Connection:Keep-Alive\r\n"
														+ "Pragma: stream-switch-count=1\r\nPragma: stream-switch-entry=ffff:1:0 \r\n\r\n";
												LogUtils.DebugLog("hls aac sendM"+sendM);
												// The segment body comes from the same socket stream
												// as the playlist, so the header loop below must
												// again stop exactly at the blank line.
												is_input = _in;
												_out.write(sendM.getBytes());
												response = new StringBuffer(1024);
												linend = false;
												while (true) {
													if (thread.isStop()) {
														socket.close();
														_in.close();
														_out.close();
														return 0;
													}
													b = _in.read(buffer);
													if (b < 0) {
														socket.close();
														_in.close();
														_out.close();
														LogUtils.DebugLog("hls b"+b);
														thread.curM3U8Index = loop;
														return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
													}
													String vc_reader1 = new String(buffer);
													response.append(vc_reader1);
													if (linend && vc_reader1.equals("\r")) {
														_in.read(buffer);
														String vc_reader2 = new String(buffer);
														response.append(vc_reader2);
														LogUtils.DebugLog("hls aac response"+response);
														if (thread.m_getInitPara == 0) {
															playbackEngine.heartPara.container = "hls";
															playbackEngine.heartPara.audio_Content = "aac";
															playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_AAC;
															thread.notifyHaveDataType(playbackEngine.m_audioMode);
															LogUtils.DebugLog("hls thread.hls_Flag "+thread.hls_Flag);
														}
														// A reply without "200" returns SHOUT reconnect with
														// curM3U8Index on this segment, so a later pass
														// through the segment loop starts at it again.
														if (response.indexOf("200") < 0) {
															thread.curM3U8Index = loop;
															LogUtils.DebugLog("hls response"+response);
															return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
														}
														// With Content-Length, that value is the segment
														// size and reading stops at the header end. Without
														// it, the next line is read; for a chunked reply it
														// is the hex size of the first chunk, which then
														// serves as the segment size. If neither applies,
														// rangeSize stays 0.
														if (CommUtils.existIgnoreCase(response.toString(),"content-length")) {
															rangeSize = playbackEngine.GetContentLengthJNI(response.toString().getBytes());
															if (rangeSize < 0) {
																LogUtils.DebugLog("hls rangeSize<0 "+rangeSize);
																socket.close();
																_in.close();
																_out.close();
																thread.curM3U8Index = loop;
																return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
															}
															break;
														}
														int readcount = 0;
														url_Content1 = new StringBuffer(1024);
														while (true) {
															if (thread.isStop()) {
																socket.close();
																_in.close();
																_out.close();
																return 0;
															}
															b = _in.read(buffer);
															if (b < 0&&readcount==0) {
																socket.close();
																_in.close();
																_out.close();
																LogUtils.DebugLog("hls b<0 "+b);
																return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
															}
															else if(b<0&&readcount>0){
																break;
															}
															String vc_reader3 = new String(buffer);
															readcount++;
															if (vc_reader3.equals("\r")||vc_reader3.equals("\n")){
																break;
															}
															else{
																url_Content1.append(vc_reader3);
															}
														}
														url_Content = url_Content1.toString();
														if(CommUtils.existIgnoreCase(response.toString(),"chunked")){
															url_Content = url_Content.replaceAll(" ", "");
															rangeSize = CommUtils.convert2int(url_Content, 16);
															if (rangeSize <= 0) {
																socket.close();
																_in.close();
																_out.close();
																thread.curM3U8Index = loop;
																LogUtils.DebugLog("hls rangeSize<0 "+rangeSize);
																return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
															}
														}
														break;
													}
													if (vc_reader1.equals("\n")) {
														linend = true;
													} else {
														linend = false;
													}
												}
											}
											LogUtils.DebugLog("hls aac rangeSize"+rangeSize);
											// Without a positive size there is no way to tell
											// where the segment ends, so the segment is left for a
											// retry through the reconnect code.
											if (rangeSize <= 0) {
												thread.curM3U8Index = loop;
												LogUtils.DebugLog("hls rangeSize 小于0 ="+rangeSize);
												return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
											}
											int getSize = 0;
											// ADTS frames are parsed until getSize, the count of
											// bytes consumed from this segment, reaches rangeSize.
											// Each pass first waits until m_audioMode is AAC, then
											// reads two bytes and checks their top 12 bits for all
											// ones, the ADTS sync word.
											while (true) {
												// 等待播放模式变为aac
												while (playbackEngine.m_audioMode != PlayEngineManager.LIVE_TYPE_AAC) {
												}
												if (getSize >= rangeSize) {
													LogUtils.DebugLog("hls getSize >= rangeSize "+getSize+" rangeSize "+rangeSize);
													break;
												}
												// adts头的同步字
												int syncword = is_input.read();
												String para = Integer.toBinaryString(syncword);
												while (para.length() < 8) {
													para = "0" + para;
												}
												int syncword2 = is_input.read();
												String para2 = Integer.toBinaryString(syncword2);
												while (para2.length() < 8) {
													para2 = "0" + para2;
												}
												String seqsyncHeader = para + para2;
												String syncString = seqsyncHeader.substring(0, 12);
												getSize += 2;
												// On a missing sync word, a third byte is read. If
												// the three bytes are 'I', 'D', '3', seven more
												// bytes complete the 10-byte ID3 header.
												// GetTagLenFromFile then gives the tag length, and
												// after subtracting those 10 bytes the rest of the
												// tag is skipped; a tag with nothing after its
												// header ends the segment. Any other three bytes are
												// dropped and the search goes on, so unsynced data
												// is stepped through three bytes at a time.
												if (!syncString.equals("111111111111")) {
													int syncword3 = is_input.read();
													getSize++;
													if (syncword == 73 && syncword2 == 68 && syncword3 == 51) { // "ID3"
														LogUtils.DebugLog("hls 存在ID3");
														byte[] id3Buf = new byte[7];
														is_input.readFully(id3Buf);
														int ret = 7;
														getSize += ret;
														int id3len = playbackEngine.GetTagLenFromFile(id3Buf) - 10;
														LogUtils.DebugLog("hls id3len "+id3len);
														if (id3len > 0) {
															id3Buf = readBytes(is_input, id3len);
															getSize += id3len;
															continue;
														}
														break;
													}
													continue;
												}
												// The next two bytes hold the sampling index in bits
												// 2-5 and the channel count in bits 7-9 of this
												// 16-character bit string. Example: 0x50 0x80 give
												// "0101000010000000", which is index "0100" = 4 and
												// channels "010" = 2.
												para = Integer.toBinaryString(is_input.read());
												while (para.length() < 8) {
													para = "0" + para;
												}
												para2 = Integer.toBinaryString(is_input.read());
												while (para2.length() < 8) {
													para2 = "0" + para2;
												}
												String seqPara = para + para2;
												String sample_index = seqPara.substring(2, 6);
												int intsample_index = Integer.valueOf(sample_index, 2);
												String aacchannel = seqPara.substring(7, 10);
												// For the first frame only, the channel count and
												// sampling index are stored on the engine. A 19-byte
												// FLV audio tag is then built from them in
												// flvRealFile, the same kind of setup buffer that
												// the FLV branch fills from the stream.
												if (thread.m_getInitPara == 0) {
													thread.m_getInitPara = 1;
													playbackEngine.nChannels = Integer.valueOf(aacchannel, 2);
													playbackEngine.aacSample_Index = intsample_index;
													playbackEngine.nChannels_decoder = playbackEngine.nChannels;
													LogUtils.DebugLog("hls 音频参数nChannels: "+playbackEngine.nChannels+" aacSample_Index "+playbackEngine.aacSample_Index);
													// 构造flv格式的aac配置tag
													playbackEngine.flvRealFile = new byte[19];
													// Byte 0 is tag type 8 (audio) and bytes 1-3 are the
													// data size 4 in big-endian order. Bytes 4-10 are
													// zero, filling the timestamp and stream-id fields.
													// Byte 11 is the flag byte 175, which is also passed
													// to the recorder for HLS frames, and byte 12 is
													// zero.
													playbackEngine.flvRealFile[0] = 8;
													byte[] framesize = new byte[3];
													int temp = 4;
													for (int i = framesize.length - 1; i > -1; i--) {
														framesize[i] = new Integer(temp & 0xff).byteValue();
														temp >>= 8;
													}
													playbackEngine.flvRealFile[1] = framesize[0];
													playbackEngine.flvRealFile[2] = framesize[1];
													playbackEngine.flvRealFile[3] = framesize[2];
													for (int flvloop = 4; flvloop < 11; flvloop++) {
														playbackEngine.flvRealFile[flvloop] = 0;
													}
													Integer it = new Integer(175);
													playbackEngine.flvRealFile[11] = it.byteValue();
													Integer it1 = new Integer(0);
													playbackEngine.flvRealFile[12] = it1.byteValue();
													// Bytes 13 and 14 come from the 16-character string
													// "00000" + sampling index + 4-bit channel count +
													// "000". Example: index "0100" with 2 channels gives
													// "0000001000010000", so byte 13 is 2 and byte 14 is
													// 16.
													String flvChannel = Integer.toBinaryString(playbackEngine.nChannels);
													while (flvChannel.length() < 4) {
														flvChannel = "0" + flvChannel;
													}
													while (sample_index.length() < 4) {
														sample_index = "0" + sample_index;
													}
													String flvFlag = "00000" + sample_index + flvChannel + "000";
													LogUtils.DebugLog("hls sample_index "+sample_index+" flvChannel "+flvChannel+" flvFlag "+flvFlag);
													String second = flvFlag.substring(0, 8);
													String third = flvFlag.substring(8, 16);
													LogUtils.DebugLog("hls second "+second+" third "+third);
													int secondbyte = Integer.valueOf(second, 2);
													int thirdbyte = Integer.valueOf(third, 2);
													LogUtils.DebugLog("hls secondbyte "+secondbyte+" thirdbyte "+thirdbyte);
													it = new Integer(secondbyte);
													playbackEngine.flvRealFile[13] = it.byteValue();
													it1 = new Integer(thirdbyte);
													playbackEngine.flvRealFile[14] = it1.byteValue();
													// Bytes 15-18 hold 15 in big-endian order as the
													// trailing tag size: 11 tag-header bytes plus 4 data
													// bytes.
													framesize = new byte[4];
													temp = 15;
													for (int i = framesize.length - 1; i > -1; i--) {
														framesize[i] = new Integer(temp & 0xff).byteValue();
														temp >>= 8;
													}
													playbackEngine.flvRealFile[15] = framesize[0];
													playbackEngine.flvRealFile[16] = framesize[1];
													playbackEngine.flvRealFile[17] = framesize[2];
													playbackEngine.flvRealFile[18] = framesize[3];
												}
												para = Integer.toBinaryString(is_input.read());
												while (para.length() < 8) {
													para = "0" + para;
												}
												para2 = Integer.toBinaryString(is_input.read());
												while (para2.length() < 8) {
													para2 = "0" + para2;
												}
												// The frame length is taken from the first 11 bits
												// of the next two bytes. Six header bytes have been
												// consumed by now, so frameLen is what remains of
												// the frame, and all of it is read. Example: 0x2E
												// 0x60 give "00101110011" = 371, so 365 bytes
												// follow.
												String seqLen = para + para2;
												String frameString = seqLen.substring(0, 11);
												int frameLen = Integer.valueOf(frameString, 2).intValue() - 6;
												if (frameLen >= 0) {
													byte[] frame = new byte[frameLen];
													is_input.readFully(frame);
													SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
													itemPay.data = frame;
													itemPay.errorcode = 0;
													// getSize gains frameLen + 4 here on top of the 2
													// sync bytes counted earlier, which adds up to the
													// whole frame length (371 in the example).
													playbackEngine.m_capacity += frameLen + 6;
													getSize += frameLen + 4;
													playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
													if (thread.recordThread != null && thread.recordThread.isRecord()) {
														if (playbackEngine.timeStamp < 0) {
															playbackEngine.timeStamp = 0;
														}
														thread.recordThread.writeFile(frame, frameLen + 1, 175, playbackEngine.timeStamp);
													}
													// The per-frame time spreads the segment's EXTINF
													// duration over an estimated frame count of
													// rangeSize divided by this frame's size. Example:
													// 10 s, 100000 bytes and 400-byte frames give 250
													// frames, so 40 ms per frame.
													int framecount = rangeSize / (frameLen + 6);
													playbackEngine.timeStamp = (int) (tmpItem.timeStamp * 1000.0 / framecount);
													// Frames of 16 bytes or less are counted and
													// recorded but not queued for playback.
													if (frameLen > 16) {
														thread.addItemPayload(itemPay);
													} else {
														LogUtils.DebugLog("hls  frameLen "+frameLen);
													}
													continue;
												}
												LogUtils.DebugLog("hls frameLen < 0");
												break;
											}
											// Only HttpURLConnection resources are released. In
											// socket mode is_input is the shared socket stream,
											// and it stays open for the next segment.
											if (!useSocket) {
												if (is != null) {
													is.close();
												}
												if (is_input != null) {
													is_input.close();
												}
												is_input.close();
												if (hc != null) {
													hc.disconnect();
												}
											}
										} catch (Exception e1) {
											// Any failure while fetching or parsing a segment
											// skips that segment: the index moves past it before
											// being saved, and SHOUT reconnect is returned.
											loop++;
											socket.close();
											_in.close();
											_out.close();
											LogUtils.DebugLog("hls Exception e "+e1);
											LogUtils.PST(e1);
											thread.curM3U8Index = loop;
											return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
										}
										loop++;
									}
								}

								// This playlist fetch brought no new segments but HLS is active,
								// so waitForHls is called before returning SHOUT reconnect.
								if (thread.hls_Flag == 1) {
									socket.close();
									_in.close();
									_out.close();
									playbackEngine.waitForHls();
									LogUtils.DebugLog("hls 没有新的地址轮空 : ");
									return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
								}
								// Master playlist case: the variant at m_shoutcastUrlIndex becomes
								// the next URL; the parser resets that index to 0 whenever it adds
								// a variant. A playlist that added no items leaves realUrl empty,
								// which gives -1 below.
								realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
							}
							if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0) {
								socket.close();
								_in.close();
								_out.close();
								return -1;
							}
							LogUtils.DebugLog("hls m_shoutcastUrl realUrl: "+realUrl);
							playData.m_shoutcastUrl = realUrl;
							socket.close();
							_in.close();
							_out.close();
							return PlayEngineManager.LIVE_TYPE_SHOUT_RECONNECT;
						
						}
					}
					// A second header scan serves the remaining types and records Content-Type and
					// icy-metaint. A Content-Length header seen while pls_Flag is 1 moves on to
					// the next pls entry, in the same way as a failed status.
					InputStream inputStreamPara = new ByteArrayInputStream(response.toString().getBytes());
					InputStreamReader read = new InputStreamReader(inputStreamPara);
					BufferedReader reader1 = new BufferedReader(read);
					String tempString1 = null;
					String audioType = "";
					String metaintLength = "";
					int getMetaintLen = 0;
					while ((tempString1 = reader1.readLine()) != null) {
						if (tempString1.indexOf(":") >= 0) {
							String[] pValues1 = tempString1.split("\\:");
							if (pValues1.length >= 2) {
								if(CommUtils.equalsIgnoreCase(pValues1[0],"content-type")){
									audioType = pValues1[1];
								}
								if(CommUtils.equalsIgnoreCase(pValues1[0],"icy-metaint")){
									getMetaintLen = 1;
									metaintLength = pValues1[1];
								}
								if(CommUtils.equalsIgnoreCase(pValues1[0],"content-length")){
									if(thread.pls_Flag == 1){
										playbackEngine.m_shoutcastUrlIndex++;
										if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex) {
											String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
											LogUtils.DebugLog("hls m3u8的1级url: "+realUrl);
											if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0) {
												socket.close();
												_in.close();
												_out.close();
												LogUtils.DebugLog("hls 失败重新连接");
												return -1;
											}
											playData.m_shoutcastUrl = realUrl;
											socket.close();
											_in.close();
											_out.close();
											return PlayEngineManager.LIVE_TYPE_PLS_RECONNECT;
										}
									}
								}
							}
						}
					}

					audioType = audioType.replaceAll(" ", "");
					LogUtils.DebugLog("PlaybackEngine audioTypeTrim" + audioType);
					// mp3处理
					if (CommUtils.existIgnoreCase(audioType,"audio/mpeg")
							|| CommUtils.existIgnoreCase(audioType,"audio/mp3")
								|| CommUtils.existIgnoreCase(response.toString(),"icy")) {
						// MP3 or ICY stream. Audio is read in blocks of icy-metaint bytes, or
						// 48000 when that header is missing. Each block is queued whole into
						// downloadCacheMgr instead of going through addItemPayload. When
						// icy-metaint is present, every block is followed by one length byte,
						// converted by GetMetaLen, and that many metadata bytes are read and
						// dropped.
						int mtaint = 48000;
						String metaintTrim = metaintLength.replaceAll(" ", "");
						if(getMetaintLen == 1){			
							mtaint = CommUtils.convert2int(metaintTrim);						
						}
						playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_SHOUT;
						thread.notifyHaveDataType(playbackEngine.m_audioMode);
						playbackEngine.DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, 3);					
						playbackEngine.heartPara.container = "shoutcast";
						playbackEngine.heartPara.audio_Content = "mp3";
						while (true) {
							// A stop breaks out of this loop. Control then falls through the later
							// type checks into the raw-body loop, whose isStop check returns 0.
							if (thread.isStop()) {
								break;
							}
							if (playbackEngine.GetErrorPara() == 1) {
								socket.close();
								_in.close();
								_out.close();
								return -5;
							}
							playbackEngine.m_capacity += mtaint;
							playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
							byte[] frame = readBytes(_in, mtaint);
							if (thread.isStop()) {
								break;
							}
							LogUtils.DebugLog("PlayEngineManager Buffering mtaint "+mtaint);
							SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
							hd.data = frame;
							hd.rangeSize = mtaint;
							hd.codeformat = playbackEngine.m_audioMode;
							thread.downloadCacheMgr.addBuffer(hd);
							// A block read in full resets reconnectCount.
							playbackEngine.reconnectCount = 0;
							if (thread.recordThread != null && thread.recordThread.isRecord()) {
								thread.recordThread.writeFile(frame);
							}

							if(getMetaintLen == 1){  //只有shoutcast才有metadata的内容，先把metatData读取掉
								byte[] metaLen = new byte[1];
								_in.read(metaLen);
								int metalen = playbackEngine.GetMetaLen(metaLen);
								byte[] metaData = readBytes(_in, metalen);
							}
						}
					}

					// flv处理
					if (CommUtils.existIgnoreCase(audioType,"flv")) {
						// FLV: bytes are skipped until the signature is seen. flvRecvEnd becomes 1
						// on 'F' and 2 on an 'L' seen while it is 1, and a 'V' seen while it is 2
						// ends the search.
						int flvRecvEnd = 0;	
						playbackEngine.AACTimeLastStamp = 0;
						while (true) {
							if (thread.isStop()) {
								break;
							} 
							b = 0;
							if ((b = _in.read(buffer)) < 0) {
								socket.close();
								_in.close();
								_out.close();
								return -1;
							}
							String vc_reader1 = new String(buffer);
							if (vc_reader1.equals("V")) {
								if (flvRecvEnd == 2) {
									break;
								}
							}
							if (vc_reader1.equals("L")) {
								if (flvRecvEnd == 1) {
									flvRecvEnd = 2;
								}
							}
							if (vc_reader1.equals("F")) {
								flvRecvEnd = 1;
							}
						}

						// The version byte and the flags byte follow the signature. A flags value
						// of 5 marks a stream with video tags, whose bodies are then skipped; 4
						// means audio only.
						_in.read(); // 版本号
						b = _in.read();
						int hasvideo = 0;
						if (b == 4) {
							hasvideo = 0;
						}
						if (b == 5) {
							hasvideo = 1;
						}
						// These 9 bytes are the 4-byte header offset, the first 4-byte
						// previous-tag-size field and the type byte of the first tag, which is
						// handled as the script tag.
						byte[] header = new byte[9]; // 读取flv文件头信息
						_in.readFully(header);

						// 读取script_data
						int metaLen = 0;
						// The first tag's 3-byte data size is rebuilt from hex digits. After its 4
						// timestamp bytes, metaLen + 7 more bytes are skipped: 3 stream-id bytes,
						// the data and the 4-byte trailing tag size.
						String hexb1 = "", hexb2 = "", hexb3 = "", hexb = "";

						// 读取数据大小
						hexb1 = Integer.toHexString(_in.read());
						while (hexb1.length() < 2) {
							hexb1 = "0" + hexb1;
						}
						hexb2 = Integer.toHexString(_in.read());
						while (hexb2.length() < 2) {
							hexb2 = "0" + hexb2;
						}
						hexb3 = Integer.toHexString(_in.read());
						while (hexb3.length() < 2) {
							hexb3 = "0" + hexb3;
						}
						hexb = hexb1 + hexb2 + hexb3;
						metaLen = Integer.valueOf(hexb, 16);
						if (metaLen + 7 + 4 <= 0) {
							socket.close();
							_in.close();
							_out.close();
							return -1;
						}
						byte[] timeStampHeader = new byte[4]; // 读取metadata
																// scripttag中的时间戳
						_in.readFully(timeStampHeader);

						// The saved timestamp is cleared so that the setup tag copied into
						// flvRealFile carries timestamp 0.
						timeStampHeader[0] = 0; // aac数据时间戳做特殊处理
						timeStampHeader[1] = 0; // aac数据时间戳做特殊处理
						timeStampHeader[2] = 0; // aac数据时间戳做特殊处理
						timeStampHeader[3] = 0; // aac数据时间戳做特殊处理

						byte[] headermetaData = readBytes(_in, metaLen + 7); // 读取metadata
																		// scripttag中的内容

						byte[] firstAAcFrame = new byte[1000];
						int firstAAcLen = 0;
						int firstByte = 0; // firstByte == 0,说明为aac的配置信息包
						playbackEngine.DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, 3);
						// Tag loop: one type byte is read at a time. Type 18 (script), and type 9
						// for streams with video, are skipped as a 3-byte size plus size + 11
						// bytes (timestamp 4, stream id 3, trailing size 4). Type 8 is audio, and
						// any other byte is dropped before the next one is read.
						while (true) {
							if (thread.isStop()) {
								break;
							}
							b = _in.read();
							if (b == 18) {
								hexb1 = Integer.toHexString(_in.read());
								while (hexb1.length() < 2) {
									hexb1 = "0" + hexb1;
								}
								hexb2 = Integer.toHexString(_in.read());
								while (hexb2.length() < 2) {
									hexb2 = "0" + hexb2;
								}
								hexb3 = Integer.toHexString(_in.read());
								while (hexb3.length() < 2) {
									hexb3 = "0" + hexb3;
								}
								hexb = hexb1 + hexb2 + hexb3;
								int scriptdatalen = Integer.valueOf(hexb, 16);

								if (scriptdatalen + 7 + 4 <= 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}
								byte[] scriptDataTag = readBytes(_in, scriptdatalen
										+ 7 + 4);
								continue;
							}
							if (hasvideo == 1) {
								if (b == 9) {
									byte[] VideohasData;
									hexb1 = Integer.toHexString(_in.read());
									while (hexb1.length() < 2) {
										hexb1 = "0" + hexb1;
									}
									hexb2 = Integer.toHexString(_in.read());
									while (hexb2.length() < 2) {
										hexb2 = "0" + hexb2;
									}
									b = _in.read();
									hexb3 = Integer.toHexString(b);
									while (hexb3.length() < 2) {
										hexb3 = "0" + hexb3;
									}
									hexb = hexb1 + hexb2 + hexb3;
									int videofrmlen = Integer.valueOf(hexb, 16);
									if (videofrmlen + 7 + 4 <= 0) {
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
									VideohasData = readBytes(_in, videofrmlen + 7 + 4);
								}
							}
							// Audio tag. Until setup is done, every byte of the tag is also copied
							// into firstAAcFrame, so that it ends up holding the whole tag: type,
							// size, zeroed timestamp, stream id, data and trailing size.
							if (b == 8) { // flv音频的内容 (audiotagheader)
											// Ox08
								if (thread.m_getInitPara==0) { 
									firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
								    firstAAcLen++;                         
								}
								int rcv_num = 3; // 3个字节用来取datasize
								hexb = "";
								for (int ii = 0; ii < rcv_num; ii++) {
									b = _in.read();
									hexb1 = Integer.toHexString(b);
									while (hexb1.length() < 2) {
										hexb1 = "0" + hexb1;
									}
									if (thread.m_getInitPara==0) { 
										firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
									    firstAAcLen++;                         
									}
									hexb = hexb + hexb1;
								}
								int audiofrmlen = Integer.valueOf(hexb, 16); // Audiofrm
														// data的长度
								// 读取audiotag中的timestamp字段
								hexb1 = Integer.toHexString(_in.read());
								while (hexb1.length() < 2) {
									hexb1 = "0" + hexb1;
								}
								hexb2 = Integer.toHexString(_in.read());
								while (hexb2.length() < 2) {
									hexb2 = "0" + hexb2;
								}
								hexb3 = Integer.toHexString(_in.read());
								while (hexb3.length() < 2) {
									hexb3 = "0" + hexb3;
								}
								String hexb4 = Integer.toHexString(_in.read());
								while (hexb4.length() < 2) {
									hexb4 = "0" + hexb4;
								}
								// The extended timestamp byte comes last on the wire but is the
								// most significant, so it is placed first; 00 01 F4 00 gives 500.
								// The first tag only sets AACTimeLastStamp. Later tags store the
								// difference from the previous tag in playbackEngine.timeStamp, so
								// 500 then 523 gives 23.
								hexb = hexb4 + hexb1 + hexb2+hexb3;
								
								playbackEngine.AACTimeStamp = Long.valueOf(hexb,16);
								if(playbackEngine.AACTimeLastStamp == 0){
									playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
									playbackEngine.AACTimeStamp = 0;
								}
								else{
									playbackEngine.timeStamp = (int)(playbackEngine.AACTimeStamp-playbackEngine.AACTimeLastStamp);
									playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
								}									
								// 读取stream id,3个字节一直为0
								rcv_num = 3;
								byte[] streamid = new byte[rcv_num];
								_in.readFully(streamid);
								if (thread.m_getInitPara==0) {
									timeStampHeader[0] = 0;
									timeStampHeader[1] = 0;
									timeStampHeader[2] = 0;
									timeStampHeader[3] = 0;
									
									System.arraycopy(timeStampHeader, 0,
											firstAAcFrame, firstAAcLen, 
											timeStampHeader.length);
									firstAAcLen += timeStampHeader.length;
									
									System.arraycopy(streamid, 0,
											firstAAcFrame, firstAAcLen, 
											streamid.length);
									firstAAcLen += streamid.length;									
								}

								// A tag with no data is skipped without reading its trailing tag
								// size.
								if (audiofrmlen == 0) {
									continue;//处于同步期，此数据包无效
								} else {
									b = _in.read();
									firstByte = b;
									if (thread.m_getInitPara==0) {
										firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
									    firstAAcLen++;                         
									}
									
									if (thread.isStop()) {
										break;
									}	
									// The first audio data byte fixes the format once. Its high
									// four bits must be 0010 (handled as MP3) or 1010 (handled as
									// AAC), otherwise the result is -2.
									if (thread.m_getInitPara==0) {
										thread.m_getInitPara = 1;										
										String ret = Integer.toBinaryString(b);
										while (ret.length() < 8) {
											ret = "0" + ret;
										}
										String flvtype = ret.substring(0, 4);
										if(!flvtype.equals("0010")&&!flvtype.equals("1010")){
											socket.close();
											_in.close();
											_out.close();
											return -2;
										}
										playbackEngine.heartPara.container = "flv";
										
										if(flvtype.equals("0010")){
											playbackEngine.heartPara.audio_Content = "mp3";					
											playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_MP3;
										}
										if(flvtype.equals("1010")){
											playbackEngine.heartPara.audio_Content = "aac";
											playbackEngine.m_audioMode = PlayEngineManager.LIVE_TYPE_AAC;
										}
										thread.notifyHaveDataType(playbackEngine.m_audioMode);

										// AAC setup: the next byte goes to firstByte, and when it
										// is 0 the two bytes after it are parsed, with bits 5-8
										// giving the sampling index and bits 9-12 the channel
										// count. Example: 0x12 0x10 give index 4 and 2 channels.
										// Any other firstByte falls back to 1 channel and index 7.
										if (playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_AAC) {
											b = _in.read();    									
											firstByte = b;
											firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
										    firstAAcLen++;                         
											b = _in.read();
											String aacSeq1 = "";
											aacSeq1 = Integer.toBinaryString(b);
											while (aacSeq1.length() < 8) {
												aacSeq1 = "0" + aacSeq1;
											}
											firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
										    firstAAcLen++;                         
											b = _in.read();
											String aacSeq2 = "";
											aacSeq2 = Integer.toBinaryString(b);
											while (aacSeq2.length() < 8) {
												aacSeq2 = "0" + aacSeq2;
											}		
											firstAAcFrame[firstAAcLen] = Integer.valueOf(b).byteValue();
										    firstAAcLen++;                         
											String aacSeq = aacSeq1 + aacSeq2;											
											if (firstByte == 0) {
												String sample_index = aacSeq.substring(5, 9);											
												int intsample_index = Integer.valueOf(sample_index, 2);
												String aacchannel = aacSeq.substring(9, 13);												
												playbackEngine.nChannels = Integer.valueOf(aacchannel, 2);												
												playbackEngine.aacSample_Index = intsample_index;
											}
											else{												
												playbackEngine.nChannels = 1;
												playbackEngine.aacSample_Index = 7;
											}
											playbackEngine.nChannels_decoder = playbackEngine.nChannels;
											// Four data bytes have been consumed so far (the flag
											// byte, firstByte and the two parsed bytes), so
											// audiofrmlen - 4 remain, followed by the 4-byte
											// trailing size. The whole tag is copied to
											// flvRealFile, and the loop continues without queueing
											// it.
											int getLen = audiofrmlen - 4;
											if (getLen > 0) {
												byte[] aactmp = readBytes(_in, getLen);
												
												System.arraycopy(aactmp, 0,
														firstAAcFrame, firstAAcLen, 
														aactmp.length);
												firstAAcLen += aactmp.length;
											}
											byte[] tmpByte = new byte[4];
											_in.readFully(tmpByte);
											System.arraycopy(tmpByte, 0,
													firstAAcFrame, firstAAcLen, 
													tmpByte.length);
											firstAAcLen += tmpByte.length;
											
											playbackEngine.flvRealFile = new byte[firstAAcLen];											
											System.arraycopy(firstAAcFrame, 0,
													playbackEngine.flvRealFile, 0, 
													firstAAcLen);
											continue;
										}
										
										// MP3 in FLV: the two rate bits are passed to convert2int
										// as a string. The cases 0, 1, 10 and 11 correspond to the
										// strings "00", "01", "10" and "11" read as decimal
										// numbers, so "11" gives 44100. The next bit chooses 8 or
										// 16 bits per sample, and the last bit chooses mono or
										// stereo.
										switch (CommUtils.convert2int(ret.substring(4,6))) {	
										case 0:
											playbackEngine.nSamplesPerSec = 5500;
											break;
										case 1:
											playbackEngine.nSamplesPerSec = 11025;
											break;
										case 10:
											playbackEngine.nSamplesPerSec = 22050;
											break;
										case 11:
											playbackEngine.nSamplesPerSec = 44100;
											break;
										}										
										if (CommUtils.convert2int(ret.substring(6,7)) == 0) {
											playbackEngine.wBitsPerSample = 8;
										} else {
											playbackEngine.wBitsPerSample = 16;
										}
										if (CommUtils.convert2int(ret.substring(7,8)) == 0) {
											playbackEngine.nChannels = 1;
										} else {
											playbackEngine.nChannels = 2;
										}
										
										
									}
									// A tag must carry more than its flag byte and at most 50000
									// bytes, otherwise the result is -1. The audiofrmlen - 1 bytes
									// after the flag byte form the frame.
									if (audiofrmlen - 1 <= 0) {
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
									if(audiofrmlen>50000){
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
									if (thread.isStop()) {
										break;
									}
									byte[] frame = new byte[audiofrmlen - 1];									
									_in.readFully(frame);
									SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
									itemPay.data = frame;
									itemPay.errorcode = 0;
									playbackEngine.m_capacity += audiofrmlen;
									playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
									// Frames of 16 bytes or less are dropped. MP3 frames get a
									// fixed timestamp of 26; AAC frames get the tag-to-tag
									// difference when it is not negative.
									if (itemPay.getLen() > 16) {
										if (thread.recordThread != null && thread.recordThread.isRecord()) {
											if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_MP3){
												playbackEngine.timeStamp = 26;
											}
											thread.recordThread.writeFile(frame, audiofrmlen, firstByte , playbackEngine.timeStamp);
										}
										if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_MP3){
											itemPay.timeStamp = 26;
										}
										if(playbackEngine.m_audioMode == PlayEngineManager.LIVE_TYPE_AAC
												&&playbackEngine.timeStamp >= 0){
											itemPay.timeStamp = playbackEngine.timeStamp;
										}
										
										thread.addItemPayload(itemPay);
									}
									if (thread.isStop()) {										
										break;
									}
									// The 4-byte trailing tag size is read and ignored, leaving
									// the stream on the next tag type byte.
									byte[] tagSize = new byte[4]; // previ tag的大小
									_in.readFully(tagSize);
									continue;
								}
							}
						}
					}

					// HTML and ASF-declared replies, and pls replies whose entries could not be
					// used, return -2.
					if (CommUtils.existIgnoreCase(audioType,"text/html")) {
						socket.close();
						_in.close();
						_out.close();
						return -2;
					}
					if (CommUtils.existIgnoreCase(audioType,"video/x-ms-asf")) {
						socket.close();
						_in.close();
						_out.close();
						return -2;
					}
					
					//pls的内容已在前面处理，这里直接返回错误
					if (CommUtils.existIgnoreCase(audioType,"audio/x-scpls")) {
						socket.close();
						_in.close();
						_out.close();
						return -2;
					}				

					// Remaining replies are scanned as raw bytes into header, which holds up to
					// 20000 bytes, until '$' is directly followed by 'D'. The bytes before that
					// 'D' are passed to HttpGetPacketLen as the stream header, and it sets
					// packetLen. Running out of buffer or out of stream gives -1.
					int need_stop = 0;
					byte[] header = new byte[20000];
					int j = 0;
					while (true) {
						if (thread.isStop()) {
							break;
						}
						if ((b = _in.read(buffer)) < 0) {
							socket.close();
							_in.close();
							_out.close();
							return -1;
						}
						if (j >= header.length) {
							socket.close();
							_in.close();
							_out.close();
							return -1;
						}
						if (buffer.length > 0) {
							header[j] = buffer[0];
						} else {
							socket.close();
							_in.close();
							_out.close();
							return -1;
						}

						String vc_reader1 = new String(buffer);
						if (need_stop == 1 && vc_reader1.equals("D")) {
							playbackEngine.wmaHeader = header;
							playbackEngine.wmaHeaderLen = j;
							int errorID = playbackEngine.HttpGetPacketLen( playbackEngine.wmaHeader, playbackEngine.wmaHeaderLen);
							if (errorID < 0) {
								socket.close();
								_in.close();
								_out.close();
								return -1;
							}
							LogUtils.DebugLog("PlayEngineManager playbackEngine.packetLen "+ playbackEngine.packetLen);
							if (playbackEngine.packetLen - 3 <= 0) {
								socket.close();
								_in.close();
								_out.close();
								return -1;
							}
							// Each data packet is preceded by the bytes 130, 0, 0. The loop scans
							// for them byte by byte and then reads packetLen - 3 bytes, so the
							// marker and the packet together make packetLen. The recorder gets the
							// marker bytes back in front of each packet.
							byte[] packet = new byte[playbackEngine.packetLen - 3];
							playbackEngine.DemandSendMsgToUI(PlaybackEngine.MSG_PLAY_STATE, 1, 3);
							playbackEngine.heartPara.container = "asf";
							playbackEngine.heartPara.audio_Content = "wma";
							waveFormatEx wfEx = new waveFormatEx();
							while (true) {
								if (thread.isStop()) {
									break;
								}
								b = 0;
								if ((b = _in.read()) < 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}
								if (b != 130) {
									continue;
								}

								b = 0;
								if ((b = _in.read()) < 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}
								if (b != 0) {
									continue;
								}

								b = 0;
								if ((b = _in.read()) < 0) {
									socket.close();
									_in.close();
									_out.close();
									return -1;
								}
								if (b != 0) {
									continue;
								}

								playbackEngine.m_capacity += playbackEngine.packetLen;
								playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
								
								_in.readFully(packet);

								byte[] payloadBuf = playbackEngine.AnalysePayloadJNI(packet,
										playbackEngine.packetLen,
										1);
								// AnalysePayloadJNI sets payloadLen; a packet for which it is 0
								// yields nothing and is skipped.
								if (playbackEngine.payloadLen == 0) {
									continue;
								}

								// On the first payload, the format is read from the saved header
								// by AnalyseFromHeaderJNI and copied into one waveFormatEx that
								// every item of this stream shares. The thread is told the format
								// tag before m_getInitPara is set.
								if (thread.m_getInitPara == 0) {
									int errorID2 = playbackEngine.AnalyseFromHeaderJNI(
											playbackEngine.wmaHeader,
											playbackEngine.wmaHeaderLen,
											playbackEngine.payloadLen);
									if (errorID2 < 0) {
										socket.close();
										_in.close();
										_out.close();
										return -1;
									}
									playbackEngine.m_recordPacketLen = playbackEngine.packetLen;
									wfEx.cbSize = playbackEngine.cbSize;
									wfEx.encoudOptPara = playbackEngine.encoudOptPara;
									wfEx.nAvgBytesPerSec = playbackEngine.nAvgBytesPerSec;
									wfEx.nBlockAlign = playbackEngine.nBlockAlign;
									wfEx.nChannels = playbackEngine.nChannels;
									wfEx.nSamplesPerSec = playbackEngine.nSamplesPerSec;
									wfEx.wBitsPerSample = playbackEngine.wBitsPerSample;
									wfEx.wFormatTag = playbackEngine.wFormatTag;
							        thread.notifyHaveDataType(playbackEngine.wFormatTag);
									if (thread.isStop()) {
										break;
									}
									thread.m_getInitPara = 1;
								}
								
								SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
								itemPay.data = payloadBuf;
								itemPay.errorcode = 0;
								itemPay.wf = wfEx;

								if (thread.recordThread != null
										&& thread.recordThread.isRecord()) {
									thread.recordThread.writeFile(0x82);
									thread.recordThread.writeFile(0x00);
									thread.recordThread.writeFile(0x00);
									thread.recordThread.writeFile(packet);
								}
								if (thread.isStop()) {
									break;
								}
								itemPay.timeStamp = playbackEngine.timeStamp;
								thread.addItemPayload(itemPay);
							}
							socket.close();
							_in.close();
							_out.close();
							// Once the packet loop ends on a stop, the labeled break leaves the
							// header loop and the method returns 0.
							break readLoop;
						} else if (vc_reader1.equals("$")) {
							need_stop = 1;
						} else {
							need_stop = 0;
						}
						++j;

					}
					socket.close();
					_in.close();
					_out.close();
					return 0;
				}
				// linend is true only when the byte just read was LF, so the pair LF, CR is the
				// only one that ends the header.
				if (vc_reader.equals("\n")) {
					linend = true;
				} else {
					linend = false;
				}
			}
			LogUtils.DebugLog("PlayEngineManager HttpProtocolThread run end ");
			return 0;
		} catch (Exception e) {
			// Any exception outside the segment download, such as a failed lookup, connect or read
			// timeout, closes whatever was opened and returns -1.
			if (socket!=null) {
				try {
					socket.close();
					if (_in!=null) {
						_in.close();
					}
					if (_out!=null) {
						_out.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			LogUtils.DebugLog("PlayEngineManager Exception e "+e);
		}
		return -1;
	}

}
