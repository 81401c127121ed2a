/*
 * Runs the browser's top search bar and bottom navigation bar, including a second set of "_h"
 * buttons used in landscape. It sends clicks to back, forward, home, menu, tab manager, QR scan,
 * favorite and reload actions, and shows or hides the bars for full screen. The constructor finds
 * every view in the parent, registers itself as the click listener, then lays out the bars for the
 * current orientation. Most decisions read state from the owning MainActivity: the home page view
 * flipper's displayed child, whether the current CustomWebView is the home page, and the menu
 * module's visibility. The public setters refresh bar state such as loading icon, tab count,
 * title, favicon and favorite mark.
 */
package com.pelsarix.chinabrowserhd.module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.BaseActivity;
import com.pelsarix.chinabrowserhd.EqcodeResultActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.TabManagerActivity;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopBottomModule implements OnClickListener {
	
	/**
	 * Indices into mTopbarViewFlipper, passed to showTopbarView; 0 shows the home search bar and 1
	 * shows the web page title bar.
	 */
	public static final int TOPBAR_HOME = 0;
	public static final int TOPBAR_WEBS = 1;
	
	private MainActivity mActivity;
	private View mView;
	private ViewFlipper mTopbarViewFlipper;
	
	/**
	 * The Hide and Show views of each bar always change visibility together.
	 */
	public View mTopbarHide;
	public View mBottombarHide;
	public LinearLayout mTopbarShow;
	public LinearLayout mBottombarShow;
	/**
	 * Visible only while the bars are hidden in full screen; tapping it brings them back through
	 * fullScreenShowBar.
	 */
	public ImageView mShowBarIv;
	public Button mQrcodeBtn;
	public Button mTurntoSearchBtn;
	public Button mWVTitleBtn;
	public ImageView mFavoriteIv;
	private ImageView mFaviconIv;
	/**
	 * Shown only in landscape and hidden in portrait by resetByOrientation.
	 */
	public LinearLayout mTopbarHorztLeft;
	public LinearLayout mTopbarHorztRight;
	public ImageButton mBBtnGoBack;
	public ImageButton mBBtnGoForward;
	public ImageButton mBBtnMenu;
	public ImageButton mBBtnHome;
	public ImageButton mBBtnTabs;
	
	/**
	 * Landscape copies of the bottom buttons; every handler treats each copy like its portrait
	 * twin, and setOprBtnStatus enables both together.
	 */
	public ImageButton mHBBtnGoBack;
	public ImageButton mHBBtnGoForward;
	public ImageButton mHBBtnMenu;
	public ImageButton mHBBtnHome;
	public ImageButton mHBBtnTabs;
	
	public TextView mBTabsNum;
	public TextView mHBTabsNum;
	/**
	 * Shows a stop image while a page loads and a reload image otherwise, switched by
	 * setLoadingStatus.
	 */
	private ImageView mReloadingIv;//刷新或停止加载
	
	
	public TopBottomModule(MainActivity activity, View parent) {
		mActivity = activity;
		mView = parent;
		
		mTopbarViewFlipper = (ViewFlipper)mView.findViewById(R.id.operation_topbar_viewflipper);
		
		mTopbarHide = mView.findViewById(R.id.maincontain_hint_topbar);
		mBottombarHide = mView.findViewById(R.id.maincontain_hint_bottompbar);
		mTopbarShow = (LinearLayout)mView.findViewById(R.id.operation_topbar);
		mBottombarShow = (LinearLayout)mView.findViewById(R.id.opration_bottombar);
		mShowBarIv = (ImageView)mView.findViewById(R.id.opration_btn_showbar);
		mShowBarIv.setOnClickListener(this);
		mQrcodeBtn = (Button) mView.findViewById(R.id.searchbar_qrcode_btn);
		mQrcodeBtn.setOnClickListener(this);
		mTurntoSearchBtn = (Button) mView.findViewById(R.id.searchbar_input_btn);
		mTurntoSearchBtn.setOnClickListener(this);
		mWVTitleBtn = (Button) mView.findViewById(R.id.searchbar_webview_title_btn);
		mWVTitleBtn.setOnClickListener(this);
		mFavoriteIv = (ImageView) mView.findViewById(R.id.searchbar_webview_favorite_iv);
		mFavoriteIv.setOnClickListener(this);
		mFaviconIv = (ImageView) mView.findViewById(R.id.searchbar_webview_favicon_iv);

		mTopbarHorztLeft = (LinearLayout)mView.findViewById(R.id.horizontal_bottombar_left);
		mTopbarHorztRight = (LinearLayout)mView.findViewById(R.id.horizontal_bottombar_right);
		
		mBBtnGoBack = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_goback);
		mBBtnGoForward = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_goforward);
		mBBtnMenu = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_menu);
		mBBtnHome = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_home);
		mBBtnTabs = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_tabs);

		mHBBtnGoBack = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_goback_h);
		mHBBtnGoForward = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_goforward_h);
		mHBBtnMenu = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_menu_h);
		mHBBtnHome = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_home_h);
		mHBBtnTabs = (ImageButton)mView.findViewById(R.id.mainpage_bottombarbtn_tabs_h);
		
		mBTabsNum = (TextView)mView.findViewById(R.id.mainpage_bottombartv_tabsnum);
		mHBTabsNum = (TextView)mView.findViewById(R.id.mainpage_bottombartv_tabsnum_h);
		
		mBBtnGoBack.setOnClickListener(this);
		mBBtnGoForward.setOnClickListener(this);
		mBBtnMenu.setOnClickListener(this);
		mBBtnHome.setOnClickListener(this);
		mBBtnTabs.setOnClickListener(this);
		
		mHBBtnGoBack.setOnClickListener(this);
		mHBBtnGoForward.setOnClickListener(this);
		mHBBtnMenu.setOnClickListener(this);
		mHBBtnHome.setOnClickListener(this);
		mHBBtnTabs.setOnClickListener(this);
		
		//刷新
		mReloadingIv = (ImageView)mView.findViewById(R.id.searchbar_webview_refresh_btn);
		mReloadingIv.setOnClickListener(this);
		// Must run last, because it changes the visibility of views that the lookups above have
		// just filled in.
		resetByOrientation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opration_btn_hintbar://隐藏状态(工具栏)的列表按钮
			fullScreenHintBar(true);
			break;
		case R.id.opration_btn_showbar://显示出工具栏的按钮
			fullScreenShowBar(true);
			break;
		case R.id.mainpage_bottombarbtn_goback:
		case R.id.mainpage_bottombarbtn_goback_h://水平状态上工具栏的按钮
			onGoBack();
			break;
		case R.id.mainpage_bottombarbtn_goforward:
		case R.id.mainpage_bottombarbtn_goforward_h:
			onGoForward();
			break;
		case R.id.mainpage_bottombarbtn_menu:
		case R.id.mainpage_bottombarbtn_menu_h:
			// The menu button toggles: if the menu's hide button is on screen the menu is open, so
			// it gets closed, otherwise it gets opened.
			if (mActivity.mMenuModule.mBtnHintMenu.isShown()) {
				mActivity.mMenuModule.hintMenu();
			} else {
				mActivity.mMenuModule.showMenu();
			}
			break;
		case R.id.mainpage_bottombarbtn_tabs:
		case R.id.mainpage_bottombarbtn_tabs_h:
			onTabManager();
			break;
		case R.id.mainpage_bottombarbtn_home:
		case R.id.mainpage_bottombarbtn_home_h:
			onHome();
			break;
		case R.id.searchbar_input_btn: //搜索输入框
		case R.id.searchbar_webview_title_btn://网址框
			mActivity.mSearchInputStatusModule.showSearch();
			break;
		case R.id.searchbar_qrcode_btn://二维码
			// The scan screen is started for a result under REQUESTCODE_EQCODE so the activity can
			// tell its reply apart from the tab manager's.
			Intent intent = new Intent(mActivity, EqcodeResultActivity.class);
			mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_EQCODE);
			break;
		case R.id.searchbar_webview_favorite_iv:// 收藏
			onFavorite(false);
			break;
		case R.id.searchbar_webview_refresh_btn://刷新停止
			reloadingOrStopLoading();
			break;
		}
		
		//除菜单按钮外，点击任何按钮都隐藏菜单
		switch (v.getId()) {
		// Menu buttons are left out here so this pass does not undo the toggle just made in the
		// first switch; any other click closes an open menu.
		case R.id.mainpage_bottombarbtn_menu:
		case R.id.mainpage_bottombarbtn_menu_h:
			break;
		default:
			if (mActivity.mMenuModule.mBtnHintMenu.isShown()) {
				mActivity.mMenuModule.hintMenu();
			}
		}
	}
	
	public void onGoBack() {
		// The web view module handles back first. Only when it returns false does the module fall
		// back by home page child: news → hintNews, category → hintSites, main page → nothing, any
		// other child (the web pages) → switch the top bar to home and hide the webs.
		if (!mActivity.mHomePageModule.mHomePageWebView.onGoBack()) { // 普通网页的返回时，继续
			// 返回主页或前页
			if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMENEWS) {
				mActivity.mHomePageModule.mHomePageChildNews.hintNews();
			} else if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMECHILDCATE) {
				mActivity.mHomePageModule.mHomePageChildCate.hintSites();
			} else if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMEMAIN) {
				;
			} else {
				showTopbarView(TopBottomModule.TOPBAR_HOME);
				mActivity.mHomePageModule.mHomePageWebView.hintWebs(false);
			}
		}
	}

	public void onGoForward() {
		// The result is ignored; forward navigation is left entirely to the web view module.
		if (mActivity.mHomePageModule.mHomePageWebView.onGoForward()) {
			;
		}
	}

	/**
	 * Unlike back, home also resets the main ViewPager to page 0. On the main page it calls
	 * switchPage instead. From web pages it calls hintWebs(true), where back passes false.
	 */
	public void onHome() {
		if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMENEWS) {
			mActivity.mHomePageModule.mHomePageChildNews.hintNews();
			mActivity.mHomePageModule.mHomePageMain.getViewPager().setCurrentItem(0);
		} else if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMECHILDCATE) {
			mActivity.mHomePageModule.mHomePageChildCate.hintSites();
			mActivity.mHomePageModule.mHomePageMain.getViewPager().setCurrentItem(0);
		} else if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() == HomePageModule.PAGEINDEX_HOMEMAIN) {
			mActivity.mHomePageModule.mHomePageMain.switchPage();
		} else {
			showTopbarView(TopBottomModule.TOPBAR_HOME);
			mActivity.mHomePageModule.mHomePageWebView.hintWebs(true);
			mActivity.mHomePageModule.mHomePageMain.getViewPager().setCurrentItem(0);
		}
	}
	
	public void onTabManager() {
		// tab管理,主要拍摄截图
		mActivity.makeMainCapture();
		Intent intent = new Intent(mActivity, TabManagerActivity.class);
		mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_TABMANAGER);
	}
	public void onFavorite(boolean isFullScreen) {//保存收藏条目
		CommonUtil.hideKeyBoard(mActivity, mFavoriteIv);
		CustomWebView webview = mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView();
		String title = webview.getTitle();
		String url = webview.getUrl();
		// A null, empty or whitespace-only title or URL means the page has not loaded, so a toast
		// asks the user to wait and nothing is saved.
		if (title == null || title.trim().length() <= 0 || url == null || url.trim().length() <= 0) {
			ToastHelper.makeText(mActivity, R.string.str_favorite_wait_loaded, ToastHelper.LENGTH_SHORT).show();
			return;
		}
		// The full-screen path uses the second favorite module with no anchor view; the normal
		// path anchors the popup to the star icon in the address bar.
		if (isFullScreen) {
			mActivity.mFavoriteOperationModule2.prepareShow(title, url);
		} else {
			mActivity.mFavoriteOperationModule.prepareShow(mFavoriteIv, title, url);
		}
	}
	
	public void setFullScreen(boolean fullscreen) {
		if (fullscreen) {
			// The window flag follows the argument before the home page check, so on the home page
			// the status bar can still be hidden while the toolbars stay visible.
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		boolean homepage = mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome();
		if (homepage) {
			// The home page never hides its toolbars, so the bar logic below runs as if full
			// screen were off.
			fullscreen = false;
		}
		if (fullscreen) {
			mShowBarIv.setVisibility(View.VISIBLE);
			mShowBarIv.setAnimation(AnimUtil.setAlphaAnim(0, 1, 350));
			
			mTopbarHide.setVisibility(View.GONE);
			mTopbarShow.setVisibility(View.GONE);
			
			mTopbarHide.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, -1, 250));
			mTopbarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, -1, 250));
			
			mBottombarHide.setVisibility(View.GONE);
			mBottombarShow.setVisibility(View.GONE);
			// Bottom bars animate only in portrait; in landscape they are already gone, because
			// resetByOrientation hides them.
			if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mBottombarHide.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, 1, 250));
				mBottombarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, 1, 250));
			}
		} else {
			mShowBarIv.setVisibility(View.GONE);
			mShowBarIv.setAnimation(AnimUtil.setAlphaAnim(1, 0, 350));
			
			mTopbarHide.setVisibility(View.VISIBLE);
			mTopbarShow.setVisibility(View.VISIBLE);
			mTopbarHide.setAnimation(AnimUtil.setTranslateAnim(0, 0, -1, 0, 250));
			mTopbarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, -1, 0, 250));

			// In landscape the bottom bars stay hidden when leaving full screen, matching
			// resetByOrientation.
			if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mBottombarHide.setVisibility(View.VISIBLE);
				mBottombarShow.setVisibility(View.VISIBLE);
				mBottombarHide.setAnimation(AnimUtil.setTranslateAnim(0, 0, 1, 0, 250));
				mBottombarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 1, 0, 250));
			}
		}
	}
	
	/**
	 * 显示隐藏工具栏的按钮
	 */
	public void fullScreenShowBar(boolean isHintBytton) {
		boolean homepage = mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome();
		if (homepage) {
		}
		// Restores the bars unconditionally. Only mTopbarShow and mBottombarShow get a slide-in
		// animation, and mBottombarHide is not made visible.
		mShowBarIv.setVisibility(View.GONE);
		mShowBarIv.setAnimation(AnimUtil.setAlphaAnim(1, 0, 350));
		
		mTopbarHide.setVisibility(View.VISIBLE);
		mTopbarShow.setVisibility(View.VISIBLE);
		mTopbarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, -1, 0, 250));

		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mBottombarShow.setVisibility(View.VISIBLE);
			mBottombarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 1, 0, 250));
		}
	}
	
	/**
	 * 隐藏工具栏及工具栏上的按钮
	 */
	public void fullScreenHintBar(boolean anim) {
		// The home page keeps its bars, so the method only closes an open menu and returns.
		boolean homepage = mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome();
		if (homepage) {
			if (mActivity.mMenuModule.mBtnHintMenu.isShown())
				mActivity.mMenuModule.responseHintMenu(anim);
			return;
		}
		
		mShowBarIv.setVisibility(View.VISIBLE);

		mTopbarShow.setVisibility(View.GONE);
		mTopbarHide.setVisibility(View.GONE);
		
		mBottombarHide.setVisibility(View.GONE);
		mBottombarShow.setVisibility(View.GONE);
		
		// The bottom slide-out runs only in portrait and only when anim is true; otherwise the
		// bars just disappear.
		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT && anim) {
			mBottombarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, 1, 250));
		}
		
		// The menu is closed with the same anim flag, so it disappears together with the bars.
		if (mActivity.mMenuModule.mBtnHintMenu.isShown()) {
			mActivity.mMenuModule.responseHintMenu(anim);
		}
		
		if (anim) {
			mTopbarShow.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, -1, 250));
			mShowBarIv.setAnimation(AnimUtil.setAlphaAnim(0, 1, 350));
			mTopbarHide.setAnimation(AnimUtil.setTranslateAnim(0, 0, 0, -1, 250));
		}
	}
	
	
	public void resetByOrientation() {
		// Reads the full-screen setting, which defaults to false when the key is absent.
		SharedPreferences sp = ((AppContext) mActivity.getApplication()).getSharedPreferences();
		boolean fullscreen = sp.getBoolean("app_fullscreen", false);
		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mTopbarHorztLeft.setVisibility(View.GONE);
			mTopbarHorztRight.setVisibility(View.GONE);
			// In portrait the bars are restored when full screen is off or the top bar is already
			// on screen. For example, with full screen on and the bars hidden, both bars stay
			// hidden.
			if (!fullscreen || mTopbarShow.isShown()) {
				mTopbarHide.setVisibility(View.VISIBLE);
				mTopbarShow.setVisibility(View.VISIBLE);

				mBottombarHide.setVisibility(View.VISIBLE);
				mBottombarShow.setVisibility(View.VISIBLE);
			}
		} else if (mActivity.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTopbarHorztLeft.setVisibility(View.VISIBLE);
			mTopbarHorztRight.setVisibility(View.VISIBLE);

			// Landscape always hides the bottom bars, even with full screen off; only the top bar
			// depends on the setting.
			mBottombarHide.setVisibility(View.GONE);
			mBottombarShow.setVisibility(View.GONE);
			if (!fullscreen) {
				mTopbarHide.setVisibility(View.VISIBLE);
				mTopbarShow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * topbar viewflipper index
	 * 
	 * @param index
	 */
	public void showTopbarView(int index) {
		// Takes TOPBAR_HOME or TOPBAR_WEBS.
		mTopbarViewFlipper.setDisplayedChild(index);
	}
	
	/**
	 * webview title
	 * @param title
	 * @param url
	 */
	public void setWebViewTitle(String title, String url) {
		// A null title leaves the previous text in place.
		if (title != null) {
			mWVTitleBtn.setText(title);
		}
	}
	
	/**在地址栏的右边设置是否收藏状态
	 * @param url
	 * @param restore
	 */
	public void setFavoriteStatus(String url, boolean restore) {
		boolean homepage = mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome();
		// On the home page the star icon is left unchanged.
		if (homepage) {
			return;
		}
		// restore resets the star to not-favorited without a bookmark lookup.
		if (restore) {
			mFavoriteIv.setImageResource(R.drawable.searchbar_favorite);
		} else {
			// A count above zero from the bookmark DAO selects the filled star.
			boolean exist = mActivity.bookmarkDao.isBookmarkExist(url, -1) > 0;
			mFavoriteIv.setImageResource(exist ? R.drawable.searchbar_favorite1 : R.drawable.searchbar_favorite);
		}
	}
	
	
	/**在地址栏的左边设置一个icon图标
	 * @param url
	 * @param restore
	 */
	public void setWebViewFavicon(String url, boolean restore) {
		// A restore request or a null URL shows the default icon. Otherwise ImageLoader loads the
		// URL into the view, using the application's web image options.
		if (restore || url == null) {
			mFaviconIv.setImageResource(R.drawable.favicon_default);
		} else {
			ImageLoader.getInstance().displayImage(url, mFaviconIv, ((AppContext) mActivity.getApplicationContext()).mImgOptionsWeb);
		}
	}

	/**
	 * 底部按钮区域显示的标签页数量
	 * 
	 * @param num
	 */
	public void setTabsNum(int num) {
		// Clamped so the badge never shows less than 1; for example 0 or -3 displays "1".
		num = Math.max(1, num);
		mBTabsNum.setText(String.valueOf(num));
		mHBTabsNum.setText(String.valueOf(num));
	}
	
	public void setOprBtnStatus() {//设置页面上底部按钮的状态
		// Gets the activity through the Controller singleton rather than mActivity.
		CustomWebView wv = Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.getCurrentWebView();
		// On the home page forward is always off. Back is on only when a child page such as news
		// or a category is showing, because onGoBack can close it. On the main page back is off,
		// since onGoBack would do nothing there.
		if (wv.isHome()) {
			mBBtnGoForward.setEnabled(false);
			mHBBtnGoForward.setEnabled(false);
			if (mActivity.mHomePageModule.getHomepageViewFlipper().getDisplayedChild() != HomePageModule.PAGEINDEX_HOMEMAIN) {
				mBBtnGoBack.setEnabled(true);
				mHBBtnGoBack.setEnabled(true);
			} else {
				mBBtnGoBack.setEnabled(false);
				mHBBtnGoBack.setEnabled(false);
			}
		} else {
			// On a web page back is always enabled, because onGoBack falls back to the home page
			// even when there is no history. Forward follows canGoForward.
			mBBtnGoBack.setEnabled(true);
			mBBtnGoForward.setEnabled(wv.canGoForward());
			
			mHBBtnGoBack.setEnabled(true);
			mHBBtnGoForward.setEnabled(wv.canGoForward());
		}
	}
	
	/**刷新还是停止
	 * 
	 */
	public void reloadingOrStopLoading() {
		CustomWebView wv = Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.getCurrentWebView();
		// The same button stops a page that is loading and reloads an idle one, then updates the
		// icon to the new state.
		if (wv.isLoading()) {
			wv.stopLoading();
			setLoadingStatus(false);
		} else {
			wv.reload();
			setLoadingStatus(true);
		}
	}
	
	/**
	 * Reloads without checking whether the page is loading, then shows the stop icon.
	 */
	public void onRefresh() {//点击刷新
		CustomWebView wv = Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.getCurrentWebView();
		wv.reload();
		setLoadingStatus(true);
	}
	
	public void setLoadingStatus(boolean loading) {
		// true shows the stop image and false shows the reload image.
		mReloadingIv.setImageResource(loading ? R.drawable.btn_stoploading : R.drawable.btn_reloading);
		
	}
}
