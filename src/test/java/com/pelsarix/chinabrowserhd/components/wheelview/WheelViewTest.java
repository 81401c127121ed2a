package com.pelsarix.chinabrowserhd.components.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsarix.chinabrowserhd.components.Finger;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings, user and special-programme dialogs (dialog_setting_common, special_addmode) pick
 * a value by scrolling a WheelView; the adapter and listener are written as theirs (the listener
 * reads the row's tag and resizes its neighbours).
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private final List<Integer> mSelected = new ArrayList<Integer>();

	private WheelView wheel(int layout, int id, final String[] data, boolean cycle) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(layout);
		WheelView wheel = (WheelView) activity.findViewById(id);
		final int height = WheelTextView.dipToPx(activity, 40);
		wheel.setAdapter(new BaseAdapter() {
			public int getCount() {
				return data.length;
			}

			public Object getItem(int position) {
				return data[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				WheelTextView textView = new WheelTextView(parent.getContext());
				textView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				textView.setTextSize(16);
				textView.setGravity(Gravity.CENTER);
				textView.setText(data[position]);
				return textView;
			}
		});
		wheel.setUnselectedAlpha(0.34f);
		wheel.setScrollCycle(cycle);
		wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				((WheelTextView) view).setTextSize(17);
				int index = Integer.parseInt(view.getTag().toString());
				if (index < parent.getChildCount() - 1) {
					((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
				}
				mSelected.add(index);
			}

			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});
		return wheel;
	}

	@Test
	public void scrollingUpTwoRowsSelectsTheThirdItem() {
		WheelView wheel = wheel(R.layout.dialog_setting_common, R.id.dialog_common_wheelview, new String[] { "current", "auto", "new",
				"background" }, false);
		Finger.idle(100);
		int row = WheelTextView.dipToPx(wheel.getContext(), 40);

		int middle = wheel.getHeight() / 2;
		Finger.drag(wheel, 100, middle, 100, middle - 2 * row);
		Finger.idle(1000);

		assertEquals(2, wheel.getSelectedItemPosition());
		assertEquals(Integer.valueOf(2), mSelected.get(mSelected.size() - 1));
	}

	@Test
	public void cyclingWheelScrolledDownFromTheFirstItemReachesTheLast() {
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.valueOf(i);
		}
		WheelView wheel = wheel(R.layout.special_addmode, R.id.special_addmode_hour_wheelview, hours, true);
		Finger.idle(100);
		int row = WheelTextView.dipToPx(wheel.getContext(), 40);

		int middle = wheel.getHeight() / 2;
		Finger.drag(wheel, 100, middle, 100, middle + row);
		Finger.idle(1000);

		assertEquals(23, wheel.getSelectedItemPosition());
	}

	@Test
	public void aSelectionMadeBeforeTheDialogIsLaidOutIsTheRowShownInTheMiddle() {
		WheelView wheel = wheel(R.layout.dialog_setting_common, R.id.dialog_common_wheelview, new String[] { "sensor", "portrait",
				"landscape" }, false);
		wheel.setSelection(0, true);
		wheel.setSelection(2, true);
		Finger.idle(100);

		View middle = wheel.getChildAt(2);
		assertEquals(wheel.getHeight() / 2, (middle.getTop() + middle.getBottom()) / 2);
		assertEquals(2, wheel.getSelectedItemPosition());
	}
}
