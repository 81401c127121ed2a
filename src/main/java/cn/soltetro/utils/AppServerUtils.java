/*
 * Holds the application server address for the process. A lazily created single instance loads the
 * last saved address from a file under the app base path. setServerIp() updates the address and
 * saves it, and reGetServerIpFromServer() asks the master and slave hosts in turn for a new one
 * before storing it. A static debug address, when set, takes priority in getServerIp().
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServerUtils{
    private static AppServerUtils gInstance = null;
    public final static String MasterServer = "master.radio-host.example";
    public final static String SlaveServer = "slave.radio-host.example";
    
    private String mSaveServerIpName = null;
    private String mServerIp = null;
    private boolean mNeedProxy = false;
    /**
     * When non-null, getServerIp() returns this instead of the stored address; setServerIp() does
     * not change it.
     */
    public static String DebugServicesIP = null;
    
    public static AppServerUtils getInstance(){
        if(gInstance == null){
            gInstance = new AppServerUtils();
        }
        return gInstance;
    }

    private AppServerUtils() {
        mSaveServerIpName = FileUtils.getAppBasePath() + File.separator + "AppServer.txt";
        // Reads back whatever setServerIp() last saved to this file.
        mServerIp = (String) ObjectUtils.loadObjectData(mSaveServerIpName);
        LogUtils.DebugLog("AppServerUtils() mServerIp: " + mServerIp);
    }
    
    /**
     * 返回服务器的地址
     * @return 设置了调试地址时返回调试地址
     */
    public String getServerIp(){
        return (DebugServicesIP != null) ? DebugServicesIP : mServerIp;
    }
    
    public void setServerIp(String serverIp){
        // Null or empty input is ignored, so a failed lookup keeps the previous address both in
        // memory and on disk.
        if (!TextUtils.isEmpty(serverIp)) {
            mServerIp = serverIp;
            ObjectUtils.saveObjectData(mServerIp, mSaveServerIpName);
        }
    }
    
    public synchronized String getServerIpFromServer() {
        return "192.168.10.201";
    }

    public synchronized String reGetServerIpFromServer(){
        LogUtils.DebugLog("AppServerUtils--->reGetServerIp() mServerIp: " + mServerIp);
        String serverIp = getAppServerIpFromServerSync();
        LogUtils.DebugLog("AppServerUtils--->reGetServerIp() mServerIp: " + mServerIp + " serverIp: " + serverIp);
        // A null or empty result is still returned to the caller, but setServerIp() ignores it, so
        // the stored address stays as before.
        setServerIp(serverIp);
        return serverIp;
    }
    
    /**
     * 轮流向主、备服务器请求应用服务器地址，最多尝试6次
     */
    private synchronized String getAppServerIpFromServerSync() {
        LogUtils.DebugLog("AppServerUtils--->getAppServerSync()");
        String ret = null;
        // Attempts alternate by index: even i uses MasterServer and odd i uses SlaveServer, so six
        // attempts give three to each host, starting with the master.
        int tryCount = 6;
        String serverIp = null;
        for (int i = 0; i < tryCount; i++) {
            if (i % 2 == 0) {
                serverIp = MasterServer;
            } else {
                serverIp = SlaveServer;
            }
            try {
                LogUtils.DebugLog("AppServerUtils.getAppServerSync() 第 " + (i + 1) + " 次从 " + serverIp + " 获取服务器IP地址 ");
                String para = CommUtils.GetCommonParameterAndEncrypt();
                // With the proxy flag set, the request goes through getProxyServer(); otherwise
                // the host name is resolved to an IP address and the service center there is
                // queried directly.
                if(mNeedProxy){
                    ret = getProxyServer(para, serverIp);
                }else{
                    InetAddress serverAddr = InetAddress.getByName(serverIp);
                    ret = GetServiceIP(serverAddr.getHostAddress(), "getAppServer", para);
                }
            } catch (Exception ex) {
                // Any exception, including a failed name lookup, is logged and the loop goes on to
                // the next host.
                LogUtils.PST(ex);
                LogUtils.DebugLog("AppServerUtils.getAppServerSync() error " + ex.toString());
            }
            // Stops at the first non-empty answer; after six empty or failed attempts, ret is null
            // or empty.
            if (!TextUtils.isEmpty(ret)) {
                break;
            }
        }
        LogUtils.DebugLog("AppServerUtils<---getAppServerSync() ret: " + ret);
        return ret;
    }
        
    private static String GetServiceIP(String hostAddress, String ServiceName, String InputParam)
    {
        String commonData = null;
        byte []data;
        try
        {
            // POSTs the action name, the encrypted common parameters and format=json to the
            // service center path, with a 10000 ms timeout.
            data = NetUtils.getHttpDataUsePost(hostAddress, "api/ServiceCenter.do", "action=" + ServiceName + "&" + InputParam + "&format=json", 10000, 1);
            if (data != null && data.length > 0)
            {
                String LoadResult = new String(data, "utf-8");
                LogUtils.DebugLog("AppServerUtils.getHttpDataUsePost retData: " + LoadResult);
                try {
                    JSONObject jsonObject = new JSONObject(LoadResult);
                    // Only a reply whose errcode equals this exact string is read; any other reply
                    // leaves the result null.
                    if (jsonObject.has("errcode") && jsonObject.getString("errcode").equals("100000")) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        int len = array.length();
                        // Every result entry is scanned, and a later app_server value replaces an
                        // earlier one, so the last entry that has the key wins; the value is
                        // trimmed.
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObjConf = array.getJSONObject(i);
                            if (jsonObjConf.has("app_server")) {
                                commonData = jsonObjConf.getString("app_server");
                                commonData = commonData.trim();
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON errors are caught here, so a malformed reply returns null instead of
                    // reaching the caller.
                    LogUtils.PST(e);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.PST(ex);
        }
        
        return commonData;
    }
    
    private static String getProxyServer(String para, String host){
        LogUtils.DebugLog("AppServerUtils--->getProxyServer() ret" + host);
        String ret = null;
        String urlPath = "http://10.0.0.172/getAppServer.jsp?";
        // The host argument is only logged; the request always goes to the fixed proxy URL with
        // the parameters appended, with a 10000 ms timeout, and the trimmed reply body is taken as
        // the address.
        byte[] bs = NetUtils.GetHttpData(urlPath + para, 10000, false);
        if(bs != null){
            ret = new String(bs);
            ret = ret.trim();
        }
        LogUtils.DebugLog("AppServerUtils<---getProxyServer() ret" + ret);
        return ret;
    }
}
