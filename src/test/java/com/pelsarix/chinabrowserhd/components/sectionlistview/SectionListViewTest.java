package com.pelsarix.chinabrowserhd.components.sectionlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The special-programme list (SpecialProgramsActivity) shows each channel as a section header
 * over its programmes; the header of the channel being read stays at the top and a tap on it
 * reaches the header's own click listener (which collapses the channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the views need nothing of AppContext
public class SectionListViewTest {

	private static final int ROW = 50;
	private final List<String> mTapped = new ArrayList<String>();

	private class SectionAdapter extends BaseAdapter implements SectionListView.PinnedSectionListAdapter {
		// Row 0 is channel A with 10 programmes, row 11 is channel B with 10 programmes.
		public int getCount() {
			return 22;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 11 == 0 ? 1 : 0;
		}

		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
			final String name = position % 11 == 0 ? (position == 0 ? "channel A" : "channel B") : "programme " + position;
			row.setText(name);
			if (position % 11 == 0) {
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mTapped.add(name);
					}
				});
			}
			return row;
		}
	}

	@Test
	public void theHeaderOfTheChannelScrolledIntoStaysOnTopAndTakesTaps() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SectionListView list = new SectionListView(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(300, 4 * ROW));
		activity.setContentView(root);
		list.setAdapter(new SectionAdapter());
		Finger.idle(100);

		// Scroll so that programme 13 of channel B is the first row.
		list.setSelectionFromTop(13, 0);
		Finger.idle(100);
		assertEquals(13, list.getFirstVisiblePosition());

		long down = SystemClock.uptimeMillis();
		Finger.send(list, down, MotionEvent.ACTION_DOWN, 100, ROW / 2);
		Finger.send(list, down, MotionEvent.ACTION_UP, 100, ROW / 2);
		Finger.idle(100);
		assertEquals(1, mTapped.size());
		assertEquals("channel B", mTapped.get(0));
	}
}
