package com.pelsarix.chinabrowserhd.components.draglist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites in edit mode (FavAndHis2Favorite, favandhis_layout with favandhis_layout_lvitem
 * rows) are reordered by dragging a row's handle; the DropListener, written as the screen's,
 * moves the entity to its new place.
 */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

	private final List<String> mEntities = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
	private DragSortListView mList;
	private boolean mEdit = true;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.favandhis_layout);
		mList = (DragSortListView) activity.findViewById(R.id.list_favorite_layout_listview);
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
				View row = LayoutInflater.from(activity).inflate(R.layout.favandhis_layout_lvitem, null);
				((TextView) row.findViewById(R.id.list_lvitem_item_title)).setText(mEntities.get(position));
				row.findViewById(R.id.list_lvitem_drag_iv).setVisibility(mEdit ? View.VISIBLE : View.GONE);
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

	private int rowY(int index) {
		View row = mList.getChildAt(index);
		return (row.getTop() + row.getBottom()) / 2;
	}

	@Test
	public void draggingTheFirstRowByItsHandleToTheThirdDropsItThere() {
		int handleX = mList.getWidth() - 10;
		Finger.drag(mList, handleX, rowY(0), handleX, rowY(2));
		assertEquals(Arrays.asList("b", "c", "a", "d"), mEntities);
	}

	@Test
	public void rowsWithoutAShownHandleDoNotMove() {
		mEdit = false;
		((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
		Finger.idle(100);
		int handleX = mList.getWidth() - 10;
		Finger.drag(mList, handleX, rowY(0), handleX, rowY(2));
		// Pressing on the title does not drag either.
		Finger.drag(mList, 10, rowY(0), 10, rowY(2));
		assertEquals(Arrays.asList("a", "b", "c", "d"), mEntities);
	}
}
