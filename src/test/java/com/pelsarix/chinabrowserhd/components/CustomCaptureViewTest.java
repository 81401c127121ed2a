package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;

import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screenshot crop (CaptureActivity, capture_layout) cuts the picture to getCaptureRect(): the rectangle the
 * user dragged, or the whole picture after fullCrop().
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCaptureViewTest {

	@Test
	public void draggingACornerResizesTheCropAndFullCropTakesTheWholePicture() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.capture_layout);
		CustomCaptureView view = (CustomCaptureView) activity.findViewById(R.id.capture_view);
		Finger.idle(100);
		int w = view.getWidth();
		int h = view.getHeight();
		assertEquals(new Rect(w / 4, h / 4, w * 3 / 4, h * 3 / 4), view.getCaptureRect());

		// Bottom-right corner pulled out by 30 px, then the whole box moved to the left edge.
		Finger.drag(view, w * 3 / 4, h * 3 / 4, w * 3 / 4 + 30, h * 3 / 4 + 30);
		Finger.drag(view, w / 2, h / 2, w / 2 - w / 4, h / 2);
		assertEquals(new Rect(0, h / 4, w * 3 / 4 + 30 - w / 4, h * 3 / 4 + 30), view.getCaptureRect());

		view.fullCrop();
		assertEquals(new Rect(0, 0, w, h), view.getCaptureRect());
	}
}
