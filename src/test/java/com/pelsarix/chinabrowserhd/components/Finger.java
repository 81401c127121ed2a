package com.pelsarix.chinabrowserhd.components;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** Drives a view with finger events as a user would: press, slow moves in steps, release. */
public final class Finger {

	private Finger() {
	}

	/** Drags from (x0, y0) to (x1, y1) in ten steps of 30 ms, holding still before release. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		// Every event gets one down time, so the view sees a single gesture.
		long down = SystemClock.uptimeMillis();
		send(view, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			idle(30);
			// Points are evenly spaced; at i = 5 the finger is halfway, at x0 + (x1 - x0) / 2.
			send(view, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		idle(300);
		send(view, down, MotionEvent.ACTION_MOVE, x1, y1);
		send(view, down, MotionEvent.ACTION_UP, x1, y1);
	}

	public static void send(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void idle(long millis) {
		// Advances the main looper's clock, so event times differ by the idled amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
