/*
 * Shows a three-column staggered grid of travel items for the id in the launching intent, under a
 * header image whose height comes from the intent's w and h extras. buildComponents fills the
 * shared mEntities list first with ApiClient.requestTravelVideo called with false. It then starts
 * a background thread that calls it again with true. That result reaches the main thread through
 * mHandler, and reloadEntitiesVideo replaces the list contents and notifies the adapter. Tapping
 * an item either opens its link in the main activity's web view and closes this screen, or starts
 * VideoPlayerActivity.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhd.entity.TravelEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TravelVideoActivity extends BaseActivity implements View.OnClickListener {

	// ui components
	private StaggeredGridView mGridView;
	private ImageView mSkinImg;

	// adapter
	private TravelGVAdapter mAdapter;
	// The adapter holds this same list instance, so it is only changed in place with clear and
	// addAll; assigning a new list here would leave the grid showing stale data.
	private List<TravelEntity> mEntities = new ArrayList<TravelEntity>();

	// Each grid cell is mWidth / 3 pixels wide in integer division, so a width of 1080 gives
	// 360-pixel cells.
	private static final int mColumnCount = 3;

	private ImageView mHeadImg;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_video_layout);

		buildComponents();

		StatService.onEvent(this, "main_view", "旅游界面界面", 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void buildComponents() {
		mSkinImg = (ImageView) findViewById(R.id.layout_skin_img);
		// The background is a blurred bitmap of the skin file named by CommonDao's used skin,
		// found under the internal skin directory.
		mSkinImg.setImageBitmap(ImageUtil.getSkinByBlur(this, FileUtil.getInternalSkinPath(this)
				+ new CommonDao(this).getUsedSkin().getFilename()));

		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getIntent()
				.getStringExtra("name"));
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);

		mGridView = (StaggeredGridView) findViewById(R.id.grid_view);

		View headView = getLayoutInflater().inflate(R.layout.travelvideo_gvitem_header, null);
		mHeadImg = (ImageView) headView.findViewById(R.id.homepage_translate_bigpic_icon);
		mGridView.addHeaderView(headView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), mHeadImg,
				((AppContext) getApplicationContext()).mImgOptionsDefault);
		// The header height is h / w * mWidth in float math; with h 400, w 800 and mWidth 1080 it
		// is 540. Both extras default to 1, so a missing pair gives a square header.
		mHeadImg.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ((float) getIntent().getIntExtra("h", 1)
						/ (float) getIntent().getIntExtra("w", 1) * mWidth)));

		// The adapter must exist before the first reloadEntitiesVideo call, which calls
		// notifyDataSetChanged on it.
		mAdapter = new TravelGVAdapter(this, mEntities);
		mGridView.setAdapter(mAdapter);

		// This first load runs on the main thread with false. The threaded request with true that
		// follows then replaces whatever it returned.
		reloadEntitiesVideo(ApiClient.requestTravelVideo(((AppContext) getApplicationContext()),
				false, getIntent().getIntExtra("id", 0)));
		requestApiVideo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			// The top bar's left button closes the screen; other clicks are ignored.
			finish();
			break;
		default:
			break;
		}
	}

	private class TravelGVAdapter extends BaseAdapter {

		private List<TravelEntity> mInfos = new ArrayList<TravelEntity>();
		private BaseActivity mActivity;
		private final LayoutInflater mLayoutInflater;

		public TravelGVAdapter(BaseActivity activity, List<TravelEntity> infos) {
			mActivity = activity;
			mLayoutInflater = LayoutInflater.from(mActivity);
			mInfos = infos;
		}

		@Override
		public int getCount() {
			return mInfos.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.travel_watergridview_item, parent,
						false);
				holder = new ViewHolder();
				holder.playIcon = (ImageView) convertView
						.findViewById(R.id.travel_watergridview_item_play);
				holder.img = (ImageView) convertView.findViewById(R.id.travel_watergridview_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.travel_watergridview_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With 360-pixel cells, an item with w 400 and h 600 gets an image 360 wide and 540
			// high, so the grid keeps each picture's aspect ratio.
			TravelEntity info = mInfos.get(position);

			// resize the height of img with a ratio
			holder.img.setLayoutParams(new FrameLayout.LayoutParams(mActivity.mWidth / mColumnCount,
					(int) ((float) info.getH() / (float) info.getW() * ((float) mActivity.mWidth / mColumnCount))));
			holder.img.setBackgroundColor(Color.LTGRAY);
			ImageLoader.getInstance().displayImage(
					info.getImg(),
					holder.img,
					((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);
			holder.title.setText(info.getName().trim());

			// The row position is stored on the image view because recycled views are rebound here
			// with new positions. The click listener reads the tag at click time rather than
			// relying on the view it was first built for.
			holder.img.setTag(position);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(v.getTag().toString());
					TravelEntity info = mInfos.get(position);

					// reset the play status of homepage
					try {
						// Any exception from this chain of main-activity lookups is swallowed, so
						// the navigation below still runs.
						if (Controller.getInstance().getMainActivity().mSpecialOperationUtil.mPlayStatus == SpecialOperationUtil.STATUS.PLAYING) {
							Controller.getInstance().getMainActivity().mSpecialOperationUtil
									.pausePlay();
						}
						Controller.getInstance().getMainActivity().mHomePageModule.mHomePageChildCate
								.resetPlayStatus();
					} catch (Exception e) {
					}

					// Type 2 is a page link: it opens in the browser and this screen closes. Other
					// types play the video URL, or show a toast when it is blank or only whitespace.
					if (info.getType() == 2) {
						// page link
						try {
							Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.turnToWebSite(info.getLink(), true);
							mActivity.finish();
						} catch (Exception e) {
						}
					} else if (info.getVideo().trim().length() > 0) {
						// The player gets the item name and its online URL, and local_path is sent
						// as an empty string.
						Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
						intent.putExtra("name", info.getName());
						intent.putExtra("online_link", info.getVideo());
						intent.putExtra("local_path", "");
						mActivity.startActivity(intent);
					} else {
						ToastHelper.makeText(mActivity, R.string.str_toast_travel_videolink_invalid, ToastHelper.LENGTH_SHORT)
								.show();
					}

				}
			});

			// Only type 1 items show the play overlay; every other type hides it.
			if (info.getType() == 1)
				holder.playIcon.setVisibility(View.VISIBLE);
			else
				holder.playIcon.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			ImageView playIcon;
			ImageView img;
			TextView title;
		}
	}

	private void reloadEntitiesVideo(List<TravelEntity> Entities) {
		// The size test is always true, so only a null list is ignored; an empty result clears the
		// grid.
		if (Entities != null && Entities.size() >= 0) {
			mEntities.clear();
			mEntities.addAll(Entities);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the header height is recomputed with the current mWidth
		// and the same h and w extras.
		mHeadImg.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ((float) getIntent().getIntExtra("h", 1)
						/ (float) getIntent().getIntExtra("w", 1) * mWidth)));
		if (mEntities.size() > 0) {
			// Appending a space changes the data and forces getView to rebind every cell, so cell
			// sizes are recomputed. The title is trimmed on display, so the space never shows, but
			// each change adds one more space to the stored name.
			mEntities.get(0).setName(mEntities.get(0).getName() + " ");
			mAdapter.notifyDataSetChanged();
		}
	}

	private Thread mThreadRequest;

	private void requestApiVideo() {
		// Only one request thread is tracked, and a still-running earlier one is interrupted
		// before the new one starts.
		if (mThreadRequest != null && mThreadRequest.isAlive())
			mThreadRequest.interrupt();
		mThreadRequest = new Thread(new Runnable() {
			@Override
			public void run() {
				List<TravelEntity> Entities = ApiClient
						.requestTravelVideo(((AppContext) getApplicationContext()), true,
								getIntent().getIntExtra("id", 0));

				Message msg = mHandler.obtainMessage();
				msg.obj = Entities;
				// The list is handed to the main thread through the handler, since only that
				// thread may update the adapter and views.
				mHandler.sendMessage(msg);
			}
		});
		mThreadRequest.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The cast is unchecked. Any exception while casting or reloading is dropped,
				// which leaves the grid as it was.
				List<TravelEntity> EntityList = (List<TravelEntity>) msg.obj;
				reloadEntitiesVideo(EntityList);
			} catch (Exception e) {
			}
		}
	};

}
