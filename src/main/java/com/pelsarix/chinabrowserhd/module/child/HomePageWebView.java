/*
 * Manages the browser's tabs through two ViewFlippers, one of CustomWebView pages and one of their
 * progress bars, plus a list of BookmarkEntity tab records, all kept aligned by index. Creating,
 * opening, replacing and removing tabs keep these in step and renumber each webview's stored
 * position, so the chrome client callbacks can tell whether the view reporting progress, title or
 * icon is the displayed tab. Switching between page content and the home screen goes through
 * showWebs and hintWebs, which drive the activity's top bar module and the home page flipper's
 * current and previous page indices. Long-pressing an image or link opens a bottom dialog whose
 * buttons come back to onClick, and vertical drags toggle the bars while the fullscreen preference
 * is set.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.DownloadCreateActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.SavePictureTask;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebViewClient;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.module.HomePageModule;
import com.pelsarix.chinabrowserhd.module.TopBottomModule;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the long-press dialog's buttons and as the touch listener of each
 * webview passed through initializeWebView.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class HomePageWebView implements OnClickListener, OnTouchListener {

	private MainActivity mActivity;
	private View mView;
	private LayoutInflater mInflater;

	// Child i of this flipper, child i of the progress bar flipper and entry i of mEntitiesWebView
	// all describe the same tab, so every insert or removal has to touch all three at the same
	// index.
	private ViewFlipper mFlipperWebView;
	private ViewFlipper mFlipperProgressbar;
	private List<BookmarkEntity> mEntitiesWebView = new ArrayList<BookmarkEntity>();

	// mClickEventView is assigned inside the dialog's own init, which runs from the constructor,
	// so it is set before any long press can use it.
	private LongClickDialog mLongClickDialog;
	private View mClickEventView;
	private BookmarkDao mBookmarkDao;

	private CustomWebView mCurrentWebView = null;
	private ProgressBar mCurrentProgressBar = null;
	// Index of the displayed tab; the chrome client compares each webview's stored position
	// against it before updating the top bar.
	private int mCurrentPosition = 0;
	// Extra of the last long-pressed image or link, read later by the dialog button handlers in
	// onClick.
	private String mClickUrl = "";

	private float yDown;
	private float yMove;
	private float distanceY;
	// Cleared right after a swipe has shown or hidden the bars and set back 500 ms later, so one
	// drag cannot toggle them repeatedly.
	private boolean mScrollToChangeFullScreenEnable = true;

	public HomePageWebView(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;
		mInflater = LayoutInflater.from(mActivity);
		// The dialog is built before init(), and building it inflates and wires the dialog view
		// held in mClickEventView.
		mLongClickDialog = new LongClickDialog(mActivity, R.style.StyleCommonDialogTheme);
		this.init();
	}

	public ViewFlipper getViewFlipperWebView() {
		return mFlipperWebView;
	}

	public ViewFlipper getViewFlipperProgressBar() {
		return mFlipperProgressbar;
	}

	public CustomWebView getCurrentWebView() {
		return mCurrentWebView;
	}

	public ProgressBar getCurrentProgressBar() {
		return mCurrentProgressBar;
	}

	public int getCurrentPostion() {
		return mCurrentPosition;
	}

	// Returns the field itself, so changes made by callers alter the tab records this class uses.
	public List<BookmarkEntity> getEntitiesWebView() {
		return mEntitiesWebView;
	}

	private void init() {
		mFlipperWebView = (ViewFlipper) mView.findViewById(R.id.homecontain_webviews_viewflipper);
		mFlipperProgressbar = (ViewFlipper) mView.findViewById(R.id.homecontain_progressbar_viewflipper);
		mBookmarkDao = new BookmarkDao(mActivity);
	}

	public void createWebView(String url) {
		// A new tab always goes at the end: with three tabs open the new index is 3, and it
		// becomes the current tab.
		mCurrentPosition = mFlipperWebView.getChildCount();

		// 将块webview对应的进度条放到最后
		mCurrentProgressBar = (ProgressBar) mInflater.inflate(R.layout.progressbar_webview, null);
		// Inserting at the same index as the webview keeps the progress bar flipper aligned with
		// the webview flipper.
		mFlipperProgressbar.addView(mCurrentProgressBar, mCurrentPosition);

		// 把webview放在最后
		mCurrentWebView = new CustomWebView(mActivity);
		// The position is stored on the view before it is added so that chrome client callbacks
		// can match it to mCurrentPosition.
		mCurrentWebView.setPosition(mCurrentPosition);
		this.initializeWebView(mCurrentWebView);
		mFlipperWebView.addView(mCurrentWebView, mCurrentPosition);
		mFlipperWebView.setDisplayedChild(mCurrentPosition);

		// 存放空webview标记
		this.addEntityByCreateWebView(mCurrentPosition);

		// A null url leaves the new tab on the home screen; hintWebs reads mEntitiesWebView at the
		// current index, which is why the placeholder entity is added first.
		if (url != null) {
			mCurrentWebView.loadUrl(url);
			mCurrentWebView.showHome(false);
			this.showWebs();
		} else {
			this.hintWebs(true);
		}

		// Both flippers are set again after the show or hide path so the new tab's webview and
		// progress bar are the ones displayed.
		mFlipperProgressbar.setDisplayedChild(mCurrentPosition);
		mFlipperWebView.setDisplayedChild(mCurrentPosition);

		this.setTabsNum();
	}

	// Adds a tab at the end the same way createWebView does but leaves the current tab, position
	// and displayed child unchanged, so the page loads in the background.
	public void openUrlOnBack(String url) {
		// 将块webview对应的进度条放到最后
		int position = mFlipperWebView.getChildCount();
		ProgressBar pb = (ProgressBar) mInflater.inflate(R.layout.progressbar_webview, null);
		mFlipperProgressbar.addView(pb, position);

		// 把webview放在最后
		CustomWebView webview = new CustomWebView(mActivity);
		webview.setPosition(position);
		this.initializeWebView(webview);
		mFlipperWebView.addView(webview, position);

		// 存放空webview标记
		this.addEntityByCreateWebView(position);

		if (url != null) {
			webview.loadUrl(url);
			webview.showHome(false);
		}

		this.setTabsNum();
	}

	// Inserts a placeholder record titled with the home page string at the given index; the chrome
	// client later overwrites the title as the page loads.
	public void addEntityByCreateWebView(int postion) {
		BookmarkEntity entity = new BookmarkEntity();
		entity.setTitle(mActivity.getString(R.string.str_tabmanager_homepage));
		mEntitiesWebView.add(postion, entity);
	}

	// A negative index skips the removal but still runs the reselection and tab count update
	// below.
	public void removeWebView(int postion) {
		if (postion >= 0) {
			mFlipperWebView.removeViewAt(postion);
			mFlipperProgressbar.removeViewAt(postion);
			mEntitiesWebView.remove(postion);
			// Later tabs shift down by one, so their stored positions are renumbered: removing
			// index 1 from four tabs turns the old index 2 into 1 and 3 into 2.
			for (int i = postion; i < mFlipperWebView.getChildCount(); i++) {
				((CustomWebView) mFlipperWebView.getChildAt(i)).setPosition(i);
			}
		}
		// Closing the last tab immediately creates an empty home tab and stores a screenshot of
		// the main view as its capture.
		if (mFlipperWebView.getChildCount() <= 0) {
			this.createWebView(null);
			mEntitiesWebView.get(0).setCapture(ImageUtil.takeScreenShot(mActivity.mMainView, mActivity.mWidth, mActivity.mWidth));
		} else {
			// Removing a tab at or before the current one moves the index back by one: current 3
			// with 1 removed gives 2, still the same page; removing 0 while on 0 gives max(0, -1)
			// = 0.
			if (postion >= 0 && postion <= mCurrentPosition) {
				mCurrentPosition = Math.max(0, mCurrentPosition - 1);
			}
			this.openWebView(mCurrentPosition);
		}
		this.setTabsNum();
	}

	// Expects an index below the child count; the current view and progress bar fields are read
	// from both flippers at that index.
	public void openWebView(int postion) {
		mCurrentPosition = postion;

		mFlipperWebView.setDisplayedChild(mCurrentPosition);
		mFlipperProgressbar.setDisplayedChild(mCurrentPosition);
		mCurrentWebView = (CustomWebView) mFlipperWebView.getChildAt(mCurrentPosition);
		mCurrentProgressBar = (ProgressBar) mFlipperProgressbar.getChildAt(mCurrentPosition);

		// A tab showing the home screen goes through hintWebs(false), which returns the home
		// flipper to its previous page instead of the webviews page.
		if (mCurrentWebView.isHome()) {
			this.hintWebs(false);
		} else {
			this.showWebs();
			mActivity.mTopBottomModule.setWebViewTitle(mCurrentWebView.getTitle(), mCurrentWebView.getUrl());

			if (mCurrentWebView.getUrl() != null) {
				// The favicon comes from the stored history row for the URL; any exception from
				// the lookup is ignored and the favicon stays as it was.
				try {
					mActivity.mTopBottomModule.setWebViewFavicon(mBookmarkDao.getHistoryEntity(mCurrentWebView.getUrl()).getFavicon(), false);
				} catch (Exception e) {
				}
			} else {
				mActivity.mTopBottomModule.setWebViewFavicon(null, true);
			}

			mActivity.mTopBottomModule.setLoadingStatus(mCurrentWebView.isLoading());
			mCurrentProgressBar.setVisibility(mCurrentWebView.isLoading() ? View.VISIBLE : View.GONE);
		}
	}

	public void setTabsNum() {
		int num = mFlipperWebView.getChildCount();
		mActivity.mTopBottomModule.setTabsNum(num);
	}

	// With create set, the current tab's webview is swapped for a fresh one at the same index with
	// a new placeholder record; the tab's progress bar is kept.
	public void turnToWebSite(String url, boolean create) {
		mCurrentWebView.stopLoading();

		if (create) {
			CustomWebView tempWebView = new CustomWebView(mActivity);
			tempWebView.setPosition(mCurrentPosition);
			this.initializeWebView(tempWebView);
			mFlipperWebView.removeView(mCurrentWebView);
			mEntitiesWebView.remove(mCurrentPosition);
			mFlipperWebView.addView(tempWebView, mCurrentPosition);
			this.addEntityByCreateWebView(mCurrentPosition);
			mCurrentWebView = tempWebView;
		}

		mFlipperWebView.setDisplayedChild(mCurrentPosition);
		// A null url is loaded as an empty string.
		mCurrentWebView.loadUrl(url == null ? "" : url);
		mCurrentWebView.showHome(false);
		this.showWebs();
	}

	// Slides the home flipper to the webviews page, remembering the page it came from in
	// mPreviousPage for hintWebs to return to.
	public void showWebs() {
		mActivity.mTopBottomModule.showTopbarView(TopBottomModule.TOPBAR_WEBS);
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(HomePageModule.PAGEINDEX_HOMEWEBVIEWS);
		mActivity.mHomePageModule.mPreviousPage = mActivity.mHomePageModule.mCurrentPage;
		mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMEWEBVIEWS;
		mActivity.mTopBottomModule.setOprBtnStatus();

		AppContext appContext = (AppContext) mActivity.getApplicationContext();
		SharedPreferences sharedPreferences = appContext.getSharedPreferences();
		// The fullscreen preference is applied again after the top bar has been switched.
		if (sharedPreferences.getBoolean("app_fullscreen", false)) {
			mActivity.mTopBottomModule.setFullScreen(true);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hintWebs(boolean isOpeningHome) {
		mActivity.mTopBottomModule.showTopbarView(TopBottomModule.TOPBAR_HOME);
		mCurrentWebView.doPause();
		mActivity.mTopBottomModule.setWebViewFavicon(null, true);
		mActivity.mTopBottomModule.setWebViewTitle("", "");
		mEntitiesWebView.get(mCurrentPosition).setTitle(mActivity.getString(R.string.str_tabmanager_homepage));

		if (mCurrentWebView != null) {
			mCurrentWebView.showHome(true);
		}

		if (isOpeningHome) {
			mActivity.mHomePageModule.mPreviousPage = HomePageModule.PAGEINDEX_HOMEMAIN;
			mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMEMAIN;
		} else {
			if (mActivity.mHomePageModule.mPreviousPage == HomePageModule.PAGEINDEX_HOMEWEBVIEWS) {
				mActivity.mHomePageModule.mPreviousPage = HomePageModule.PAGEINDEX_HOMEMAIN;
			}
			mActivity.mHomePageModule.mCurrentPage = mActivity.mHomePageModule.mPreviousPage;
			mActivity.mHomePageModule.mPreviousPage = HomePageModule.PAGEINDEX_HOMEMAIN;
		}
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(mActivity.mHomePageModule.mCurrentPage);
		mActivity.mTopBottomModule.setOprBtnStatus();

		AppContext appContext = (AppContext) mActivity.getApplicationContext();
		SharedPreferences sharedPreferences = appContext.getSharedPreferences();
		if (sharedPreferences.getBoolean("app_fullscreen", false)) {
			mActivity.mTopBottomModule.setFullScreen(true);
		}
	}

	// Every tab's webview is wired here with the long-press handler, the page and chrome clients,
	// this object's touch handling and a download listener.
	public void initializeWebView(CustomWebView webView) {
		webView.setOnLongClickListener(new WebViewLongClickEvent());
		webView.setWebViewClient(new CustomWebViewClient(mActivity));
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setOnTouchListener(this);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads with a non-null URL hand that URL and an empty file name to
				// DownloadCreateActivity.
				if (url != null) {
					Intent intent = new Intent(mActivity, DownloadCreateActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("filename", "");
					mActivity.startActivity(intent);
				}
			}
		});
	}

	public void onResponseExtraApp(String url) {

	}

	public void onResponseEmail(String url) {

	}

	public void onResponseLoading(String url) {

	}

	// Resets the top bar to a loading title with the default icon while a page starts loading.
	public void onStarted(String url) {
		mActivity.mTopBottomModule.setWebViewTitle(mActivity.getString(R.string.str_webview_loading), "");
		mActivity.mTopBottomModule.setWebViewFavicon(null, true);
		mActivity.mTopBottomModule.setFavoriteStatus(url, true);
		mActivity.mTopBottomModule.setOprBtnStatus();
	}

	public void onFinished(String url) {

	}

	// Returns true only when the current tab is showing a page and has history to go back to, so
	// the caller can handle the back key some other way otherwise.
	public boolean onGoBack() {
		boolean result = false;
		if (mCurrentWebView != null && !mCurrentWebView.isHome() && mCurrentWebView.canGoBack()) {
			mCurrentWebView.doPause();
			mCurrentWebView.goBack();
			result = true;
		}
		return result;
	}

	public boolean onGoForward() {
		boolean result = false;
		if (mCurrentWebView != null && !mCurrentWebView.isHome() && mCurrentWebView.canGoForward()) {
			mCurrentWebView.doPause();
			mCurrentWebView.goForward();
			result = true;
		}
		return result;
	}

	public void onFindOnPage(String name, boolean isCanelSearch) {
		// Cancelling ends the find session and clears highlights; an empty query only clears
		// highlights without searching.
		if (isCanelSearch) {
			mCurrentWebView.doFinded();
			mCurrentWebView.clearMatches();
		} else {
			CharSequence find = name;
			if (find.length() == 0) {
				mCurrentWebView.clearMatches();
			} else {
				mCurrentWebView.findAll(find.toString());
			}
		}
	}

	public void onFindNext(boolean forward) {
		mCurrentWebView.findNext(forward);
	}

	// Records the current tab's title, URL and original URL with the current time as a history
	// row, then runs a history sync when syncing is on.
	public void onSaveHistory() {
		BookmarkEntity entity = new BookmarkEntity();
		entity.setTitle(mCurrentWebView.getTitle());
		entity.setUrl(mCurrentWebView.getUrl());
		entity.setUrl_origin(mCurrentWebView.getOriginalUrl());
		entity.setUpdatetime(DateUtil.getNowTimestamp());
		entity.setDate(DateUtil.getNowTimestamp());
		mBookmarkDao.addHistory(entity, false);

		if (SyncUtil.isSyncHistory(mActivity, false)) {
			SyncUtil.syncHistory(false, true, true);
		}
	}

	public class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			CustomWebView mWebView = (CustomWebView) view;
			// Only the displayed tab writes history, and only when the app context's mSeamless
			// flag is off and both title and URL are non-blank after trimming.
			if (mWebView.getPosition() == mCurrentPosition) {
				AppContext appContext = (AppContext) mActivity.getApplicationContext();
				String tempTitle = mWebView.getTitle();
				String tempUrl = mWebView.getUrl();
				boolean canSaveTitle = false;
				boolean canSaveUrl = false;
				if (tempTitle != null && tempTitle.trim().length() > 0) {
					canSaveTitle = true;
				}
				if (tempUrl != null && tempUrl.trim().length() > 0) {
					canSaveUrl = true;
				}
				if (!appContext.mSeamless && canSaveTitle && canSaveUrl) {
					HomePageWebView.this.onSaveHistory();
				}
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			CustomWebView mWebView = (CustomWebView) view;
			// The favicon shown is a URL built from the page address by StringUtil, not the
			// received bitmap.
			if (mWebView.getUrl() != null && mWebView.getUrl().length() > 0) {
				if (mWebView.getPosition() == mCurrentPosition) {
					mActivity.mTopBottomModule.setWebViewFavicon(StringUtil.getFaviconUrl(mWebView.getUrl()), false);
				}
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			CustomWebView mWebView = (CustomWebView) view;
			// The tab title falls back to the home page string when the tab shows the home screen
			// or the page has no title yet.
			String title = mActivity.getString(R.string.str_tabmanager_homepage);
			if (!mWebView.isHome()) {
				title = mWebView.getTitle() != null && mWebView.getTitle().length() > 0 ? mWebView.getTitle() : mActivity.getString(R.string.str_tabmanager_homepage);
			} else {
				title = mActivity.getString(R.string.str_tabmanager_homepage);
			}

			if (mWebView.getPosition() == mCurrentPosition) {
				ProgressBar mProgressBar = (ProgressBar) mFlipperProgressbar.getChildAt(mWebView.getPosition());
				// 为首页时隐藏进度条
				if (!mWebView.isHome()) {
					String url = mWebView.getUrl();
					mActivity.mTopBottomModule.setWebViewTitle(title, url);
					// Progress of 99 or more counts as finished: the bar is hidden, the loading
					// state cleared and the favorite status refreshed for the URL.
					if (newProgress >= 99) {
						mProgressBar.setVisibility(View.GONE);
						mActivity.mTopBottomModule.setLoadingStatus(false);
						mActivity.mTopBottomModule.setFavoriteStatus(url, false);
					} else {
						mProgressBar.setProgress(newProgress);
						mProgressBar.setVisibility(View.VISIBLE);
						mActivity.mTopBottomModule.setLoadingStatus(true);
					}
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
			}
			// The title is stored for every tab, visible or not; an exception, for example from a
			// position with no matching record, is ignored.
			try {
				mEntitiesWebView.get(mWebView.getPosition()).setTitle(title);
			} catch (Exception e) {
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}
	}

	public class WebViewLongClickEvent implements OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// Images get the dialog with the save button visible and links get it hidden; unknown
			// targets return false so the long press is not consumed, and all other hit types are
			// consumed without a dialog.
			boolean result = false;
			HitTestResult htc = ((WebView) view).getHitTestResult();
			if (htc != null) {
				switch (htc.getType()) {
				case HitTestResult.IMAGE_TYPE:
				case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					mClickUrl = htc.getExtra();
					((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_save)).setVisibility(View.VISIBLE);
					((TextView) mClickEventView.findViewById(R.id.dialog_webview_operation_url)).setText(mClickUrl);
					mLongClickDialog.show();
					result = true;
					break;
				case HitTestResult.SRC_ANCHOR_TYPE:
					mClickUrl = htc.getExtra();
					((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_save)).setVisibility(View.GONE);
					((TextView) mClickEventView.findViewById(R.id.dialog_webview_operation_url)).setText(mClickUrl);
					mLongClickDialog.show();
					result = true;
					break;
				case HitTestResult.UNKNOWN_TYPE:
					result = false;
					break;
				default:
					result = true;
					break;
				}
				if (HitTestResult.EDIT_TEXT_TYPE == htc.getType()) {
					result = true;
				}
			}
			return result;
		}
	}

	// Bottom menu dialog whose content view, held in mClickEventView, has its buttons routed to
	// the outer onClick.
	private class LongClickDialog extends Dialog {

		public LongClickDialog(Context context, int theme) {
			super(context, theme);
			this.init();
		}

		private void init() {
			mClickEventView = getLayoutInflater().inflate(R.layout.dialog_webview_operation, null);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_open)).setOnClickListener(HomePageWebView.this);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_newopen)).setOnClickListener(HomePageWebView.this);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_backopen)).setOnClickListener(HomePageWebView.this);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_copy)).setOnClickListener(HomePageWebView.this);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_operation_save)).setOnClickListener(HomePageWebView.this);
			((Button) mClickEventView.findViewById(R.id.dialog_webview_cancel)).setOnClickListener(HomePageWebView.this);

			// The menu is as wide as the shorter screen side: 1280 by 800 gives a width of 800.
			int menuWidth = mActivity.mWidth;
			if (mActivity.mWidth > mActivity.mHeight) {
				menuWidth = mActivity.mHeight;
			}
			setContentView(mClickEventView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = this.getWindow();
			dialogWindow.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = dialogWindow.getAttributes();
			wl.x = 0;
			// Setting y to the screen height places the dialog window at the bottom of the screen.
			wl.y = mActivity.mHeight;
			mClickEventView.setFocusableInTouchMode(true);
			this.onWindowAttributesChanged(wl);
			this.setCanceledOnTouchOutside(true);
		}

	}

	// Re-runs each tab's initialized() step and, when asked, reloads every tab that is not showing
	// the home screen.
	public void reInitWebViews(boolean isReload) {
		int len = mFlipperWebView.getChildCount();
		for (int i = 0; i < len; i++) {
			CustomWebView webView = (CustomWebView) mFlipperWebView.getChildAt(i);
			webView.initialized();
			if (isReload && !webView.isHome()) {
				webView.reload();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_webview_operation_open:
			mLongClickDialog.dismiss();
			this.turnToWebSite(mClickUrl, false);
			break;
		case R.id.dialog_webview_operation_newopen:
			// New tabs from the dialog are refused with a toast once the tab count reaches
			// Constant.LIMIT_TABS, and the dialog stays open.
			if (mFlipperWebView.getChildCount() >= Constant.LIMIT_TABS) {
				ToastHelper.makeText(mActivity, R.string.str_tabmanager_limit_create, ToastHelper.LENGTH_SHORT).show();
			} else {
				mLongClickDialog.dismiss();
				this.createWebView(mClickUrl);
			}
			break;
		case R.id.dialog_webview_operation_backopen:
			if (mFlipperWebView.getChildCount() >= Constant.LIMIT_TABS) {
				ToastHelper.makeText(mActivity, R.string.str_tabmanager_limit_create, ToastHelper.LENGTH_SHORT).show();
			} else {
				mLongClickDialog.dismiss();
				this.openUrlOnBack(mClickUrl);
			}
			break;
		case R.id.dialog_webview_operation_save:
			mLongClickDialog.dismiss();
			// Pictures are saved under the SD card's Download folder with a generated name;
			// without a mounted card only a toast is shown.
			if (FileUtil.isSDCardMounting()) {
				String dlpath = FileUtil.getSDCardPath("/Download/") + CommonUtil.createSavePicName(null);
				SavePictureTask savePictureTask = new SavePictureTask(mActivity);
				savePictureTask.execute(mClickUrl, dlpath);
			} else {
				ToastHelper.makeText(mActivity, R.string.toast_sdcark_not_mounting, ToastHelper.LENGTH_SHORT).show();
			}
			break;
		case R.id.dialog_webview_operation_copy:
			mLongClickDialog.dismiss();
			CommonUtil.clipboardCopy(mActivity, mClickUrl);
			ToastHelper.makeText(mActivity, R.string.toast_content_copy_already, ToastHelper.LENGTH_SHORT).show();
			break;
		case R.id.dialog_webview_cancel:
			mLongClickDialog.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Bar toggling by drag happens only while the fullscreen preference is on and the cooldown
		// flag is set.
		if (mScrollToChangeFullScreenEnable && ((AppContext) mActivity.getApplicationContext()).getSharedPreferences().getBoolean("app_fullscreen", false) && mScrollToChangeFullScreenEnable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				yMove = event.getRawY();
				distanceY = yMove - yDown;

				// Dragging up (negative distance) while the top bar is visible hides the bars, and
				// dragging down while it is hidden shows them; each toggle resets the start point
				// and starts the cooldown.
				if (distanceY < 0 && mActivity.mTopBottomModule.mTopbarShow.isShown()) {
					distanceY = 0;
					yDown = event.getRawY();
					mScrollToChangeFullScreenEnable = false;
					mActivity.mTopBottomModule.fullScreenHintBar(true);
				}

				if (distanceY > 0 && !mActivity.mTopBottomModule.mTopbarShow.isShown()) {
					distanceY = 0;
					yDown = event.getRawY();
					mScrollToChangeFullScreenEnable = false;
					mActivity.mTopBottomModule.fullScreenShowBar(false);
				}

				// A re-enable is posted on every move event, so the flag returns to true 500 ms
				// after the most recent move.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mScrollToChangeFullScreenEnable = true;
					}
				}, 500);

				break;
			default:
				break;
			}
		}
		// Returning false leaves the touch to the webview, so scrolling and clicks still work.
		return false;
	}

}
