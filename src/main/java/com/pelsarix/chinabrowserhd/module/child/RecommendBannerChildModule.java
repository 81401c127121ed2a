/*
 * Drives two rotating ads on the recommend page: an image banner in a ViewFlow and a one-line text
 * notice in a ViewFlipper. For each one, the constructor first loads a list synchronously with the
 * flag false. It then starts a worker thread that requests the list again with the flag true and
 * posts the result to a handler. That handler rebuilds the banner or restarts the text rotation on
 * the thread that created the module. The text rotation's Timer ticks also go through a handler,
 * so the flipper is only touched on that thread, and mCurrPos ties the rotation to notice clicks.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.entity.TopImgsEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendBannerChildModule implements View.OnClickListener {
	private MainActivity mActivity;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private View mView;
	private List<TopImgsEntity> mEntitiesImgAd = new ArrayList<TopImgsEntity>();
	private List<TopImgsEntity> mEntitiesTextAd = new ArrayList<TopImgsEntity>();

	private ViewFlipper mViewFlipper;
	private ImageView mHideTextAd;
	private Timer mTimerTextAd;
	private LayoutInflater mInflater;
	private int mCurrPos;
	private Thread mThreadTopImgs, mThreadTextAd;
	/**
	 * Created with no looper argument, so it binds to the thread that constructs the module. Any
	 * exception from a posted reload is discarded and the banner stays as it was.
	 */
	private Handler mHandlerTopImgs = new Handler() {
		public void handleMessage(Message msg) {
			try {
				reloadTopImgs((List<TopImgsEntity>) msg.obj);
			} catch (Exception e) {
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandlerTextAd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				reloadTextAd((List<TopImgsEntity>) msg.obj);
				break;
			case 1:
				moveNext();
				break;
			}

		}
	};

	public RecommendBannerChildModule(MainActivity mActivity, View mView) {
		super();
		this.mActivity = mActivity;
		this.mView = mView;
		mInflater = LayoutInflater.from(mActivity);
		init();
		reloadTopImgs(ApiClient.requestTopImgs(((AppContext) mActivity.getApplicationContext()), "%s/zhie/index.php?m=index&a=home_ad&device=android", false));
		requestTopImgs();
		reloadTextAd(ApiClient.requestTextAd(((AppContext) mActivity.getApplicationContext()), "%s/zhie/index.php?m=index&a=recommend&device=android", false));
		requestTextAd();
	}

	private void init() {
		mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) mView.findViewById(R.id.viewflowindic);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.homepage_notice_vf);
		mHideTextAd = (ImageView) mView.findViewById(R.id.homecontain_rec_viewpager_hide_iv);
		mHideTextAd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the whole text-ad area and stops its timer, so no more ticks arrive until
		// reloadTextAd schedules a new one.
		case R.id.homecontain_rec_viewpager_hide_iv:
			RelativeLayout textadLayout = (RelativeLayout) mView.findViewById(R.id.homecontain_rec_textad_layout);
			textadLayout.setVisibility(View.GONE);
			if (mTimerTextAd != null) {
				mTimerTextAd.cancel();
				mTimerTextAd = null;
			}
			break;
		}
	}

	private void requestTopImgs() {
		// A request still running is interrupted before the next one starts. Each result is handed
		// to mHandlerTopImgs instead of touching views on the worker thread.
		if (mThreadTopImgs != null && mThreadTopImgs.isAlive())
			mThreadTopImgs.interrupt();
		mThreadTopImgs = new Thread(new Runnable() {
			public void run() {
				List<TopImgsEntity> entities = ApiClient.requestTopImgs(((AppContext) mActivity.getApplicationContext()),
						"%s/zhie/index.php?m=index&a=home_ad&device=android", true);
				Message msg = mHandlerTopImgs.obtainMessage();
				msg.obj = entities;
				mHandlerTopImgs.sendMessage(msg);
			}
		});
		mThreadTopImgs.start();
	}

	public void reloadTopImgs(List<TopImgsEntity> entities) {
		// A null or empty list leaves the current banner untouched. A new adapter is built for
		// each list so that it captures the new size.
		if (entities != null && entities.size() > 0) {
			mEntitiesImgAd.clear();
			mEntitiesImgAd.addAll(entities);
			// Looping is on only with two or more images; a single image gets a plain count of 1
			// and no auto-play.
			mViewFlow.setAdapter(new BannerImgAdapter().setInfiniteLoop(mEntitiesImgAd.size() > 1));
			mViewFlow.setmSideBuffer(mEntitiesImgAd.size()); // 实际图片张数，
			mViewFlow.setFlowIndicator(mFlowIndicator);
			if (mEntitiesImgAd.size() > 1) {
				mViewFlow.setTimeSpan(7000);
				// Starts deep in the Integer.MAX_VALUE range at a multiple of the count. For
				// example, 3 images give 3000, and 3000 % 3 = 0, so the first image shows and
				// there is room to scroll backwards.
				mViewFlow.setSelection(mEntitiesImgAd.size() * 1000); // 设置初始位置
				mViewFlow.startAutoFlowTimer(); // 启动自动播放
			}
		}
	}

	public void reloadTextAd(List<TopImgsEntity> entities) {
		// The old timer is always cancelled, even when the new list is null or empty, so an empty
		// result stops the rotation and leaves the last notice on screen.
		if (mTimerTextAd != null) {
			mTimerTextAd.cancel();
			mTimerTextAd = null;
		}
		if (entities != null && entities.size() > 0) {
			mCurrPos = 0;
			mEntitiesTextAd.clear();
			mEntitiesTextAd.addAll(entities);

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandlerTextAd.sendEmptyMessage(1);
				}
			};
			mTimerTextAd = new Timer();
			// The first tick fires at once and then every 6000 ms. TimerTask runs on the timer's
			// own thread, so it only posts message 1.
			mTimerTextAd.schedule(task, 0, 6000);
		}
	}

	private void requestTextAd() {
		if (mThreadTextAd != null && mThreadTextAd.isAlive())
			mThreadTextAd.interrupt();
		mThreadTextAd = new Thread(new Runnable() {
			public void run() {
				List<TopImgsEntity> entities = ApiClient.requestTextAd(((AppContext) mActivity.getApplicationContext()),
						"%s/zhie/index.php?m=index&a=recommend&device=android", true);
				Message msg = mHandlerTextAd.obtainMessage();
				msg.obj = entities;
				msg.what = 0;
				mHandlerTextAd.sendMessage(msg);
			}
		});
		mThreadTextAd.start();
	}

	/**
	 * Each tick builds the notice after mCurrPos, appends it to the flipper and animates to it
	 * from bottom to top.
	 */
	private void moveNext() {
		setView(mCurrPos, mCurrPos + 1);
		mViewFlipper.setInAnimation(mActivity, R.anim.in_bottomtop);
		mViewFlipper.setOutAnimation(mActivity, R.anim.out_bottomtop);
		mViewFlipper.showNext();
	}

	@SuppressLint("InflateParams")
	private void setView(int curr, int next) {
		View noticeView = mInflater.inflate(R.layout.banner_text_item, null);
		TextView notice_tv = (TextView) noticeView.findViewById(R.id.notice_tv);
		// Wraps the index. Moving forward past the last entry gives 0, e.g. with 3 entries, curr 2
		// and next 3 give 0; moving back below 0 gives the last entry. With one entry, next is
		// always 0.
		if (curr < next) {
			if (next > mEntitiesTextAd.size() - 1) {
				next = 0;
			}
		} else if (curr > next) {
			if (next < 0) {
				next = mEntitiesTextAd.size() - 1;
			}
		}
		notice_tv.setText(mEntitiesTextAd.get(next).getTitle());
		notice_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads mCurrPos at click time. setView has set it to the index of the notice it
				// appended, which is the one on screen after showNext.
				String url = mEntitiesTextAd.get(mCurrPos).getLink();
				mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(url, true);
				StatService.onEvent(mActivity, "tuijian_mini_ad", "link:" + url, 1);
			}
		});
		// Keeps at most two children, the notice being shown and the new one, by dropping the
		// oldest before appending.
		if (mViewFlipper.getChildCount() > 1)
			mViewFlipper.removeViewAt(0);
		mViewFlipper.addView(noticeView, mViewFlipper.getChildCount());
		mCurrPos = next;
	}

	private class BannerImgAdapter extends BaseAdapter {
		private boolean mIsInfiniteLoop = false;
		/**
		 * Fixed when the adapter is built; reloadTopImgs makes a new adapter for each list, so
		 * this matches the list in use.
		 */
		private int mSize = mEntitiesImgAd.size();

		public BannerImgAdapter() {
		}

		private int getPosition(int position) {
			// In loop mode the large position maps back into the list, e.g. position 3001 with 3
			// images gives index 1.
			return mIsInfiniteLoop ? position % mSize : position;
		}

		@Override
		public int getCount() {
			return mIsInfiniteLoop ? Integer.MAX_VALUE : mEntitiesImgAd.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = holder.imageView = new ImageView(mActivity);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The ImageView is reused through the holder, but the image and the click handler are
			// rebound on every call for the current position.
			ImageLoader.getInstance().displayImage(mEntitiesImgAd.get(getPosition(position)).getImg_v().trim(), holder.imageView,
					((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = mEntitiesImgAd.get(getPosition(position)).getLink();
					// Images with a blank link do nothing when tapped.
					if (url.trim().length() > 0) {
						mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(url, true);
						StatService.onEvent(mActivity, "tuijian_ad", "link:" + url, 1);
					}
				}
			});
			return view;
		}

		private class ViewHolder {
			ImageView imageView;
		}

		public boolean mIsInfiniteLoop() {
			return mIsInfiniteLoop;
		}

		public BannerImgAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.mIsInfiniteLoop = isInfiniteLoop;
			return this;
		}

	}
}
