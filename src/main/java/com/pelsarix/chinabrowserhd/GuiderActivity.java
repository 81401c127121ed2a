/*
 * Runs the intro guide: a ViewPager of three drawable pages with texts from a string array, plus a
 * row of dot indicators. Each page is packed as a JSON object holding "resid" and "descr" for
 * GuiderVPAdapter. Swiping or tapping a dot ends in setCurDot, which moves the disabled (current)
 * dot and hides the dot row on the last page. Every touch first goes through a GestureDetector in
 * dispatchTouchEvent, where a long leftward fling on the last page closes the guide. onDestroy
 * records the current version code under "app_versioncode" in the shared preferences.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.adapter.GuiderVPAdapter;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiderActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The length of this array sets the number of pages, the number of dots and the last-page
	 * index. The description array and the dot layout must both have at least this many entries.
	 */
	private final int[] RES_IDS = { R.drawable.guide_page0,
					R.drawable.guide_page1, R.drawable.guide_page2 };
	private ViewPager mViewPager;
	private GuiderVPAdapter mAdapter;

	private LinearLayout mPointLayout;
	private ImageView[] mPoints;

	private GestureDetector mGestureDetector;
	private int mFlaggingWidth;

	private int mCurrentIndex;

	private JSONArray mJsonArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_layout);
		
		buildComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((AppContext) this.getApplicationContext()).getSharedPreferences()
				.edit()
				.putInt("app_versioncode", CommonUtil.getVersionCode(this))
				.commit();
	}

	private void buildComponents() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A fling must cover at least a third of the screen width; on a screen 1080 px wide that
		// is 360 px.
		mFlaggingWidth = dm.widthPixels / 3;

		mGestureDetector = new GestureDetector(new GuidePageTouch());
		
		String[] descrs = this.getResources().getStringArray(R.array.array_poster_des);

		mJsonArray = new JSONArray();

		for (int i = 0; i < RES_IDS.length; i++) {
			JSONObject jsob = new JSONObject();
			try {
				// Because i stays below the length, i % length is just i.
				jsob.put("resid", RES_IDS[i % RES_IDS.length]);
				jsob.put("descr", descrs[i]);
				mJsonArray.put(jsob);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		mViewPager = (ViewPager) findViewById(R.id.guider_layout_viewpager);
		mAdapter = new GuiderVPAdapter(this, mJsonArray);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		mPointLayout = (LinearLayout) findViewById(R.id.guider_layout_points);
		mPoints = new ImageView[RES_IDS.length];

		for (int i = 0, len = RES_IDS.length; i < len; i++) {
			// Dots are the first children of the point layout, and each tag holds the dot's page
			// index for onClick.
			mPoints[i] = (ImageView) mPointLayout.getChildAt(i);
			mPoints[i].setEnabled(true);
			mPoints[i].setOnClickListener(this);
			mPoints[i].setTag(i);
		}

		mCurrentIndex = 0;
		// A disabled dot marks the current page, so page 0 starts selected.
		mPoints[mCurrentIndex].setEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector takes the gesture (onFling returned true), the event is turned into
		// ACTION_CANCEL before normal dispatch, so the pager and child views drop it instead of
		// acting on it.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag set in buildComponents is the dot's page index.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= RES_IDS.length) {
			return;
		}

		mViewPager.setCurrentItem(position, true);
	}

	private void setCurDot(int positon) {
		// Out-of-range positions and the page that is already current are ignored, so dots are
		// swapped only on a real change.
		if (positon < 0 || positon > RES_IDS.length - 1 || mCurrentIndex == positon) {
			return;
		}

		mPoints[positon].setEnabled(false);
		mPoints[mCurrentIndex].setEnabled(true);

		mCurrentIndex = positon;

		// The last page hides the dots. Any other page shows them again with an AnimUtil alpha
		// animation from 0.2 to 1 and a duration value of 600.
		if (mCurrentIndex == RES_IDS.length - 1) {
			mPointLayout.setVisibility(View.GONE);
		} else {
			mPointLayout.setVisibility(View.VISIBLE);
			mPointLayout.setAnimation(AnimUtil.setAlphaAnim(0.2f, 1, 600));
		}
	}

	private class GuidePageTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// a long horizontal swipe to the left on the last page closes the guide
			if (mCurrentIndex == RES_IDS.length - 1) {
				// The horizontal distance must be larger than the vertical one and at least
				// mFlaggingWidth in either direction. For example, starting at x 900 and ending at
				// 400 gives 500 ≥ 360, so the guide closes, while a rightward swipe of the same
				// length passes this test but returns false.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
						&& (e1.getX() - e2.getX() <= -mFlaggingWidth || e1.getX() - e2.getX() >= mFlaggingWidth)) {
					if (e1.getX() - e2.getX() >= mFlaggingWidth) {
						GuiderActivity.this.finish();

						System.gc();
						return true;
					}
				}
			}

			return false;
		}

	}

}
