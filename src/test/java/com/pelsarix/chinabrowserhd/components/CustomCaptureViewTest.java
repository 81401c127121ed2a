package com.pelsarix.chinabrowserhd.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screenshot crop (CaptureActivity) cuts the picture to getCaptureRect(): the rectangle the
 * user dragged, or the whole picture after fullCrop().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the views need nothing of AppContext
public class CustomCaptureViewTest {

	@Test
	public void draggingACornerResizesTheCropAndFullCropTakesTheWholePicture() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomCaptureView view = new CustomCaptureView(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(root);
		Finger.idle(100);
		assertEquals(new Rect(100, 100, 300, 300), view.getCaptureRect());

		// Bottom-right corner pulled out by 50 px, then the whole box moved left by 100 px.
		Finger.drag(view, 300, 300, 350, 350);
		Finger.drag(view, 200, 200, 100, 200);
		assertEquals(new Rect(0, 100, 250, 350), view.getCaptureRect());

		view.fullCrop();
		assertEquals(new Rect(0, 0, 400, 400), view.getCaptureRect());
	}
}
