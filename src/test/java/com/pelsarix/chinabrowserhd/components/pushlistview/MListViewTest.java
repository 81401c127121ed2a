package com.pelsarix.chinabrowserhd.components.pushlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The radio and news lists (HomePageChildCate, HomePageChildNews; here homecontain_news) reload
 * on pull-to-refresh and fetch the next page on pull-up, through IMListViewListener.
 */
@RunWith(RobolectricTestRunner.class)
public class MListViewTest {

	private MListView mList;
	private int mRefreshes;
	private int mLoads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.homecontain_news);
		mList = (MListView) activity.findViewById(R.id.homecontain_news_listview);
		mList.setMListViewListener(new MListView.IMListViewListener() {
			public void onRefresh() {
				mRefreshes++;
			}

			public void onLoadMore() {
				mLoads++;
			}
		});
		mList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		Finger.idle(100);
	}

	@Test
	public void pullingDownAtTheTopRefreshesOnce() {
		Finger.drag(mList, 100, 50, 100, mList.getHeight() - 50);
		Finger.idle(100);
		assertEquals(1, mRefreshes);

		// A second pull while the refresh runs does not start another one.
		Finger.drag(mList, 100, 50, 100, mList.getHeight() - 50);
		assertEquals(1, mRefreshes);

		mList.stopRefresh();
		Finger.drag(mList, 100, 50, 100, mList.getHeight() - 50);
		assertEquals(2, mRefreshes);
		assertEquals(0, mLoads);
	}

	@Test
	public void pullingUpAtTheEndLoadsMoreOnlyWhenEnabled() {
		mList.setPullLoadEnable(false);
		Finger.drag(mList, 100, mList.getHeight() - 50, 100, 50);
		assertEquals(0, mLoads);

		mList.setPullLoadEnable(true);
		Finger.idle(100);
		Finger.drag(mList, 100, mList.getHeight() - 50, 100, 50);
		assertEquals(1, mLoads);
		assertEquals(0, mRefreshes);
	}
}
