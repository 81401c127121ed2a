package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab manager (tabmanager_layout, tabmanager_lvitem rows) closes a tab when its row is swiped away (OnDismissCallback -> removeTab).
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListViewTest {

	@Test
	public void swipingARowSidewaysDismissesItButAShortSwipeDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.tabmanager_layout);
		SwipeDismissListView list = (SwipeDismissListView) activity.findViewById(R.id.tabmanager_listview);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.tabmanager_lvitem, R.id.tabmanager_lvitem_title, new String[] {
				"tab 0", "tab 1", "tab 2" }));
		final List<Integer> dismissed = new ArrayList<Integer>();
		list.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
			public void onDismiss(int dismissPosition) {
				dismissed.add(dismissPosition);
			}
		});
		Finger.idle(100);
		int width = list.getWidth();
		int rowY = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;

		Finger.drag(list, 20, rowY, 20 + width / 4, rowY);
		Finger.idle(1000);
		assertEquals(0, dismissed.size());

		Finger.drag(list, 20, rowY, 20 + width * 3 / 4, rowY);
		Finger.idle(1000);
		assertEquals(1, dismissed.size());
		assertEquals(Integer.valueOf(1), dismissed.get(0));
	}
}
