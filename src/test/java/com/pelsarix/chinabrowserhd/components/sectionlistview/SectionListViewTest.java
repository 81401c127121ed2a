package com.pelsarix.chinabrowserhd.components.sectionlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The special-programme list (SpecialProgramsActivity, special_addprograms_fm) shows each channel as a section header
 * over its programmes; the header of the channel being read stays at the top and a tap on it
 * reaches the header's own click listener (which collapses the channel).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListViewTest {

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
			// As the screen's SectionAdapter: one row layout with a section part and an item part.
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_addprograms_fm_lvitem, null);
			View section = row.findViewById(R.id.special_program_lvitem_section);
			View item = row.findViewById(R.id.special_program_lvitem_item);
			if (position % 11 == 0) {
				final String name = position == 0 ? "channel A" : "channel B";
				item.setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.special_program_lvitem_section_title_tv)).setText(name);
				section.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mTapped.add(name);
					}
				});
			} else {
				section.setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.special_program_lvitem_item_title_tv)).setText("programme " + position);
			}
			return row;
		}
	}

	@Test
	public void theHeaderOfTheChannelScrolledIntoStaysOnTopAndTakesTaps() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.special_addprograms_fm);
		SectionListView list = (SectionListView) activity.findViewById(R.id.special_select_fm_listview);
		list.setAdapter(new SectionAdapter());
		Finger.idle(100);

		// Scroll so that programme 13 of channel B is the first row.
		list.setSelectionFromTop(13, 0);
		Finger.idle(100);
		assertEquals(13, list.getFirstVisiblePosition());

		long down = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		Finger.send(list, down, MotionEvent.ACTION_DOWN, x, 10);
		Finger.send(list, down, MotionEvent.ACTION_UP, x, 10);
		Finger.idle(100);
		assertEquals(1, mTapped.size());
		assertEquals("channel B", mTapped.get(0));
	}
}
