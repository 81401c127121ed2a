/*
 * Fills the recommended-sites grid on the recommend page and routes taps on it. The constructor
 * loads a list synchronously with the flag false. A worker thread then requests the list again
 * with the flag true and posts the result to mHandler. reloadEntities is where the list is
 * replaced and where the column count and item width are chosen for the current orientation. It
 * also triggers the redraw through the adapter's setItemWidth, and resetByOrientation repeats it
 * using the synchronous list.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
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
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.components.CustomGridView;
import com.pelsarix.chinabrowserhd.entity.RecommendEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class RecommendChildModule {
	private MainActivity mActivity;
	private View mView;
	private LayoutInflater mInflater;
	private RecAdapter mRecAdapter;
	private GridView mRecGridView;
	public RecommendEntity mEntityCOM, mEntityCRI;
	// Item width in pixels; keeps its last value when the orientation is neither portrait nor
	// landscape.
	private int mWidth = 1;
	private static final int HORIZONTAL_DEFAULT_NUM = 6;
	private List<RecommendEntity> mEntitiesOrganic = new ArrayList<RecommendEntity>();
	private Thread mRecThread;
	// Bound to the constructing thread; any exception from a posted reload is discarded.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				reloadEntities((List<RecommendEntity>) msg.obj);
			} catch (Exception e) {
			}
		}
	};

	public RecommendChildModule(MainActivity mActivity, View mView) {
		super();
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mView = mView;
		init();
		reloadEntities(ApiClient.requestResSite(((AppContext) mActivity.getApplicationContext()), false));
		requestApi();
	}

	private void init() {
		mRecGridView = (CustomGridView) mView.findViewById(R.id.homecontain_rec_gridview_site);
		mRecAdapter = new RecAdapter();
		mRecGridView.setAdapter(mRecAdapter);
		mEntityCRI = new RecommendEntity();
		mEntityCOM = new RecommendEntity();
		mRecGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
				// Posted with zero delay, so the action runs after the current click dispatch has
				// returned rather than inside it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RecommendEntity entity = mEntitiesOrganic.get(position);
						// A news category opens the news view with its id and title, and a child
						// category opens the site list. Any other entry opens its link and logs an
						// event.
						if (entity.getRecType() == RecommendEntity.RECOMMENDTYPE_NEWSCATE) {
							mActivity.mHomePageModule.mHomePageChildNews.showNews(entity.getCatid(), entity.getTitle());
						} else if (entity.getRecType() == RecommendEntity.RECOMMENDTYPE_CHILDCATE) {
							mActivity.mHomePageModule.mHomePageChildCate.showSites();
						} else {
							mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(entity.getLink(), true);
							StatService.onEvent(mActivity, "tuijian_fenlei", "link:" + entity.getLink(), 1);
						}
					}
				}, 0);
				
			}
		});
	}

	public void resetByOrientation() {
		reloadEntities(ApiClient.requestResSite(((AppContext) mActivity.getApplicationContext()), false));
	}

	private void requestApi() {
		// Interrupts a request still running before starting a new one; the result reaches the
		// grid only through mHandler.
		if (mRecThread != null && mRecThread.isAlive())
			mRecThread.interrupt();
		mRecThread = new Thread(new Runnable() {
			public void run() {
				List<RecommendEntity> entities = ApiClient.requestResSite(((AppContext) mActivity.getApplicationContext()), true);
				Message msg = mHandler.obtainMessage();
				msg.obj = entities;
				mHandler.sendMessage(msg);
			}
		});
		mRecThread.start();
	}

	private void reloadEntities(List<RecommendEntity> data) {
		// Portrait uses the stored column count, at least 2 and 3 when unset, while landscape
		// always uses 6. Width is the display width divided by that, e.g. 1080 / 3 = 360 in
		// portrait and 1920 / 6 = 320 in landscape.
		int colnum = Math.max(2, ((AppContext) mActivity.getApplicationContext()).getSharedPreferences().getInt("app_tabletype", 3));
		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth() / colnum;
		} else if (mActivity.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			colnum = HORIZONTAL_DEFAULT_NUM;
			mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth() / colnum;
		}
		// Replaced in place because the adapter reads mEntitiesOrganic directly for its count and
		// items.
		mEntitiesOrganic.clear();
		mEntitiesOrganic.addAll(data);
		mRecGridView.setNumColumns(colnum);
		// This is the only call here that refreshes the grid, since setItemWidth calls
		// notifyDataSetChanged.
		mRecAdapter.setItemWidth(mWidth);
	}

	/* 中间grid栏位 */
	private class RecAdapter extends BaseAdapter {
		private int mItemWidth;

		public void setItemWidth(int width) {
			mItemWidth = width;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mEntitiesOrganic.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.homecontain_main_recommend_gvitem, null);
				holder.layout = (RelativeLayout) view.findViewById(R.id.recommend_gvitem_layout);
				holder.icon = (ImageView) view.findViewById(R.id.recommend_gvitem_icon);
				holder.title = (TextView) view.findViewById(R.id.recommend_gvitem_title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each cell is as tall as it is wide plus 60 px for the title, e.g. 360 by 420 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemWidth, mItemWidth + 60);
			holder.layout.setLayoutParams(params);
			RecommendEntity entity = mEntitiesOrganic.get(position);
			holder.title.setText(entity.getTitle().trim());
			ImageLoader.getInstance().displayImage(entity.getIcon(), holder.icon, ((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);
			return view;
		}

		private class ViewHolder {
			RelativeLayout layout;
			ImageView icon;
			TextView title;
		}
	}
}
