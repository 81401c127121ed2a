/*
 * Wraps network checks and Apache HttpClient requests for the app. Static helpers read
 * ConnectivityManager and WifiManager to tell whether a network is up, which kinds are connected
 * and what the device's IP address is. The instance methods build GET or POST requests from a
 * query-style string such as "a=1&b=2" or from a map. They set 15-second connect and read
 * timeouts, route through a proxy on a cmwap mobile connection, and return the response body as a
 * string, or null on failure. The POST methods first check connectivity with the instance's
 * context and ask for gzip, which getContentFromGZIP detects and unpacks.
 */
package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 访问网络方法
 * GET POST
 */
public class NetAccessUtil {
    
	/**
	 * Milliseconds; setHttpReqControl applies these as the connection timeout and the socket read
	 * timeout.
	 */
	private static final int CONNECTTIMEOUT = 15000;
	private static final int READTIMEOUT = 15000;
	/**
	 * Used for the connectivity check in the POST methods and for the cmwap check in
	 * getHttpClient.
	 */
	private Context mContext;
	private static NetAccessUtil INSTANCE = null;
	
	/**
	 * 建议使用application contenxt来作为传入参数
	 */
	public static NetAccessUtil getInstance(Context context)
	{
	    // The instance is created once, from the first caller's context; later calls return it and
	    // ignore their argument. The public constructor can still make separate instances.
	    if(INSTANCE == null)
	        INSTANCE = new NetAccessUtil(context);
	    
	    return INSTANCE;
	}
	
	public NetAccessUtil(Context context)
	{
	    this.mContext = context;
	}
	
	/**
	 * check the network is valid or not<br>
	 * the active network must exist and be connected<br>
	 * <br>
	 * judge the result by the reurn value parameter<br><br>
	 * 检查联网环境是否有效<br>
	 * <br>
	 * 得到布尔值参数，true 有效，false 无效
	 * 
	 */
	public static boolean isNetAccessEnable(Context context){
	    // Only a missing or unconnected active network gives false. The roaming branch is empty,
	    // so a roaming connection still counts as enabled.
	    boolean result = true;
	    
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
	    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
	    if(activeNetInfo == null || !activeNetInfo.isConnected())
	    {
	        result = false;
	    }
	    else if(activeNetInfo.isRoaming())
	    {
	    }
	    
	    return result;
	}
	
	/**
	 * 1：仅移动网络   2：仅WIFI网络   3：移动网络和WIFI都已连接    4：没有网络
	 */
	public static int checkNetworkState(Context context) {
		// The four branches below cover every combination of the two states, so 0 is never
		// returned.
		int stateCode = 0;   
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getNetworkInfo can return null on devices without that network type; a missing mobile
        // type counts as disconnected.
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        //network judge
        State gprsState = gprs == null ? NetworkInfo.State.DISCONNECTED : gprs.getState();
        State wifiState = wifi.getState();
        
        if (gprsState == NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTED) {   
        	stateCode = 1;
        }else if (gprsState != NetworkInfo.State.CONNECTED && wifiState == NetworkInfo.State.CONNECTED) { 
        	stateCode = 2; 
        }else if (gprsState == NetworkInfo.State.CONNECTED && wifiState == NetworkInfo.State.CONNECTED) { 
        	stateCode = 3; 
        }else if (gprsState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTED) {   
            stateCode = 4;   //no network connected  
        }
    
		return stateCode;
	}
	
	public static String getIpAddress(Context context) {
		int stateCode = checkNetworkState(context);
		// Code 1 reads an interface address. Codes 2 and 3 (wifi alone, or wifi with mobile) read
		// the wifi address, and code 4 gives an empty string.
		return stateCode==1 ? getGPRSIPAddress(context) : stateCode==2 || stateCode==3 ? getWIFIIPAddress(context) : "";
	}
	
	public static String getWIFIIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The int holds the IPv4 address with the first octet in the lowest byte, so 0x0100A8C0
		// gives 192.168.0.1. Masking each shifted byte also drops the sign bits that the
		// arithmetic shift brings in.
		int ipAddress = wifiInfo.getIpAddress();
		String ip = (ipAddress & 0xFF) + "." +
				((ipAddress >> 8) & 0xFF) + "." +
				((ipAddress >> 16) & 0xFF) + "." +
				(ipAddress >> 24 & 0xFF) ;
		return ip;
	}
	
	public static String getGPRSIPAddress(Context context) {
	      String ip="";
	      try{
	      // Returns the first non-loopback address of whichever interface enumerates first, IPv4
	      // or IPv6, and not only the mobile one. Any exception, or no such address, leaves the
	      // empty string.
	      Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
	      while(en.hasMoreElements()){
	    	  NetworkInterface intf=en.nextElement();
	    	  Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses();
	    	  while(enumIpAddr.hasMoreElements()){
	    		  InetAddress inetAddress=enumIpAddr.nextElement();
	    		  if(!inetAddress.isLoopbackAddress()){
	    			  ip=inetAddress.getHostAddress().toString();
	    			  return ip;
	    		  }
	    	  }
	    }
	      }catch(Exception ex){
	             
	      }
	      return ip;
	}
	
	/**
	 * send Post Request with File Bitmap<br>
	 * <br>success return the content of response<br>
	 * <br><br>
	 * 带位图文件的POST请求<br>
	 * <br>成功返回响应的字符串<br>
	 */
	public String doHttpPost(String url, String param, String fileField, File file){
	    // Stays null when the network is off, when the status is not 200, or when any exception is
	    // thrown.
	    String result = null;
	    if(NetAccessUtil.isNetAccessEnable(mContext)) {
    	    try{
    	    	HttpPost req = new HttpPost(url);
    	    	
    	    	MultipartEntity entity = new MultipartEntity();
    	    	if(file!=null) {
    	    		// always use jpg format
    	    		FileBody fb = new FileBody(file, "image/jpg") ;
    	            entity.addPart(fileField, fb);
    	    	}
    	    	if(param!=null) {
    	    		setHttpPostParams(entity, param);
    	    	}
    	    	
    	        req.setEntity(entity);
    	        setHttpReqControl(req, null);
            	HttpResponse httpResponse = getHttpClient().execute(req);
            	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            		result = getContentFromGZIP(httpResponse);
    	    } 
    	    catch (Exception e) {
    	    	e.printStackTrace();
    	    }
	    }
	    return result;
	}
	
	/**
	 * Splits a query-style string on '&' and adds each piece that holds '=' as a UTF-8 text part,
	 * so "a=1&b&c=3" adds a and c and skips b. A string with neither '&' nor '=' adds nothing.
	 */
	private void setHttpPostParams(MultipartEntity entity, String param) throws UnsupportedEncodingException {
		if(param.contains("&")) {
			String[] arr = param.split("&");
			for(int i = 0; i < arr.length; i++) {
				if(arr[i].contains("=")) {
					setParamValue(entity, arr[i]);
				}
			}
		}else if(param.contains("=")) {
			setParamValue(entity, param);
		}
	}
	
	private void setParamValue(MultipartEntity entity, String param) throws UnsupportedEncodingException {
		// Only a piece that splits into exactly two parts keeps its value. "a=" splits to ["a"]
		// and "a=b=c" to three parts, so both send a with an empty value.
		String[] ss = param.split("=");
		String value = "";
		if(ss.length==2)
			value = ss[1];
		entity.addPart(ss[0], new StringBody(value, Charset.forName(HTTP.UTF_8)));
	}
	
	/**
	 * Exactly one argument is expected to be non-null; a null post means the get is used. Only
	 * POSTs ask for gzip, which is why only their responses go through getContentFromGZIP.
	 */
	private void setHttpReqControl(HttpPost httpPost, HttpGet httpGet) {
		if(httpPost!=null) {
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTTIMEOUT);
        	httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READTIMEOUT);
        	httpPost.addHeader("Accept-Encoding", "gzip");
		}else {
			httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTTIMEOUT);
			httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READTIMEOUT);
		}
	}
	
	private String getContentFromGZIP(HttpResponse response) {
		String jsonString = null;
		try {
			InputStream is = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
	    	// Marking before peeking at the two bytes lets reset rewind the stream, so the gzip or
	    	// plain reader starts from the first byte. An empty body, or a one-byte read that
	    	// leaves header[1] at 0, does not match and is read as plain text.
	    	bis.mark(2);
	    	// check GZIP Stream
	    	byte[] header = new byte[2];
	    	int result = bis.read(header);
	    	// reset
	    	bis.reset();
	    	// check GZIP Stream :: bytes 0x1f 0x8b = int 8075
	    	int headerData = getShort(header);
	    	/*
	    	 * Open Stream
	    	 * if is GZIP Stream then create GZIPInputStream
	    	 */
	    	InputStream is_ = 
	    	(result != -1 && headerData == 0x1f8b) ?
	    			new GZIPInputStream(bis)
	    			: bis; 
	    	// reading with Buffer
			InputStreamReader ir = new InputStreamReader(is_, "utf-8");
	    	// The text is decoded as UTF-8 in 128-char chunks until the reader returns -1. Any
	    	// exception returns null rather than a partial string.
	    	char[] buffer = new char[128];
			int readSize = 0;
			StringBuffer sb = new StringBuffer();
			while((readSize = ir.read(buffer))>0) {
				sb.append(buffer, 0, readSize);
			}
			jsonString = sb.toString();
			// close streams
			bis.close();
			ir.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	private int getShort(byte[] data) {
	    // The high byte is shifted and the low byte masked to stay unsigned: 0x1f and 0x8b give
	    // 7936 | 139.
	    return (data[0]<<8) | (data[1]&0xff);
	}
	
	/**
	 * send Http Post Request<br>
	 * <br>success return the content of response<br>
	 * <br><br>
	 * POST请求<br>
	 * <br>成功返回响应字符串<br>
	 */
	public String doHttpPost(String url, String param)
	{
		// Same flow as the multipart overload, but the pairs go out as a UTF-8 url-encoded form,
		// and only IOException is caught here.
		String result = null;
		
		if(NetAccessUtil.isNetAccessEnable(mContext))
		{
			try {
				HttpPost req = new HttpPost(url);
				
				if(param!=null) {
					List<BasicNameValuePair> params = getHttpPostParams(param);
					req.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				}
				setHttpReqControl(req, null);
				HttpResponse httpResponse = getHttpClient().execute(req);
	    		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    			result = getContentFromGZIP(httpResponse);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private List<BasicNameValuePair> getHttpPostParams(String param) {
		// Follows the same '&' and '=' rules as setHttpPostParams, and getParamValue applies the
		// same two-part rule to each value.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(5);
		if(param.contains("&")) {
			String[] arr = param.split("&");
			for(int i = 0; i < arr.length; i++) {
				if(arr[i].contains("="))
					params.add(getParamValue(arr[i]));
			}
		}else if(param.contains("=")) {
			params.add(getParamValue(param));
		}
		return params;
	}
	
	public String doHttpPost(String url, Map<String, String> params) 
	{
		String result = null;
		if(!NetAccessUtil.isNetAccessEnable(mContext)) return result;
		
		try {
			HttpPost req = new HttpPost(url);
			// A null or empty map sends the POST with no body.
			if(null != params && params.size() > 0)
			{				
				List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
				for (Iterator<?> it = params.keySet().iterator(); it.hasNext();) 
				{
					String key = (String) it.next();
					valuePairs.add(new BasicNameValuePair(key, params.get(key)));
				}
				req.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
			}
			setHttpReqControl(req, null);
			HttpResponse httpResponse = getHttpClient().execute(req);
    		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    			result = getContentFromGZIP(httpResponse);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private BasicNameValuePair getParamValue(String param) {
		String[] ss = param.split("=");
		String value = "";
		if(ss.length==2)
			value = ss[1];
		return new BasicNameValuePair(ss[0], value);
	}
	
	/**
	 * send Get Request<br>
	 * <br>success return the content of response<br>
	 * <br><br>
	 * GET 请求<br>
	 * <br>成功返回响应字符串<br>
	 */
	public String doHttpGet(String url){
		// An empty param string adds nothing to the url.
		return doHttpGet(url, "");
	}
	
	/**
	 * send Get Request<br>
	 * <br>success return the content of response<br>
	 * <br><br>
	 * GET 请求<br>
	 * <br>成功返回响应字符串<br>
	 */
	public String doHttpGet(String url, String param) {
		// Unlike the POST methods, this checks neither connectivity nor the status code. The body
		// of any response is returned, and result stays null only when execute or reading throws.
		String params = getHttpGetParam(param);
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet request = new HttpGet(url + params);
		setHttpReqControl(null, request);
		String result = null;
		try{
			HttpResponse response = httpClient.execute(request);
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
		} 
		catch (IOException e) {
		}
		return result;
	}
	
	private String getHttpGetParam(String param) {
		StringBuilder params = new StringBuilder();
		if(param.contains("&")) {
			// The dummy pair 1=1 opens the query so each real pair can follow an '&'. For example,
			// "a=x y&b" becomes "?1=1&a=x+y&b=". An empty string, or one without '&' or '=', gives
			// "" and the url is sent unchanged.
			params.append("?1=1");
			String[] arr = param.split("&");
			for(int i = 0; i < arr.length; i++) {
				params.append("&");
				String[] arr_ = arr[i].split("=");
				// A pair without '=' or with an empty value is sent with an empty value.
				// Keys are not encoded; values are encoded with the platform default charset.
				String value = arr_.length > 1 ? URLEncoder.encode(arr_[1]) : "";
				params.append(arr_[0]).append("=").append(value);
			}
		}else if(param.contains("=")) {
			params.append("?1=1");
			params.append("&");
			String[] arr_ = param.split("=");
			String value = arr_.length > 1 ? URLEncoder.encode(arr_[1]) : "";
			params.append(arr_[0]).append("=").append(value);
		}
		return params.toString();
	}
	
	
	/**
	 * 创建HttpClient，cmwap网络下设置代理
	 */
	public DefaultHttpClient getHttpClient(){
		// A new client is built on every call, so no connections are shared between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if(isCmwapNet()){
			//如果是cmwap，就使用代理联网，并联上80端口
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,new HttpHost(CMWAPNET_IP,CMWAPNET_PORT));
		}
		return httpClient;
	}
	
	//联wap
	private final static String CMWAPNET_IP = "10.0.0.172";
	private final static int CMWAPNET_PORT = 80;
	private boolean isCmwapNet(){
        ConnectivityManager cwjManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWrokInfo = cwjManager.getActiveNetworkInfo();
        // A connection counts as cmwap only when it is active and available, its type name is
        // "mobile", and its extra info equals "cmwap" exactly.
        if (netWrokInfo != null && netWrokInfo.isAvailable()){
        	// getExtraInfo may be null for some mobile connections; that is treated as not cmwap.
        	if (netWrokInfo.getTypeName().equals("mobile") && "cmwap".equals(netWrokInfo.getExtraInfo())){
        		return true;
        	}else {
				return false;
			}
		}
		return false;
	}
}
