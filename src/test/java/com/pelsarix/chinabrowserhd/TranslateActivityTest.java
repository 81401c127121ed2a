/*
 * Builds TranslateActivity from the extras that a grid cell sends, using the first category that
 * TranslateUtil reads, and checks the category name, its two phrases and the language swap. A
 * second test builds MainActivity in landscape and checks that a click on the last grid cell opens
 * TranslateActivity with that cell's title.
 */
package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.TranslateUtil;
import com.pelsarix.chinabrowserhd.entity.TranslateEntity;
import com.pelsarix.chinabrowserhd.module.child.TranslateChildModule;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A category of the home translate grid opens its phrases, shown from one language to
 * another; the exchange button swaps the two.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

	@Test
	public void categoryShowsItsPhrasesAndExchangeSwapsLanguages() {
		// as TranslateChildModule does for the first grid cell
		TranslateEntity sort = new TranslateUtil(RuntimeEnvironment.getApplication()).getTranslateSorts().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class);
		intent.putExtra("pcid", sort.getCid());
		intent.putExtra("pname", sort.getName());
		intent.putExtra("position", 0);
		TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();

		assertEquals("Airport", ((TextView) activity.findViewById(R.id.translate_sort_name)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.translate_content_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are built straight from the adapter, so the test needs no layout pass of the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("请问在哪里办理登机手续？", ((TextView) row.findViewById(R.id.translate_child_lvitem_from)).getText().toString());
		assertEquals("Where do I check in?", ((TextView) row.findViewById(R.id.translate_child_lvitem_to)).getText().toString());

		activity.findViewById(R.id.translate_iv_exchange).performClick();
		// The row is built again after the swap, because the view built earlier still holds the
		// old text.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Where do I check in?", ((TextView) row.findViewById(R.id.translate_child_lvitem_from)).getText().toString());
		assertEquals("English", ((TextView) activity.findViewById(R.id.translate_choose_btn_from)).getText().toString());
	}

	/** In landscape the home grid's last cell opens its own category, as in portrait. */
	@Test
	@Config(qualifiers = "land")
	public void landscapeGridCellOpensItsOwnCategory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.homepage_translate_gridview);
		// The last cell's position; clearing the started activities before the click leaves only
		// the one that the click opens.
		int last = grid.getAdapter().getCount() - 1;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		grid.performItemClick(null, last, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TranslateActivity.class.getName(), open.getComponent().getClassName());
		// The pname extra must equal mCatTitles at the clicked position, so the cell opens its own
		// category and not a neighbouring one.
		assertEquals(TranslateChildModule.mCatTitles[last], open.getStringExtra("pname"));
	}
}
