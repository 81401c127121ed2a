/*
 * Runs the main menu panel. It is a pager of mMenuPage pages, each inflated from the same grid
 * layout, with one dot per page in a row below it. The current page's dot is disabled and every
 * other dot is enabled, and mCurrPage records which page that is. showMenu sets a new adapter,
 * resets the dots to page 0, shows the top bar first if it is hidden, then slides the panel in.
 * hintMenu and responseHintMenu hide the panel, and only hintMenu restores fullscreen.
 * resetByOrientation sizes and places the panel for the current orientation; the constructor and
 * each showMenu call it.
 */
package com.pelsarix.chinabrowserhd.module;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.adapter.MenuVPAdapter;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.components.CustomViewPager;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主菜单面板
 * 
 */
public class MenuModule implements View.OnClickListener {

	private View mView;
	private MainActivity mActivity;

	public LinearLayout mMenuLayout;
	public Button mBtnHintMenu;
	public CustomViewPager mVPMenu;
	private LinearLayout mMenuPointLayout;

	/**
	 * The same page views are reused by every adapter that showMenu creates. They are inflated
	 * only once, in the constructor.
	 */
	private List<View> mPageViews = new ArrayList<View>();
	private ImageView[] mMenuPointImgs;
	public static final int mMenuPage = 3;
	private int mCurrPage = 0;

	public MenuModule(MainActivity activity, View view) {
		this.mView = view;
		this.mActivity = activity;

		mMenuLayout = (LinearLayout) mView
				.findViewById(R.id.mainlayout_menu_layout);
		mBtnHintMenu = (Button) mView
				.findViewById(R.id.mainlayout_menu_btn_hint);
		mVPMenu = (CustomViewPager) mView
				.findViewById(R.id.mainlayout_menu_viewpager);

		mBtnHintMenu.setOnClickListener(this);

		// Each of the three pages is a separate inflation of the same layout.
		for (int i = 0; i < mMenuPage; i++) {
			View pageView = LayoutInflater.from(mActivity).inflate(
					R.layout.mainlayout_menu_gridview, null);
			mPageViews.add(pageView);
		}

		mVPMenu.setAdapter(new MenuVPAdapter(mActivity, mPageViews));

		mMenuPointLayout = (LinearLayout) mView
				.findViewById(R.id.mainlayout_menu_viewpager_pointlayout);
		mMenuPointLayout.removeAllViews();
		// The dot array has the same length as mPageViews. onPageSelected relies on this for its
		// bounds check.
		mMenuPointImgs = new ImageView[mPageViews.size()];
		for (int i = 0, len = mPageViews.size(); i < len; i++) {
			ImageView imageView = new ImageView(mActivity);
			// menu_point_width is used for both width and height, so each dot is square.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) mActivity.getResources().getDimension(
							R.dimen.menu_point_width),
					(int) mActivity.getResources().getDimension(
							R.dimen.menu_point_width));
			int marginSize = (int) mActivity.getResources().getDimension(
					R.dimen.menu_point_margin_horizontal);

			lp.setMargins(marginSize, 0, marginSize, 0);
			imageView.setClickable(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.menu_point_selector);
			imageView.setLayoutParams(lp);

			mMenuPointLayout.addView(imageView);
			mMenuPointImgs[i] = imageView;
		}

		mCurrPage = 0;
		// This guards only against an empty page list. With mMenuPage at 3, the condition is
		// always true here.
		if (mPageViews.size() > 0) {
			mMenuPointImgs[mCurrPage].setEnabled(false);
		}

		mVPMenu.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// A new page in range disables its own dot, enables the old one, and records
				// itself. For example, going from 0 to 2 disables dot 2, enables dot 0 and sets
				// mCurrPage to 2. A repeated or out-of-range position is ignored.
				if (position >= 0 && position <= mMenuPointImgs.length - 1
						&& mCurrPage != position) {
					mMenuPointImgs[position].setEnabled(false);
					mMenuPointImgs[mCurrPage].setEnabled(true);
					mCurrPage = position;
				}
			}
		});

		resetByOrientation();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mainlayout_menu_btn_hint:
			hintMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示主菜单栏
	 */
	public void showMenu() {
		LanguageUtil.resetLanguage(mActivity.getApplication());
		mVPMenu.setAdapter(new MenuVPAdapter(mActivity, mPageViews));
		// The old dot is enabled again before the index resets to 0, so exactly one dot stays
		// disabled. Unlike the constructor, there is no empty-list guard here.
		mMenuPointImgs[mCurrPage].setEnabled(true);
		mCurrPage = 0;
		mMenuPointImgs[mCurrPage].setEnabled(false);

		resetByOrientation();

		mBtnHintMenu.setVisibility(View.VISIBLE);
		mBtnHintMenu.setAnimation(AnimUtil.setAlphaAnim(0.0f, 1.0f, 200));

		// If the top bar is showing, only mShowBarIv is hidden and the panel appears at once.
		// Otherwise fullScreenShowBar(false) runs and the panel waits 200 ms.
		int timeDelay = 0;
		if (mActivity.mTopBottomModule.mTopbarShow.isShown()) {
			mActivity.mTopBottomModule.mShowBarIv.setVisibility(View.GONE);
		} else {
			mActivity.mTopBottomModule.fullScreenShowBar(false);
			timeDelay = 200;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				mMenuLayout.setVisibility(View.VISIBLE);
				// Portrait passes 0, 0, 1, 0 and landscape passes 1, 0, 0, 0. hintMenu swaps each
				// pair, putting 0 first and third.
				mMenuLayout.setAnimation(AnimUtil.setTranslateAnim(
						mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 0
								: 1, 0.0f,
						mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 1
								: 0, 0.0f, 250));
			}
		}, timeDelay);
	}

	/**
	 * 隐藏主菜单栏
	 */
	public void hintMenu() {
		mMenuLayout.setVisibility(View.GONE);
		mBtnHintMenu.setVisibility(View.GONE);
		mMenuLayout.setAnimation(AnimUtil.setTranslateAnim(0.0f,
				mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 0
						: 1, 0.0f,
				mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 1
						: 0, 250));
		mBtnHintMenu.setAnimation(AnimUtil.setAlphaAnim(1.0f, 0.0f, 80));

		// 恢复全屏
		if (((AppContext) mActivity.getApplication()).getSharedPreferences()
				.getBoolean("app_fullscreen", false)) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.mTopBottomModule.fullScreenHintBar(true);
				}
			}, 210);
		}
	}

	/**
	 * 响应跳转，自动隐藏主菜单栏
	 * 
	 * @param withAnim
	 *            指定是否有动画效果
	 */
	public void responseHintMenu(boolean withAnim) {
		// Hides the panel at once and never touches fullscreen. The 80 ms animation plays only
		// when withAnim is true, and its last value is -1 in landscape where portrait uses 1.
		mMenuLayout.setVisibility(View.GONE);
		mBtnHintMenu.setVisibility(View.GONE);
		if (withAnim) {
			mMenuLayout.setAnimation(AnimUtil.setTranslateAnim(0.0f, 0.0f,
					0.0f, mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT ? 1
							: -1, 80));
			mBtnHintMenu.setAnimation(AnimUtil.setAlphaAnim(1.0f, 0.0f, 80));
		}
	}

	/**
	 * 根据设备屏幕方向，变更布局
	 */
	public void resetByOrientation() {
		int windowWidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int windowHeight = mActivity.getWindowManager().getDefaultDisplay()
				.getHeight();
		int menuBarHeight = (int) mActivity.getResources().getDimension(
				R.dimen.system_menu_height);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMenuLayout
				.getLayoutParams();
		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait: full window width, and a bottom margin equal to bottombar_height.
			lp.width = windowWidth;
			lp.setMargins(
					0,
					0,
					0,
					(int) mActivity.getResources().getDimension(
							R.dimen.bottombar_height));
		} else if (mActivity.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape: the width is the window height. The bottom margin is the window height
			// minus menu height minus topbar height, and the status bar height is also taken off
			// unless app_fullscreen is set. For example, 800 − 100 − 60 = 640, or 600 with a 40
			// status bar.
			lp.width = windowHeight;
			int bottomMargin = windowHeight
					- menuBarHeight
					- (int) mActivity.getResources().getDimension(
							R.dimen.topbar_height);
			if (!((AppContext) mActivity.getApplication())
					.getSharedPreferences().getBoolean(
							"app_fullscreen", false))
				bottomMargin -= CommonUtil
						.getStatusBarHeight((AppContext) mActivity
								.getApplicationContext());
			lp.setMargins(0, 0, 0, bottomMargin);
		}
		// The height is always menuBarHeight. An orientation that is neither portrait nor
		// landscape keeps its old width and margins.
		lp.height = menuBarHeight;
		mMenuLayout.setLayoutParams(lp);
	}
}
