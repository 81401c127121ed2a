package com.pelsarix.chinabrowserhd.components.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.Constant;

/**
 * 浏览器标签页的WebView
 * 
 * Applies the browser settings stored in the app's preferences (font size, no pictures, user
 * agent, pop-up blocking for ad interception, form saving) each time initialized() runs, and
 * keeps the tab's state: its index among the tabs, whether it shows the native home page, and
 * whether a page is loading (kept by CustomWebViewClient).
 */
public class CustomWebView extends WebView {

	/**
	 * Indexed by the stored browser_fontsize, which must be 0 to 3.
	 */
	private static final WebSettings.TextSize[] TEXT_SIZES = { WebSettings.TextSize.SMALLER,
			WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST };
	private static final String UA_PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
	private static final String UA_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";

	private int mPosition;
	private boolean mHome = true;
	/**
	 * Package-private so CustomWebViewClient can set it on page start and finish.
	 */
	boolean mLoading = false;

	public CustomWebView(Context context) {
		super(context);
		// initialized() can run again later to re-apply changed preferences to an existing tab.
		initialized();
	}

	/**
	 * 按当前设置配置WebView
	 */
	public void initialized() {
		// This requires the application object to be AppContext.
		SharedPreferences spf = ((AppContext) getContext().getApplicationContext()).getSharedPreferences();
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 字体大小（与设置页面读取时的默认值相同）
		settings.setTextSize(TEXT_SIZES[spf.getInt("browser_fontsize", Constant.FONTSIZE_SMALLER)]);
		// 无图模式
		boolean noPicture = spf.getBoolean("browser_nopic", false);
		// Both are set so that no images load at all, network images included.
		settings.setLoadsImagesAutomatically(!noPicture);
		settings.setBlockNetworkImage(noPicture);
		// 浏览器标识
		switch (spf.getInt("browser_ua", Constant.BROWSERUA_DEFAULT)) {
		case Constant.BROWSERUA_PC:
			settings.setUserAgentString(UA_PC);
			break;
		case Constant.BROWSERUA_Iphone:
			settings.setUserAgentString(UA_IPHONE);
			break;
		default:
			// null brings back the WebView's default user agent.
			settings.setUserAgentString(null);
			break;
		}
		// 广告拦截：不让脚本自行弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(!spf.getBoolean("browser_adintercept", false));
		// 表单保存
		settings.setSaveFormData(spf.getInt("browser_formkey", Constant.FORMKEEY_PROMPT) != Constant.FORMKEEY_ALWAYSNOT);
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * 是否显示本地主页（而非网页）
	 */
	public boolean isHome() {
		return mHome;
	}

	public void showHome(boolean home) {
		mHome = home;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void doPause() {
		onPause();
	}

	public void doResume() {
		onResume();
	}

	/**
	 * 结束页内查找
	 */
	public void doFinded() {
		// Clears the find-in-page highlights and takes focus off the view.
		clearMatches();
		clearFocus();
	}
}
