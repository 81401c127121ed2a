package com.pelsarix.chinabrowserhd.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelsarix.chinabrowserhd.AppContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the saved language choice to an app locale, a news host and a push tag; LANS and HOSTS are
 * matched by index, JPUSHTAGS from the second LANS entry on, so entries must stay in the same order.
 */
public class LanguageUtil {
	private static final String TAG = LanguageUtil.class.getSimpleName();
	public static final String LAN_CONF = "lan_conf";
	public static final String LAN_AUTO = "lan_auto";
	public static final String LAN_CN   = "zh_CN";
	public static final String LAN_TW   = "zh_TW";
	public static final String LAN_EN   = "en_US";
	public static final String LAN_TR   = "tr";
	public static final String LAN_IT   = "it";
	public static final String LAN_DEFAULT = LAN_CN;
	public static final String[] LANS = new String[]{LAN_AUTO, LAN_CN, LAN_TW, LAN_EN, LAN_TR, LAN_IT};
	
	public static final String HOST_CN = "http://cn.news.example";
	public static final String HOST_TW = "http://tw.news.example";
	public static final String HOST_EN = "http://en.news.example";
	public static final String HOST_TR = "http://tr.news.example";
	public static final String HOST_IT = "http://it.news.example";
	public static final String HOST_DEFAULT = HOST_CN;
	public static final String HOST_AUTO = HOST_CN;
	/**
	 * Index 0 pairs with LAN_AUTO; auto falls back to the Chinese host when the device locale
	 * matches no entry.
	 */
	public static final String[] HOSTS = new String[]{HOST_AUTO, HOST_CN, HOST_TW, HOST_EN, HOST_TR, HOST_IT};
	
	// jpush language mapping
	public static final String JPUSHTAG_DEFAULT = "zh-Hans";
	/**
	 * Only four tags, so getJPushTag covers the four LANS entries after auto (zh_CN, zh_TW, en_US,
	 * tr); "it" gets null.
	 */
	public static final String[] JPUSHTAGS = new String[]{"zh-Hans", "zh-Hant", "en", "tr"};
	
	
	public static void resetLanguage(Application application)
	{   
	    SharedPreferences def = ((AppContext) application).getSharedPreferences();
	    // An unset preference here means Simplified Chinese, matching LAN_DEFAULT.
	    String lanConf = def.getString(LanguageUtil.LAN_CONF, LAN_CN);
	    
	    Locale locale;
        if(lanConf.equals(LAN_AUTO))
        {
            locale = Locale.getDefault();
        }
        else
        {
            // An unknown stored value falls back to the device locale rather than the default
            // language.
            if(lanConf.equals(LAN_CN))
                locale = Locale.SIMPLIFIED_CHINESE;
            else if(lanConf.equals(LAN_TW))
                locale = Locale.TAIWAN;
            else if (lanConf.equals(LAN_EN)) 
                locale = Locale.ENGLISH;
            else if (lanConf.equals(LAN_TR)) 
                locale = new Locale("tr");
            else if (lanConf.equals(LAN_IT)) 
                locale = new Locale("it");
            else
                locale = Locale.getDefault();
        }
	    
	    chooseLanguage(application, locale);
	    
	}
	/**
	 * change current language<br><br>
	 * 修改当前语言环境
	 */
	public static void chooseLanguage(Application application, Locale locale) {
	    Resources resources = application.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		//设置语言
		config.locale = locale;
		// Changes the application's shared Resources, so strings loaded after this call use the
		// new locale.
		resources.updateConfiguration(config, dm);
	}
	/**
	 * choose the host url of the webService<br>
	 * <br>
	 * according the language by cnf, choose the url
	 * <br><br>
	 * 选取请求服务器列表的url
	 * <br>
	 * <br>
	 * 根据语言配置选择服务器列表请求url
	 */
	public static String getRequestHost(AppContext appContext)
	{
	    String[] lans = LanguageUtil.LANS;
	    String[] hosts = LanguageUtil.HOSTS;
	    SharedPreferences def = appContext.getSharedPreferences();
	    String lanConf = def.getString(LAN_CONF, LAN_DEFAULT);
	    String lan = HOST_DEFAULT;
	    // For auto, Locale.toString() gives forms like "zh_CN" or "en_US", which can then match
	    // LANS; "en_GB" matches nothing and ends on HOST_DEFAULT.
	    if(lanConf.equalsIgnoreCase(LAN_AUTO))
            lanConf = Locale.getDefault().toString();
	    
	    for (int i = 0, len = lans.length; i < len; i++) {
	        if(lanConf.equalsIgnoreCase(lans[i]))
	        {
	            lan = hosts[i];
	            break;
	        }
	    }
	    
	    // The system property app.server, where set, is the host instead; the language's host name
	    // follows it as the first path segment, so the server still knows the language.
	    String server = System.getProperty("app.server");
	    return server == null ? lan : server + "/" + lan.substring(lan.indexOf("//") + 2);
	}
	
	/**
     * get the language code used for requests<br>
     * <br>
     * according the language by cnf, choose the language code
     * <br><br>
     * 获取网络请求使用的语言代码
     * <br>
     * <br>
     * 根据语言配置选择语言代码
     */
    public static String getRequestLan(AppContext appContext)
    {
        String[] lans = LanguageUtil.LANS;
        SharedPreferences def = appContext.getSharedPreferences();
        String lanConf = def.getString(LAN_CONF, LAN_DEFAULT);
        String lan = LAN_DEFAULT;
        if(lanConf.equalsIgnoreCase(LAN_AUTO))
            lanConf = Locale.getDefault().toString();
        
        for (int i = 0, len = lans.length; i < len; i++) {
            if(lanConf.equalsIgnoreCase(lans[i]))
            {
                // Returns the LANS spelling, not the stored one, so the case matches the
                // constants.
                lan = lans[i];
                break;
            }
        }
        
        return lan;
    }
    
    
    /**
     * Maps the device locale to one of LANS, or LAN_DEFAULT when there is no exact match.
     */
    public static String getAutoLan()
    {
        String[] lans = LanguageUtil.LANS;
        String lanConf = Locale.getDefault().toString();
        String lan = LAN_DEFAULT;
        
        for (int i = 0, len = lans.length; i < len; i++) {
            if(lanConf.equalsIgnoreCase(lans[i]))
            {
                lan = lans[i];
                break;
            }
        }
        
        return lan;
    }
    /**
     * get the jpush tag according the language<br>
     * use hashMap to mapping language and jpush<br><br>
     * 获取极光推送中切换tag的标识,根据语言<br>
     * 通过HashMap映射语言和极光tag
     */
	public static String getJPushTag(String lan)
	{
	    Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < JPUSHTAGS.length; i++) {
            // Tag i pairs with LANS[i + 1]: LANS[0] (auto) is never a request language.
            map.put(LANS[i + 1], JPUSHTAGS[i]);
        }
        
        return map.get(lan);
	}
}
