/*
 * Shows a paged news list for one category. startLoadNewsByCatId resets paging, shows the
 * non-network result at once, then requestApi fetches from the network on a background thread.
 * Each request carries a sequence number, and the handler ignores any reply that is not the
 * latest. reloadEntities replaces the list on page 0 or appends otherwise, and keeps load-more on
 * only after a full page of mLimit items. Item taps open the link, record the read in CommonDao
 * and mark the row read. showNews and hintNews flip the home ViewFlipper, and hintNews also clears
 * the data.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.adapter.RecNewsLVAdapter;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.pushlistview.MListView;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhd.entity.RecNewsEntity;
import com.pelsarix.chinabrowserhd.module.HomePageModule;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 极速新闻-新闻列表类，响应单个类型新闻的列表体请求
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class HomePageChildNews implements
		MListView.IMListViewListener {
	
	/** 当前类目标题 */
	private TextView mHeaderTv;
	/** 当前上下文 */
	private MainActivity mActivity;
	/** 当前视图 */
	private View mView;
	/** 新闻主列表组件 */
	private MListView mListView;
	/** 新闻列表适配器 */
	private RecNewsLVAdapter mAdapter;
	/** 新闻页码 */
	private int mPage;
	/** 新闻类目唯一标识符 */
	private int mCatid;
	/** 分页请求的起始标识，-1 表示从头加载 */
	private int mSid = -1;
	/** 新闻实体集合 */
	private List<RecNewsEntity> mEntities = new ArrayList<RecNewsEntity>();
	/** 新闻列表主数据异步请求线程 */
	private Thread mThread;
	/** 最近一次请求的序号，仅处理与之相同的结果 */
	private int mRequestSeq = 0;
	/** 单次常量限制 */
	private final int mLimit = 30;
	/** 语言变量 */
	private String mLan = "";
	/**
	 * 构造函数
	 * @param activity 当前上下文
	 * @param view 当前视图
	 */
	public HomePageChildNews(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;
		// Only views are set up here; no data loads until startLoadNewsByCatId.
		init();
	}
	/**
	 * 返回当前类目唯一标识符
	 * @return 新闻类目唯一标识符
	 */
	public int getCatid() {
		return mCatid;
	}
	/**
	 * 根据新闻类目加载新闻详情
	 * @param catid
	 * @param catName
	 */
	public void startLoadNewsByCatId(int catid, String catName) {
		// 初始化类目唯一标识符全局变量
		mCatid = catid;
		// 初始化新闻标题文字
		mHeaderTv.setText(catName);
		// 页码重置
		mPage = 0;
		// 分页起始标识初始化
		mSid = -1;
		// 先加载非网络数据，再请求网络
		reloadEntities(ApiClient.requestRecNews((AppContext) mActivity
				.getApplicationContext(), false, mCatid, mLimit, mSid));
		// With mPage 0 and mSid -1, this reply replaces the list instead of appending.
		requestApi();
	}
	
	/**
	 * 初始化组件及相关设置
	 */
	private void init() {
		// The language code is fetched once and used as a key when recording read news.
		mLan = LanguageUtil.getRequestLan((AppContext) mActivity.getApplicationContext());
		// 获取listview
		mListView = (MListView) mView.findViewById(R.id.homecontain_news_listview);
		// Header View
		View headerView = (LayoutInflater.from(mActivity)).inflate(R.layout.homecontain_main_recommend_lvheader, null);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		mListView.addHeaderView(headerView);
		mHeaderTv = (TextView) headerView.findViewById(R.id.recommend_news_lvheader_tv);
		// 设置监听动作
		mListView.setMListViewListener(this);
		// 首先加载空数据
		mAdapter = new RecNewsLVAdapter(mActivity, mEntities);
		// 将数据适配器与响应列表绑定
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Data sits from position 2, so p maps to index p - 2, and position size + 2 is
				// the row after the data. With 30 entities, positions 2 to 31 open entities 0 to
				// 29, while 0, 1 and 32 do nothing.
				if(position==(mEntities.size()+2)||position<2) {
					return ;
				}
				RecNewsEntity entity = mEntities.get(position -2);
				mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(entity.getLink(), true);
				// 记录阅读痕迹
				CommonDao dao = new CommonDao(mActivity);
				dao.addNewsRead(entity.getId(), mLan);
				dao.close();
				// 设置已阅读，刷新UI
				mEntities.get(position -2).setNewsRead(true);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// 页码复原
		mPage = 0;
		// 分页起始标识初始化
		mSid = -1;
		// The request is sent even when offline; the spinner stops at once with a toast, but a
		// later reply is still applied.
		requestApi();
		if (!NetAccessUtil.isNetAccessEnable(mActivity)) {
			mListView.stopRefresh();
			ToastHelper.makeText(mActivity,
					R.string.str_toast_netword_disvalid,
					ToastHelper.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadMore() {
		mPage += 1;
		// 以最后一条新闻的标识作为下一页请求起点
		mSid = mEntities.get(mEntities.size()-1).getId();
		requestApi();
		if (!NetAccessUtil.isNetAccessEnable(mActivity)) {
			mListView.stopLoadMore();
			ToastHelper.makeText(mActivity,
					R.string.str_toast_netword_disvalid,
					ToastHelper.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理新闻数据，完成数据源的加载及UI更新
	 * @param list 实体集合
	 */
	private void reloadEntities(List<RecNewsEntity> list) {
		// Load-more is turned on and then off again after a short page; e.g. 30 items keeps it on,
		// 12 turns it off.
		mListView.setPullLoadEnable(true);
		if (mPage <= 0) {
			mEntities.clear();
			mEntities.addAll(list);
			// Page 0 builds a fresh adapter and sets it again, so the list restarts at the new
			// data; later pages append and notify.
			mAdapter = new RecNewsLVAdapter(mActivity, mEntities);
			mListView.setAdapter(mAdapter);
		} else {
			mEntities.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		if (list.size() < mLimit) {
			mListView.setPullLoadEnable(false);
		}
		// 依据集合长度判断是否显示"暂无数据"文案
		TextView tipTv = (TextView) mView.findViewById(R.id.homecontain_news_listview_empty);
		// The empty-data tip shows only when no entities remain after the merge.
		tipTv.setVisibility(mEntities.size()>0?View.GONE:View.VISIBLE);
	}

	/**
	 * 区分载体请求网络主数据，异步请求Api接口
	 */
	private void requestApi() {
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
		}
		// The sequence number is raised before the thread starts and captured, so each reply can
		// be matched against the latest request.
		final int seq = ++mRequestSeq;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<RecNewsEntity> list = ApiClient.requestRecNews((AppContext) mActivity
						.getApplicationContext(), true, mCatid, mLimit, mSid);
				Message msg = mHandler.obtainMessage();
				msg.obj = list;
				msg.arg1 = seq;
				mHandler.sendMessage(msg);
			}
		});
		mThread.start();
	}
	
	/** 
	 * 网络请求结果处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stale replies are dropped; e.g. after refresh (seq 1) and then load-more (seq 2), a
			// late seq 1 reply is ignored.
			if (msg.arg1 != mRequestSeq) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(DateUtil
					.formatterCurrentDate(DateUtil.FORMAT_LONG));
			// A null or wrong-typed list fails inside reloadEntities and is swallowed, leaving the
			// current rows.
			try {
				List<RecNewsEntity> list = (List<RecNewsEntity>) msg.obj;
				reloadEntities(list);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 控制新闻列表显示视图
	 */
	public void showNews(final int catid, final String catname) {
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_right2left);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(HomePageModule.PAGEINDEX_HOMENEWS);
		mActivity.mHomePageModule.mPreviousPage = mActivity.mHomePageModule.mCurrentPage;
		mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMENEWS;
		// 切换视图后延迟加载数据
		mListView.postDelayed(new Runnable() {
			public void run() {
				startLoadNewsByCatId(catid, catname);
			}
		}, 50);
		mActivity.mTopBottomModule.setOprBtnStatus();
	}
	
	/**
	 * 控制新闻列表隐藏视图
	 */
	public void hintNews() {
		mActivity.mHomePageModule.getHomepageViewFlipper().setInAnimation(mActivity, R.anim.viewflipper_in_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setOutAnimation(mActivity, R.anim.viewflipper_out_left2right);
		mActivity.mHomePageModule.getHomepageViewFlipper().setDisplayedChild(HomePageModule.PAGEINDEX_HOMEMAIN);
		mActivity.mHomePageModule.mPreviousPage = mActivity.mHomePageModule.mCurrentPage;
		mActivity.mHomePageModule.mCurrentPage = HomePageModule.PAGEINDEX_HOMEMAIN;
		mActivity.mTopBottomModule.setOprBtnStatus();
		// 数据还原
		mEntities.clear();
		mAdapter.notifyDataSetChanged();
		mHeaderTv.setText("");
	}
}
