/*
 * Feeds a multi-column grid of travel entries, sizing each image to one column's width and scaling
 * its height by the entry's stored width and height. Images are loaded through Universal Image
 * Loader, and a play icon marks entries of type 1. Tapping an image either opens the entry's link
 * in the main browser or starts a video screen, chosen by the entry type and the column count.
 */
package com.pelsarix.chinabrowserhd.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.BaseActivity;
import com.pelsarix.chinabrowserhd.TravelVideoActivity;
import com.pelsarix.chinabrowserhd.VideoPlayerActivity;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.TravelEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TravelGVAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	private BaseActivity mActivity;
	/**
	 * Divides the activity width to give one column's width, and also picks which video screen a
	 * tap opens.
	 */
	private int mColumnCount;
	private List<TravelEntity> mInfos = new ArrayList<TravelEntity>();

	public TravelGVAdapter(BaseActivity activity, int ColumnCount, List<TravelEntity> infos) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mColumnCount = ColumnCount;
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
			convertView = mLayoutInflater.inflate(R.layout.travel_watergridview_item, parent, false);
			holder = new ViewHolder();
			holder.playIcon = (ImageView) convertView.findViewById(R.id.travel_watergridview_item_play);
			holder.img = ((ImageView) convertView.findViewById(R.id.travel_watergridview_item_img));
			holder.title = ((TextView) convertView.findViewById(R.id.travel_watergridview_item_title));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sizing example: mWidth 720 with 2 columns gives 360 px wide; an entry with w 400 and h
		// 300 gets 300 / 400 * 360 = 270 px tall, with float arithmetic avoiding integer
		// truncation of the ratio.
		final TravelEntity info = mInfos.get(position);
		// scale the image height to the column width, keeping the aspect ratio
		holder.img.setLayoutParams(new FrameLayout.LayoutParams(
				mActivity.mWidth / mColumnCount,
				(int) ((float) info.getH() / info.getW() * ((float) mActivity.mWidth / mColumnCount))));

		holder.img.setBackgroundColor(Color.LTGRAY);
		ImageLoader.getInstance().displayImage(
				info.getImg(), 
				holder.img,
				((AppContext)mActivity.getApplicationContext()).mImgOptionsDefault);
		holder.title.setText(info.getName().trim());
		// The position is stored on the image so the shared click logic finds the entity bound to
		// this view at click time, even after recycling.
		holder.img.setTag(position);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is parsed back from its string form into the list index set during
				// binding.
				int tag = Integer.valueOf(v.getTag().toString());
				TravelEntity travel = mInfos.get(tag);
				// Type 2 opens its link in the browser; other types play a video.
				if (travel.getType() == 2) {
					Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.turnToWebSite(travel.getLink(), true);
				} else {
					// The two-column grid sends every detail of the entry to TravelVideoActivity;
					// any other column count plays the video directly.
					if (mColumnCount == 2) {
						Intent intent = new Intent(mActivity, TravelVideoActivity.class);
						intent.putExtra("id", travel.getId());
						intent.putExtra("img", travel.getImg());
						intent.putExtra("name", travel.getName());
						intent.putExtra("w", travel.getW());
						intent.putExtra("h", travel.getH());
						intent.putExtra("video", travel.getVideo());
						intent.putExtra("video_thumb", travel.getVideo_thumb());
						mActivity.startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
						intent.putExtra("name", travel.getName());
						intent.putExtra("online_link", travel.getVideo());
						// An empty local path makes VideoPlayerActivity take its online-link
						// branch.
						intent.putExtra("local_path", "");
						mActivity.startActivity(intent);
					}
				}
			}
		});

		// Visibility is set in both branches so a recycled cell does not keep another entry's play
		// icon.
		if (info.getType() == 1) {
			holder.playIcon.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		ImageView playIcon;
		TextView title;
	}

}
