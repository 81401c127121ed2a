/*
 * Shows three tabbed pages (favorites, history and functions) in a CustomViewPager, each page
 * inflated from the same list layout. Tab clicks and page swipes both go through showPage, which
 * marks the current tab by disabling it. This keeps the tab strip and the pager in step whichever
 * one the user touches. The starting page comes from the "page" intent extra, and the back button
 * ends the screen with RESULT_CANCELED.
 */
package com.pelsarix.chinabrowserhd;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.CustomViewPager;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationNormalActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mPageFav;
	private LinearLayout mPageHis;
	private LinearLayout mPageFun;
	/**
	 * Holds the three page views in pager order. Each view's index must match PAGE_FAV, PAGE_HIS
	 * and PAGE_FUN, since VPAdapter and showPage both rely on those positions.
	 */
	private List<View> mViews = new ArrayList<View>();
	private CustomViewPager mVPCustom;
	private View mViewFav;
	private View mViewHis;
	private View mViewFun;
	private LayoutInflater mInflater;
	
	/**
	 * Page indexes shared by the tab clicks, the pager position and the "page" intent extra.
	 */
	public static final int PAGE_FAV = 0;
	public static final int PAGE_HIS = 1;
	public static final int PAGE_FUN = 2;
	
	private ListView mLVFav;
	private ListView mLVHis;
	private ListView mLVFun;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appscreen_custom_layout);
		buildComponents();
	}

	private void buildComponents() {
		mInflater = getLayoutInflater();
		
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_appscreen_add_title));
		
		mPageFav = (LinearLayout) findViewById(R.id.appscreen_customadd_tab_favorite);
		mPageHis = (LinearLayout) findViewById(R.id.appscreen_customadd_tab_history);
		mPageFun = (LinearLayout) findViewById(R.id.appscreen_customadd_tab_function);
		
		mPageFav.setOnClickListener(this);
		mPageHis.setOnClickListener(this);
		mPageFun.setOnClickListener(this);
		
		// Marks favorites as current at first; showPage below resets all three tabs anyway.
		mPageFav.setEnabled(false);
		
		mVPCustom = (CustomViewPager) findViewById(R.id.appscreen_customadd_viewpapper);
		mViewFav = mInflater.inflate(R.layout.appscreen_custom_listview, null);
		mViewHis = mInflater.inflate(R.layout.appscreen_custom_listview, null);
		mViewFun = mInflater.inflate(R.layout.appscreen_custom_listview, null);
		
		mViews.add(mViewFav);
		mViews.add(mViewHis);
		mViews.add(mViewFun);
		
		// The adapter is set before setCurrentItem below, which moves the pager to the requested
		// page.
		mVPCustom.setAdapter(new VPAdapter());
		// Swipes call showPage so that the disabled tab follows the pager.
		mVPCustom.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showPage(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Callers choose the first page with the int extra "page"; without it, favorites opens. A
		// value other than 0, 1 or 2 leaves every tab enabled in showPage.
		int page = getIntent().getIntExtra("page",PAGE_FAV);
		showPage(page);
		mVPCustom.setCurrentItem(page);
		
		mLVFav = (ListView) mViewFav.findViewById(R.id.appscreen_custom_add_listview);
		mLVHis = (ListView) mViewHis.findViewById(R.id.appscreen_custom_add_listview);
		mLVFun = (ListView) mViewFun.findViewById(R.id.appscreen_custom_add_listview);
		
		// Only the functions list uses function mode, which gives it a different row layout.
		mLVFav.setAdapter(new FavAdapter(false));
		mLVHis.setAdapter(new FavAdapter(false));
		mLVFun.setAdapter(new FavAdapter(true));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appscreen_customadd_tab_favorite:
			showPage(PAGE_FAV);
			mVPCustom.setCurrentItem(PAGE_FAV);
			break;
			
		case R.id.appscreen_customadd_tab_history:
			showPage(PAGE_HIS);
			mVPCustom.setCurrentItem(PAGE_HIS);
			break;
			
		case R.id.appscreen_customadd_tab_function:
			showPage(PAGE_FUN);
			mVPCustom.setCurrentItem(PAGE_FUN);
			break;
			
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	/**
	 * Serves the prebuilt views in mViews rather than creating pages. Each view doubles as its
	 * page's key, which is why isViewFromObject simply compares the view with the object.
	 */
	public class VPAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mViews.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		/**
		 * Adds the prebuilt view for this position to the pager and returns it as the key.
		 * destroyItem removes the same view, so it can be added again when the page comes back.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View viewItem = mViews.get(position);
			((ViewPager) container).addView(viewItem, 0);
			
			return viewItem;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}
	}
	
	/**
	 * Enables every tab, then disables only the one for page. A valid page thus leaves exactly one
	 * tab disabled, and any other value leaves none.
	 */
	private void showPage(int page){
		mPageFav.setEnabled(true);
		mPageHis.setEnabled(true);
		mPageFun.setEnabled(true);

		switch (page) {
		case PAGE_FAV:
			mPageFav.setEnabled(false);
			break;
		case PAGE_HIS:
			mPageHis.setEnabled(false);
			break;
		case PAGE_FUN:
			mPageFun.setEnabled(false);
			break;
		}
	}
	
	
	/**
	 * Row adapter shared by all three lists; isFunction selects appscreen_custom_lvitem1 instead
	 * of appscreen_custom_lvitem.
	 */
	private class FavAdapter extends BaseAdapter{
		private boolean isFunction;
		
		public FavAdapter(boolean function) {
			isFunction = function;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			// Reports a fixed 12 rows for every list, whatever the mode.
			return 12;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v = null;
			ViewHolder holder=null;
			// On first use, inflates a row and caches its child views in a ViewHolder stored as
			// the tag. Recycled rows are reused as they are and read that tag back, and no data is
			// bound to either.
			if(arg1 == null){
				holder = new ViewHolder();
				v = mInflater.inflate(isFunction?R.layout.appscreen_custom_lvitem1:R.layout.appscreen_custom_lvitem, null);
				holder.icon = (ImageView) v.findViewById(R.id.appscreen_customadd_lvitem_icon);
				holder.title = (TextView) v.findViewById(R.id.appscreen_customadd_lvitem_title);
				holder.link = (TextView) v.findViewById(R.id.appscreen_customadd_lvitem_link);
				holder.click = (Button) v.findViewById(R.id.appscreen_customadd_lvitem_click);
				v.setTag(holder);
				
			}else{
				v = arg1;
				holder = (ViewHolder) arg1.getTag();
			}
			
			return v;
		}
		
		private class ViewHolder{
			ImageView icon;
			TextView title;
			TextView link;
			Button click;
		}

	}
}
