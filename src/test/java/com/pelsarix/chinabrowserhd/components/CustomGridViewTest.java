package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended-sites grid (RecommendChildModule, homecontain_main_recommend) sits in a scroll view with other content, so
 * it shows all its rows at full height instead of scrolling on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGridViewTest {

	@Test
	public void insideAScrollViewTheGridIsAsTallAsAllItsRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.homecontain_main_recommend);
		CustomGridView grid = (CustomGridView) activity.findViewById(R.id.homecontain_rec_gridview_site);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 10;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = new TextView(parent.getContext());
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
				return cell;
			}
		});
		Finger.idle(100);

		// Ten sites in three columns make four rows.
		assertEquals(4 * 60, grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom());
	}
}
