/*
 * Shows a pull-to-refresh list of category rows for the home page. The rows are filled first from
 * a non-network ApiClient call, then from a background network request whose result goes through
 * mHandler on the UI thread into mEntities, which the inner adapter reads directly. Tapping a type
 * 2 row opens its link in the home page web view. Type 4 rows show a play button that drives the
 * activity's shared SpecialOperationUtil, and mPlayIndex, mPlayIv and mChanging track the playing
 * row and any pending switch. showSites and hintSites flip the home ViewFlipper to and from this
 * page.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.components.pushlistview.MListView;
import com.pelsarix.chinabrowserhd.entity.RecChildCateEntity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhd.module.HomePageModule;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 炫彩环球-电台列表类
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class HomePageChildCate implements MListView.IMListViewListener {
	
	/** 当前上下文 */
	private MainActivity mActivity;
	/** 当前视图 */
	private View mView;
	/** 当前布局填充器 */
	private LayoutInflater mInflater;
	/** 电台列表组件 */
	private MListView mListView;
	/** 电台列表适配器 */
	private MAdapter mAdapter;
	/** 电台实体集合 */
	private List<RecChildCateEntity> mEntities = new ArrayList<RecChildCateEntity>();
	/** 电台列表主数据异步请求线程 */
	private Thread mThread;
	/** 电台选中播放序号 */
	public int mPlayIndex = -1;
	/** 电台列表选中序号相对应的播放按钮 */
	public ImageView mPlayIv = null;
	/** 是否正在切换电台 */
	public boolean mChanging = false;
	/**
	 * 构造函数
	 * @param activity
	 * @param view
	 */
	public HomePageChildCate(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;
		this.mInflater = LayoutInflater.from(mActivity);
		// init must run first because it creates mAdapter, which reloadEntities below notifies;
		// the other order would dereference a null adapter.
		init();
		// 初始化与接口的交互
		reloadEntities(ApiClient.requestRecChildCate((AppContext) mActivity.getApplicationContext(), false, 3));
		// The list already shows the result of the call with false; this background request with
		// true replaces it when its reply reaches mHandler.
		requestApi();
	}
	
	/**
	 * 重置播放状态
	 */
	public void resetPlayStatus() {
		// Nothing changes unless a row's button is remembered; the stop drawable marks a playing
		// row and the play drawable marks an idle one.
		if(mPlayIv!=null) {
			if(mActivity.mSpecialOperationUtil.mPlayStatus==SpecialOperationUtil.STATUS.PLAYING) {
				mPlayIv.setImageResource(R.drawable.recommend_stream_stop);
			}else {
				mPlayIv.setImageResource(R.drawable.recommend_stream_play);
			}
		}
	}
	
	/**
	 * 初始化组件和相关设置
	 */
	private void init() {
		// 获取组件
		mListView = (MListView) mView.findViewById(R.id.recommend_childcate_listview);
		mListView.setMListViewListener(this);
		// 设置上拉加载不可用
		mListView.setPullLoadEnable(false);
		// 首先加载空数据
		mAdapter = new MAdapter();
		mListView.setAdapter(mAdapter);
		mListView.mFooterView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is skipped and position p maps to mEntities index p - 1, so one row
				// comes before the data; e.g. tapping position 3 opens entity 2.
				if(position>0) {
					RecChildCateEntity entity = mEntities.get(position - 1);
					// Only type 2 rows navigate on a row tap; type 4 rows act through their play
					// button instead.
					if(entity.getChildCateType()==2) {
						mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(entity.getLink(), true);
					}
				}
			}
		});
	}
	
	/**
	 * 初始化数据集合
	 * @param list 实体集合
	 */
	private void reloadEntities(List<RecChildCateEntity> list) {
		if(list.size()>=0) {
			// The list is cleared and refilled rather than replaced because MAdapter reads this
			// same mEntities object. A null list throws here, and the handler catches that and
			// keeps the old rows.
			mEntities.clear();
			mEntities.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 请求网络主数据
	 */
	private void requestApi() {
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the UI thread, so the list is handed to mHandler instead of
				// touching views here.
				List<RecChildCateEntity> list = ApiClient.requestRecChildCate((AppContext) mActivity
						.getApplicationContext(), true, 3);
				Message msg = mHandler.obtainMessage();
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	/** 简单数据加载处理 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The refresh indicator stops and the time is stamped before the cast, so this happens
			// even when reloading fails.
			mListView.stopRefresh();
			mListView.setRefreshTime(DateUtil
					.formatterCurrentDate(DateUtil.FORMAT_LONG));
			try {
				List<RecChildCateEntity> list = (List<RecChildCateEntity>) msg.obj;
				reloadEntities(list);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 电台主列表数据适配器类
	 */
	private class MAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// getItem returns null and getItemId returns 0, so click code indexes mEntities itself
			// rather than asking the adapter.
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, and a ViewHolder caches their children; every field set
			// below must be set on each bind, or a recycled row keeps stale state.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.homecontain_recommend_childcate_lvitem, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.recommend_childcate_lvitem_title);
				holder.icon = (ImageView) convertView.findViewById(R.id.recommend_childcate_lvitem_icon);
				holder.play = (ImageView) convertView.findViewById(R.id.recommend_childcate_lvitem_play);
				holder.separate = convertView.findViewById(R.id.recommend_childcate_lvitem_separate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Here position is a direct data index, unlike the offset position in onItemClick.
			RecChildCateEntity entity = mEntities.get(position);
			holder.title.setText(entity.getTitle());
			
			// 下载并加载图片
			ImageLoader.getInstance().displayImage(
					entity.getIcon(),
					holder.icon, ((AppContext) mActivity.getApplication()).mImgOptionsDefault);
			
			// Both branches set visibility because a recycled row may carry the previous entry's
			// separator.
			if(entity.isSeparate()) {
				holder.separate.setVisibility(View.VISIBLE);
			}else {
				holder.separate.setVisibility(View.GONE);
			}
			
			if(entity.getChildCateType()==4) {
				holder.play.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE, not GONE, keeps the button's space so rows line up.
				holder.play.setVisibility(View.INVISIBLE);
			}
			
			// The tag stores the bound position so the listener reads the row's current index from
			// the view when clicked.
			holder.play.setTag(position);
			holder.play.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a switch is pending; mChanging is set below and
					// cleared in the delayed runnable 1000 ms later.
					if(mChanging==false) {
						int index = Integer.valueOf(v.getTag().toString());
						RecChildCateEntity entity = mEntities.get(index);
						final SpecialEntity entitySpecial = new SpecialEntity();
						entitySpecial.setTitle(entity.getTitle());
						entitySpecial.setFmKey(entity.getFmKey());
						entitySpecial.setLink(entity.getLink());
						entitySpecial.setName("FM");
						// On the row already selected, the tap resumes if paused, pauses if not
						// stopped, and starts if stopped, setting the icon to match each state.
						if(index==mPlayIndex) {
							// 识别是否为暂停还是继续或起播
							if(mActivity.mSpecialOperationUtil.getPlayManager().isPause()) {
								((ImageView) v).setImageResource(R.drawable.recommend_stream_stop);
								mActivity.mSpecialOperationUtil.resumePlay();
							}else if(!mActivity.mSpecialOperationUtil.getPlayManager().isStop()) {
								((ImageView) v).setImageResource(R.drawable.recommend_stream_play);
								mActivity.mSpecialOperationUtil.pausePlay();
							}else if(mActivity.mSpecialOperationUtil.getPlayManager().isStop()) {
								((ImageView) v).setImageResource(R.drawable.recommend_stream_stop);
								mActivity.mSpecialOperationUtil.startPlay(entitySpecial);
							}
						}else {
							// For a new row, the lock is set, the old button returns to the play
							// icon, this button becomes mPlayIv, and mPlayIndex takes this index.
							mChanging = true;
							// 正常新点击播放
							if(mPlayIv!=null) {
								mPlayIv.setImageResource(R.drawable.recommend_stream_play);
							}
							mPlayIv = (ImageView) v;
							mPlayIv.setImageResource(R.drawable.recommend_stream_stop);
							// 将当前输入源赋予总控索引序号
							mPlayIndex = index;
							// 触发播放逻辑
							try {
								// Any playing stream is paused first; exceptions from the player
								// are ignored so the switch still proceeds.
								if(!mActivity.mSpecialOperationUtil.getPlayManager().isStop()) {
									mActivity.mSpecialOperationUtil.getPlayManager().pause();
								}
							}catch(Exception e) {}
							// The Handler is made on the UI thread inside the click, so after 1000
							// ms the runnable unlocks mChanging and starts the new stream there.
							Handler handler =new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									mChanging = false;
									mActivity.mSpecialOperationUtil.startPlay(entitySpecial);
								}
							}, 1000);
						}
					}
				}
			});
			
			return convertView;
		}

		/**
		 * 列表项视图缓存类
		 */
		private class ViewHolder {
			/** 标题 */
			TextView title;
			/** 图标 */
			ImageView icon;
			/** 播放 */
			ImageView play;
			/** 分割线 */
			View separate;
		}
	}
	
	@Override
	public void onRefresh() {
		// resetPlayStatus must run before mPlayIv is cleared, since it updates the icon through
		// that reference.
		mActivity.mSpecialOperationUtil.stopPlay();
		resetPlayStatus();
		// 将所有关于播放的引用全部清空
		mPlayIndex = -1;
		mPlayIv = null;
		requestApi();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 控制电台列表显示视图
	 */
	public void showSites() {
		// Animations are set before setDisplayedChild so this flip slides right-to-left, and the
		// previous page is saved before the current one is overwritten.
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(HomePageModule.PAGEINDEX_HOMECHILDCATE);
		mActivity.mHomePageModule.mPreviousPage = mActivity.mHomePageModule.mCurrentPage;
		mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMECHILDCATE;
		mActivity.mTopBottomModule.setOprBtnStatus();
	}
	
	/**
	 * 控制电台列表隐藏视图
	 */
	public void hintSites() {
		// These are the reverse left-to-right animations, returning to the main home page.
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(HomePageModule.PAGEINDEX_HOMEMAIN);
		mActivity.mHomePageModule.mPreviousPage = mActivity.mHomePageModule.mCurrentPage;
		mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMEMAIN;
		mActivity.mTopBottomModule.setOprBtnStatus();
	}
}
