/*
 * Builds and holds the four home-area panels, each made from the same activity and root view, and
 * finds the ViewFlipper that contains them. Other modules reach the panels through the public
 * fields, for example mHomePageModule.mHomePageWebView. mCurrentPage and mPreviousPage are meant
 * to hold PAGEINDEX constants. Both start at PAGEINDEX_HOMEMAIN, and nothing in this class changes
 * them.
 */
package com.pelsarix.chinabrowserhd.module;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.module.child.HomePageChildCate;
import com.pelsarix.chinabrowserhd.module.child.HomePageChildNews;
import com.pelsarix.chinabrowserhd.module.child.HomePageMain;
import com.pelsarix.chinabrowserhd.module.child.HomePageWebView;
import com.pelsarix.chinabrowserhdforchongqing.R;

@SuppressLint("InflateParams")
public class HomePageModule implements View.OnClickListener {

	private View mView;
	private MainActivity mActivity;

	private ViewFlipper mHomePageViewFlipper;
	// 首页主面板Layout
	public HomePageMain mHomePageMain;
	public HomePageWebView mHomePageWebView;
	public HomePageChildCate mHomePageChildCate;
	public HomePageChildNews mHomePageChildNews;

	// 首页内容切换，当前显示
	public static final int PAGEINDEX_HOMEMAIN = 0;
	public static final int PAGEINDEX_HOMEWEBVIEWS = 1;
	public static final int PAGEINDEX_HOMECHILDCATE = 2;
	public static final int PAGEINDEX_HOMENEWS = 3;
	public int mCurrentPage = PAGEINDEX_HOMEMAIN;
	public int mPreviousPage = PAGEINDEX_HOMEMAIN;

	public HomePageModule(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;

		init();
	}

	public ViewFlipper getHomepageViewFlipper() {
		return mHomePageViewFlipper;
	}

	private void init() {
		mHomePageViewFlipper = (ViewFlipper) mView
				.findViewById(R.id.homecontain_viewFlipper);
		// init runs from the constructor, so all four panel fields are set before the constructor
		// returns.
		mHomePageMain = new HomePageMain(mActivity, mView);
		mHomePageWebView = new HomePageWebView(mActivity, mView);
		mHomePageChildCate = new HomePageChildCate(mActivity, mView);
		mHomePageChildNews = new HomePageChildNews(mActivity, mView);
	}

	@Override
	public void onClick(View view) {
		// The only case is default, so a click on any view does nothing here.
		switch (view.getId()) {
		default:
			break;
		}
	}
}
