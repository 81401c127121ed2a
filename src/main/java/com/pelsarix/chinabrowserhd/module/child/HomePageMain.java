/*
 * Builds the home screen's five-page pager and the row of dots under it. The constructor inflates
 * four fixed pages and then adds a fifth: an e-book page when the app language is "it", otherwise
 * a travel page. It hands each page's view to its child module and then builds the dots. The inner
 * adapter serves those pre-inflated views by position. The page-change listener keeps mCurrPage
 * and the dot states in step with the pager, and switchPage and getCurrPage read that state.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.components.CustomViewPager;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HomePageMain implements View.OnClickListener {
	private MainActivity mActivity;
	private LayoutInflater mInflater;
	private View mView;
	public CustomViewPager getViewPager() {
		return mViewPager;
	}

	private CustomViewPager mViewPager;

	public static final int DefaultPageIndex = 0;

	/**
	 * Index of the last page: the pager always holds five pages (four fixed plus e-book or
	 * travel), so indices run 0 to 4.
	 */
	public static int MAINPAGE_COUNT = 4;
	/**
	 * Page whose dot is currently disabled; only the page-change listener moves it after
	 * construction.
	 */
	private int mCurrPage = DefaultPageIndex;
	private ImageView[] mHpPointImgs;
	private LinearLayout mHpPointLayout;

	/**
	 * Inflated once in the constructor; only one of mViewEbook and mViewTravel is ever inflated,
	 * so the other stays null.
	 */
	private View mViewMain, mViewApp, mViewFav, mViewEbook,mViewTravel ,mViewTrans;
	
	public EbookModule mEbookModule;
	public RecommendBannerChildModule mRecommendBannerModule;
	public RecommendChildModule mRecommendModule;
	public AppChildModule mAppModule;
	public TranslateChildModule mTranslateModule;
	public SpecialChildModule mSpecialModule;
	public TravelChildModule mTravelModule;
	private List<View> mViews;
	private RelativeLayout mGetCaptureLayout;

	public RelativeLayout getCaptureLayout() {
		return mGetCaptureLayout;
	}

	public HomePageMain(MainActivity mActivity, View mView) {
		super();
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mView = mView;
		mViewPager = (CustomViewPager) mView.findViewById(R.id.homepage_viewpager);
		mViewPager.setScrollDurationFactor(1.5);// 数值可以改动，该数字大于1.0代表滑动速度变慢
		// With five pages the farthest page is four away, so a limit of five keeps every page
		// attached rather than letting the pager destroy and re-add them.
		mViewPager.setOffscreenPageLimit(5);
		mViewMain = mInflater.inflate(R.layout.homecontain_main_recommend, null);
		mViewApp = mInflater.inflate(R.layout.homecontain_main_application, null);
		mViewFav = mInflater.inflate(R.layout.homecontain_main_special, null);
		mViewTrans = mInflater.inflate(R.layout.homecontain_main_translate, null);
		
		mViews = new ArrayList<View>();
		mViews.add(mViewMain);
		mViews.add(mViewApp);
		mViews.add(mViewFav);
		mViews.add(mViewTrans);
		// Exactly one of mEbookModule and mTravelModule gets set: "it" builds the e-book page and
		// module, and any other language builds the travel page.
		if (((AppContext) mActivity.getApplicationContext()).getLan().equals("it")) {
			mViewEbook = mInflater.inflate(R.layout.homecontain_main_ebook, null);
			mViews.add(mViewEbook);
			mEbookModule = new EbookModule(mActivity, mViewEbook,mView.findViewById(R.id.editstatus_layout_ebook));
		} else {
			mViewTravel = mInflater.inflate(R.layout.homecontain_main_travel, null);
			mViews.add(mViewTravel);
			mTravelModule = new TravelChildModule(mActivity,mViewTravel);
		}
		
		mViewPager.setAdapter(new HomePageVPAdapter());
		// Posted, so the jump to the first page runs on a later turn of the main loop, after the
		// constructor and the adapter setup have finished.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});
		mRecommendBannerModule = new RecommendBannerChildModule(mActivity,mViewMain);
		mRecommendModule = new RecommendChildModule(mActivity,mViewMain);
		mAppModule = new AppChildModule(mActivity, mViewApp,mView.findViewById(R.id.editstatus_layout_app));
		mTranslateModule = new TranslateChildModule(mActivity, mViewTrans);
		mSpecialModule = new SpecialChildModule(mActivity, mViewFav);
		mGetCaptureLayout = (RelativeLayout) mView.findViewById(R.id.homecontain_main);
		// Must follow the module setup above, because the listener it installs dereferences
		// mAppModule on every page change.
		resetBottomPoint();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Advances one page and wraps. From page 4 (MAINPAGE_COUNT) i stays 0, so the pager returns to
	 * the first page; from page 2 it goes to 3.
	 */
	public void switchPage() {
		int i = 0;
		if (mViewPager.getCurrentItem() == MAINPAGE_COUNT) {

		} else {
			i = mViewPager.getCurrentItem() + 1;
		}

		mViewPager.setCurrentItem(i);

	}
	public int getCurrPage() {
		return mCurrPage;
	}
	private class HomePageVPAdapter extends PagerAdapter {

		public HomePageVPAdapter() {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns the same pre-inflated view every time, so a page keeps its state. The view
			// itself is the key object, which isViewFromObject compares by equality.
			View v = mViews.get(position);
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	private void resetBottomPoint() {
		mHpPointLayout = (LinearLayout) mView.findViewById(R.id.homepage_viewpager_pointlayout);
		mHpPointLayout.removeAllViews();

		// One dot per page, sized and spaced from dimension resources. The current page is marked
		// by disabling its dot, which the selector drawable renders differently.
		mHpPointImgs = new ImageView[mViews.size()];
		for (int i = 0, len = mViews.size(); i < len; i++) {
			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.bannerpoint_width),
					(int) mActivity.getResources().getDimension(R.dimen.bannerpoint_width));
			int hmargin = (int) mActivity.getResources().getDimension(R.dimen.bannerpoint_margin_horizontal);
			params.setMargins(hmargin, 0, hmargin, 0);
			imageView.setClickable(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 为这个imageView设置selector，通过不同的状态来切换图片的显示
			imageView.setImageResource(R.drawable.banner_point_selector);
			imageView.setLayoutParams(params);
			mHpPointLayout.addView(imageView);
			mHpPointImgs[i] = imageView;

		}
		if (mViews.size() > 0)
			mHpPointImgs[mCurrPage].setEnabled(false);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clears the drag grid's mItemDown flag on every page change, whatever the
				// position.
				mAppModule.getDragGridView().mItemDown = false;
				// Positions above MAINPAGE_COUNT are ignored. Otherwise scrolling is re-enabled
				// and the dots are swapped, e.g. going from 1 to 2 disables dot 2, re-enables dot
				// 1 and sets mCurrPage to 2.
				if (position <= MAINPAGE_COUNT) {
					mViewPager.setScroll(true);
					mHpPointImgs[position].setEnabled(false);
					mHpPointImgs[mCurrPage].setEnabled(true);
					mCurrPage = position;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

}
