/*
 * Feeds a ViewPager one inflated page per element of a JSON array. Each page is built when the
 * pager asks for it, added to the container, and returned as its own key, so isViewFromObject is
 * an identity check and destroyItem removes that same view. The close button casts the context to
 * Activity and finishes it, so the context must be an Activity.
 */
package com.pelsarix.chinabrowserhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guide's pages: one picture ("resid") with its text ("descr") each; the last page has the
 * button that closes the guide.
 */
public class GuiderVPAdapter extends PagerAdapter {
	private Context mContext;
	private JSONArray mJsonArray;

	public GuiderVPAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.guider_layout_item, container, false);
		// optJSONObject gives null for an element that is not an object, so every element must be
		// an object carrying resid, a drawable id, and descr.
		JSONObject page = mJsonArray.optJSONObject(position);
		((ImageView) v.findViewById(R.id.guider_layout_item_img)).setImageResource(page.optInt("resid"));
		((TextView) v.findViewById(R.id.guider_layout_item_bottom)).setText(page.optString("descr"));
		View btn = v.findViewById(R.id.guider_layout_item_btn);
		// With 3 pages, only position 2 shows the button. The listener is set on every page, but a
		// hidden button can't be tapped.
		btn.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) mContext).finish();
			}
		});
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
