/*
 * Builds the translate tab of the home page: an auto-scrolling image banner on top and a grid of
 * phrase categories below. The constructor reads the category titles and wires the views in init.
 * It then fills the banner from an ApiClient call made with false, and starts a worker thread that
 * repeats the call with true and hands the list through a Handler back to reloadEntitiesTopImgs.
 * resetByOrientation sizes the grid cells from the display width and runs after every banner
 * reload. Tapping a cell opens TranslateActivity with that category's id, name and position;
 * tapping a banner image opens its link in the home page web view.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.TranslateActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.TranslateUtil;
import com.pelsarix.chinabrowserhd.entity.TopImgsEntity;
import com.pelsarix.chinabrowserhd.entity.TranslateEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class TranslateChildModule {

	private ViewFlow 			mViewFlow;
	private CircleFlowIndicator 	mFlowIndicator;
	
	private MainActivity 		mActivity;
	private View 				mView; 					// translate模块的自view
	private GridView 			mGVTrans;
	private Thread 				mThreadTopImgs;
	/**
	 * Category entities passed to TranslateActivity. They are indexed by grid position, so the
	 * list needs at least as many entries as mCatTitles has titles.
	 */
	private List<TranslateEntity> mEntitiesSort = new ArrayList<TranslateEntity>();
	/**
	 * Side length in pixels of each square grid cell, computed by resetByOrientation.
	 */
	private int 				mWidth = 1;
	
	/** 顶部图片请求结果Entities */
	public List<TopImgsEntity> mTopImgInfos = new ArrayList<TopImgsEntity>();
	/** 分类GridView适配器 */
	private CatsGVAdapter		mAdapterTrans;
	
	
	public TranslateChildModule(MainActivity activity, View view) {
		mActivity = activity;
		mView = view;
		
		// Must be set before init, because setting the adapter and resetByOrientation make
		// CatsGVAdapter read mCatTitles.length. The field is static, so every instance shares the
		// titles loaded last.
		mCatTitles = mActivity.getResources().getStringArray(
				R.array.array_translate_cat);
		
		init();
		
		/** 默认加载缓存中的数据 */
		reloadEntitiesTopImgs(ApiClient.requestTopImgs(
						(AppContext) mActivity.getApplicationContext(),
						"%s/zhie/index.php?device=android&m=index&a=scene", false));
		
		// The network refresh starts after the first fill, so a non-empty first result stays on
		// screen while the worker thread fetches.
		requestApiTopImgs();
	}
	
	private void init() {
		mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) mView.findViewById(R.id.viewflowindic);
		
		mGVTrans = (GridView) mView.findViewById(R.id.homepage_translate_gridview);
		mAdapterTrans = new CatsGVAdapter();
		mGVTrans.setAdapter(mAdapterTrans);
		
		// 模块监听
		mGVTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mActivity, TranslateActivity.class);
				// The listener reads mEntitiesSort at click time, so it sees the list assigned at
				// the end of init.
				intent.putExtra("pcid", mEntitiesSort.get(position).getCid());
				intent.putExtra("pname", mEntitiesSort.get(position).getName());
				intent.putExtra("position", position);//传入点击item的位置
				mActivity.startActivity(intent);
			}
		});
		
		// Needs mAdapterTrans from above, since it pushes the computed width into that adapter.
		resetByOrientation();
		// 加载GridView子选项的数据
		mEntitiesSort = new TranslateUtil(mActivity).getTranslateSorts();
	}
	
	public void resetByOrientation() {
		// An mOrientation equal to 1 gives four columns; any other value gives six.
		if (mActivity.mOrientation == 1) {
			// The display width minus the separator dimension is split evenly among the columns.
			// For example, width 1280 and separator 40 give (1280 - 40) / 4 = 310 pixels per cell.
			mWidth = (mActivity.getWindowManager().getDefaultDisplay().getWidth()
					- (int) mActivity.getResources().getDimension(R.dimen.translate_separate_width)) / 4;
			mGVTrans.setNumColumns(4);
		} else {
			mWidth = (mActivity.getWindowManager().getDefaultDisplay().getWidth()
					- (int) mActivity.getResources().getDimension(R.dimen.translate_separate_width)) / 6;
			mGVTrans.setNumColumns(6);
		}
		
		// setItemWidth calls notifyDataSetChanged, so the cells are rebuilt at the new size.
		mAdapterTrans.setItemWidth(mWidth);
	}
	
	/**
	 * 请求云端API，并更新 Translate 界面
	 */
	private void requestApiTopImgs() {
		// Interrupts a request thread still running from an earlier call before replacing it.
		if (null != mThreadTopImgs && mThreadTopImgs.isAlive()) {
			mThreadTopImgs.interrupt();
		}
		mThreadTopImgs = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<TopImgsEntity> resultlist = ApiClient.requestTopImgs((AppContext) mActivity.getApplicationContext(),
								"%s/zhie/index.php?device=android&m=index&a=scene", true);
				// The worker thread never touches views; the list travels in msg.obj to
				// mHandlerTopImgs.
				Message msg = mHandlerTopImgs.obtainMessage();
				msg.obj = resultlist;
				mHandlerTopImgs.sendMessage(msg);
			}
		});
		mThreadTopImgs.start();
	}
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the module, and reloadEntitiesTopImgs runs on that thread.
	 */
	private Handler mHandlerTopImgs = new Handler() {
		public void handleMessage(Message msg) {
			try {
				reloadEntitiesTopImgs((List<TopImgsEntity>) msg.obj);
			} catch (Exception e) {
			}
		};
	};
	/**
	 * 根据数据刷新顶部图片的 View Flow
	 */
	public void reloadEntitiesTopImgs(final List<TopImgsEntity> list) {
		// A null or empty list leaves the current banner as it is; only resetByOrientation still
		// runs.
		if (list != null && list.size() > 0) {
			// 重读数据
			mTopImgInfos.clear();
			mTopImgInfos.addAll(list);

			// 根据数据更新viewFlow
			mViewFlow.setAdapter(new BannerImgAdapter().setInfiniteLoop(mTopImgInfos.size() > 1));
			mViewFlow.setFlowIndicator(mFlowIndicator);
			
			mViewFlow.setmSideBuffer(mTopImgInfos.size());
			if (mTopImgInfos.size() > 1) {
				mViewFlow.setTimeSpan((long) 7000);
				// Starts far into the looped range so the user can also swipe backward. With 3
				// images the selection is 3000, and 3000 % 3 = 0 maps it to the first image.
				mViewFlow.setSelection(mTopImgInfos.size() * 1000);
				mViewFlow.startAutoFlowTimer();
			}
		}
		
		resetByOrientation();
	}
	
	/**
	 * Banner adapter over mTopImgInfos. In loop mode it reports Integer.MAX_VALUE items and folds
	 * each position back into the list by modulo.
	 */
	private class BannerImgAdapter extends BaseAdapter {
		private boolean mIsInfiniteLoop;
		private int mSize;

		public BannerImgAdapter() {
			this.mIsInfiniteLoop = false;
			mSize = mTopImgInfos.size();
		}

		private int getPosition(int position) {
			// Example: with mSize 3, position 3001 maps to index 1. mSize is fixed when the
			// adapter is constructed.
			return this.mIsInfiniteLoop ? position % this.mSize : position;
		}

		@Override
		public int getCount() {
			return this.mIsInfiniteLoop ? Integer.MAX_VALUE : mTopImgInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = new ImageView(mActivity);
				holder.imageView = (ImageView) convertView;
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					mTopImgInfos.get(getPosition(position)).getImg().trim(), holder.imageView,
					((AppContext)mActivity.getApplicationContext()).mImgOptionsDefault);
							
			// A new listener is set on every bind, because recycled image views move between
			// positions.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String link = mTopImgInfos.get(getPosition(position)).getLink();
							// A blank link makes the tap do nothing. Otherwise the link opens in
							// the home page web view and a "tuijian_ad" event is sent to Baidu
							// Mobstat.
							if (link.trim().length() > 0) {
								mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(link, true);
								//百度统计:外链点击统计
								StatService.onEvent(mActivity, "tuijian_ad", "link:" + link, 1);
							}
						}
					});
			
			return convertView;
		}

		/**
		 * tag holder
		 */
		private class ViewHolder {
			ImageView imageView;
		}

		public boolean mIsInfiniteLoop() {
			return this.mIsInfiniteLoop;
		}

		public BannerImgAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.mIsInfiniteLoop = isInfiniteLoop;
			return this;
		}
		
	}
	
	// GridView 每个子选项的图标、标题文字
	public static final int mCatIcons[] = { R.drawable.translate_icon_airport,
		R.drawable.translate_icon_traffic, R.drawable.translate_icon_hotel,
		R.drawable.translate_icon_restaurant,R.drawable.translate_icon_attraction,
		R.drawable.translate_icon_entertainment,R.drawable.translate_icon_shopping,
		R.drawable.translate_icon_bank,R.drawable.translate_icon_postoffice,
		R.drawable.translate_icon_car,R.drawable.translate_icon_life,
		R.drawable.translate_icon_hospital,R.drawable.translate_icon_emergency,
		R.drawable.translate_icon_classics};
	/**
	 * Category titles, filled by the constructor from R.array.array_translate_cat. CatsGVAdapter
	 * takes its count from here and its icons from mCatIcons at the same position.
	 */
	public static String[] mCatTitles;
	
	/**
	 * GridView子选项的自定义Adapter
	 */
	private class CatsGVAdapter extends BaseAdapter {
		/**
		 * Square side applied to each cell's layout; it is zero until setItemWidth runs.
		 */
		private int mItemWidth;
		
		public void setItemWidth(int width) {
			this.mItemWidth = width;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCatTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView  = LayoutInflater.from(mActivity).inflate(
						R.layout.homecontain_main_translate_gvitem, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.homepage_translate_gvitem_layout);
				holder.icon = (ImageView) convertView.findViewById(R.id.homecontain_translate_gvitem_icon);
				holder.title = (TextView) convertView.findViewById(R.id.homecontain_translate_gvitem_title);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mCatTitles[position]);
			holder.icon.setImageResource(mCatIcons[position]);
			
			// Width and height both use mItemWidth, so every cell is a square sized by
			// resetByOrientation.
			holder.layout.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemWidth));
			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout layout;
	        TextView title;
	        ImageView icon;
		}
		
	}
}
