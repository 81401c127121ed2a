package com.pelsarix.chinabrowserhd.components.draggrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home app grid (AppChildModule, homecontain_main_application; DragAdapter) enters edit mode on a long press and lets
 * the held icon be dragged to another cell, through DragGridBaseAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

	private static final int CELL = 100;
	private final List<String> mApps = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f"));
	private int mHidden = -1;
	private int mLongClicks;

	private class Adapter extends BaseAdapter implements DragGridBaseAdapter {
		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = new TextView(parent.getContext());
			cell.setLayoutParams(new AbsListView.LayoutParams(CELL, CELL));
			cell.setText(mApps.get(position));
			cell.setVisibility(position == mHidden ? View.INVISIBLE : View.VISIBLE);
			return cell;
		}

		public void reorderItems(int oldPosition, int newPosition) {
			String app = mApps.remove(oldPosition);
			mApps.add(newPosition, app);
		}

		public void setHideItem(int hidePosition) {
			mHidden = hidePosition;
			notifyDataSetChanged();
		}
	}

	@Test
	public void aLongPressedIconDraggedToTheThirdCellMovesThere() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.homecontain_main_application);
		final DragGridView grid = (DragGridView) activity.findViewById(R.id.homecontain_main_app_gridview);
		grid.setAdapter(new Adapter());
		grid.setOnCLongClickListener(new DragGridView.OnCLongClickListener() {
			public void onCLongClick() {
				mLongClicks++;
				assertTrue(grid.isDrag);
			}
		});
		Finger.idle(100);

		// The layout puts four icons on a row; the first and third are on the first row.
		View first = grid.getChildAt(0);
		View third = grid.getChildAt(2);
		int x = (first.getLeft() + first.getRight()) / 2;
		int y = (first.getTop() + first.getBottom()) / 2;
		int x3 = (third.getLeft() + third.getRight()) / 2;

		// A quick tap starts nothing.
		long down = SystemClock.uptimeMillis();
		Finger.send(grid, down, MotionEvent.ACTION_DOWN, x, y);
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_UP, x, y);
		Finger.idle(1000);
		assertEquals(0, mLongClicks);

		down = SystemClock.uptimeMillis();
		Finger.send(grid, down, MotionEvent.ACTION_DOWN, x, y);
		Finger.idle(600);
		assertEquals(1, mLongClicks);
		assertEquals(0, mHidden);
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_MOVE, (x + x3) / 2, y);
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_MOVE, x3, y);
		Finger.idle(100);
		Finger.send(grid, down, MotionEvent.ACTION_UP, x3, y);

		assertEquals(Arrays.asList("b", "c", "a", "d", "e", "f"), mApps);
		assertEquals(-1, mHidden);
		assertFalse(grid.isDrag);
	}
}
