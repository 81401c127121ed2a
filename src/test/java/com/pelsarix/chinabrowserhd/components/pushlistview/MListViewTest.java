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
 * The news list (HomePageChildNews, homecontain_news) fetches the next page on pull-up, through
 * IMListViewListener. The screen turns pull-up on only after a full page of 30 news, more than the
 * stand-in server holds, so this stays a view test; pull-to-refresh is tested through the radio
 * list in BrowserScreensTest.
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
