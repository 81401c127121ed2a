package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ebook page (EbookModule) puts its banner above the book grid with addHeaderView: the
 * banner spans the grid's width and the books start on the row below it.
 */
@RunWith(RobolectricTestRunner.class)
public class GridViewWithHeaderAndFooterTest {

	@Test
	public void theHeaderSpansTheFirstRowAndTheItemsFollowBelowIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// homecontain_main_ebook gives the grid three columns.
		activity.setContentView(R.layout.homecontain_main_ebook);
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.homepage_ebook_gridview);
		TextView banner = new TextView(activity);
		banner.setText("banner");
		grid.addHeaderView(banner);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "book 0", "book 1",
				"book 2", "book 3" }));
		Finger.idle(100);

		assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), banner.getWidth());
		assertEquals("book 0", grid.getItemAtPosition(3));
		TextView first = (TextView) grid.getChildAt(3);
		assertEquals("book 0", first.getText().toString());
		assertEquals(grid.getPaddingLeft(), first.getLeft());
		assertTrue(first.getTop() >= banner.getHeight());
	}
}
