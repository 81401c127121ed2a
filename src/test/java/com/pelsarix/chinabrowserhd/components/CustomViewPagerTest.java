package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * While an app icon or ebook is dragged, the home pager is held still with setScroll(false)
 * (AppChildModule, EbookModule; the pager of homecontain_main); afterwards setScroll(true) lets a swipe turn the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

	@Test
	public void aSwipeTurnsThePageOnlyWhileScrollingIsOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.homecontain_main);
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.homepage_viewpager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				page.setText("page " + position);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setScrollDurationFactor(1.5);
		Finger.idle(100);

		int width = pager.getWidth();
		pager.setScroll(false);
		Finger.drag(pager, width * 4 / 5, 150, width / 10, 150);
		Finger.idle(2000);
		assertEquals(0, pager.getCurrentItem());

		pager.setScroll(true);
		Finger.drag(pager, width * 4 / 5, 150, width / 10, 150);
		Finger.idle(2000);
		assertEquals(1, pager.getCurrentItem());
	}
}
