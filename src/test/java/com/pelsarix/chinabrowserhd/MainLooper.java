package com.pelsarix.chinabrowserhd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

/** Test helper: runs the paused main looper while background threads post to it. */
final class MainLooper {
	private MainLooper() {
	}

	/** Runs the main looper until done holds, for at most 20 s. */
	static void waitFor(BooleanSupplier done) {
		// The deadline is checked before each pass. A condition that never holds then fails the
		// test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("not done in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The pause gives background threads time to run and post their next message
				// before the looper is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The child of the pager (a home page) that holds the view with this id. */
	static View page(ViewGroup pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page holds " + id);
	}
}
