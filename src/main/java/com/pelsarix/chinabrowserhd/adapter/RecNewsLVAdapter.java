/*
 * Binds a list of recommended-news entities to list rows, one row per entity in list order. Rows
 * reuse their child views through a ViewHolder; text is grey for items already read and dark
 * otherwise, and row backgrounds alternate between white and light grey by position. The thumbnail
 * is loaded through Universal Image Loader with the application's default display options.
 */
package com.pelsarix.chinabrowserhd.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.entity.RecNewsEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class RecNewsLVAdapter extends BaseAdapter {
    private MainActivity mActivity;
    private LayoutInflater mInflater;
    private List<RecNewsEntity> mEntities;

    public RecNewsLVAdapter(MainActivity activity, List<RecNewsEntity> entities) {
        mActivity = activity;
        mEntities = entities;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        // The row count follows the entity list directly, so rows and entities stay aligned by
        // position.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to recycle; its child views are cached in
        // a ViewHolder on the row's tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.homecontain_news_lvitem, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.recommend_news_lvitem_title);
            holder.des = (TextView) convertView.findViewById(R.id.recommend_news_lvitem_des);
            holder.time = (TextView) convertView.findViewById(R.id.recommend_news_lvitem_time);
            holder.from = (TextView) convertView.findViewById(R.id.recommend_news_lvitem_from);
            holder.icon = (ImageView) convertView.findViewById(R.id.recommend_news_lvitem_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecNewsEntity entity = mEntities.get(position);
        // All four text colours are set in both branches, so a recycled row never keeps the read
        // state of the entity it showed before.
        if (entity.isNewsRead()) {
            holder.title.setTextColor(Color.parseColor("#B2B2B2"));
            holder.des.setTextColor(Color.parseColor("#B2B2B2"));
            holder.from.setTextColor(Color.parseColor("#B2B2B2"));
            holder.time.setTextColor(Color.parseColor("#B2B2B2"));
        } else {
            holder.title.setTextColor(Color.parseColor("#2E2E2E"));
            holder.des.setTextColor(Color.parseColor("#2E2E2E"));
            holder.from.setTextColor(Color.parseColor("#2E2E2E"));
            holder.time.setTextColor(Color.parseColor("#2E2E2E"));
        }

        // The icon is hidden only when both the icon URL and the news info are blank; both must be
        // non-null since they are trimmed.
        if (entity.getIcon().trim().length() <= 0 && entity.getNewsInfo().trim().length() <= 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(entity.getIcon(), holder.icon,
                    ((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);
        }

        holder.title.setText(entity.getTitle());
        holder.des.setText(entity.getNewsInfo());
        holder.time.setText(entity.getNewsTime());
        holder.from.setText(entity.getNewsSource());

        // Background alternates by position: 0 white, 1 light grey, 2 white, and so on.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.recommend_news_selector_white);
        } else {
            convertView.setBackgroundResource(R.drawable.recommend_news_selector_lightgray);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView des;
        TextView time;
        TextView from;
        ImageView icon;
    }
}
