package com.pelsarix.chinabrowserhd.components.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.module.child.HomePageWebView;

/**
 * 标签页的WebViewClient
 * 
 * Reports page starts and finishes of the current tab to HomePageWebView and the address bar,
 * keeps CustomWebView.isLoading(), hands mailto: and other non-web links to HomePageWebView,
 * and opens followed links as the stored open method says (this tab, a new tab, or a
 * background tab).
 */
public class CustomWebViewClient extends WebViewClient {

	private MainActivity mActivity;

	public CustomWebViewClient(MainActivity activity) {
		mActivity = activity;
	}

	private HomePageWebView getModule() {
		// mHomePageModule and its mHomePageWebView must exist before any page event arrives.
		return mActivity.mHomePageModule.mHomePageWebView;
	}

	private boolean isCurrent(WebView view) {
		// Only the tab being shown updates the shared UI. Background tabs still keep mLoading.
		return ((CustomWebView) view).getPosition() == getModule().getCurrentPostion();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		// mailto is checked first because it would otherwise fall into the non-web branch.
		if (url.startsWith("mailto:")) {
			getModule().onResponseEmail(url);
			return true;
		}
		// Every scheme other than http and https is handed off. Returning true keeps the WebView
		// from loading it.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			getModule().onResponseExtraApp(url);
			return true;
		}
		// This is reported for every web link, including ones then opened in another tab.
		getModule().onResponseLoading(url);
		// 重定向总在本页继续
		if (!request.isRedirect() && request.isForMainFrame() && request.hasGesture()) {
			int method = ((AppContext) mActivity.getApplicationContext()).getSharedPreferences().getInt("browser_openmethod",
					Constant.OPENMETHOD_CURRENT);
			if (method == Constant.OPENMETHOD_NEW) {
				getModule().createWebView(url);
				return true;
			} else if (method == Constant.OPENMETHOD_BACK) {
				getModule().openUrlOnBack(url);
				return true;
			}
		}
		// false lets the WebView load the link in this tab.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		((CustomWebView) view).mLoading = true;
		if (isCurrent(view)) {
			getModule().onStarted(url);
			mActivity.mSearchInputStatusModule.setWebViewUrl(url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		((CustomWebView) view).mLoading = false;
		if (isCurrent(view)) {
			getModule().onFinished(url);
		}
	}
}
