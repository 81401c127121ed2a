/*
 * The browser's main screen, holding the web view, home pages, menu, search, find-on-page and
 * keyboard modules. onCreate opens the launcher screen on top, sets up statistics, the favicon
 * store and the data access objects, and builds the modules in a fixed order. It then restores
 * saved downloads, sets push tags, checks sync and opens whatever the launch intent carries. Back
 * and menu keys close the topmost open overlay first. Child activities report back through
 * onActivityResult, dispatched by request code. Sharing runs from the share-method result through
 * shareByType to a per-platform call, whose outcome is shown as a toast through a handler.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.WebIconDatabase;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.ConstantShareSDK;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhd.download.DownloadDao;
import com.pelsarix.chinabrowserhd.download.DownloadInfo;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhd.module.DialogBrightnessModule;
import com.pelsarix.chinabrowserhd.module.EngineSelectorModule;
import com.pelsarix.chinabrowserhd.module.FavoriteOperationModule;
import com.pelsarix.chinabrowserhd.module.FavoriteOperationModule2;
import com.pelsarix.chinabrowserhd.module.FindOnPageModule;
import com.pelsarix.chinabrowserhd.module.HomePageModule;
import com.pelsarix.chinabrowserhd.module.KeyBoardModule;
import com.pelsarix.chinabrowserhd.module.MenuModule;
import com.pelsarix.chinabrowserhd.module.SearchInputStatusModule;
import com.pelsarix.chinabrowserhd.module.TopBottomModule;
import com.pelsarix.chinabrowserhd.special.SpecialAlarmUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Every module is a public field so code holding this activity, such as through
 * Controller.getInstance().getMainActivity(), can reach it; the fields are only set once
 * buildComponents has run inside onCreate.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MainActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "MainActivity";
	public BookmarkDao bookmarkDao;
	private ImageView mSkinImg;
	// Opened in onCreate before buildComponents, which reads the skin in use from it; closed in
	// onDestroy.
	private CommonDao mCommonDao;
	public SpecialDao mSpecialDao;

	// Root layout every module is attached to; its layout passes drive keyboard detection and it
	// is the view rendered to a file for share images.
	public RelativeLayout mMainView;
	
	public TopBottomModule mTopBottomModule;
	public MenuModule mMenuModule;
	public HomePageModule mHomePageModule;
	public SpecialOperationUtil mSpecialOperationUtil;
	public SearchInputStatusModule mSearchInputStatusModule;
	public FindOnPageModule mFindOnPageModule;
	public KeyBoardModule mKeyBoardModule;
	public EngineSelectorModule mEngineSelectorModule;
	public DialogBrightnessModule mDialogBrightnessModule;
	public FavoriteOperationModule mFavoriteOperationModule;
	public FavoriteOperationModule2 mFavoriteOperationModule2;
	// Last keyboard state seen by the global layout listener; the listener acts only when this
	// changes, so the keyboard bar is not reset on every layout pass.
	public boolean mIskeyboardShow = false;

	public static final String TURNBACK_FAVHIS_DO = "turnback_favhis_do";
	public static final int TURNBACK_FAVHIS_DO_OPENURL = 0;
	public static final int TURNBACK_FAVHIS_DO_RELOAD_APPSCREEN = 1;
	public static final int TURNBACK_FAVHIS_DO_REFRESH_FAVICON = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// startActivity only queues the launch, so the rest of onCreate still runs and builds this
		// screen underneath the launcher.
		startActivity(new Intent(this, LauncherActivity.class));

		initBaiduTongji();
		
		// The favicon store is opened in a folder under the cache directory before buildComponents
		// creates the first web view.
		WebIconDatabase.getInstance().open(
				FileUtil.getFaviconPath(getCacheDir().getAbsolutePath()
						+ "/icons/"));
		// Must come before listenerSpecialPrompt and checkMessagePush, which reach this activity
		// through Controller.
		Controller.getInstance().setMainActivity(this);

		// 设置界面
		LayoutInflater layoutInflater = getLayoutInflater();
		View layoutMain = layoutInflater.inflate(R.layout.main_layout, null);
		mMainView = (RelativeLayout) layoutMain.findViewById(R.id.main_layout);
		setContentView(layoutMain);
		
		// The data access objects must exist before buildComponents, which reads the skin file
		// name from mCommonDao.
		mCommonDao = new CommonDao(this);
		bookmarkDao = new BookmarkDao(this);
		mSpecialDao = new SpecialDao(this);

		buildComponents();
		// Runs after buildComponents because it needs mTopBottomModule.
		afterBuild();

		// 加载推送相关
		ShareSDK.initSDK(this);
		// Connect timeout 5000 ms and read timeout 10000 ms for sharing requests.
		ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
        SpecialAlarmUtil.addAlarm(this);

		// Intent handling comes last because it opens pages in the home web view that
		// buildComponents creates.
		checkDownloadTask();
		checkMessagePush();
		checkSyncData();
		listenerSpecialPrompt();
		listenerExternalCall();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() in the two listeners would keep returning the intent the
		// activity was first started with.
		setIntent(intent);
		listenerSpecialPrompt();
		listenerExternalCall();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Stored before the modules are reset; takeScreenShot picks its crop size from this
		// orientation.
		mOrientation = newConfig.orientation;
		super.onConfigurationChanged(newConfig);
		mTopBottomModule.resetByOrientation();
		mMenuModule.resetByOrientation();
		mHomePageModule.mHomePageMain.mRecommendModule.resetByOrientation();
		mHomePageModule.mHomePageMain.mAppModule.resetByOrientation();
		mHomePageModule.mHomePageMain.mTranslateModule.resetByOrientation();
		// The travel and ebook modules may be null, so only they are checked before resetting.
		if (mHomePageModule.mHomePageMain.mTravelModule != null) {
			mHomePageModule.mHomePageMain.mTravelModule.resetByOrientation();
		}
		if (mHomePageModule.mHomePageMain.mEbookModule != null) {
			mHomePageModule.mHomePageMain.mEbookModule.resetByOrientation();
		}
		mKeyBoardModule.resetByOrientation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Most branches act only on RESULT_OK; the add-app and add-mode branches reload their
		// lists whatever the result.
		switch (requestCode) {
		case REQUESTCODE_EQCODE:
			if (resultCode == RESULT_OK) {
				String uri = data.getStringExtra("result");
				mHomePageModule.mHomePageWebView.turnToWebSite(uri, false);
			}
			break;
		case REQUESTCODE_FAVANDHIS:
			if (resultCode == RESULT_OK) {
				String url = data.getStringExtra("url");
				mHomePageModule.mHomePageWebView.turnToWebSite(url, false);
			}
			break;
		case REQUESTCODE_SKIN:
			if (resultCode == RESULT_OK) {
				// Reloads the skin chosen in the skin screen and shows it blurred, as
				// buildComponents does at start.
				String bgPath = FileUtil.getInternalSkinPath(this);
				String bgName = mCommonDao.getUsedSkin().getFilename();
				mSkinImg.setImageBitmap(ImageUtil.getSkinByBlur(this, bgPath + bgName));
			}
			break;
		case REQUESTCODE_TABLETYPE:
			if (resultCode == RESULT_OK) {
				mHomePageModule.mHomePageMain.mRecommendModule
						.resetByOrientation();
				mHomePageModule.mHomePageMain.mAppModule.resetByOrientation();
			}
			break;
		case REQUESTCODE_ADDAPP:
			// The app screen is reloaded even when the add screen was cancelled; it is opened only
			// on RESULT_OK.
			mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
			if (resultCode == RESULT_OK) {
				mHomePageModule.mHomePageMain.mAppModule.onOpen();
			}
			break;
		case REQUESTCODE_SPECIAL_ADD_MODE:
			mHomePageModule.mHomePageMain.mSpecialModule.reloadModeList();
			break;
		case REQUESTCODE_SPECIAL_RENAME_MODE:
			if (resultCode == RESULT_OK) {
				// A missing rename extra is passed on as an empty string.
				String rename = data.getStringExtra("rename");
				mHomePageModule.mHomePageMain.mSpecialModule
						.onRenameMode(rename == null ? "" : rename);
			}
			break;
		case REQUESTCODE_SHAREMETHOD:
			if (resultCode == RESULT_OK) {
				// When the result carries no share type, Sina Weibo is used.
				int shareType = data.getIntExtra("shareType", ConstantShareSDK.ShareTypeSinaWeibo);
				shareByType(shareType);
			}
			break;
		case REQUESTCODE_EXIT:
			if (resultCode == RESULT_OK) {
				// Stops playback and clears this app's notifications before finishing, then
				// System.exit ends the process.
				mSpecialOperationUtil.stopPlay();
				Controller.getInstance().getNotificationManager().cancelAll();
				this.finish();
				System.exit(0);
			}
			break;
		case REQUESTCODE_EBOOK_SCAN:
			// A toast is shown only when the "exception" extra equals "exception", ignoring case;
			// any other value or none is ignored.
			if (resultCode == RESULT_OK
					&& data.getStringExtra("exception") != null
					&& data.getStringExtra("exception").equalsIgnoreCase(
							"exception")) {
				ToastHelper.makeText(this, R.string.ebook_file_corrupted, ToastHelper.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back handles the first case that applies, in order: app drag editing, open menu, search
		// screen, find-on-page, web history; only then does it look at the home page flipper.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (mHomePageModule.mHomePageMain.mAppModule.getDragAdapter().mEdit) {
				// 应用处于拖动，点击返回时中止拖动
				mHomePageModule.mHomePageMain.mAppModule.onCompletedDrag();
				return true;
			} else if (mMenuModule.mBtnHintMenu.isShown()) {
				// 如果菜单未隐藏,点击返回时隐藏菜单
				mMenuModule.hintMenu();
				return true;
			} else if (mSearchInputStatusModule.isShown()) {
				// 搜索界面未隐藏,点击返回时隐藏搜索界面
				mSearchInputStatusModule.hintSearch();
				return true;
			} else if (mFindOnPageModule.mFindLayout.isShown()) {
				// 页内查找未隐藏,点击返回时隐藏页内查找
				mFindOnPageModule.hintFindLayout();
				return true;
			} else if (mHomePageModule.mHomePageWebView.onGoBack()) {
				// 网页后退
				return true;
			} else {
				// 其他首页界面
				int index = mHomePageModule.getHomepageViewFlipper()
						.getDisplayedChild();
				// On the main home page Back asks to exit through ExitActivity, whose result is
				// handled under REQUESTCODE_EXIT.
				if (index == HomePageModule.PAGEINDEX_HOMEMAIN) {
					// 退出
					 Intent intent = new Intent(this, ExitActivity.class);
					 startActivityForResult(intent, REQUESTCODE_EXIT);
					 return true;
				} else {
					// On any other home page Back returns to the home top bar and hides the web
					// views.
					mTopBottomModule.showTopbarView(TopBottomModule.TOPBAR_HOME);
					mHomePageModule.mHomePageWebView.hintWebs(false);
					return true;
				}
			}
		} else if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
			// Menu is ignored while search, find-on-page or drag editing is open, but the key is
			// still consumed; otherwise it toggles the menu.
			if (!mSearchInputStatusModule.isShown()
					&& !mFindOnPageModule.mFindLayout.isShown()
					&& !mHomePageModule.mHomePageMain.mAppModule
							.getDragAdapter().mEdit) {
				if (mMenuModule.mBtnHintMenu.isShown()) {
					mMenuModule.hintMenu();
					return true;
				} else {
					mMenuModule.showMenu();
				}
			}
			return true;
		}
		// Keys other than Back and Menu go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause so the statistics library can time the
		// session.
		StatService.onResume(this);
		// 检测是否需要转到默认浏览器设置
		if (Controller.getInstance().isTurnToBrowserDefaultActivity()) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback stops and the DAOs close before System.exit ends the process; nothing after
		// that call runs.
		mSpecialOperationUtil.stopPlay();
		if (mCommonDao != null) {
			mCommonDao.close();
		}
		if (mSpecialDao != null) {
			mSpecialDao.close();
		}
		mHomePageModule.mHomePageMain = null;
		System.gc();
		System.exit(0);
	}

	// --------------------------------------------- inner method
	// ---------------------------------------------------------------
	public void resetUIDataByUser() {
		// Reloads the data behind the app grid and the special page of the home screen.
		mHomePageModule.mHomePageMain.mAppModule.reloadDatas();
		mHomePageModule.mHomePageMain.mSpecialModule.reloadDatas();
	}

	public void makeMainCapture() {
		// A screenshot is stored only while the current tab shows the home page; otherwise
		// Controller keeps the capture it had.
		if (mHomePageModule.mHomePageWebView.getCurrentWebView().isHome()) {
			Bitmap captureBmp = takeScreenShot(this);
			Controller.getInstance().setMainCapture(captureBmp);
		}
	}

	// --------------------------------------------- private method
	// ---------------------------------------------------------------

	private void buildComponents() {
		// 背景相关
		mSkinImg = (ImageView) findViewById(R.id.layout_skin_img);
		// The skin path is the internal skin folder plus the file name recorded as in use; the
		// plain image is shown first and replaced by a blurred one once the modules are built.
		String bgPath = FileUtil.getInternalSkinPath(this);
		String bgName = mCommonDao.getUsedSkin().getFilename();
		mSkinImg.setImageBitmap(ImageUtil.getSkinBmpByPath(bgPath + bgName));// 背景
		mTopBottomModule = new TopBottomModule(this, mMainView);
		mMenuModule = new MenuModule(this, mMainView);
		// 特色操作工具 (before the home pages: the special page reads it as it loads its modes)
		mSpecialOperationUtil = new SpecialOperationUtil(this);
		mHomePageModule = new HomePageModule(this, mMainView);
		mSearchInputStatusModule = new SearchInputStatusModule(this, mMainView);
		mFindOnPageModule = new FindOnPageModule(this, mMainView);
		// Created before the layout listener below, which calls into it.
		mKeyBoardModule = new KeyBoardModule(this, mMainView);
		// 软键盘弹出（遮住屏幕四分之一以上）时显示快捷输入栏，收起时隐藏
		mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				mMainView.getWindowVisibleDisplayFrame(visible);
				int screen = mMainView.getRootView().getHeight();
				// The keyboard counts as open when it hides more than a quarter of the root
				// height: with a root of 1920 and visible bottom 1100, 820 > 480 shows the bar;
				// with bottom 1850, 70 hides it.
				boolean show = screen - visible.bottom > screen / 4;
				if (show != mIskeyboardShow) {
					mIskeyboardShow = show;
					if (show) {
						mKeyBoardModule.resetByOrientation();
					} else {
						mKeyBoardModule.mKBTopbarLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		// The engine choice and favorite operation popups are built from their own inflated
		// layouts, sized to wrap their content.
		mEngineSelectorModule = new EngineSelectorModule(this, getLayoutInflater().inflate(R.layout.dialog_engine_choice, null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialogBrightnessModule = new DialogBrightnessModule(this);
		mFavoriteOperationModule = new FavoriteOperationModule(this, getLayoutInflater().inflate(R.layout.dialog_favorite_operation, null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mFavoriteOperationModule2 = new FavoriteOperationModule2(this, R.style.StyleCommonDialogTheme);
		// 初始化第一页webview
		if (mHomePageModule.mHomePageWebView.getCurrentWebView() == null) {
			// A first tab with no URL is created only when the home web view has none yet.
			mHomePageModule.mHomePageWebView.createWebView(null);
		}
		mSkinImg.setImageBitmap(ImageUtil.getSkinByBlur(this, bgPath + bgName));
	}

	private void afterBuild() {
		// Full-screen mode is applied only when the "app_fullscreen" preference is true; it
		// defaults to false.
		SharedPreferences sharedPreferences = ((AppContext) this.getApplicationContext()).getSharedPreferences();
		if (sharedPreferences.getBoolean("app_fullscreen", false)) {
			mTopBottomModule.setFullScreen(true);
		}
	}

	/**
	 * 检测是否从模式页面获取到数据
	 */
	private void listenerSpecialPrompt() {
		// Acts only when the "specialmodule" extra is present; missing extras default to time 0,
		// category 0 and type TYPE_WEB.
		Intent launchInent = getIntent();
		String stringExtra = launchInent.getStringExtra("specialmodule");
		// Any exception while reading extras or opening the content is caught and ignored, leaving
		// the screen as it was.
		try {
			if (stringExtra != null) {
				SpecialEntity entity = new SpecialEntity();
				entity.setTime(launchInent.getIntExtra("time", 0));
				entity.setTitle(launchInent.getStringExtra("title"));
				entity.setLink(launchInent.getStringExtra("link"));
				entity.setFm(launchInent.getStringExtra("fm"));
				entity.setFmKey(launchInent.getStringExtra("fmkey"));
				entity.setRecommend_catid(launchInent.getIntExtra("catid", 0));
				entity.setType(launchInent.getIntExtra("type", SpecialEntity.TYPE_WEB));
				// 1: 音频, 2: 新闻, 3: 链接
				if (entity.getType() == SpecialEntity.TYPE_FM) {
					Controller.getInstance().getMainActivity().mSpecialOperationUtil.setPromptSpecialEntitiy(entity);
					Controller.getInstance().getMainActivity().mSpecialOperationUtil.promptNextDo();
					// After the audio item is queued, the home view pager scrolls to page index 2
					// with animation.
					mHomePageModule.mHomePageMain.getViewPager().setCurrentItem(2,true);
				} else if (entity.getType() == SpecialEntity.TYPE_REC_CAT) {
					mHomePageModule.mHomePageChildNews.showNews(entity.getRecommend_catid(), entity.getTitle());
				} else if (entity.getType() == SpecialEntity.TYPE_WEB) {
					mHomePageModule.mHomePageWebView.turnToWebSite(entity.getLink(), false);
				}
			} 
		} catch (Exception e) {}
	}


	/**
	 * 监听外部调用
	 */
	private void listenerExternalCall() {
		// Handles links passed by other code or apps after startup and on every new intent.
		Intent launchInent = getIntent();
		// The "link" extra takes priority over the intent data URI. A blank link is ignored and
		// does not fall back to the data URI. The schedule's notification also carries "link";
		// listenerSpecialPrompt has acted on it, so it is not opened again here.
		if (launchInent.getStringExtra("link") != null) {
			if (launchInent.getStringExtra("link").trim().length() > 0 && launchInent.getStringExtra("specialmodule") == null) {
				mHomePageModule.mHomePageWebView.turnToWebSite(launchInent.getStringExtra("link"), false);
			}
		} else if (launchInent.getData() != null) {
			// Below Constant.LIMIT_TABS open web views the data URI opens in a new tab; at or
			// above the limit it replaces the page in the current tab.
			if (mHomePageModule.mHomePageWebView.getViewFlipperWebView()
					.getChildCount() < Constant.LIMIT_TABS) {
				mHomePageModule.mHomePageWebView.createWebView(launchInent.getDataString());
			} else {
				mHomePageModule.mHomePageWebView.turnToWebSite(launchInent.getDataString(), false);
			}
		}
	}

	// Renders the window's decor view through its drawing cache and crops the result into a new
	// bitmap.
	private Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// Rows above frame.top + 20 are cut off: with frame.top 50 the crop starts at row 70 and
		// is 70 rows shorter than the chosen height.
		int statusBarHeight = frame.top + 20;

		int width = mOrientation == Configuration.ORIENTATION_PORTRAIT ? mWidth : mHeight;
		int height = mOrientation == Configuration.ORIENTATION_PORTRAIT ? mWidth : mHeight;
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width,
				height - statusBarHeight);
		view.destroyDrawingCache();
		return bitmap2;
	}

	// Rebuilds the download list from the database at start, with every task paused; finished
	// tasks (progress 100) get interval index 1 and the finished label, the rest index 0 and the
	// paused label.
	private void checkDownloadTask() {
		DownloadDao downloadDao = new DownloadDao(this);
		List<DownloadInfo> downloadInfos = downloadDao.queryList(DownloadDao.DOWNLOAD_MARK_ALL);
		for (DownloadInfo downloadInfo : downloadInfos) {
			// A task with no path ends the whole method, so later tasks are not added and the
			// prompt below is not checked.
			if (downloadInfo.getPath() == null)
				return;
			if (downloadInfo.getProgress() == 100) {
				downloadInfo.setIntervalIndex(1);
				downloadInfo.setSpeed(getString(R.string.str_download_task_finished));
			} else {
				downloadInfo.setSpeed(getString(R.string.str_download_task_paused));
				downloadInfo.setIntervalIndex(0);
			}
			downloadInfo.setPause(true);
			DownloadItem item = new DownloadItem(MainActivity.this, downloadInfo);
			Controller.getInstance().addDownloadItems(item);
		}

		// The download prompt screen opens when the database holds any unfinished task.
		if (downloadDao.queryList(DownloadDao.DOWNLOAD_MARK_ING).size() > 0) {
			Intent intent = new Intent(MainActivity.this, DownloadPromptActivity.class);
			startActivity(intent);
		}

	}


	// Starts the push library, queues one language-based tag through mHandlerJpush, then resumes
	// or stops push according to "app_pushmsg", which defaults to false.
	private void checkMessagePush () {
		
		JPushInterface.init(getApplicationContext());
		// 设置标签
		Set<String> tagSet = new LinkedHashSet<String>();
		String pushTag = LanguageUtil.getJPushTag(LanguageUtil.getRequestLan((AppContext) getApplicationContext()));
		tagSet.add(pushTag);
		mHandlerJpush.sendMessage(mHandlerJpush.obtainMessage(MSG_SET_TAGS, tagSet));

		SharedPreferences sharedPreferences = ((AppContext) this.getApplicationContext()).getSharedPreferences();
		if (sharedPreferences.getBoolean("app_pushmsg", false)) {
			if (JPushInterface.isPushStopped(getApplicationContext())){
				JPushInterface.resumePush(Controller.getInstance().getMainActivity().getApplicationContext());
			}
		} else {
			JPushInterface.stopPush(Controller.getInstance().getMainActivity().getApplicationContext());
		}
	}


	// Message code mHandlerJpush uses for setting push tags.
	private static final int MSG_SET_TAGS = 1001;
	// Receives the outcome of setting push tags; code 0 is success and every other code is logged.
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.e("mTagsCallback", logs);
				break;

			// Code 6002 is handled as a timeout: the same tags are sent again after 1000 * 60 =
			// 60000 ms, but only when the network is available.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e("mTagsCallback", logs);
				if (NetAccessUtil.isNetAccessEnable(getApplicationContext())) {
					mHandlerJpush.sendMessageDelayed(mHandlerJpush.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.e("mTagsCallback", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("mTagsCallback", logs);
			}
			
		}
		
	};

	// Sends the tag set from msg.obj with a null alias; results come back to mTagsCallback, which
	// may post here again to retry.
	private final Handler mHandlerJpush = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.e("Jpush TagsCallback", "~~~ Set tags in handler. ~~~");
				JPushInterface.setAliasAndTags(
						getApplicationContext(),
						null,
						(Set<String>) msg.obj,
						mTagsCallback
				);
				break;

			default:
				break;
			}
		}
	};


	private void checkSyncData() {
		// The second argument is passed as false.
		SyncUtil.checkSyncData(MainActivity.this, false);
	}
	
	// The title falls back to the app name and the URL to the app home URL when the page gives
	// null or empty values. The image is mMainView rendered to a file named with the current time
	// as "yyyyMMddhhmmss".
	private void shareByType(int shareType) {
		String title = "";
		String url = "";
		if (mHomePageModule.mHomePageWebView.getCurrentWebView().getTitle() != null
				&& mHomePageModule.mHomePageWebView.getCurrentWebView().getTitle().length() > 0) {
			title = mHomePageModule.mHomePageWebView.getCurrentWebView().getTitle();
		} else {
			title = getString(R.string.app_name);
		}
		if (mHomePageModule.mHomePageWebView.getCurrentWebView().getUrl() != null
				&& mHomePageModule.mHomePageWebView.getCurrentWebView().getUrl().length() > 0) {
			url = mHomePageModule.mHomePageWebView.getCurrentWebView().getUrl();
		} else {
			url = getString(R.string.app_home_url);
		}
		String imgPath = ImageUtil.View2Bitmap2File(mMainView, DateUtil.formatterCurrentDate("yyyyMMddhhmmss"), 0); 
		
		// Most platforms get the text "title url" and the image; the cases below that set other
		// fields are the exceptions.
		switch (shareType) {
		case ConstantShareSDK.ShareTypeMail: { // 邮箱
			Email.ShareParams sp_email = new Email.ShareParams();
			sp_email.setText(title + " " + url);
			sp_email.setImagePath(imgPath);
			Platform email = ShareSDK.getPlatform(Email.NAME);
		    //设置监听
			email.setPlatformActionListener(shareActionListener);
		    
			email.share(sp_email);
			break;
		}
		case ConstantShareSDK.ShareTypeFacebook: { // facebook - Facebook
			Facebook.ShareParams sp_facebook = new Facebook.ShareParams();
			sp_facebook.setText(title + " " + url);
			sp_facebook.setImagePath(imgPath);
			Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		    //设置监听
			facebook.setPlatformActionListener(shareActionListener);
		    
			facebook.share(sp_facebook);
			break;
		}
		case ConstantShareSDK.ShareTypeGooglePlus: { // google+ - GooglePlus
			GooglePlus.ShareParams sp_googleplus = new GooglePlus.ShareParams();
			sp_googleplus.setText(title + " " + url);
			sp_googleplus.setImagePath(imgPath);
			Platform googleplus = ShareSDK.getPlatform(GooglePlus.NAME);
		    //设置监听
			googleplus.setPlatformActionListener(shareActionListener);
		    
			googleplus.share(sp_googleplus);
			break;
		}
		case ConstantShareSDK.ShareTypeInstagram: { // instagram - Instagram
			Instagram.ShareParams sp_Instagram = new Instagram.ShareParams();
			sp_Instagram.setText(title + " " + url);
			sp_Instagram.setImagePath(imgPath);
			Platform instagram = ShareSDK.getPlatform(Instagram.NAME);
		    //设置监听
			instagram.setPlatformActionListener(shareActionListener);
		    
			instagram.share(sp_Instagram);
			break;
		}
		case ConstantShareSDK.ShareTypeLinkedIn: { // linkedIn - LinkedIn
			LinkedIn.ShareParams sp_linkedIn = new LinkedIn.ShareParams();
			sp_linkedIn.setText(title + " " + url);
			sp_linkedIn.setImagePath(imgPath);
			Platform linkedIn = ShareSDK.getPlatform(LinkedIn.NAME);
		    //设置监听
			linkedIn.setPlatformActionListener(shareActionListener);
		    
			linkedIn.share(sp_linkedIn);
			break;
		}
		case ConstantShareSDK.ShareTypeSMS: { // message - ShortMessage
			ShortMessage.ShareParams sp_message = new ShortMessage.ShareParams();
			sp_message.setText(title + " " + url);
			sp_message.setImagePath(imgPath);
			Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
		    //设置监听
			shortMessage.setPlatformActionListener(shareActionListener);
		    
			shortMessage.share(sp_message);
			break;
		}
		// Only this platform is wrapped in a try block; a failure while building or sending is
		// logged and nothing else happens.
		case ConstantShareSDK.ShareTypeTencentWeibo: { // 腾讯微博 - TencentWeibo
			try {
				TencentWeibo.ShareParams sp_tqq = new TencentWeibo.ShareParams();
				sp_tqq.setTitle(title);
				sp_tqq.setTitleUrl(url);
				sp_tqq.setText(title + " " + url);
				sp_tqq.setSite(getString(R.string.app_name));
				sp_tqq.setSiteUrl(url);
				sp_tqq.setImagePath(imgPath);
				Platform tencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
			    //设置监听
				tencentWeibo.setPlatformActionListener(shareActionListener);
			    
				tencentWeibo.share(sp_tqq);
			} catch (Exception e) {
				Log.e(TAG, "腾讯微博分享失败", e);
			}

			break;
		}
		case ConstantShareSDK.ShareTypeTwitter: { // 推特 - Twitter
			Twitter.ShareParams sp_twitter = new Twitter.ShareParams();
			sp_twitter.setText(title + " " + url);
			sp_twitter.setImagePath(imgPath);
			Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		    //设置监听
			twitter.setPlatformActionListener(shareActionListener);
		    
			twitter.share(sp_twitter);
			break;
		}
		case ConstantShareSDK.ShareTypeSinaWeibo: { // 新浪微博 - SinaWeibo
			SinaWeibo.ShareParams sp_sina = new SinaWeibo.ShareParams();
			sp_sina.setTitle("");
			sp_sina.setText(title + " " + url);
			sp_sina.setImagePath(imgPath);
			Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		    //设置监听
			sinaWeibo.setPlatformActionListener(shareActionListener);
		    
			sinaWeibo.share(sp_sina);
			break;
		}
		// QQ and QZone get the title and title link separately and only the URL as text.
		case ConstantShareSDK.ShareTypeQQ: { // qq - QQ
			QQ.ShareParams sp_qq = new QQ.ShareParams();
			sp_qq.setTitle(title);
			sp_qq.setTitleUrl(url);
			sp_qq.setText(url);
			sp_qq.setImagePath(imgPath);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
		    //设置监听
			qq.setPlatformActionListener(shareActionListener);
		    
			qq.share(sp_qq);
			break;
		}
		case ConstantShareSDK.ShareTypeQQSpace: { // QQ空间 - QZone
			QZone.ShareParams sp = new QZone.ShareParams(); 
			sp.setTitle(title); 
			sp.setTitleUrl(url); // 标题的超链接 
			sp.setImagePath(imgPath);
			sp.setText(url); 
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		    //设置监听
			qzone.setPlatformActionListener(shareActionListener);
		    
			qzone.share(sp);
			break;
		}
		// Both WeChat cases share as a web page, with the title put into the formatted share
		// string.
		case ConstantShareSDK.ShareTypeWeixiSession: { // 微信好友 - Wechat
			Wechat.ShareParams sp_wxsession = new Wechat.ShareParams();
			sp_wxsession.setTitle(title);
			sp_wxsession.setText(String.format(getString(R.string.str_sharefrom_weixin_text), title));
			sp_wxsession.setImagePath(imgPath);
			sp_wxsession.setUrl(url);
			sp_wxsession.shareType = Platform.SHARE_WEBPAGE;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		    //设置监听
			wechat.setPlatformActionListener(shareActionListener);
		    
			wechat.share(sp_wxsession);
			break;
		}
		case ConstantShareSDK.ShareTypeWeixiTimeline: { // 微信朋友圈 - WechatMoments
			// The moments share is built with the Wechat parameter class but sent to the
			// WechatMoments platform.
			Wechat.ShareParams sp_wxtimeline = new Wechat.ShareParams();
			sp_wxtimeline.setTitle(String.format(getString(R.string.str_sharefrom_weixin_text), title));
			sp_wxtimeline.setText(String.format(getString(R.string.str_sharefrom_weixin_text), title));
			sp_wxtimeline.setUrl(url);
			sp_wxtimeline.setImagePath(imgPath);
			sp_wxtimeline.shareType = Platform.SHARE_WEBPAGE;
			Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		    //设置监听
			wechatMoments.setPlatformActionListener(shareActionListener);
		    
			wechatMoments.share(sp_wxtimeline);
			break;
		}
		case ConstantShareSDK.ShareTypeWhatsApp: { // WhatsApp - WhatsApp
			WhatsApp.ShareParams sp_whatsApp = new WhatsApp.ShareParams();
			sp_whatsApp.setText(title + " " + url);
			sp_whatsApp.setImagePath(imgPath);
			Platform whatsApp = ShareSDK.getPlatform(WhatsApp.NAME);
		    //设置监听
			whatsApp.setPlatformActionListener(shareActionListener);
		    
			whatsApp.share(sp_whatsApp);
			break;
		}
		// An unknown share type does nothing, though the screenshot file above has already been
		// written.
		default:
			break;
		}
	}
	
	// Each outcome becomes a message code for mHandlerShare: 0 success, 1 cancel, 2 error; the
	// toast is shown by that handler, created with this activity on the main thread.
	private PlatformActionListener shareActionListener = new PlatformActionListener() {

		public void onComplete(Platform palform, int action,
				HashMap<String, Object> res) {
			Log.e(TAG, "onComplete");
			mHandlerShare.sendEmptyMessage(0);
		}

		public void onError(Platform palform, int action, Throwable t) {
			Log.e(TAG, "onError", t);
			mHandlerShare.sendEmptyMessage(2);
		}

		public void onCancel(Platform palform, int action) {
			Log.e(TAG, "onCancel");
			mHandlerShare.sendEmptyMessage(1);
		}
		
	};
	
	// Turns the share outcome code into a short success, cancel or failure toast; other codes are
	// ignored.
	private Handler mHandlerShare = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastHelper.makeText(MainActivity.this,
						R.string.str_sharefrom_result_success, ToastHelper.LENGTH_SHORT).show();
				break;
			case 1:
				ToastHelper.makeText(MainActivity.this,
						R.string.str_sharefrom_result_cancel, ToastHelper.LENGTH_SHORT).show();
				break;
			case 2:
				ToastHelper.makeText(MainActivity.this,
						R.string.str_sharefrom_result_failure, ToastHelper.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	
	// Sets the statistics session timeout to 10, switches the service on with mode 1, sends logs
	// with no delay under the app-start strategy and keeps debug output off.
	private void initBaiduTongji() {
		StatService.setSessionTimeOut(10);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
		StatService.setDebugOn(false);
	}
	
}
