/*
 * Builds the travel tab: a staggered grid of travel entries whose header holds an auto-scrolling
 * image banner. Both the grid and the banner are loaded the same way. The constructor first fills
 * each part from an ApiClient call made with false. A worker thread then repeats the call with
 * true and posts the list through its own Handler to reloadEntitiesImgs or reloadEntitiesTopImgs
 * on the constructing thread. Both reload methods end in resetByOrientation, which sets the banner
 * height from the activity width and refreshes the grid. Tapping a banner image opens its link in
 * the home page web view.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.adapter.TravelGVAdapter;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.entity.TopImgsEntity;
import com.pelsarix.chinabrowserhd.entity.TravelEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.etsy.android.grid.StaggeredGridView;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(11)
public class TravelChildModule {

	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	
	private MainActivity mActivity;
	private View mView;							// 主模块页面的根view
	private StaggeredGridView mImgsGv;			// 瀑布流
	private TravelGVAdapter	mImgsAdapter;  		//tag：瀑布流中图片、描述元素的Adapter
	private Thread mThreadImgs, mThreadTopImgs;
	/**
	 * The same list object is handed to TravelGVAdapter in init. Reloads clear and refill it in
	 * place, so reassigning the field would detach it from the adapter.
	 */
	private List<TravelEntity> mImgsEntities = new ArrayList<TravelEntity>(); // tag：每一片瀑布流内的对象数组
	public List<TopImgsEntity> mTopImgInfos = new ArrayList<TopImgsEntity>();// 顶部图片请求结果Entities
	

	/**
	 * Travel模块的入口
	 */
	public TravelChildModule(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;
		
		// Must run first, because both reload methods use mImgsAdapter and mViewFlow, which init
		// creates.
		init(); // 加载所有界面组件
		
		/** 默认加载瀑布流的：首次加载用缓存中的数据 */
		reloadEntitiesImgs(ApiClient.requestTravelImgs((AppContext) mActivity
				.getApplicationContext(), false));
		requestApiImgs();
		
		/** 默认加载顶部图片：首次加载用缓存中的数据 */
		reloadEntitiesTopImgs(ApiClient.requestTopImgs(
						(AppContext) mActivity.getApplicationContext(),
						"%s/zhie/index.php?device=android&m=index&a=travelad", false));
		requestApiTopImgs();
		
	}

	
	@SuppressLint("InflateParams")
	private void init() {
		mImgsGv = (StaggeredGridView) mView.findViewById(R.id.homecontain_travel_gridview);
		View headView = LayoutInflater.from(mActivity).inflate(R.layout.traveladdress_gvitem_header, null);
		// The banner lives inside this header view, so mViewFlow and mFlowIndicator are looked up
		// in headView rather than in mView.
		mImgsGv.addHeaderView(headView);
		
		mImgsAdapter = new TravelGVAdapter(mActivity, 2, mImgsEntities);
		mImgsGv.setAdapter(mImgsAdapter);
		
		mViewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) headView.findViewById(R.id.viewflowindic);
	}
			
	
	/**
	 * 请求瀑布流云端API，并更新 Travel 界面
	 */
	private void requestApiImgs() {
		// Interrupts a still-running earlier grid request before starting a new one.
		if (null != mThreadImgs && mThreadImgs.isAlive()) {
			mThreadImgs.interrupt();
		}
		mThreadImgs = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<TravelEntity> resultlist = ApiClient.requestTravelImgs(
								(AppContext) mActivity.getApplicationContext(), true);
				Message msg = mHandler.obtainMessage();
				msg.obj = resultlist;
				mHandler.sendMessage(msg);
			}
		});
		mThreadImgs.start();
	}
	/**
	 * Bound to the looper of the thread that builds the module, so the grid update runs there
	 * rather than on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				reloadEntitiesImgs((List<TravelEntity>) msg.obj);
			} catch (Exception e) {
			}
		};
	};
	
	/**
	 * 根据请求结果重读 Travel 界面的瀑布流图片数据
	 */
	private void reloadEntitiesImgs(final List<TravelEntity> resultList) {
		if (resultList != null && resultList.size() >= 0) {
			// 重读数据
			mImgsEntities.clear();
			mImgsEntities.addAll(resultList);
			// The adapter shares mImgsEntities, so a notify is enough to show the new entries.
			mImgsAdapter.notifyDataSetChanged(); //刷新界面
		}
		
		resetByOrientation();
	}
	
	/**
	 * 按屏幕宽度调整模块布局
	 */
	public void resetByOrientation() {
		//顶部图片位置适配
		mViewFlow.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (mActivity.mWidth * 0.5046875f)));
		
		//瀑布流适配
		if (mImgsEntities.size() > 0) {
			//第一项名称末尾追加空格并刷新
			mImgsEntities.get(0).setName(mImgsEntities.get(0).getName() + " ");
			// Makes the grid redraw with the changed first name; each call appends one more space.
			// The banner height set above is the activity's mWidth times 0.5046875, so a width of
			// 1280 gives 646 pixels.
			mImgsAdapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * 请求顶部图片云端API，并更新 Travel 界面
	 */
	private void requestApiTopImgs() {
		// Same restart rule as requestApiImgs, applied to the banner request.
		if (null != mThreadTopImgs && mThreadTopImgs.isAlive()) {
			mThreadTopImgs.interrupt();
		}
		mThreadTopImgs = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<TopImgsEntity> resultlist = ApiClient.requestTopImgs((AppContext) mActivity.getApplicationContext(),
								"%s/zhie/index.php?device=android&m=index&a=travelad", true);
				Message msg = mHandlerTopImgs.obtainMessage();
				msg.obj = resultlist;
				mHandlerTopImgs.sendMessage(msg);
			}
		});
		mThreadTopImgs.start();
	}
	/**
	 * A second handler on the same looper that carries banner lists only, so each kind of result
	 * reaches its own reload method.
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
	 * 根据数据刷新 Travel 界面顶部图片的 View Flow
	 */
	public void reloadEntitiesTopImgs(final List<TopImgsEntity> list) {
		// A null or empty result keeps the current banner; resetByOrientation still runs.
		if (list != null && list.size() > 0) {
			// 重读数据
			mTopImgInfos.clear();
			mTopImgInfos.addAll(list);

			// 根据数据更新viewFlow
			mViewFlow.setAdapter(new BannerImgAdapter().setInfiniteLoop(mTopImgInfos.size() > 1));
			mViewFlow.setmSideBuffer(mTopImgInfos.size());
			mViewFlow.setFlowIndicator(mFlowIndicator);
			
			if (mTopImgInfos.size() > 1) {
				mViewFlow.setTimeSpan((long) 7000);
				// With 4 images the selection is 4000, and 4000 % 4 = 0 starts at the first image
				// with room to swipe backward.
				mViewFlow.setSelection(mTopImgInfos.size() * 1000);
				mViewFlow.startAutoFlowTimer();
			}
		}
		
		resetByOrientation();
	}
	
	/**
	 * Banner adapter over mTopImgInfos. When looping it reports Integer.MAX_VALUE items and maps
	 * each position back by modulo of mSize, which is fixed at construction.
	 */
	private class BannerImgAdapter extends BaseAdapter {
		private boolean mIsInfiniteLoop;
		private int mSize;

		public BannerImgAdapter() {
			this.mIsInfiniteLoop = false;
			mSize = mTopImgInfos.size();
		}

		private int getPosition(int position) {
			// Example: with mSize 4, position 4006 gives index 2.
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

			// Loads the trimmed getImg_v URL into the recycled view with the app's default image
			// options.
			ImageLoader.getInstance().displayImage(
					mTopImgInfos.get(getPosition(position)).getImg_v().trim(), holder.imageView,
					((AppContext)mActivity.getApplicationContext()).mImgOptionsDefault);
							
			holder.imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String link = mTopImgInfos.get(getPosition(position)).getLink();
							// Blank links are ignored. Otherwise the link opens in the home page
							// web view and a "tuijian_ad" event is logged.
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

}
