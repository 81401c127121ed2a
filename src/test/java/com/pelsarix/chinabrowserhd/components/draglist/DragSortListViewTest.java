package com.pelsarix.chinabrowserhd.components.draglist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites in edit mode (FavAndHis2Favorite) are reordered by dragging a row's handle
 * (list_lvitem_drag_iv); the DropListener moves the entity and stores the new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the views need nothing of AppContext
public class DragSortListViewTest {

	private static final int ROW = 50;
	private final List<String> mEntities = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
	private DragSortListView mList;
	private boolean mEdit = true;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new DragSortListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.drag_handle_id, "@id/list_lvitem_drag_iv").build());
		FrameLayout root = new FrameLayout(activity);
		root.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		activity.setContentView(root);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return mEntities.size();
			}

			public Object getItem(int position) {
				return mEntities.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
				TextView title = new TextView(activity);
				title.setText(mEntities.get(position));
				row.addView(title, new LinearLayout.LayoutParams(0, ROW, 1));
				ImageView drag = new ImageView(activity);
				drag.setId(R.id.list_lvitem_drag_iv);
				drag.setVisibility(mEdit ? View.VISIBLE : View.GONE);
				row.addView(drag, new LinearLayout.LayoutParams(ROW, ROW));
				return row;
			}
		};
		mList.setAdapter(adapter);
		mList.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				String entity = mEntities.get(from);
				mEntities.remove(entity);
				mEntities.add(to, entity);
				adapter.notifyDataSetChanged();
			}
		});
		Finger.idle(100);
	}

	@Test
	public void draggingTheFirstRowByItsHandleToTheThirdDropsItThere() {
		int handleX = mList.getWidth() - ROW / 2;
		Finger.drag(mList, handleX, ROW / 2, handleX, 2 * ROW + ROW / 2);
		assertEquals(Arrays.asList("b", "c", "a", "d"), mEntities);
	}

	@Test
	public void rowsWithoutAShownHandleDoNotMove() {
		mEdit = false;
		((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
		Finger.idle(100);
		int handleX = mList.getWidth() - ROW / 2;
		Finger.drag(mList, handleX, ROW / 2, handleX, 2 * ROW + ROW / 2);
		// Pressing on the title does not drag either.
		Finger.drag(mList, 10, ROW / 2, 10, 2 * ROW + ROW / 2);
		assertEquals(Arrays.asList("a", "b", "c", "d"), mEntities);
	}
}
