/*
 * Displays a web page in a WebView, with the title and URL taken from intent extras, and shows a
 * progress bar while the page loads. openOtherUrl builds that intent from an index: the title
 * comes from a string-array resource and the URL from OTHER_URLS, prefixed with the host that
 * LanguageUtil returns. Every link stays inside the same WebView. Pinch zoom is enabled while the
 * on-screen zoom buttons are hidden, through a setting on newer SDKs and through reflection on
 * older ones.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.lang.reflect.Field;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OtherActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Indices into both OTHER_URLS and the array_otherlayout_titles resource, so the order of all
	 * three must match.
	 */
	public static final int OTHER_FEEDBACK = 0;
	public static final int OTHER_HELP = 1;
	public static final int OTHER_INTRO = 2;
	public static final int OTHER_USERPROTOCOL = 3;
	/**
	 * Paths only; getOtherUrl places the request host in front of them.
	 */
	public static final String[] OTHER_URLS = new String[]{
		"/zhie/index.php/Suggest/index?device=android",
		"/zhie/index.php/article/index/id/4?device=android",
		"/zhie/index.php/article/index/id/3?device=android",
		"/zhie/index.php/article/index/id/5?device=android",
	};
	
	private final String TAG = "OtherActivity";

	private ProgressBar mProgressBar;
	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.other_layout);
		
		buildComponents();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void buildComponents(){
		((ImageView)findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView)findViewById(R.id.second_topbar_titlecenter))
		.setText(getIntent().getStringExtra("title"));
		
		mWebView = ((WebView)findViewById(R.id.other_layout_webview));
		mProgressBar = ((ProgressBar)findViewById(R.id.other_layout_progressbar));
		
		initWebView();

		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	private void initWebView(){
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// From SDK 16 the buttons are switched off through settings; on earlier SDKs
		// setZoomControlGone replaces the WebView's internal zoom controller instead.
		if (Build.VERSION.SDK_INT >= 16) {
			ws.setDisplayZoomControls(false);
		} else {
			setZoomControlGone(mWebView);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this WebView instead of handing it to another app; returning
				// true marks the URL as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar shows the percentage while it is below 100 and is hidden once loading
				// reaches 100.
				if (newProgress < 100) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
			}
		});
	}
	
	/**
	 * Replaces WebView's private mZoomButtonsController with one whose controls are GONE. If the
	 * field is absent or not accessible, the exception is printed and the default controls remain.
	 */
	private void setZoomControlGone(View view) {
		Class<?> classType;
		Field field;

		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	///////////////////////////////////Public Static Method//////////////////////////////////////////////
	public static String getOtherUrl(AppContext appContext ,String urlParam){
		// Host and path are joined exactly as given, with no separator added between them.
		String host = LanguageUtil.getRequestHost(appContext);
		StringBuilder sb = new StringBuilder();
		sb.append(host).append(urlParam);
		
		return sb.toString();
	}
	
	/**
	 * other must lie between 0 and 3; an index outside that range throws
	 * ArrayIndexOutOfBoundsException from the title or path lookup.
	 */
	public static void openOtherUrl(Activity activity, int other){
		Intent intent = new Intent(activity,OtherActivity.class);
		
		intent.putExtra("title", 
				activity.getResources().getStringArray(R.array.array_otherlayout_titles)[other]);
		intent.putExtra("url", getOtherUrl(((AppContext)activity.getApplicationContext()), 
				OtherActivity.OTHER_URLS[other]));
		
		activity.startActivity(intent);
	}
}
